/*
 * Text field for String, Integer, int and SecuredInt fields; getViewValue converts the text
 * according to the field's declared type, and every event on the field triggers a model update.
 */
package lorvario.common.gdx.api.screen.impl.debug.form;

import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import lorvario.util.lang.StringHelper;
import lorvario.util.lang.value.SecuredInt;

public class TextControl extends AbstractFieldControl<TextField> {

	@Override
	protected TextField createInput() {
		input = new TextField("", skin);

		input.addListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				updateModel();
				// Returning false leaves the event unhandled, so other listeners still see it.
				return false;
			}
		});
		return input;
	}

	@Override
	Object getViewValue() {
		String s = input.getText();
		// Empty text becomes null.
		if (StringHelper.isEmpty(s))
			s = null;

		Class fieldType = field.fieldType;
		if (fieldType == SecuredInt.class) {
			if (StringHelper.isEmpty(s))
				return null;

			return new SecuredInt(Integer.parseInt(s));
		} else if (fieldType == Integer.class ||
				fieldType == int.class) {
			// Empty or non-numeric text makes Integer.parseInt throw NumberFormatException.
			return Integer.parseInt(s);
		}

		return s;
	}

	@Override
	void setViewValue(Object value) {
		// null is shown as an empty field.
		if (value == null)
			value = "";
		input.setText(String.valueOf(value));
	}
}
