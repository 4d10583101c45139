/*
 * Binds a field of type Image, applying each bound value through the ImageDrawable property
 * action.
 */
package lorvario.common.gdx.annotations.field.targ;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import lorvario.common.gdx.util.GdxTypeProperty;
import lorvario.context.annotations.Bind;
import lorvario.context.reflect.annot.ReflectionProgramList;
import lorvario.context.reflect.annot.field.FieldAnnotationInfo;

public class ImageDrawableProgram  extends GdxBindFieldAbstractProgram{

	@Override
	public boolean accept(FieldAnnotationInfo<Bind> a, ReflectionProgramList programs) {
		// Annotations with bindVisible set are declined here and left to another program;
		// otherwise the base acceptance rules decide.
		return !a.annot.bindVisible() && super.accept(a, programs);
	}

	@Override
	public Class<?> getRequiredFieldType() {
		return Image.class;
	}

	@Override
	public GdxTypeProperty getBindUpdateAction() {
		return GdxTypeProperty.ImageDrawable;
	}

	@Override
	public boolean uniqueKey() {
		return true;
	}
}
