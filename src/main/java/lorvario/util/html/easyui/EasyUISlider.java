/*
 * Slider input whose six annotated fields go into data-options, while the input tag itself is
 * written by EasyUIAbstractInput.
 */
package lorvario.util.html.easyui;

public class EasyUISlider extends EasyUIAbstractInput {
	@DataOption
	public Float value;

	@DataOption
	public String tipFormatter;

	@DataOption
	public Float min;

	@DataOption
	public Float max;

	@DataOption
	public String rule;

	@DataOption
	public Boolean showTip;

	@Override
	public String getElementType() {
		return "slider";
	}
}
