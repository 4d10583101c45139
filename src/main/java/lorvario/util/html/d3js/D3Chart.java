/*
 * Builds an SVG line chart inside an HTML report. The constructor creates three axes, callers then
 * add lines and points, and htmlReport derives axis ranges and ticks from the size and margins. It
 * then writes script includes, an svg element, the chart serialized as a JSON literal handed to
 * createChart, and a small style block. The x, y and z fields refer to the same objects held in
 * axises but are marked transient.
 */
package lorvario.util.html.d3js;

import com.badlogic.gdx.utils.Array;

import java.io.IOException;

import lorvario.util.gdx.json.JsonRef;
import lorvario.util.html.HtmlReportWriter;
import lorvario.util.html.HtmlWriter;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;
import lorvario.util.math.InsetsFloat;

public class D3Chart extends GenericBean implements HtmlReportWriter {

	final Array<D3Axis> axises = LangHelper.array();

	public transient D3Axis x;
	public transient D3Axis y;
	public transient D3Axis z;

	final Array<D3Line> lines = LangHelper.array();

	public int width = 800;
	public int height = 400;

	public final InsetsFloat margin = new InsetsFloat(0, 30, 30, 0);

	// auto generated or set by user
	public String id;

	public String dataUrl;
	public String dataUpdateField;
	public float dataUpdateExtent;
	public String dataUpdateParam;
	public int dataQueryInterval;
	public boolean showLegend;

	public D3Chart(String id) {
		if (id != null) {
			this.id = id;
		}
		else {
			// Without a given id, one is built from hashCode(), e.g. "x12345"; element ids made by
			// id(name) are prefixed with it.
			this.id = "x" + hashCode();
		}

		x = new D3Axis();
		x.id = "x";
		x.axisAlign = D3AxisAlign.axisTop;
		x.attrClass = "axis axis--x";
		axises.add(x);

		y = new D3Axis();
		y.id = "y";
		y.axisAlign = D3AxisAlign.axisRight;
		y.attrClass = "axis axis--y";
		axises.add(y);

		// z has an ordinal colour scale over domain 0..10 and no numeric range.
		z = new D3Axis();
		z.id = "z";
		z.scale = new JsonRef("d3.scaleOrdinal(d3.schemeCategory10)");
		z.domain(0, 10);
		z.range = null;
		axises.add(z);
	}

	public D3Chart() {
		this(null);
	}

	/**
	 * Prefixes a name with the chart id, e.g. id "c1" and "svg" give "c1_svg", so several charts
	 * on one page get distinct element ids.
	 */
	String id(String name) {
		return id + "_" + name;
	}

	@Override
	public void htmlReport(HtmlWriter w) throws IOException {
		// Plot area is the size minus the margins; e.g. if left plus right is 30 and top plus
		// bottom is 30, an 800x400 chart gives w1 770 and h1 370.
		int w1 = (int) (width - margin.left - margin.right);
		int h1 = (int) (height - margin.top - margin.bottom);

		x.range(0, w1);
		// Integer division gives one tick per 50 pixels, so 770 yields 15 ticks and 370 yields 7
		// for y.
		x.ticks = w1 / 50;
		// A tick size equal to the plot height stretches tick lines across the plot as grid lines;
		// the padding is the negative of that size minus 20.
		x.tickSize = h1;
		x.tickPadding = -h1 - 20;
		x.attrTransform = fmt("translate(0, %d)", h1);

		// The range runs from h1 down to 20 because SVG y grows downward, so larger values are
		// drawn higher.
		y.range(h1, 20);
		y.ticks = h1 / 50;
		y.tickSize = w1;
		y.tickPadding = -w1 - 20;
		y.attrTransform = "translate(0, 0)";

		// resources
		w.includeScript("d3/d3.v4.min.js");
		w.includeScript("d3/D3Base.js");
		w.includeScript("d3/D3Chart.js");

		String svgId = id("svg");

		// svg definition
		w.tag("svg")
				.attr("id", svgId)
				.attr(D3.width, width)
				.attr(D3.height, height)
				.end();

		// configuration
		w.script();
		// The chart is emitted as a script variable and passed to createChart, which must be
		// defined by one of the included scripts.
		w.plain("var ch=").json(this).plain(";\n");
		w.plain("createChart(ch);\n");
		w.endScript();

		w.style();
		w.plain(".path { fill: none; stroke-width: 1px; stroke: #333}\n");
		w.plain(".tick line { stroke-width: 0.5px; fill: none; stroke: #aaa; }\n");
		w.endStyle();
	}

	public D3Line addLine(String id) {
		D3Line line = new D3Line();
		line.id = id;
		// index is the position in lines when added, so the first line gets 0.
		line.index = lines.size;
		lines.add(line);
		return line;
	}

	public D3Line addLine(Enum keyX, Enum keyY) {
		// The Y key's name becomes the line id, so two lines with the same Y key share an id.
		D3Line line = addLine(keyY.name());
		line.setKeysXY(keyX, keyY);
		return line;
	}

	public D3Chart size(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}

}
