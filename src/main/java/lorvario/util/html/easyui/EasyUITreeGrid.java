/*
 * Writes a script that loads an EasyUI tree grid from a tree model, serializing nodes as nested
 * JSON objects. writeDataTreeScript opens the script and the outer JSON array, then calls
 * renderNode on the given root. With no root, it calls renderNode on each top-level child the tree
 * reports for null. renderNode writes a node's id, state and columns, then recurses into its
 * children one level deeper.
 */
package lorvario.util.html.easyui;

import com.badlogic.gdx.utils.JsonWriter;

import java.io.IOException;

import lorvario.util.html.HtmlWriter;
import lorvario.util.lang.tree.TreeApi;

public class EasyUITreeGrid extends EasyUIDataGrid {
	public static final String FIELD_HASH = "hash";
	public static final String FIELD_STATE = "state";
	public static final String STATE_CLOSED = "closed";
	/**
	 * true to display check box in each row.
	 */
	@DataOption
	public Boolean checkbox;
	/**
	 * Key under which renderNode stores each node's hashCode.
	 */
	@DataOption
	public String idField = FIELD_HASH;
	/**
	 * true to display row number.
	 */
	@DataOption
	public Boolean rownumbers;
	@DataOption
	public String treeField;

	public <X> void writeDataTreeScript(HtmlWriter w, X rootNode, TreeApi<X> tree) throws IOException {
		w.script();
		// With id "grid" this writes $('#grid').treegrid({data: and the closing }); follows the
		// array.
		w.plain("$('#%s').%s({data:\n", id, getElementType());
		JsonWriter json = json(w);
		json.setOutputType(JsonWriter.OutputType.json);
		json.array();
		if (rootNode == null) {
			int size = tree.getSize(null);
			for (int i = 0; i < size; i++) {
				X n = tree.getChild(null, i);
				renderNode(json, n, tree, 0);
			}
		} else {
			renderNode(json, rootNode, tree, 0);
		}

		json.pop();
		json.flush();
		w.plain("});");
		w.endScript();
	}

	@SuppressWarnings("rawtypes")
	void renderNode(JsonWriter json, Object n, TreeApi tree, int level) throws IOException {
		json.object();
		// Each node starts on a new line, indented one tab per level, so a grandchild gets two
		// tabs.
		w.newLine();
		for (int t = 0; t < level; t++) {
			w.write('\t');
		}
		// A null node writes no id, state or columns, but tree.getSize(null) is still asked for
		// its children.
		if (n != null) {
			json.name(idField);
			// The id is the hashCode, so two nodes with equal hash codes get the same id.
			json.value(n.hashCode());
			boolean closed = tree.isClosed(n);
			json.name(FIELD_STATE);
			json.value(closed ? STATE_CLOSED : "open");
			renderColumns(json, n);
		}

		int size = tree.getSize(n);
		// Leaves, with size 0, get no children key at all.
		if (size > 0) {
			json.name("children");
			json.array();
			for (int i = 0; i < size; i++) {
				Object c = tree.getChild(n, i);
				renderNode(json, c, tree, level + 1);
			}
			json.pop();
		}
		json.pop();
	}

	@Override
	public String getElementType() {
		return "treegrid";
	}

}
