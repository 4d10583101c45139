/*
 * Binds a TextField field, writing each bound value into it as text.
 */
package lorvario.common.gdx.annotations.field.targ;

import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import lorvario.common.gdx.util.GdxTypeProperty;
import lorvario.context.annotations.Bind;
import lorvario.context.reflect.annot.ReflectionProgramList;
import lorvario.context.reflect.annot.field.FieldAnnotationInfo;

public class TextFieldTextProgram extends GdxBindFieldAbstractProgram {

	@Override
	public boolean accept(FieldAnnotationInfo<Bind> a, ReflectionProgramList programs) {
		return !a.annot.bindVisible() && super.accept(a, programs);
	}

	@Override
	public Class<?> getRequiredFieldType() {
		return TextField.class;
	}

	@Override
	public GdxTypeProperty getBindUpdateAction() {
		// Null because updateField below writes the text directly rather than through a property
		// action.
		return null;
	}
	
	@Override
	protected void updateField() {
		TextField textField = (TextField) getFieldValue(target);
		// A null value clears the field instead of showing the word "null", which String.valueOf
		// would produce for null.
		if (value == null) {
			textField.setText("");
			return;
		}
		textField.setText(String.valueOf(value));
	}
	
}
