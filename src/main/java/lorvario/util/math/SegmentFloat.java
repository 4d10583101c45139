/*
 * Mutable float line segment from (x0, y0) to (x1, y1), chainable through set and reset.
 * Closest-point queries pass the segment's ends, the query point and result on to MathHelper. The
 * main method prints one query for a point above the middle of a horizontal segment, passing null
 * as result.
 */
package lorvario.util.math;

import lorvario.common.api.math.MathHelper;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;

public class SegmentFloat {

	public float x0, y0, x1, y1;

	public SegmentFloat() {
	}

	public SegmentFloat(float x0, float y0, float x1, float y1) {
		set(x0, y0, x1, y1);
	}

	public SegmentFloat(PointFloat p1, PointFloat p2) {
		set(p1.x, p1.y, p2.x, p2.y);
	}

	public SegmentFloat set(float x0, float y0, float x1, float y1) {
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
		return this;
	}

	public SegmentFloat reset() {
		x0 = y0 = x1 = y1 = 0;
		return this;
	}

	public PointFloat getClosestPointOnSegment(float x0, float y0, PointFloat result) {
		// The parameters shadow the fields, so this. selects the segment's own ends.
		return MathHelper.getClosestPointOnSegment(this.x0, this.y0, this.x1, this.y1, x0, y0, result);
	}

	public String toString() {
		return StringHelper.format("(%.2f, %.2f) - (%.2f, %.2f)", x0, y0, x1, y1);
	}

	public static void main(String[] args) {
		SegmentFloat s = new SegmentFloat(0, 0, 10, 0);
		getClosest(s, 5, 11);
	}

	static void getClosest(SegmentFloat s, float x, float y) {
		PointFloat p = s.getClosestPointOnSegment(x, y, null);
		LangHelper.out("%s: (%.2f, %.2f) > %s", s, x, y, p);
	}
}
