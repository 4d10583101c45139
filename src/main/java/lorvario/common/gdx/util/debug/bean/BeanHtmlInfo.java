/*
 * One tree-grid row sent as JSON: name, simple type name and value text.
 */
package lorvario.common.gdx.util.debug.bean;

import lorvario.util.html.jqx.JqxTreeNodeInfo;

public class BeanHtmlInfo extends JqxTreeNodeInfo {

	public String name;
	public String type;
	public String value;

}
