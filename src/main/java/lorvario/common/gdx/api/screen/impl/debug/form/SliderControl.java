/*
 * Edits a float field with a slider and a label showing its value, both placed in a table that
 * serves as the input. The range starts at 0 to 1000, widened to include the current model value,
 * and a Range annotation's min or max overrides either end unless that bound is NaN. Slider
 * changes write to the model.
 */
package lorvario.common.gdx.api.screen.impl.debug.form;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import lorvario.context.annotations.Range;
import lorvario.util.reflect.ReflectHelper;

public class SliderControl<M> extends AbstractFieldControl<Table> {


	public static final float DEFAULT_SLIDER_MAX = 1000f;

	public static final float DEFAULT_SLIDER_MIN = 0f;

	Slider slider;

	Label valueLabel;

	Table table = new Table();

	@Override
	protected Table createInput() {
		Float value = (Float) getModelValue();
		if (value == null)
			value = 0f;

		// A current value of -5 gives min -5 and max 1000; a value of 2000 gives max 2000.
		float minX = Math.min(DEFAULT_SLIDER_MIN, value);
		float maxX = Math.max(DEFAULT_SLIDER_MAX, value);

		Range range = ReflectHelper.getAnnotation(field.field, Range.class);
		if (range != null) {
			minX = floatValue(range.min(), minX);
			maxX = floatValue(range.max(), maxX);
		}

		// The step is a thousandth of the span: 0 to 1000 gives 1, and -5 to 1000 gives 1.005.
		slider = new Slider(minX, maxX, (maxX - minX) / DEFAULT_SLIDER_MAX, false, skin);
		valueLabel = new Label("", skin);

		ChangeListener changeListener = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				updateModel();
			}
		};

		slider.addListener(changeListener);

		// The initial text has two decimals, while setViewValue shows Float.toString output.
		valueLabel.setText(String.format("%.2f", slider.getValue()));
		valueLabel.setName("v_" + field.fieldName);

		table.add(slider);
		table.add(valueLabel);

		return table;
	}

	@Override
	Actor getInput() {
		return table;
	}

	@Override
	Object getViewValue() {
		return slider.getValue();
	}

	@Override
	void setViewValue(Object value) {
		slider.setValue((Float) value);
		valueLabel.setText(value.toString());
	}

	/**
	 * A NaN bound counts as unset and falls back to the computed default.
	 */
	float floatValue(float value, float defaultValue) {
		if (Float.isNaN(value))
			return defaultValue;

		return value;
	}

}
