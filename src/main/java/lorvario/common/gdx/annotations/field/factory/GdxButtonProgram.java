/*
 * Builds a scene2d Button for a field annotated with @GdxButton, either at runtime in process or
 * as a generated field assignment in generateCode. Both paths pass the same skin, style, text,
 * image, disabled and dialogDefault values to createButton, so a change to one argument list needs
 * the matching change in the other.
 */
package lorvario.common.gdx.annotations.field.factory;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonEx;

import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.field.AbtractGdxFieldAnnotationProgram;
import lorvario.common.gdx.annotations.gen.GdxGeneratedAnnotationManager;
import lorvario.context.reflect.annot.ReflectionLayer;
import lorvario.context.reflect.annot.field.FieldAnnotationInfo;
import lorvario.context.reflect.annot.field.FieldInfo;

public class GdxButtonProgram extends AbtractGdxFieldAnnotationProgram<GdxButton> {
	@Override
	public ReflectionLayer getLayer() {
		return ReflectionLayer.FIELD_FACTORY;
	}

	@Override
	public void process(Object target) throws Exception {
		GdxButton annot = getAnnot();
		Button button = GdxGeneratedAnnotationManager.createButton(
			getGraphicsApi(), annot.skin(), annot.style(),	annot.text(), annot
			.image(), annot.disabled(), annot.dialogDefault(),
			((FieldInfo) ((FieldAnnotationInfo) annotInfo).subjectInfo).fieldType
		);
		// Names the actor after the field, so a field okButton gives an actor named okButton.
		button.setName(((FieldInfo) ((FieldAnnotationInfo) annotInfo).subjectInfo).fieldName);
		// Only ButtonEx has checkedUntouchable; for a plain Button the attribute is not applied.
		if(button instanceof ButtonEx){
			((ButtonEx) button).checkedUntouchable = annot.checkedUntouchable();
		}
		setFieldValue(target, button);
	}

	@Override
	protected void generateCode() {
		GdxButton annot = getAnnot();
		// The generated call takes checkedUntouchable as an argument instead of setting it
		// afterwards, and it passes no field type.
		addFieldAssign("createButton", annot.skin(), annot.style(), annot
			.text(), annot.image(), annot.disabled(), annot.dialogDefault(), annot.checkedUntouchable());
	}

	@Override
	public Class<GdxButton> getAnnotType() {
		return GdxButton.class;
	}

}
