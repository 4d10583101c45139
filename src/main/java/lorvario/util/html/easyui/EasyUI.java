/*
 * Ties EasyUI widgets to one HtmlWriter. Constructing it with a writer links the EasyUI
 * stylesheets and scripts once per writer, and the factory methods return widgets already bound to
 * that writer.
 */
package lorvario.util.html.easyui;

import lorvario.util.html.HtmlWriter;
import lorvario.util.lang.GenericBean;

public class EasyUI extends GenericBean {

	public static final String KEY_PREPARED = "EasyUI.prepared";

	public transient HtmlWriter w;

	public EasyUI() {

	}

	public EasyUI(HtmlWriter w) {
		this.w = w;

		// The flag stored in the writer's props keeps a second EasyUI on the same writer from
		// linking the resources again.
		if (!w.props.containsKey(KEY_PREPARED)) {
			prepare(w);
		}
	}

	public void prepare(HtmlWriter q) {
		q.linkStylesheet("/cp/easyui/themes/default/easyui.css");
		q.linkStylesheet("/cp/easyui/themes/icon.css");

		q.scriptSrc("/cp/easyui/jquery.min.js");
		q.scriptSrc("/cp/easyui/jquery.easyui.min.js");
		// Set only after all four resources are linked, so a failure above leaves the writer
		// unmarked.
		q.props.put(KEY_PREPARED, true);
	}

	<T extends EasyUIAbstractElement> T init(T n) {
		// Widgets whose begin and end write through their own w need it set before use.
		n.w = w;
		return n;
	}

	public EasyUISlider slider() {
		return init(new EasyUISlider());
	}

	public EasyUIAccordion accordion() {
		return init(new EasyUIAccordion());
	}

	public EasyUITabs tabs() {
		return init(new EasyUITabs());
	}

	public EasyUIDataGrid dataGrid() {
		return init(new EasyUIDataGrid());
	}

	public EasyUITreeGrid treeGrid() {
		return init(new EasyUITreeGrid());
	}
}
