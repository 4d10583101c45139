/*
 * Base for programs that handle one annotated field, giving them access to the field through
 * annotInfo.subjectInfo. At runtime they read and write the field by reflection; for code
 * generation they emit an assignment into the current block. It also tells whether the field is
 * declared as a LazyProxy.
 */
package lorvario.context.reflect.annot.field.program;

import com.sun.codemodel.JAssignmentTarget;
import com.sun.codemodel.JExpr;
import com.sun.codemodel.JInvocation;

import java.lang.annotation.Annotation;

import lorvario.context.LazyProxy;
import lorvario.context.reflect.annot.AbstractReflectionAnnotationProgram;
import lorvario.context.reflect.annot.field.FieldAnnotationInfo;

public abstract class AbstractFieldAnnotationProgram<A extends Annotation> extends AbstractReflectionAnnotationProgram<A, FieldAnnotationInfo<A>> {

	@Override
	protected String getDetails() {
		return annotInfo.subjectInfo.toString();
	}

	public boolean isFieldLazyProxy() {
		// True when the declared field type is LazyProxy or a subtype, which subclasses use to
		// defer building the value.
		return LazyProxy.class.isAssignableFrom(annotInfo.subjectInfo.fieldType);
	}

	public JAssignmentTarget exprFieldRef() {
		// Generated code must name the target object "obj"; the result is the expression
		// obj.<fieldName>.
		return JExpr.ref("obj").ref(annotInfo.subjectInfo.fieldName);
	}

	protected void addFieldAssign(String accessMethodName, Object... args) {
		// Emits obj.<field> = <accessMethodName>(args) through the code context.
		JInvocation exprInvoke = codeContext.exprInvoke(accessMethodName, args);
		block.assign(exprFieldRef(), exprInvoke);
	}

	public <X> X getFieldValue(Object target) {
		return annotInfo.subjectInfo.getFieldValue(target);
	}

	public void setFieldValue(Object target, Object value) {
		annotInfo.subjectInfo.setFieldValue(target, value);
	}

}
