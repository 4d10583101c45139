/*
 * Writes an EasyUI tabs container div and opens and closes its child tab panels on the same
 * writer.
 */
package lorvario.util.html.easyui;

public class EasyUITabs extends EasyUIAbstractElement {
	EasyUITab tab;
	@DataOption
	public Float max;
	@DataOption
	public Float min;
	/**
	 * Defines if multiple selection mode is enabled.
	 */
	@DataOption
	public Boolean multiple;
	@DataOption
	public String rule;
	@DataOption
	public String tipFormatter;
	/**
	 * The value to be set.
	 */
	@DataOption
	public Float value;

	@Override
	public void begin() {
		w.div().attrClass("easyui-tabs");
		renderDataOptions(w);
	}

	@Override
	public void end() {
		w.endDiv();
	}

	/**
	 * Only one tab is tracked at a time, so each beginTab must be closed by endTab before the
	 * next. The writer is assigned before begin() because begin writes through it. endTab with no
	 * open tab throws NullPointerException.
	 */
	public EasyUITab beginTab(String title) {
		tab = new EasyUITab();
		tab.w = w;
		tab.title = title;
		tab.begin();
		return tab;
	}

	public void endTab() {
		tab.end();
		tab = null;
	}

	@Override
	public String getElementType() {
		return "div";
	}

}
