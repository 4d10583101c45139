/*
 * Serializes fields whose type, or array component type, is a SimpleType. Writes delegate to that
 * SimpleType. Enum values are read back through their concrete class, which is recorded at init.
 */
package lorvario.util.io.dataio;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import lorvario.util.lang.SimpleType;

public class DataIOFieldSimpleProgram extends DataIOFieldAbstractProgram {

	public boolean array;
	public Class compType;
	public Class<? extends Enum> enumType;
	public SimpleType simpleType;

	@Override
	public void init(Field field) {
		super.init(field);
		array = fieldType.isArray();
		if (array) {
			compType = fieldType.getComponentType();
			simpleType = SimpleType.find(compType);
			// The enum's concrete class is kept because readEnum needs it to rebuild constants; it
			// stays null for every other kind of field.
			if (simpleType == SimpleType.ENUM) {
				enumType = compType;
			}
		}
		else {
			simpleType = SimpleType.find(fieldType);
			if (simpleType == SimpleType.ENUM) {
				enumType = fieldType;
			}
		}
		key = field.getName().hashCode();
	}

	@Override
	public void writeValue(DataIO dataIO, Object val) throws IOException {
		if (array) {
			simpleType.writeArray(val, dataIO.dataOut);
		}
		else {
			simpleType.write(val, dataIO.dataOut);
		}
	}

	@Override
	public Object _readValue(DataIO dataIO, Object val) throws IOException {
		Object res;
		if (array && enumType != null) {
			// Enum elements, like a single enum, are rebuilt through their concrete class.
			int length = dataIO.dataIn.readInt();
			res = Array.newInstance(enumType, length);
			for (int j = 0; j < length; j++) {
				Array.set(res, j, SimpleType.readEnum(enumType, dataIO.dataIn));
			}
		}
		else if (array) {
			res = simpleType.readArray(dataIO.dataIn);
		}
		else {
			// This path ignores val and always returns a newly decoded value.
			res = enumType != null ? SimpleType.readEnum(enumType, dataIO.dataIn) : simpleType.read(dataIO.dataIn);
		}
		return res;
	}
}
