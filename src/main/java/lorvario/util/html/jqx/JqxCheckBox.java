/*
 * Renders the base widget script, then a div with the widget id that wraps the label in a span;
 * the label itself is a transient field.
 */
package lorvario.util.html.jqx;

import java.io.IOException;

import lorvario.util.html.HtmlWriter;

public class JqxCheckBox extends JqxWidget {
	public Boolean checked;
	public transient String label;

	@Override
	public void render() throws IOException {
		super.render();
		HtmlWriter w = html;
		w.div().attrId(id).span().plain(label).endSpan().endDiv();
	}
}
