/*
 * Wraps a class for the reflection layer and finds the class given as a generic argument of that
 * class, either through a cached helper lookup or by walking the superclass chain for a
 * parameterized supertype.
 */
package lorvario.context.reflect.annot.type;

import lorvario.context.reflect.annot.ReflectionSubject;
import lorvario.context.reflect.annot.ReflectionSubjectInfo;
import lorvario.util.reflect.ReflectHelper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class TypeInfo extends ReflectionSubjectInfo {

	/**
	 * Cache for getTypeGenericType(); null means not computed yet, so a null helper result is
	 * looked up again on each call.
	 */
	Class typeGenericType;

	/**
	 * Owner class
	 */
	public Class type;

	public TypeInfo(Class type) {
		this.type = type;
	}

	public final Class getTypeGenericType() {
		if (typeGenericType == null) {
			typeGenericType = ReflectHelper.getGenericType(type);
		}
		return typeGenericType;
	}

	/**
	 * At each level the generic superclass is checked first, then the directly declared interfaces
	 * in order, and the first class argument found wins. Interfaces of interfaces are not visited,
	 * and null comes back when no level matches.
	 */
	public final Class getTypeGenericType(Class<?> genericBaseType) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			Class found = genericArgumentOf(c.getGenericSuperclass(), genericBaseType);
			for (Type i : c.getGenericInterfaces()) {
				if (found == null) {
					found = genericArgumentOf(i, genericBaseType);
				}
			}
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Class genericArgumentOf(Type t, Class<?> genericBaseType) {
		if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == genericBaseType) {
			// Only the first type argument is read; a type variable or wildcard there yields null,
			// and the search moves on.
			Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
			return arg instanceof Class ? (Class) arg : null;
		}
		return null;
	}

	@Override
	public final ReflectionSubject getSubject() {
		return ReflectionSubject.type;
	}

}
