/*
 * Per-row tree data with an id, a parent id and a leaf flag. The constants are the field names
 * that JqxSource.addTreeNodeData declares.
 */
package lorvario.util.html.jqx;

import lorvario.util.lang.AbstractEntity;

public class JqxTreeNodeInfo extends AbstractEntity {
	public static final String ID = "id";
	public static final String LEAF = "leaf";
	public static final String PARENT_ID = "parentId";
	public Integer id;
	public Boolean leaf;
	public Integer parentId;
}
