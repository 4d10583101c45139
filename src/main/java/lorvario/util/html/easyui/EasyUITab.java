/*
 * Opens a tab panel as a div, adding a title attribute only when a title is set, then writes data
 * options and closes the div on end.
 */
package lorvario.util.html.easyui;

public class EasyUITab extends EasyUIAbstractElement {
	/**
	 * The title of the panel.
	 */
	public String title;

	@Override
	public void begin() {
		w.div();
		if (title != null) {
			w.attr("title", title);
		}
		renderDataOptions(w);
	}

	@Override
	public void end() {
		w.endDiv();
	}

	@Override
	public String getElementType() {
		return "div";
	}

}
