/*
 * Edits a field that holds a nested object by embedding a second ReflectionFormView bound to that
 * object, under a cell holding create and remove buttons. setViewValue shows create only when the
 * value is null and remove otherwise, and binds or unbinds the nested form to match. Each click
 * handler replaces the value, writes it to the model, then refreshes the view.
 */
package lorvario.common.gdx.api.screen.impl.debug.form;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.context.annotations.Autowired;
import lorvario.util.reflect.ReflectHelper;

public class ObjectControl extends AbstractFieldControl<Actor> {

	@Autowired
	ReflectionFormView sub;

	@Click
	@GdxButton(skin = "system", text = "create")
	TextButton createButton;

	@Click
	@GdxButton(skin = "system", text = "remove")
	TextButton removeButton;

	Object value;

	Table table = new Table();

	@Override
	protected Actor createInput() {
		// The nested form lays its fields out in one column.
		sub.columnCount = 1;

		// A Stack overlays both buttons in one slot; setViewValue keeps exactly one of them
		// visible.
		Stack stack = new Stack();
		stack.add(createButton);
		stack.add(removeButton);

		table.add(stack).left();
		table.row();

		table.add(sub.table);

		return table;
	}

	public void removeButtonClick() {
		value = null;
		updateModel();
		updateView();
	}

	public void createButtonClick() {
		// Builds a fresh instance of the field's declared type by reflection.
		value = ReflectHelper.newInstance(field.fieldType);
		updateModel();
		updateView();
	}

	@Override
	Object getViewValue() {
		return value;
	}

	@Override
	void setViewValue(Object value) {
		this.value = value;
		boolean isNull = value == null;
		createButton.setVisible(isNull);
		removeButton.setVisible(!isNull);
		if (!isNull) {
			sub.bind(value);
		} else {
			sub.unbindSafe();
		}
	}

}
