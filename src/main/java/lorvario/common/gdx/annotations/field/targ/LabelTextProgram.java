/*
 * Binds a field of type Label, applying each bound value through the LabelText property action.
 */
package lorvario.common.gdx.annotations.field.targ;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lorvario.common.gdx.util.GdxTypeProperty;
import lorvario.context.annotations.Bind;
import lorvario.context.reflect.annot.ReflectionProgramList;
import lorvario.context.reflect.annot.field.FieldAnnotationInfo;

public class LabelTextProgram  extends GdxBindFieldAbstractProgram{

	@Override
	public boolean accept(FieldAnnotationInfo<Bind> a, ReflectionProgramList programs) {
		// Annotations with bindVisible set are rejected before the base checks run.
		return !a.annot.bindVisible() && super.accept(a, programs);
	}

	@Override
	public Class<?> getRequiredFieldType() {
		return Label.class;
	}

	@Override
	public GdxTypeProperty getBindUpdateAction() {
		return GdxTypeProperty.LabelText;
	}
	
}
