/*
 * Shared string constants for the d3js package: SVG attribute names, the default axis scale
 * expression and the default X key of a line.
 */
package lorvario.util.html.d3js;

public class D3 {

	static final String commentBegin = "//------------------------------";
	public static final String axisTop = "axisTop";
	final static String height = "height";
	final static String width = "width";
	static final String scaleLinear = "d3.scaleLinear()";
	static final String zero = "0";
}
