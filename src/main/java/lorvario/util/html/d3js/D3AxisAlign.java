/*
 * Axis placement choices; D3Chart sets x to axisTop and y to axisRight.
 */
package lorvario.util.html.d3js;

public enum D3AxisAlign {
	axisTop, axisLeft, axisBottom, axisRight;
}
