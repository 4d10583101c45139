/*
 * Serializes an object's public, non-static, non-transient fields by reflection, with one field
 * program per field. The write format is a byte giving the number of non-null fields, then, for
 * each one, its int key followed by its value. Reading uses that key to find the matching program,
 * so fields can appear in any order, and fields missing from the data keep their current values.
 */
package lorvario.util.io.dataio;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import lorvario.util.lang.GenericBean;
import lorvario.util.reflect.ReflectHelper;

public class DataIOTypeProgram extends GenericBean {

	/**
	 * A per-thread scratch list that holds field values during a write; it is cleared after each
	 * write so it can be reused.
	 */
	final static ThreadLocal<Array> _values = new ThreadLocal<Array>();
	public Class type;
	/**
	 * list keeps the declaration order used for writing, while map finds a field program by its
	 * key when reading.
	 */
	public final Array<DataIOFieldAbstractProgram> list = new Array();
	public final IntMap<DataIOFieldAbstractProgram> map = new IntMap();

	public DataIOTypeProgram(Class type) {
		this.type = type;

		for (Field f : ReflectHelper.getFields(type)) {
			int modifiers = f.getModifiers();
			if (!Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
				continue;
			}

			DataIOFieldAbstractProgram prog = DataIOFieldProgramFactory.createProgram(f);
			list.add(prog);
			map.put(prog.key, prog);
		}
	}

	public String toString() {
		return type.toString();
	}

	public void exec(DataIO dataIO, Object target, boolean read) {
		try {
			int size;
			if (read) {
				size = dataIO.readByte();
				for (int i = 0; i < size; i++) {
					int key = dataIO.readInt();
					DataIOFieldAbstractProgram prog = map.get(key);
					// If a key matches no field, prog is null and the resulting exception goes to
					// handle().
					prog.readValue(dataIO, target);
				}
			}
			else {
				size = list.size;
				Array arr = _values.get();
				if (arr == null) {
					arr = new Array();
					_values.set(arr);
				}

				int count = 0;
				try {
					// The values are collected first because the count of non-null fields must be
					// written before any of them. For example, with a=5, b=null and c="x", the
					// output is byte 2, then key(a) and 5, then key(c) and "x".
					for (int i = 0; i < list.size; i++) {
						DataIOFieldAbstractProgram prog = list.get(i);
						Object val = ReflectHelper.getFieldValue(prog.field, target);
						if (val != null) {
							count++;
						}

						arr.add(val);
					}

					dataIO.writeByte(count);
					for (int i = 0; i < size; i++) {
						Object val = arr.get(i);
						if (val != null) {
							DataIOFieldAbstractProgram prog = list.get(i);
							dataIO.writeInt(prog.key);
							prog.writeValue(dataIO, val);
						}
					}
				} finally {
					arr.clear();
				}
			}
		} catch (Exception e) {
			handle(e);
		}
	}

	/**
	 * Builds Java source for a switch-based reader, with one case per field key. The read method
	 * name comes from the type's simple name: int[] becomes "intArray", then readIntArray();
	 * String becomes readStringNotNull(); an enum becomes readEnum(Type.class).
	 */
	public String genCode() {
		StringBuilder sb = new StringBuilder();
		sb.append("int fieldCount = 0;\n");
		int fc = 0;
		for (DataIOFieldAbstractProgram p : list) {
			Class ci = p.fieldType;
			if (ci.isPrimitive()) {
				fc++;
			}
		}

		sb.append(fmt("int fieldCount += %d;\n", fc));
		sb.append("int fieldCount = io.readByte();\n");
		sb.append("for(int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {\n");
		sb.append("    int fieldHash = io.readInt();\n");
		sb.append("    switch(fieldHash) {\n");
		for (DataIOFieldAbstractProgram p : list) {
			sb.append("    case " + p.key + ":\n");
			Class ci = p.fieldType;
			String ct = ci.getSimpleName();
			if (ct.endsWith("[]")) {
				ct = ct.substring(0, ct.length() - 2) + "Array";
			}
			if ("String".equals(ct)) {
				ct = ct + "NotNull";
			}

			ct = ct.substring(0, 1).toUpperCase() + ct.substring(1);
			String m = "read" + ct + "()";

			if(ci.isEnum()) {
				m = "readEnum("+ci.getSimpleName()+".class)";
			}

			sb.append("        info." + p.field.getName() + " = io."
					+ m
					+ ";\n");
			sb.append("        break;\n");
		}
		sb.append("    default: assert false;\n");
		sb.append("    }\n");
		sb.append("}\n");
		return sb.toString();
	}
}
