package lorvario.common.api.math;

import lorvario.common.api.AbstractApi;

public class MathApi extends AbstractApi {

	public static float HALF_PI = 0.5f * (float) Math.PI;

	/**
	 * Project value from one range into another.
	 */
	public float projectValue(float value, float rangeMin, float rangeMax,
			float dstMin, float destMax) {
		return projectValue(value, rangeMin, rangeMax, dstMin, destMax, false);
	}

	/**
	 * Finds whether point with given x, y coordinates is contained by polygon
	 * expressed by two float array. N.B. Points lying directly on a polygon's
	 * edge may be treated inconsistently.
	 */
	public boolean polygonHitTest(float x, float y, float[] vertsX,
			float[] vertsY, int pos, int count) {
		return MathHelper.polygonHitTest(x, y, vertsX, vertsY, pos, count);
	}

	/**
	 * Project value from one range into another.
	 */
	public float projectValue(float value, float rangeMin, float rangeMax,
			float dstMin, float dstMax, boolean applyRange) {
		float res;
		// Example: value 5 in 0..10 mapped to 100..200 gives 150. Equal rangeMin and rangeMax
		// divide by zero and give an infinite or NaN result.
		res = (value - rangeMin) * (dstMax - dstMin) / (rangeMax - rangeMin) + dstMin;
		// The clamp expects dstMin <= dstMax.
		if (applyRange) {
			if (res < dstMin)
				res = dstMin;
			if (res > dstMax)
				res = dstMax;
		}
		return res;
	}

}
