/*
 * Slider widget whose mode defaults to fixed and tooltip to on; rendering writes the base script
 * and then an empty div with the widget id.
 */
package lorvario.util.html.jqx;

import java.io.IOException;

import lorvario.util.gdx.json.JsonRef;
import lorvario.util.html.HtmlWriter;

public class JqxSlider extends JqxWidget {
	public transient float decimalPoints;
	public Float max;
	public Float min;
	public String mode = "fixed";
	public Boolean showButtons;
	public Boolean showMinorTicks;
	public Boolean showRange;
	public Boolean showTickLabels;
	public Boolean showTicks;
	public Float step;
	/**
	 * Function-valued options are JsonRef values, which the widget's Json writes through the
	 * JsonRef serializer it registers.
	 */
	public JsonRef tickLabelFormatFunction;
	public Float ticksFrequency;
	public Boolean tooltip = Boolean.TRUE;
	public JsonRef tooltipFormatFunction;
	public Float value;

	@Override
	public void render() throws IOException {
		super.render();
		HtmlWriter w = html;
		w.div().attrId(id).endDiv();
	}
}
