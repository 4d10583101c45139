package lorvario.context.reflect.annot.type;

import lorvario.context.reflect.annot.ReflectionSubject;
import lorvario.context.reflect.annot.ReflectionSubjectInfo;
import lorvario.util.reflect.ReflectHelper;

public final class TypeInfo extends ReflectionSubjectInfo {

	Class typeGenericType;

	/**
	 * Owner class
	 */
	public Class type;

	public TypeInfo(Class type) {
		this.type = type;
	}

	/**
	 * Looked up on first call and cached; a null result is looked up again on every call.
	 */
	public final Class getTypeGenericType() {
		if (typeGenericType == null) {
			typeGenericType = ReflectHelper.getGenericType(type);
		}
		return typeGenericType;
	}

	public final Class getTypeGenericType(Class<?> genericBaseType) {
		if (typeGenericType == null) {
			typeGenericType = ReflectHelper.getGenericType(type);
		}
		return typeGenericType;
	}

	@Override
	public final ReflectionSubject getSubject() {
		return ReflectionSubject.type;
	}

}
