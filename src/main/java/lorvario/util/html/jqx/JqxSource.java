/*
 * Describes a data source as a list of typed fields plus an optional root, id, url, format and
 * hierarchy. Chainable setters each return this. JqxTreeGrid holds one and writes it as the
 * script's source variable.
 */
package lorvario.util.html.jqx;

import com.badlogic.gdx.utils.Array;

import lorvario.util.lang.LangHelper;

public class JqxSource extends JqxEntity {
	public String root;
	public String id;
	public String url;
	public JqxDataFormatType dataType;
	public JqxHierarchy hierarchy;
	public final Array<JqxDataField> dataFields = LangHelper.array();

	/**
	 * Each call appends a field; a repeated name adds a second entry rather than replacing the
	 * first.
	 */
	public JqxSource dataField(String name, JqxDataType type) {
		JqxDataField f = new JqxDataField();
		f.name = name;
		f.type = type;
		dataFields.add(f);
		return this;
	}

	public JqxSource dataFieldBool(String name) {
		return dataField(name, JqxDataType.bool);
	}

	public JqxSource dataFieldNumber(String name) {
		return dataField(name, JqxDataType.number);
	}

	public JqxSource dataFieldDate(String name) {
		return dataField(name, JqxDataType.date);
	}

	public JqxSource dataFieldString(String name) {
		return dataField(name, JqxDataType.string);
	}

	public JqxSource url(String url) {
		this.url = url;
		return this;
	}

	/**
	 * Replaces any earlier hierarchy; both data fields carry only a name, and their type stays
	 * null.
	 */
	public JqxSource hierarchy(String keyDataField, String parentDataField) {
		hierarchy = new JqxHierarchy();
		hierarchy.keyDataField = new JqxDataField(keyDataField);
		hierarchy.parentDataField = new JqxDataField(parentDataField);
		return this;
	}

	public JqxSource dataType(JqxDataFormatType dataType) {
		this.dataType = dataType;
		return this;
	}

	public JqxSource id(String id) {
		this.id = id;
		return this;
	}

	/**
	 * Adds the tree node fields from JqxTreeNodeInfo: id and parentId as numbers, and leaf as
	 * bool.
	 */
	public JqxSource addTreeNodeData() {
		dataFieldNumber(JqxTreeNodeInfo.ID);
		dataFieldNumber(JqxTreeNodeInfo.PARENT_ID);
		dataFieldBool(JqxTreeNodeInfo.LEAF);
		return this;
	}

}
