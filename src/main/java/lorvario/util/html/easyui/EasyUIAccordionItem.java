/*
 * One accordion panel: begin opens a div with an optional title attribute and its data options,
 * and end closes it.
 */
package lorvario.util.html.easyui;

public class EasyUIAccordionItem extends EasyUIAbstractElement {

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
