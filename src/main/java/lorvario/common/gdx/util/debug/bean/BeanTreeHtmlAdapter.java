/*
 * Shows a bean tree as an editable jqx tree grid. onBind adds the bound model as the root object,
 * and onUnbind clears the tree. The grid loads rows lazily from data, keyed by parentId, and posts
 * each cell edit to update, which writes the value and returns the refreshed row. The tr converter
 * builds the JSON rows that both endpoints send.
 */
package lorvario.common.gdx.util.debug.bean;

import com.badlogic.gdx.utils.Array;

import java.io.IOException;

import lorvario.context.annotations.Autowired;
import lorvario.util.gdx.json.JsonRef;
import lorvario.util.html.ModelAwareHtmlAdapter;
import lorvario.util.html.jqx.Jqx;
import lorvario.util.html.jqx.JqxDataFormatType;
import lorvario.util.html.jqx.JqxTreeGrid;
import lorvario.util.lang.Callable;
import lorvario.util.net.http.RequestMethod;
import lorvario.util.net.http.RequestParam;
import lorvario.util.reflect.bean.BeanInfo;
import lorvario.util.reflect.bean.BeanInfoTree;

public class BeanTreeHtmlAdapter<M> extends ModelAwareHtmlAdapter<M> {

	/**
	 * Links each row to its parent by id, which the grid's id/parentId hierarchy needs. Nodes
	 * without a parent get no parentId.
	 */
	final Callable.CRP<BeanHtmlInfo, BeanInfo> tr = new Callable.CRP<BeanHtmlInfo, BeanInfo>() {
		@Override
		public BeanHtmlInfo call(BeanInfo info) {
			BeanHtmlInfo i = new BeanHtmlInfo();
			i.id = info.id;
			BeanInfo p = tree.getParent(info);
			if (p != null)
				i.parentId = p.id;
			i.name = info.name;
			i.type = info.type == null ? null : info.type.getSimpleName();
			i.value = info.getValueStr();
			// Simple nodes go out as leaves, so the grid offers no children for them.
			i.leaf = info.simple;
			return i;
		}
	};

	@Autowired
	public BeanInfoTree tree;

	public void addProperties(Object bean, String... ignorePaths) {
		tree.addRootFields(bean, ignorePaths);
	}

	public void clear() {
		tree.clear();
	}

	@Override
	protected void onBind(M model) {
		super.onBind(model);
		tree.addRootObject(model, "root");

	}

	@Override
	protected void onUnbind(M model) {
		tree.clear();
		super.onUnbind(model);
	}

	@RequestMethod
	public void refresh() {
		tree.refresh();
	}

	@RequestMethod
	public void data(@RequestParam("parentId") Integer parentId) {
		// A null parentId lists the top-level nodes; otherwise the endpoint lists that node's
		// children.
		BeanInfo node = (parentId == null) ? null : tree.get(parentId);
		Array<BeanHtmlInfo> list = tree.tree.toArray(node, tr);
		html.json(list, BeanHtmlInfo.class);
	}

	@RequestMethod
	public void update(@RequestParam("id") int id, @RequestParam("value") String value) {
		BeanInfo node = tree.get(id);
		// The value arrives as text and updateValue converts it. The reply shows the value as the
		// node now reports it.
		node.updateValue(value);
		BeanHtmlInfo i = tr.call(node);
		html.json(i);
	}

	@Override
	public void render() throws IOException {

		html.commandsForm("refresh");

		JqxTreeGrid grid = Jqx.treeGrid();

		// suppresses update posts while a failed edit is being reverted
		grid.scriptBegin = "var manualEdit = true;";

		grid.src.dataType(JqxDataFormatType.json)
				.addTreeNodeData()
				.dataFieldString("name")
				.dataFieldString("type")
				.dataFieldString("value")
				.url(componentUrl("data"))
				.hierarchy("id", "parentId")
				.id("id");
		grid.width = "100%";
		grid.altRows = true;
		grid.editable = true;
		grid.columnsResize = true;
		grid.setVirtualMode(true);
		grid.virtualModeRecordCreating = new JsonRef("function (record) {record.leaf = record.leaf;}");
		// A failed post writes args.oldValue back into the cell, so the grid again matches the
		// bean.
		grid.addEvent(
				"cellValueChanged",
				"if(!manualEdit) return; \n"
						+ "var args = event.args;\n"
						+ "$.post('"
						+ componentUrl("update")
						+ "', {'id':args.row.id, 'value':args.value})"
						+ ".fail(function() {manualEdit = false;\n"
						+ grid.jqInvoke("setCellValue", "args.row.id", "args.dataField", "args.oldValue")
						+ "\nmanualEdit = true;});");

		// Only the value column can be edited.
		grid.addColumn("name").editable(false);
		grid.addColumn("value");
		render(grid);
	}

}
