/*
 * Edits an Array field as a table. The first row holds the element type's property names and an
 * add button. Each element then gets a row built from a nested ReflectionFormView, ending in a
 * remove button. Edits happen in place on the array, so the view value is the model value itself.
 */
package lorvario.common.gdx.api.screen.impl.debug.form;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Field;
import java.util.List;

import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.util.reflect.ReflectHelper;

public class ArrayControl<M> extends AbstractFieldControl<Table> {

	/**
	 * If the field is null, creates an empty array and stores it first. Then appends a new
	 * instance of the element type and rebuilds the table.
	 */
	public void addClick() {
		Array<Object> array = (Array<Object>) getModelValue();
		if (array == null) {
			array = new Array<Object>();
			setModelValue(array);
		}
		Object item = ReflectHelper.newInstance(field.getFieldGenericType());
		array.add(item);
		updateView();
	}

	@GdxButton(text = " + ", skin = "system")
	@Click
	TextButton add;

	@GdxButton(text = "-", skin = "system")
	@Click
	TextButton removeButton;

	@Override
	protected Table createInput() {
		input = new Table();
		input.defaults().pad(form.pad);
		return input;
	}

	@Override
	Object getViewValue() {
		return getModelValue();
	}

	@Override
	void setViewValue(Object value) {
		input.clearChildren();
		Class type = field.getFieldGenericType();
		Array<Field> arrayParams = form.getPropertyFields(type);
		// Header cells follow the order of getPropertyFields, and each element row below reuses
		// that order.
		for (Field m : arrayParams) {// write prop names as table header	
			String name = m.getName();
			Label l = new Label(name, skin);
			input.add(l);
		}
		input.add(add).row();

		final Array<Object> array = (Array<Object>) getModelValue();
		if (array != null) {
			for (int i = 0, n = array.size; i < n; i++) {
				Object obj = array.get(i);
				ReflectionFormView formView = context.getBean(ReflectionFormView.class);
				formView.bind(obj);
				List<AbstractFieldControl> controls = formView.controls;
				// Controls are picked in header field order, so each row's cells line up under the
				// header.
				for (Field m : arrayParams) {
					for (AbstractFieldControl control : controls) {
						if (control.field.field == m) {
							input.add(control.getInput());
						}
					}
				}

				TextButton b = createTextButtonn(" - ");
				// The captured index stays valid because every removal rebuilds all rows.
				final int index = i;
				b.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						array.removeIndex(index);
						updateView();
					}
				});
				input.add(b);
				input.row();
			}
		}
	}

}
