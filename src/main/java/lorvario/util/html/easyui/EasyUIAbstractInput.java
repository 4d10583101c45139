/*
 * Renders a form input widget as a single input tag carrying its name, the easyui- class, style
 * and data-options.
 */
package lorvario.util.html.easyui;

import lorvario.util.html.HtmlWriter;

public abstract class EasyUIAbstractInput extends EasyUIAbstractElement {

	public String style;
	public String name;

	@Override
	public void render(HtmlWriter w) {
		String cls = getHtmlClass();
		w.input().attr("name", name).attrClass(cls).attrStyle(style);
		renderDataOptions(w);
		w.endInput();
	}
}
