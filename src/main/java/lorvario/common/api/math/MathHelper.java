package lorvario.common.api.math;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.FloatArray;

import lorvario.util.math.CircleFloat;
import lorvario.util.math.PointFloat;

/**
 * Generic math helper methods.
 */
public class MathHelper {

	public static final float DEG_TO_RAD = MathUtils.degreesToRadians;
	/**
	 * 180 / PI as a float.
	 */
	public static final float RAD_TO_DEG = 57.295776F;

	public static final float DEG_90 = 90;
	public static final float DEG_180 = 180;
	public static final float DEG_360 = 360;

	public static final float PI = MathUtils.PI;
	public static final float PI2 = MathUtils.PI * 2;

	public static final float PI_HALF = MathUtils.PI / 2;

	/**
	 * True when turning from a to b with increasing angle takes at most PI. For example, a = 0 and
	 * b = PI/2 give true, and b = 3PI/2 gives false.
	 */
	public static boolean findRotationDir(float a, float b) {
		return MathHelper.normalizeAngle(b - a) <= PI;
	}

	public static boolean equals(float a, float b, float epsilon) {
		return Math.abs(a - b) <= epsilon;
	}

	/**
	 * Example: {1, 3} gives {0.25, 0.75}. A zero sum gives infinite or NaN weights. src must be at
	 * least as long as weights, and may be weights itself.
	 */
	public static float[] normalizeWeights(float[] weights, float[] src) {
		int len = weights.length;
		if (src == null)
			src = new float[len];
		float sum = 0;
		for (float w : weights)
			sum += w;
		float k = 1 / sum;
		for (int i = len - 1; i >= 0; i--)
			src[i] = k * weights[i];
		return src;
	}

	public static float[] normalizeWeights(float[] weights) {
		return normalizeWeights(weights, null);
	}

	/** Does an ellipse hittest. */
	public static boolean ellipseHitTest(float x, float y, float cx, float cy,
			float rx, float ry) {
		if (!rectHitTest(x, y, cx - rx, cy - ry, rx * 2f, ry * 2f))
			return false;
		x -= cx;
		y -= cy;
		return x * x / (rx * rx) + y * y / (ry * ry) < 1;
	}

	/**
	 * Finds whether point with given x, y coordinates is contained by polygon
	 * expressed by two float array. N.B. Points lying directly on a polygon's
	 * edge may be treated inconsistently.
	 */
	public static boolean polygonHitTest(float x, float y, float[] vertsX,
			float[] vertsY, int pos, int count) {
		boolean res = false;

		// j starts at the last vertex, so the closing edge from last to first is tested. Only
		// vertices pos to pos + count - 1 are read.
		int i, j = count - 1;
		for (i = 0; i < count; i++) {
			float vi = vertsX[i + pos];
			float vj = vertsX[j + pos];
			float il = vertsY[i + pos];
			float jl = vertsY[j + pos];
			// Even-odd ray cast: each edge crossing the horizontal line at y to the right of x
			// flips the result. This check also ensures jl != il before dividing.
			if ((il > y) != (jl > y))
				if (x < (vj - vi) * (y - il) / (jl - il) + vi)
					res = !res;
			j = i;
		}

		return res;
	}

	/** Sums and returns array elements. */
	public static float sum(FloatArray ar) {
		float res = 0;
		for (int i = ar.size - 1; i >= 0; i--)
			res += ar.get(i);
		return res;
	}

	/** Calculate circle from 3 points */
	public static CircleFloat circleFromPoints(float x1, float y1, float x2,
			float y2, float x3, float y3) {
		// Intermediate terms use double to reduce rounding, but x2 * x2 and the similar squares
		// are still computed in float first. Collinear points give det = 0 and an infinite or NaN
		// center.
		double off = (double) (x2 * x2 + y2 * y2);
		double bc = ((double) (x1 * x1 + y1 * y1) - off) / 2.0;
		double cd = (off - (double) (x3 * x3) - (double) (y3 * y3)) / 2.0;
		double det = (double) ((x1 - x2) * (y2 - y3) - (x2 - x3) * (y1 - y2));
		double idet = 1 / det;

		double cx = (bc * (double) (y2 - y3) - cd * (double) (y1 - y2)) * idet;
		double cy = (cd * (double) (x1 - x2) - bc * (double) (x2 - x3)) * idet;
		float radius = (float) Math.sqrt(Math.pow(x2 - cx, 2.0)
				+ Math.pow(y2 - cy, 2.0));

		return new CircleFloat((float) cx, (float) cy, radius);
	}

	/** returns the angle between 2 points on coordinates between (0 PI) and (- PI 0) */
	public static float getAngle(float x1, float y1, float x2, float y2) {
		// The result is in -PI..PI, measured from the positive x axis.
		float deltaY = y2 - y1;
		float deltaX = x2 - x1;
		return MathUtils.atan2(deltaY, deltaX);
	}

	/**
	 * Finds the closest point on a finite length line/segment relative to some point P.
	 * If perpendicular intersection at point P lie outside the segment, the nearest segment (limiting) vertex is returned.
	 * The shorter distance from the point to the returned pointOnSegment also gives the distance to the segment.
	 *
	 * @param startX
	 *            X coordinate of first segment vertex.
	 * @param startY
	 *            Y coordinate of first segment vertex.
	 * @param endX
	 *            X coordinate of second segment vertex.
	 * @param endY
	 *            Y coordinate of second segment vertex.
	 * @param pointX
	 *            X coordinate of the point from which distance to the segment has to be calculated.
	 * @param pointY
	 *            Y coordinate of the point from which distance to the segment has to be calculated.
	 *
	 * @param pointOnSegment
	 *            Result parameter: set to the calculated closest point on the segment. Can be null.
	 * @return {@link PointFloat} representing the closest point on the segment to the given point.
	 */
	public static PointFloat getClosestPointOnSegment(float startX,
			float startY, float endX, float endY, float pointX, float pointY,
			PointFloat pointOnSegment) {

		if (pointOnSegment == null)
			pointOnSegment = new PointFloat();

		// check for zero-length segment
		float dx = endX - startX;
		float dy = endY - startY;
		if (dx == 0 && dy == 0)
			throw new IllegalArgumentException(
					"Segment start equals segment end");

		// segment magnitude squared
		float squaredMagnitude = dx * dx + dy * dy;

		// the dot product of the line's vector and the point's vector
		float dotProduct = (pointX - startX) * dx + (pointY - startY) * dy;

		// scale factor
		float t = dotProduct / squaredMagnitude;

		// t is the projection as a fraction of the segment. Example: segment (0,0) to (10,0) and
		// point (4,3) give t = 0.4, which gives (4,0).
		if (t < 0) {
			// closest to the start of the segment
			pointOnSegment.set(startX, startY);
		} else if (t > 1) {
			// closest to the end of the segment
			pointOnSegment.set(endX, endY);
		} else {
			// closest to somewhere on the segment
			pointOnSegment.set(startX + t * dx, startY + t * dy);
		}

		return pointOnSegment;
	}

	/**
	 * Tests if two line segments intersect.
	 *
	 * @param x1Line1
	 *            X coordinate of start point of first line
	 * @param y1Line1
	 *            Y coordinate of start point of first line
	 * @param x2Line1
	 *            X coordinate of end point of first line
	 * @param y2Line1
	 *            Y coordinate of end point of first line
	 * @param x1Line2
	 *            X coordinate of start point of second line
	 * @param y1Line2
	 *            Y coordinate of start point of second line
	 * @param x2Line2
	 *            X coordinate of end point of second line
	 * @param y2Line2
	 *            Y coordinate of end point of second line
	 * @return {@code true} if segments intersect, {@code false} otherwise
	 */
	public static boolean linesIntersect(float x1Line1, float y1Line1,
			float x2Line1, float y2Line1, float x1Line2, float y1Line2,
			float x2Line2, float y2Line2) {
		// Each segment's endpoints must lie on opposite sides of the other segment, or touch it. A
		// product <= 0 also counts touching and collinear overlap as an intersection.
		return ((relativeCCW(x1Line1, y1Line1, x2Line1, y2Line1, x1Line2,
				y1Line2) * relativeCCW(x1Line1, y1Line1, x2Line1, y2Line1,
				x2Line2, y2Line2)) <= 0)
				&& ((relativeCCW(x1Line2, y1Line2, x2Line2, y2Line2, x1Line1,
						y1Line1) * relativeCCW(x1Line2, y1Line2, x2Line2,
						y2Line2, x2Line1, y2Line1)) <= 0);

	}

	/**
	 * Tests if two line segments intersect.
	 *
	 * @param line1Start
	 *            start point of the first line
	 *
	 * @param line1End
	 *            end point of the first line
	 * @param line2Start
	 *            start point of the second line
	 *
	 * @param line2End
	 *            end point of the second line
	 * @return {@code true} if segments intersect, {@code false} otherwise
	 */
	public static boolean linesIntersect(PointFloat line1Start,
			PointFloat line1End, PointFloat line2Start, PointFloat line2End) {
		return linesIntersect(line1Start.x, line1Start.y, line1End.x,
				line1End.y, line2Start.x, line2Start.y, line2End.x, line2End.y);
	}

	public static float applyRange(float v, float[] rs) {
		// rs[0] is the lower bound and rs[1] the upper. If rs[0] > rs[1], rs[0] is returned.
		return Math.max(rs[0], Math.min(rs[1], v));
	}

	/** Return the power of two immediately next the given argument. */
	public static int getNextPowerOfTwo(int value) {
		// Example: 5 gives 8, 8 gives 8, and 0 gives 0. Values above 2^30 shift into
		// Integer.MIN_VALUE.
		int i = Integer.highestOneBit(value);
		if (value == i)
			return i;
		else
			return i << 1;
	}

	/** Does a circle hit test. */
	public static boolean circleHitTest(float x, float y, float cx, float cy,
			float radius) {
		float dx = x - cx;
		float dy = y - cy;
		// Compares squared distances to avoid a square root. Points on the circle count as hits.
		return dx * dx + dy * dy <= radius * radius;
	}

	/** Does an in range test. */
	public static boolean isInRange(float x, float min, float max) {
		return x >= min && x <= max;
	}

	/** Does an in range test. */
	public static boolean isInRange(int x, int min, int max) {
		return x >= min && x <= max;
	}

	/** Does an in range test. */
	public static boolean isInRange(long x, long min, long max) {
		return x >= min && x <= max;
	}

	/** Tests whether angle is normalized. */
	public static boolean isNormalizedAngle(float a) {
		return a >= 0 && a < PI2;
	}

	/** Tests whether angle is normalized (in deg). */
	public static boolean isNormalizedAngleDeg(float a) {
		return a >= 0 && a < DEG_360;
	}

	/** Does a power of two check. */
	public static boolean isPowerOfTwo(int i) {
		// i > 0 excludes 0 and Integer.MIN_VALUE, which also pass the bit test.
		return i > 0 && (i & (i - 1)) == 0;
	}

	/** Returns x if it's in the range min-max, or else min/max limits. */
	public static float limit(float x, float min, float max) {
		return x < min ? min : x > max ? max : x;
	}

	/** Returns x if it's in the range min-max, or else min/max limits. */
	public static int limit(int x, int min, int max) {
		return x < min ? min : x > max ? max : x;
	}

	/** Returns the median between 2 values. */
	public static float median(float x, float y) {
		return x + (y - x) * .5f;
	}

	/** normalizes Angle to fit in between 0 - 2*PI */
	public static float normalizeAngle(float angle) {
		float res = angle;
		// Java % keeps the sign of the dividend, so negative results are shifted up. For example,
		// -PI/2 gives 3PI/2.
		res = res % PI2;
		if (res < 0)
			res += PI2;
		return res;
	}

	/** normalizes Angle to fit in between 0 - 360 */
	public static float normalizeAngleDeg(float angle) {
		float res = angle;
		res = res % DEG_360;
		if (res < 0)
			res += DEG_360;
		return res;
	}

	/** Does a rectangle hittest. */
	public static boolean rectHitTest(float x, float y, float rectX,
			float rectY, float width, float height) {
		// Edges are inclusive. Width and height are expected to be non-negative.
		return x >= rectX && x <= rectX + width
				&& y >= rectY && y <= rectY + height;
	}

	/**
	 * Returns the direction of the point {@code (px, py)} relative to the line
	 * segment given by {@code (x1, y1) -> (x2, y2)}. 0: point lies on a line,
	 * -1: if point lies to the left of a line, 1: if point lies to the right
	 * of a line.
	 */
	public static int relativeCCW(float x1, float y1, float x2, float y2,
			float px, float py) {
		// Translates so that (x1, y1) is the origin. The products are computed in float before
		// being widened to double.
		x2 -= x1;
		y2 -= y1;
		px -= x1;
		py -= y1;
		double ccw = px * y2 - py * x2;
		// Collinear case: a point before the start gives -1, a point past the end gives 1, and a
		// point between the endpoints gives 0.
		if (ccw == 0.0) {
			ccw = px * x2 + py * y2;
			if (ccw > 0.0) {
				px -= x2;
				py -= y2;
				ccw = px * x2 + py * y2;
				if (ccw < 0.0)
					ccw = 0.0;
			}
		}
		return (ccw < 0.0) ? -1 : ((ccw > 0.0) ? 1 : 0);
	}

	/** Remaps value from range a to range b. */
	public static float remap(float value, float fromStart, float fromEnd,
			float toStart, float toEnd) {
		float fromSpan = fromEnd - fromStart;
		// Equal endpoints use the smallest positive float instead of zero. value == fromEnd then
		// returns toEnd, and other values give a huge result. Example: remap(5, 0, 10, 100, 200)
		// gives 150.
		if (fromStart == fromEnd) {
			fromSpan = Float.MIN_VALUE;
		}
		return toEnd - (fromEnd - value) * (toEnd - toStart) / fromSpan;
	}

	public static float round(float m, int nn) {
		m *= nn;
		// Rounds half up to a multiple of 1/nn for non-negative m. For example, 1.25 with nn = 10
		// gives 1.3. For negative m, fr is never >= 0.5, so the value is truncated toward zero.
		double fr = m - (int) m;
		return (int) (fr >= 0.5 ? m + 1 : m) / (float) nn;
	}

	/** Interpolates between start and end by value. */
	public static float scale(float start, float end, float value) {
		return start + (end - start) * value;
	}

	/** Converts radians to degrees. */
	public static float toDegrees(float radians) {
		return radians * RAD_TO_DEG;
	}

	/** Converts degrees to radians. */
	public static float toRadians(float degrees) {
		return degrees * DEG_TO_RAD;
	}
}
