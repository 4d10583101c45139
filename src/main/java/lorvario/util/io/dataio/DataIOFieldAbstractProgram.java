/*
 * Base for per-field serializers. init() caches the field's type, whether it is final, and a key
 * taken from the hash of the field's name. readValue() decodes a value through the subclass's
 * _readValue() and stores it into the target object by reflection. For a final field, it instead
 * hands the current value to the subclass to fill in place.
 */
package lorvario.util.io.dataio;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import lorvario.util.lang.GenericBean;
import lorvario.util.reflect.ReflectHelper;

public abstract class DataIOFieldAbstractProgram extends GenericBean {

	public Field field;
	public Class fieldType;
	public boolean fieldFinal;
	public int key;

	public void init(Field field) {
		this.field = field;
		fieldType = field.getType();
		int modifiers = field.getModifiers();
		fieldFinal = Modifier.isFinal(modifiers);
		// This key is written before each value on the wire, so renaming a field changes its key
		// and stored data no longer matches it.
		key = field.getName().hashCode();
	}

	public final Object readValue(DataIO dataIO, Object target) throws IOException {
		// final fields are initialized once: we keep created array and fill it.
		Object val = _readValue(dataIO, fieldFinal ? getValue(target) : null);
		if (!fieldFinal) {
			ReflectHelper.setFieldValue(field, val, target);
		}
		return val;
	}

	protected abstract Object _readValue(DataIO dataIO, Object val) throws IOException;

	public abstract void writeValue(DataIO dataIO, Object val) throws IOException;

	@Override
	public String toString() {
		return field.toString();
	}

	public Object getValue(Object target) {
		return ReflectHelper.getFieldValue(field, target);
	}
}
