/*
 * Binds an annotated field that holds a UI control. On each update it reads the control from the
 * target object and fails if the control is null. Otherwise it hands the control and value to the
 * property action that a subclass supplies.
 */
package lorvario.common.gdx.annotations.field.targ;

import java.lang.annotation.Annotation;

import lorvario.common.gdx.util.GdxTypeProperty;
import lorvario.context.annotations.BindUpdateReason;
import lorvario.context.reflect.annot.field.FieldAnnotationInfo;
import lorvario.context.reflect.annot.field.FieldInfo;
import lorvario.context.reflect.annot.field.program.targ.BindFieldAbstractProgram2;
import lorvario.util.lang.StringHelper;

public abstract class GdxBindFieldAbstractProgram2<A extends Annotation> 
	extends BindFieldAbstractProgram2<A> {
	
	@Override
	protected void updateField(BindUpdateReason reason, Object target, Object value) {
		Object control = getFieldValue(target);
		// A null control throws with the declaring type's simple name and the field name, for
		// example "Field MyScreen.label is null", so the action never receives null.
		if (control == null) {
			String error = StringHelper.format(
				"Field %s.%s is null", 
				((FieldAnnotationInfo) annotInfo).typeInfo.type.getSimpleName(), 
				((FieldInfo) ((FieldAnnotationInfo) annotInfo).subjectInfo).fieldName
			);
			throw new NullPointerException(error);
		}
		getBindUpdateAction().exec(getContext(), control, value, isInverse());
	}
	
	public abstract GdxTypeProperty getBindUpdateAction();
}
