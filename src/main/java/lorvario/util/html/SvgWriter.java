/*
 * Writes SVG elements through the XmlWriter base and maps caller coordinates to SVG user units.
 * Each x or y is shifted by offset, multiplied by scale, optionally flipped against the height
 * given to svg, and formatted with precision decimals in the English locale. The svg methods store
 * the size and area and open the root element plus two nested g groups, one for translation and
 * one for optional vertical inversion; endSvg closes those two groups. The shared StringBuilder is
 * only a scratch buffer for point lists.
 */
package lorvario.util.html;

import com.badlogic.gdx.utils.FloatArray;

import java.io.Writer;
import java.util.Locale;

import lorvario.util.lang.StringHelper;
import lorvario.util.math.PointFloat;
import lorvario.util.math.RectFloat;
import lorvario.util.math.RectInt;
import lorvario.util.xml.XmlWriter;

/**
 * SVG tag writer
 *
 */
public class SvgWriter extends XmlWriter<SvgWriter> {

	static final String DEFS = "defs";
	static final String RECT = "rect";
	static final String STYLE = "style";
	static final String SVG = "svg";
	static final String TITLE = "title";

	/**
	 * When set, each y is mirrored after scaling: y(v) = height - (v - offset.y) * scale.y.
	 */
	public boolean flipY;
	/**
	 * Built from precision on first use and then cached, so changing precision after the first
	 * format call has no effect.
	 */
	private String format;
	/**
	 * Root element id; cursorPositionText's script also uses it to find the svg element.
	 */
	private String id;
	/**
	 * Applied once in create as a scale(1, -1) group with the translation moved down by height,
	 * instead of rewriting each coordinate as flipY does.
	 */
	public boolean invertY;
	public final PointFloat scale = new PointFloat(1, 1);
	public final PointFloat offset = new PointFloat(0, 0);
	public int precision = 2;
	private final StringBuilder sb = new StringBuilder();

	/**
	 * NaN means unset: create then omits the width and height attributes and translates from 0. x
	 * and y are set only by svg(RectFloat).
	 */
	private float x = Float.NaN;
	private float y = Float.NaN;
	private float width = Float.NaN;
	private float height = Float.NaN;

	public SvgWriter() {
	}

	public SvgWriter(Writer writer) {
		super(writer);
	}

	/**
	 * Sizes are scaled but never offset or flipped.
	 */
	private String width(float x) {
		return pos(x, scale.x, 0, width, false);
	}

	private String height(float y) {
		return pos(y, scale.y, 0, height, false);
	}

	private String x(float x) {
		return pos(x, scale.x, offset.x, width, false);
	}

	private String y(float y) {
		return pos(y, scale.y, offset.y, height, flipY);
	}

	/**
	 * Radius uses the horizontal scale.
	 */
	private String r(float r) {
		return width(r);
	}

	/**
	 * Example: v=15, offset=5, scale=2 gives 20. With flipY and a height of 100 it gives 80,
	 * written as 80.00 at precision 2. Flipping needs a height from svg, since a NaN height makes
	 * every flipped value NaN.
	 */
	private String pos(float v, float scale, float offset, float insetOrGround, boolean flipY) {
		v = (v - offset) * scale;
		if (flipY) {
			v = insetOrGround - v;
		}
		return format(v);
	}

	/**
	 * Example: precision 2 turns 3.14159f into 3.14.
	 */
	public String format(float f) {
		if (format == null) {
			format = "%." + precision + "f";
		}
		return String.format(Locale.ENGLISH, format, f);
	}

	public SvgWriter classAndStyle(String cssClass, String style) {
		return attr("class", cssClass).attr("style", style);
	}

	/*
	 * svg
	 */

	public SvgWriter svg(String id, float width, float height) {
		// Width and height are kept for later flipping and are written through width and height,
		// so the root size is scaled as well.
		this.id = id;
		this.width = width;
		this.height = height;
		return create();
	}

	SvgWriter create() {
		tag(SVG).attr("xmlns", "http://www.w3.org/2000/svg");
		if (id != null) {
			attr("id", id);
		}

		if (!Float.isNaN(width)) {
			attr("width", width(width));
		}
		if (!Float.isNaN(height)) {
			attr("height", height(height));
		}

		// by default start from left-top (0, 0) corner
		float x = Float.isNaN(this.x) ? 0 : -this.x;
		// The area origin is moved to 0,0: an area at x=10, y=20 gives a translation of -10, -20.
		float y = Float.isNaN(this.y) ? 0 : -this.y;
		float scaleY = 1;
		// With invertY the origin moves to the bottom edge: the translate y becomes height - y,
		// and the inner group scales y by -1. Example: height 100 with no area gives a translation
		// of 0, 100 followed by a scale of 1, -1.
		if (invertY) {
			y = height - y;
			scaleY = -1;
		}

		// The translation group is outer and the scale group inner, and both stay open until
		// endSvg.
		tag("g").attr("transform", fmt("translate(%f, %f)", x, y));

		tag("g").attr("transform", fmt("scale(%f, %f)", 1f, scaleY));

		return this;
	}

	public SvgWriter svg(float width, float height) {
		this.width = width;
		this.height = height;
		return create();
	}

	/**
	 * same as {@link #svg(float, float)}
	 */
	public SvgWriter svg() {
		return create();
	}

	/**
	 * same as {@link #svg(float, float)}
	 */
	public SvgWriter svg(RectFloat area) {
		this.width = area.w;
		this.height = area.h;
		this.x = area.x;
		this.y = area.y;
		return create();
	}

	/**
	 * Closes only the two groups that create opened.
	 */
	public void endSvg() {
		end("g");
		end("g");
	}

	public SvgWriter style(String style) {
		// The style text is written as CDATA, so CSS characters inside it are not treated as
		// markup.
		return tag(STYLE).cdata(style).end();
	}

	public SvgWriter beginRect(float x, float y, float width, float height, String cssClass, String style) {
		// x and y are mapped as positions; width and height are only scaled, with width using the
		// horizontal scale through r.
		tag(RECT).attr("x", x(x)).attr("y", y(y)).attr("width", r(width)).attr("height", height(height)).classAndStyle(cssClass, style);
		return this;
	}

	/**
	 * The plain shape methods write the element through its begin method and end it at once; the
	 * begin methods leave it open for children such as title.
	 */
	public SvgWriter rect(float x, float y, float width, float height, String cssClass, String style) {
		beginRect(x, y, width, height, cssClass, style);
		end();
		return this;
	}

	public SvgWriter rect(float x, float y, float width, float height, String cssClass) {
		return rect(x, y, width, height, cssClass, null);
	}

	public SvgWriter rect(RectInt rect, String cssClass) {
		return rect(rect.x, rect.y, rect.w, rect.h, cssClass);
	}

	public SvgWriter rect(RectFloat rect, String cssClass) {
		return rect(rect.x, rect.y, rect.w, rect.h, cssClass);
	}

	public SvgWriter beginLine(float x1, float y1, float x2, float y2, String cssClass, String style) {
		tag("line").attr("x1", x(x1)).attr("y1", y(y1)).attr("x2", x(x2)).attr("y2", y(y2)).classAndStyle(cssClass, style);
		return this;
	}

	public SvgWriter line(float x1, float y1, float x2, float y2, String cssClass, String style) {
		beginLine(x1, y1, x2, y2, cssClass, style);
		end();
		return this;
	}

	public SvgWriter line(float x1, float y1, float x2, float y2, String cssClass) {
		return line(x1, y1, x2, y2, cssClass, null);
	}

	/**
	 * title in element scope, optional
	 */
	public SvgWriter title(String title) {
		return tag(TITLE).plain(title).end();
	}

	public SvgWriter text(float x, float y, String text, String style) {
		return tag("text").attr("x", x(x)).attr("y", y(y)).classAndStyle(style, null).text(text).end();
	}

	public SvgWriter text(float x, float y, String text) {
		return text(x, y, text, null);
	}

	public SvgWriter beginCircle(float cx, float cy, float r, String cssClass, String style) {
		tag("circle").attr("cx", x(cx)).attr("cy", y(cy)).attr("r", r(r)).classAndStyle(cssClass, style);
		return this;
	}

	public SvgWriter circle(float cx, float cy, float r, String cssClass, String style) {
		beginCircle(cx, cy, r, cssClass, style);
		end();
		return this;
	}

	public SvgWriter circle(float cx, float cy, float r, String cssClass) {
		return circle(cx, cy, r, cssClass, null);
	}

	public SvgWriter polygon(FloatArray points, String cssClass, String style) {
		return beginPolygon(points, cssClass, style).end();
	}

	public SvgWriter beginPolygon(FloatArray points, String cssClass, String style) {
		tag("polygon").attr("points", getPoints(points)).classAndStyle(cssClass, style);
		return this;
	}

	public SvgWriter polyline(FloatArray points, String cssClass, String style) {
		return beginPolyline(points, cssClass, style).end();
	}

	public SvgWriter beginPolyline(FloatArray points, String cssClass, String style) {
		tag("polyline").attr("points", getPoints(points)).classAndStyle(cssClass, style);
		return this;
	}

	/**
	 * Values are read as x,y pairs and written space-separated, so size must be even. For example,
	 * [0, 0, 10, 5] at scale 1 and precision 2 gives "0.00,0.00 10.00,5.00". sb is cleared before
	 * and after, so other calls start from an empty buffer.
	 */
	private Object getPoints(FloatArray points) {
		StringHelper.clear(sb);
		for (int i = 0; i < points.size;) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			float x = points.get(i++);
			sb.append(x(x));
			sb.append(',');
			float y = points.get(i++);
			sb.append(y(y));
		}
		String pointsAttr = sb.toString();
		StringHelper.clear(sb);
		return pointsAttr;
	}

	// ////////////////////////////////////////////////////////////////////////
	// extension

	/**
	 * writes text tracking mouse position in coordinate space of ground size, depends on SVG id specified
	 */
	public void cursorPositionText() {
		cursorPositionText(false);
	}

	/**
	 * writes text tracking mouse position in coordinate space of ground size, depends on SVG id specified
	 */
	public void cursorPositionText(boolean invertY) {
		// The script maps mouse client coordinates through the inverse screen CTM into SVG user
		// space and places the pos text 10 units above the pointer. It then shows the position
		// converted back to caller units by dividing by scale and adding offset.
		tag("text").attr("id", "pos").attr("style", "font-family: Verdana; font-size: 7pt").end();
		tag("script");
		// id comes from svg(id, ...); if it was never set, the script looks up an element whose id
		// is the text null.
		plain("var svg = document.getElementById('" + id + "');\r\n");
		plain("var pos = document.querySelector('#pos');\r\n");
		plain("var pt = svg.createSVGPoint();\r\n");
		plain("addEventListener('mousemove',function(evt){\r\n");
		plain("pt.x = evt.clientX; pt.y = evt.clientY;\r\n");
		plain("var loc = pt.matrixTransform(svg.getScreenCTM().inverse());\r\n");
		plain("pos.setAttribute('x', loc.x);\r\n");
		plain("pos.setAttribute('y', loc.y - 10);\r\n");

		plain(String.format(Locale.ENGLISH, "var x = loc.x / %.2f + %.2f;\r\n", scale.x, offset.x));
		// The argument, not the field, decides whether y is measured from the stored height.
		if (invertY) {
			plain(String.format(Locale.ENGLISH, "var y = " + height + " - loc.y / %.2f + %.2f;\r\n", scale.y, offset.y));
		} else {
			plain(String.format(Locale.ENGLISH, "var y = loc.y / %.2f + %.2f;\r\n", scale.y, offset.y));
		}

		plain("pos.textContent = x.toFixed(2) + ', ' + y.toFixed(2);\r\n");
		plain("},false);\r\n");
		end();
	}
}
