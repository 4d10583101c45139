/*
 * Stores one keyframe of an attribute curve: a value at a frame, plus two control points when the
 * segment is a curve. Nodes sort by frame, and save and load write and read the same seven fields
 * in the same order.
 */
package com.cm.gdx.tlfx;

import lorvario.util.io.DataSerializer;
import lorvario.util.io.dataio.DataIO;

public class AttributeNode  implements Comparable<AttributeNode>,DataSerializer {

	public float frame = 0;
	public float value = 0;
	public boolean isCurve = false;
	public float c0x = 0, c0y = 0, c1x = 0, c1y = 0;

	/**
	 * Orders by frame only, so two nodes on the same frame compare equal whatever their values.
	 */
	@Override
	public int compareTo(AttributeNode other) {
		if (frame >other.frame) return 1;
		if (frame< other.frame) return -1;
		return 0;
	}

	public void SetCurvePoints( float control0x, float control0y, float control1x, float control1y)
	{
		c0x = control0x;
		c0y = control0y;
		c1x = control1x;
		c1y = control1y;
		isCurve = true;
	}

	/**
	 * The field order here must match load exactly, or every field after the first mismatch is
	 * read into the wrong place.
	 */
	@Override
	public void save(DataIO out) {
		out.writeFloat(frame);
		out.writeFloat(value);
		out.writeBoolean(isCurve);
		out.writeFloat(c0x);
		out.writeFloat(c0y);
		out.writeFloat(c1x);
		out.writeFloat(c1y);
				
	}

	@Override
	public void load(DataIO in) {
		frame = in.readFloat();
		value = in.readFloat();
		isCurve =in.readBoolean();
		c0x =in.readFloat();
		c0y =in.readFloat();
		c1x =in.readFloat();
		c1y =in.readFloat();
	}
}
