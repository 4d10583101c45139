/*
 * Wraps one reflected field with its owning TypeInfo and gives read, write and type queries for
 * it. It caches the field's name and declared type at construction and resolves the field's
 * generic type lazily on first request. Reads and writes go through ReflectHelper, so annotation
 * programs never touch the Field directly.
 */
package lorvario.context.reflect.annot.field;

import java.lang.reflect.Field;

import lorvario.context.reflect.annot.ReflectionSubject;
import lorvario.context.reflect.annot.ReflectionSubjectInfo;
import lorvario.context.reflect.annot.type.TypeInfo;
import lorvario.util.lang.LangHelper;
import lorvario.util.reflect.ReflectHelper;

public final class FieldInfo extends ReflectionSubjectInfo {

	public TypeInfo typeInfo;
	public Field field;
	public String fieldName;
	public Class fieldType;

	private Class fieldGenericType;

	/**
	 * Kept apart from fieldGenericType so that a null result is cached too; without it, a field
	 * with no generic type would be resolved again on every call.
	 */
	boolean fieldGenericTypeResolved = false;

	public FieldInfo(TypeInfo typeInfo, Field field) {
		super();
		this.typeInfo = typeInfo;
		this.field = field;
		fieldName = field.getName();
		fieldType = field.getType();
	}

	/**
	 * True when the field's declared type is class1 or a subtype of it, e.g. a field of type
	 * ArrayList checked against List.
	 */
	public final boolean isFieldOfType(Class<?> class1) {
		return class1.isAssignableFrom(fieldType);
	}

	/**
	 * Resolves on every call and bypasses the cache, since the cache only holds the no-index
	 * variant.
	 */
	public final Class getFieldGenericType(int typeIndex) {
		return ReflectHelper.getGenericType(field, typeIndex);
	}

	@SuppressWarnings("unchecked")
	public final <X> X getFieldValue(Object target) {
		return (X) ReflectHelper.getFieldValue(field, target);
	}

	public final void setFieldValue(Object target, Object fieldValue) {
		ReflectHelper.setFieldValue(field, fieldValue, target);
	}

	public final Class getFieldGenericType() {
		if (!fieldGenericTypeResolved) {
			fieldGenericType = ReflectHelper.getGenericType(field);
			fieldGenericTypeResolved = true;
		}

		return fieldGenericType;
	}

	/**
	 * Same as getFieldGenericType, but a null result is reported through LangHelper.throwRuntime
	 * with the field in the message instead of being returned.
	 */
	public final Class getFieldGenericTypeMandatory() {
		Class fieldGenericType = getFieldGenericType();
		if (fieldGenericType == null) {
			LangHelper.throwRuntime("No generic type for field: %s", field);
		}
		return fieldGenericType;
	}

	@Override
	public final ReflectionSubject getSubject() {
		return ReflectionSubject.field;
	}

	@Override
	public final String toString() {
		// Gives text such as "String Foo.bar": declared type, declaring class and field name.
		return field.getType().getSimpleName() + " " + field.getDeclaringClass().getSimpleName() + "." + field.getName();
	}

}
