/*
 * Edits a boolean field with a checkbox that shows the field name itself, so the separate label is
 * blanked.
 */
package lorvario.common.gdx.api.screen.impl.debug.form;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import lorvario.util.lang.value.MBoolean;
import lorvario.util.lang.value.MBooleanHolder;

public class CheckboxControl extends AbstractFieldControl<CheckBox> {

	@Override
	protected CheckBox createInput() {
		label.setText("");
		CheckBox box = new CheckBox(field.fieldName, skin);
		box.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Counts as an input edit, so the model changes only when the form auto-updates.
				updateModel();
			}
		});
		return box;
	}

	@Override
	Object getViewValue() {
		return input.isChecked();
	}

	@Override
	void setViewValue(Object value) {
		// Null or any other type shows unchecked. For example, an MBoolean whose value is true
		// checks the box.
		Boolean b = Boolean.FALSE;
		if (value instanceof Boolean) {
			b = (Boolean) value;
		} else if (value instanceof MBooleanHolder) {
			b = ((MBooleanHolder) value).getBoolean();
		} else if (value instanceof MBoolean) {
			b = ((MBoolean) value).value;
		}
		input.setChecked(b);
	}

}
