/*
 * Holds the key and parent data fields that JqxSource.hierarchy creates.
 */
package lorvario.util.html.jqx;

public class JqxHierarchy extends JqxEntity {
	public JqxDataField keyDataField;
	public JqxDataField parentDataField;
}
