/*
 * Carries one field-level annotation together with the FieldInfo it sits on, and reports the field
 * as its reflection subject. Its toString joins the declaring type, the field name and the
 * annotation type for diagnostics.
 */
package lorvario.context.reflect.annot.field;

import java.lang.annotation.Annotation;

import lorvario.context.reflect.annot.AbstractAnnotationInfo;
import lorvario.context.reflect.annot.ReflectionSubject;
import lorvario.context.reflect.annot.type.TypeInfo;

public final class FieldAnnotationInfo<T extends Annotation> extends AbstractAnnotationInfo<T, FieldInfo> {

	public FieldAnnotationInfo(T annot, TypeInfo typeInfo, FieldInfo subjectInfo) {
		super(annot, typeInfo, subjectInfo);
	}

	@Override
	public final ReflectionSubject getSubject() {
		return ReflectionSubject.field;
	}

	@Override
	public final String toString() {
		// Produces text such as "type=Foo, field=bar, annot=Autowired", using simple names only.
		return String.format(
			"type=%s, field=%s, annot=%s",
			subjectInfo.typeInfo.type.getSimpleName(),
			subjectInfo.fieldName,
			annot.annotationType().getSimpleName());
	}

}
