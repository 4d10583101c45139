/*
 * Value types a source's data field can declare.
 */
package lorvario.util.html.jqx;

public enum JqxDataType {
	bool, date, number, string
}
