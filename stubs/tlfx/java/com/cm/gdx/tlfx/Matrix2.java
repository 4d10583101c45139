/*
 * Small working replacement for the missing part of the tlfx particle library (com.cm.gdx.tlfx),
 * written from the project's callers.
 */
package com.cm.gdx.tlfx;

import com.badlogic.gdx.math.Vector2;

/**
 * 2x2 matrix for rotating entity offsets. set(c, s, -s, c) is a rotation, and a vector is
 * multiplied from the left: (x, y) becomes (x*aa + y*ba, x*ab + y*bb).
 */
public class Matrix2 {

	private final Vector2 tmpPoint = new Vector2();

	public float aa = 1, ab = 0, ba = 0, bb = 1;

	public Matrix2 idt () {
		set(1, 0, 0, 1);
		return this;
	}

	public void set (float aa, float ab, float ba, float bb) {
		this.aa = aa;
		this.ab = ab;
		this.ba = ba;
		this.bb = bb;
	}

	/**
	 * This matrix becomes this * m, so a vector is turned by this matrix first and then by m.
	 */
	public void transform (Matrix2 m) {
		float naa = aa * m.aa + ab * m.ba;
		float nab = aa * m.ab + ab * m.bb;
		float nba = ba * m.aa + bb * m.ba;
		float nbb = ba * m.ab + bb * m.bb;
		set(naa, nab, nba, nbb);
	}

	/** Transforms v in place and returns it. */
	public Vector2 transformVector (Vector2 v) {
		return v.set(v.x * aa + v.y * ba, v.x * ab + v.y * bb);
	}

	/**
	 * Returns a vector owned by this matrix, overwritten by the next call.
	 */
	public Vector2 transformPoint (float x, float y) {
		return transformVector(tmpPoint.set(x, y));
	}
}
