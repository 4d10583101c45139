/*
 * Pairs an annotation found on a class with the TypeInfo for that class, and reports the type
 * subject for it.
 */
package lorvario.context.reflect.annot.type;

import java.lang.annotation.Annotation;

import lorvario.context.reflect.annot.AbstractAnnotationInfo;
import lorvario.context.reflect.annot.ReflectionSubject;

/**
 * @param <T>
 *            annotation type
 */
public final class TypeAnnotationInfo<T extends Annotation> extends AbstractAnnotationInfo<T, TypeInfo> {

	public TypeAnnotationInfo(T annot, TypeInfo typeInfo) {
		// The same TypeInfo is passed to both subject-related arguments of the base constructor.
		super(annot, typeInfo, typeInfo);
	}

	@Override
	public final String toString() {
		return String.format("type=%s", typeInfo.type.getSimpleName());
	}

	@Override
	public final ReflectionSubject getSubject() {
		return ReflectionSubject.type;
	}

}
