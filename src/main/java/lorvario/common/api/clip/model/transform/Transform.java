/*
 * Holds the ten float components of a model, layer or region transform (translation, scale, shear,
 * alpha and RGB) in one array addressed by the index constants. Clip code can therefore copy,
 * interpolate and compare them in a loop over LENGTH. The constructor sets the identity state that
 * isIdentity tests for. apply hands only the six geometric components to an AffineTransform, while
 * alpha and color stay here.
 */
package lorvario.common.api.clip.model.transform;

import lorvario.util.math.AffineTransform;

/**
 * All info for Transform of model/layer/region in res
 */
public class Transform {

	/** translate x */
	public static final int TR_X = 0;
	public static final int TR_Y = 1;
	public static final int SC_X = 2;
	public static final int SC_Y = 3;
	public static final int SH_X = 4;
	public static final int SH_Y = 5;
	/** alpha */
	public static final int ALPHA = 6;
	public static final int RED = 7;
	public static final int GREEN = 8;
	public static final int BLUE = 9;
	/** number of transform components */
	public static final int LENGTH = 10;

	/**
	 * Indexed by the constants above and always LENGTH slots long;
	 * TransformClipFrame.nextFrameTransformDelta reuses the same layout.
	 */
	public float[] values = new float[LENGTH];

	public Transform() {
		values[TR_X] = 0;
		values[TR_Y] = 0;
		values[SC_X] = 1;
		values[SC_Y] = 1;
		values[SH_X] = 0;
		values[SH_Y] = 0;
		values[ALPHA] = 1;
		values[RED] = 1;
		values[GREEN] = 1;
		values[BLUE] = 1;
	}

	/**
	 * Overwrites all LENGTH slots of dst with this transform's values; dst keeps its own array, so
	 * later changes to either side do not affect the other.
	 */
	public void copyTo(Transform dst) {
		for (int i = 0; i < LENGTH; i++) {
			dst.values[i] = values[i];
		}
	}

	public float getTranslateX() {
		return values[TR_X];
	}

	public float getTranslateY() {
		return values[TR_Y];
	}

	public float getScaleX() {
		return values[SC_X];
	}

	public float getScaleY() {
		return values[SC_Y];
	}

	public float getShearX() {
		return values[SH_X];
	}

	public float getShearY() {
		return values[SH_Y];
	}

	public float getAlpha() {
		return values[ALPHA];
	}

	public float getRed() {
		return values[RED];
	}

	public float getGreen() {
		return values[GREEN];
	}

	public float getBlue() {
		return values[BLUE];
	}

	public void setTranslateX(float trX) {
		values[TR_X] = trX;
	}

	public void setTranslateY(float trY) {
		values[TR_Y] = trY;
	}

	public void setScaleX(float scX) {
		values[SC_X] = scX;
	}

	public void setScaleY(float scY) {
		values[SC_Y] = scY;
	}

	public void setShearX(float shX) {
		values[SH_X] = shX;
	}

	public void setShearY(float shY) {
		values[SH_Y] = shY;
	}

	public void setAlpha(float alpha) {
		values[ALPHA] = alpha;
	}

	public void setRed(float r) {
		values[RED] = r;
	}

	public void setGreen(float g) {
		values[GREEN] = g;
	}

	public void setBlue(float b) {
		values[BLUE] = b;
	}

	@Override
	public String toString() {
		return "Transform, trX=" + getTranslateX() + ", trY=" + getTranslateY() + ", scX=" + getScaleX() + ", scY="
				+ getScaleY() + ", shX=" + getShearX() + ", shY=" + getShearY() + ", a=" + getAlpha() + ", r="
				+ getRed() + ", g=" + getGreen() + ", b=" + getBlue();
	}

	/** applies this transform to <code>dst</code> AffineTransform */
	void apply(AffineTransform dst) {
		// Passes scale x, shear y, shear x, scale y, translate x, translate y in that order, the
		// same order TransformClipFrameInfo uses; alpha and color are not passed.
		dst.setTransform(values[SC_X], values[SH_Y], values[SH_X], values[SC_Y], values[TR_X], values[TR_Y]);
	}

	public boolean isIdentity() {
		// Uses exact float comparison against the constructor defaults, including alpha and color,
		// so even a tiny nonzero shear or a slightly reduced alpha counts as non-identity.
		return values[TR_X] == 0 && values[TR_Y] == 0 && values[SC_X] == 1 && values[SC_Y] == 1 && values[SH_X] == 0
				&& values[SH_Y] == 0 && values[ALPHA] == 1 && values[RED] == 1 && values[GREEN] == 1
				&& values[BLUE] == 1;
	}
}
