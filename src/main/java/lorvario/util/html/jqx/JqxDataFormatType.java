/*
 * Data formats a source can declare as its dataType.
 */
package lorvario.util.html.jqx;

public enum JqxDataFormatType {
	csv, json, xml
}
