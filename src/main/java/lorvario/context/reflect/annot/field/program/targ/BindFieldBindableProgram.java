/*
 * Binds a Bindable field to the model property. It matches @Bind fields of Bindable type that are
 * not marked inject, and on each update it binds the field's Bindable to the new value or calls
 * unbindSafe when the value is null.
 */
package lorvario.context.reflect.annot.field.program.targ;

import com.sun.codemodel.JAssignmentTarget;
import com.sun.codemodel.JExpr;
import com.sun.codemodel.JExpression;

import lorvario.context.annotations.Bind;
import lorvario.context.reflect.annot.ReflectionProgramList;
import lorvario.context.reflect.annot.code.AnnotatedTypeInfo;
import lorvario.context.reflect.annot.field.FieldAnnotationInfo;
import lorvario.util.lang.Bindable;
import lorvario.util.lang.LangHelper;

public class BindFieldBindableProgram extends BindFieldAbstractProgram {

	@Override
	public boolean accept(FieldAnnotationInfo<Bind> info, ReflectionProgramList programList) {
		boolean b = super.accept(info, programList);
		if (b) {
			// A field marked inject is not handled as a Bindable even when its type matches.
			b = !info.annot.inject();
		}
		return b;
	}

	@Override
	public Class<?> getRequiredFieldType() {
		return Bindable.class;
	}

	@Override
	protected void updateField() {
		// Reads the field from the staged target; a null Bindable throws a runtime exception
		// carrying annotInfo.
		Bindable b = (Bindable) getFieldValue(target);
		if (b == null)
			LangHelper.throwRuntime("bindable field value is null, annotInfo=%s", annotInfo);
		if (value != null) {
			b.bind(value);
		} else {
			b.unbindSafe();
		}
	}

	@Override
	public void generateCode(AnnotatedTypeInfo typeInfo) {
		JExpression exprModelFieldRef = exprModelFieldRef();
		JAssignmentTarget ref = exprFieldRef();
		// Generated code calls bindBindable with the model reference, the field and the bind flag.
		typeInfo.caseBlock.invoke("bindBindable")
				.arg(exprModelFieldRef)
				.arg(ref)
				.arg(JExpr.ref("bind"));
	}

	@Override
	public boolean uniqueKey() {
		return true;
	}
}
