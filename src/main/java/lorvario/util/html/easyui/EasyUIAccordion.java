/*
 * Accordion container: begin opens a div with its data options, end closes it, and items are
 * written in between.
 */
package lorvario.util.html.easyui;

public class EasyUIAccordion extends EasyUIAbstractElement {

	@DataOption
	public Float value;

	@DataOption
	public String tipFormatter;

	@DataOption
	public Boolean multiple;

	@DataOption
	public Float min;

	@DataOption
	public Float max;

	@DataOption
	public String rule;

	@Override
	public String getElementType() {
		return "div";
	}

	@Override
	public void begin() {
		// Uses the literal class instead of getHtmlClass, which would give easyui-div.
		w.div().attrClass("easyui-accordion");
		renderDataOptions(w);
	}

	@Override
	public void end() {
		w.endDiv();
	}

	/**
	 * Items share this writer but are not kept; each item's begin and end must fall between this
	 * accordion's begin and end.
	 */
	public EasyUIAccordionItem addItem() {
		EasyUIAccordionItem item = new EasyUIAccordionItem();
		item.w = w;
		return item;
	}
}
