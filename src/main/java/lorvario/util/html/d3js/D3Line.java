/*
 * One data series of a chart: keys naming its X and Y fields, an optional legend, a point list,
 * and the axis ids and curve used to draw it. Points can be appended, appended only when their x
 * is new, or sorted by x.
 */
package lorvario.util.html.d3js;

import com.badlogic.gdx.utils.Array;

import lorvario.util.gdx.json.JsonRef;
import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.lang.LangHelper;
import lorvario.util.math.PointFloat;

public class D3Line extends AbstractIdEntity {

	/**
	 * Keys "0" and "1" stay in effect until setKeysXY replaces them with enum names.
	 */
	public String keyX = D3.zero;
	public String keyY = "1";
	public String legend;

	public final Array<PointFloat> points = LangHelper.array();

	public int index;
	public D3CurveType curve = D3CurveType.curveCatmullRom;

	public String axisX = "x";
	public String axisY = "y";
	public String axisZ = "z";
	public String attrClass = "path";
	public JsonRef datum;

	public void addPoint(float x, float y) {
		PointFloat pt = new PointFloat(x, y);
		points.add(pt);
	}

	public void sortByX() {
		points.sort(PointFloat.COMPARATOR_X);
	}

	/**
	 * Linear scan over all points, and x is compared by exact float equality, so 1.0 and 1.0000001
	 * are both added.
	 */
	public boolean addPointIfMissing(float x, float y) {
		for (PointFloat pt : points) {
			if (pt.x == x) {
				return false;
			}
		}
		addPoint(x, y);
		return true;
	}

	/**
	 * Returns the last point in list order, or null when empty; after sortByX this is the point
	 * with the largest x.
	 */
	public PointFloat findLastPoint() {
		if (points.size > 0) {
			return points.get(points.size - 1);
		}
		return null;
	}

	public void setKeysXY(Enum keyX, Enum keyY) {
		this.keyX = keyX.name();
		this.keyY = keyY.name();
	}

	public D3Line curve(D3CurveType curve) {
		this.curve = curve;
		return this;
	}
}
