/*
 * Renders the base widget script followed by an empty div carrying the widget id the script
 * targets.
 */
package lorvario.util.html.jqx;

import java.io.IOException;

import lorvario.util.html.HtmlWriter;

public class JqxDropDownList extends JqxWidget {
	public Integer selectedIndex;

	public String[] source;

	@Override
	public void render() throws IOException {
		super.render();
		HtmlWriter w = html;
		w.div().attrId(id).endDiv();
	}
}
