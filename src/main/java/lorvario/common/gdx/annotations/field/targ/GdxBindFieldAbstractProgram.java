/*
 * Turns a @Bind value into an actor property update. updateField applies the bound value to the
 * current field value through the GdxTypeProperty from getBindUpdateAction, and generateCode emits
 * a bind call named after that property.
 */
package lorvario.common.gdx.annotations.field.targ;

import lorvario.common.gdx.util.GdxTypeProperty;
import lorvario.context.reflect.annot.code.AnnotatedTypeInfo;
import lorvario.context.reflect.annot.field.FieldAnnotationInfo;
import lorvario.context.reflect.annot.field.FieldInfo;
import lorvario.context.reflect.annot.field.program.targ.BindFieldAbstractProgram;
import lorvario.util.lang.StringHelper;

/**
 * Special case of field-bind where @Bind values update Gdx actor properties
 * of the field value.
 */
public abstract class GdxBindFieldAbstractProgram extends BindFieldAbstractProgram {

	@Override
	protected void updateField() {
		Object obj = getFieldValue(target);
		// A null field fails with a message naming the owner type and field, such as Field
		// MenuScreen.playButton is null.
		if (obj == null) {
			String simpleName = ((FieldAnnotationInfo<?>) annotInfo).typeInfo.type.getSimpleName();
			FieldInfo field = ((FieldAnnotationInfo<?>) annotInfo).subjectInfo;
			throw new NullPointerException(StringHelper.format("Field %s.%s is null", simpleName, field.fieldName));
		}
		boolean inverse = getAnnot().inverse();
		// The annotation's inverse flag is passed on unchanged, so exec on the property is what
		// applies the inversion.
		getBindUpdateAction().exec(getContext(), obj, value, inverse);
	}

	@Override
	public void generateCode(AnnotatedTypeInfo ti) {
		GdxTypeProperty action = getBindUpdateAction();
		if (action != null) {
			// For ActorVisible this calls bindActorVisible; a null property generates no call.
			invokeBindMethod(ti, "bind" + action.name());
		}
	}

	/**
	 * @see GdxTypeProperty
	 */
	public abstract GdxTypeProperty getBindUpdateAction();

}
