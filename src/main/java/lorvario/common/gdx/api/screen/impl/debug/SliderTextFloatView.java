/*
 * Pairs a horizontal slider with a text field, both bound to an MFloatHolder model, with the
 * field's text coming from getTextFieldText. A caller can replace how the text is made through
 * textFactory, or change the format pattern.
 */
package lorvario.common.gdx.api.screen.impl.debug;

import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.GdxSlider;
import lorvario.common.gdx.annotations.GdxTextField;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Bind;
import lorvario.util.lang.Callable;
import lorvario.util.lang.value.MFloatHolder;

@Layout
public class SliderTextFloatView extends ModelAwareGdxView<MFloatHolder> {

	@GdxTextField(skin = "system")
	@Bind(transform = ".textFieldText")
	public TextField textField;

	@GdxSlider(max = 100, min = 0, step = 1, skin = "system", style = "default-horizontal")
	@Bind
	public Slider slider;

	public Callable.CRP<CharSequence, MFloatHolder> textFactory;
	
	public String textFormat = "%.3f";

	/**
	 * textFactory takes precedence. Otherwise the model's float is formatted with textFormat, so
	 * 1.5 becomes "1.500" under the default pattern, with the separator depending on the default
	 * locale.
	 */
	public CharSequence getTextFieldText() {
		if (textFactory != null) {
			return textFactory.call(model);
		}
		float v = model.getFloat();
		return String.format(textFormat, v);
	}

	/**
	 * Keeps the slider and the field enabled or disabled together.
	 */
	public void setDisabled(boolean disabled) {
		slider.setDisabled(disabled);
		textField.setDisabled(disabled);
	}
	
}
