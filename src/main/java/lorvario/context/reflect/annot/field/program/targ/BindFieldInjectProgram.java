/*
 * Injects the bound model property straight into a @Bind field whose type can hold the property's
 * class, assigning the value at runtime and emitting an equivalent conditional assignment in
 * generated code.
 */
package lorvario.context.reflect.annot.field.program.targ;

import com.sun.codemodel.JAssignmentTarget;
import com.sun.codemodel.JExpr;
import com.sun.codemodel.JExpression;
import com.sun.codemodel.JOp;

import lorvario.context.annotations.Bind;
import lorvario.context.reflect.annot.ReflectionProgramList;
import lorvario.context.reflect.annot.code.AnnotatedTypeInfo;
import lorvario.context.reflect.annot.field.FieldAnnotationInfo;

public class BindFieldInjectProgram extends BindFieldAbstractProgram {

	@Override
	public boolean accept(FieldAnnotationInfo<Bind> info, ReflectionProgramList programList) {
		// Only type compatibility decides: an Object field accepts a String property, but a String
		// field rejects an Object property.
		Class<?> propType = info.getBindInfo(info.annot).getAccessor().accessor.propertyClass;
		Class<?> fieldType = info.subjectInfo.fieldType;
		return fieldType.isAssignableFrom(propType);
	}

	@Override
	public void generateCode(AnnotatedTypeInfo typeInfo) {
		JExpression modelRef = exprModelFieldRef();
		JAssignmentTarget ref = exprFieldRef();
		// Generated as field = bind ? modelRef : null, so unbinding clears the field.
		JExpression e = JOp.cond(JExpr.ref("bind"), modelRef, JExpr._null());
		typeInfo.caseBlock.assign(ref, e);
	}

	@Override
	protected void updateField() {
		// On unbind the value is null and the field is cleared; on bind or holder updates it
		// receives the new value.
		setFieldValue(target, value);
	}

}
