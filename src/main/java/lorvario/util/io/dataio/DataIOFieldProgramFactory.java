/*
 * Chooses and initializes the serializer program for a reflected field, based on the field's type.
 */
package lorvario.util.io.dataio;

import java.lang.reflect.Field;
import java.util.HashMap;

import lorvario.util.lang.GenericBean;
import lorvario.util.lang.SimpleType;
import lorvario.util.reflect.ReflectHelper;

public class DataIOFieldProgramFactory extends GenericBean {

	/**
	 * Maps each SimpleType class and each GdxType class to the program class that handles it;
	 * filled once, when the class loads.
	 */
	static final HashMap<Class, Class> typeProgramMap = new HashMap<>();

	static {
		for (SimpleType st : SimpleType.values()) {
			typeProgramMap.put(st.type, DataIOFieldSimpleProgram.class);
		}

		for (DataIOFieldGdxProgram.GdxType gdxType : DataIOFieldGdxProgram.GdxType.values()) {
			typeProgramMap.put(gdxType.type, DataIOFieldGdxProgram.class);
		}
	}

	public static DataIOFieldAbstractProgram createProgram(Field field) {
		Class ft = field.getType();
		Class progType;
		// Every array type goes to the simple program, whatever its component type.
		if (ft.isArray()) {
			progType = DataIOFieldSimpleProgram.class;
		} else {
			// All enum types share one lookup key, Enum.class, rather than each being registered
			// by its own class.
			Class key = ft.isEnum() ? Enum.class : ft;
			progType = typeProgramMap.get(key);
		}
		DataIOFieldAbstractProgram prog = (DataIOFieldAbstractProgram) ReflectHelper.newInstance(progType);
		prog.init(field);
		return prog;
	}
}
