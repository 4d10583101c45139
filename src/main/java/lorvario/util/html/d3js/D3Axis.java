/*
 * Holds one chart axis's settings as public fields, which D3Chart fills in before writing itself
 * as JSON for the page script. The domain and range objects are created lazily by the chained
 * setters.
 */
package lorvario.util.html.d3js;

import lorvario.util.gdx.json.JsonRef;
import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.lang.value.RangeFloat;

public class D3Axis extends AbstractIdEntity {

	public D3AxisAlign axisAlign;

	public JsonRef scale = new JsonRef(D3.scaleLinear);
	public int tickSize;
	public int tickPadding;
	public int ticks;
	public RangeFloat range;
	public RangeFloat domain;
	public String attrClass;

	public String attrTransform;
	public String[] domainKeys;

	/**
	 * Creates the domain object on first use and reuses it afterwards, so repeated calls only
	 * overwrite min and max; returns this for chaining.
	 */
	public D3Axis domain(float start, float end) {
		if (domain == null) {
			domain = new RangeFloat();
		}
		domain.setMinMax(start, end);
		return this;
	}

	/**
	 * Same lazy pattern as domain; D3Chart calls this on every htmlReport, overwriting the
	 * previous range.
	 */
	public D3Axis range(float start, float end) {
		if (range == null) {
			range = new RangeFloat();
		}
		range.setMinMax(start, end);
		return this;
	}

}
