/*
 * Names one data field of a source, with an optional value type.
 */
package lorvario.util.html.jqx;

public class JqxDataField extends JqxEntity {
	public String name;
	public JqxDataType type;

	public JqxDataField() {
	}

	public JqxDataField(String name) {
		this.name = name;
	}
}
