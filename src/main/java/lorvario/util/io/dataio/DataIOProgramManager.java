/*
 * Lazily builds one DataIOTypeProgram per class, caches it, and runs it to read or write an
 * object.
 */
package lorvario.util.io.dataio;

import java.util.HashMap;
import java.util.Map;

import lorvario.util.lang.GenericBean;

public class DataIOProgramManager extends GenericBean {

	final static Map<Class, DataIOTypeProgram> programMap = new HashMap<Class, DataIOTypeProgram>();

	public static DataIOTypeProgram getTypeProgram(Class type) {
		DataIOTypeProgram program = programMap.get(type);
		if (program == null) {
			program = new DataIOTypeProgram(type);
			programMap.put(type, program);
		}
		return program;
	}

	/**
	 * A null type means the runtime class of val is used, so val must then be non-null.
	 */
	public static void exec(DataIO dataIO, Object val, Class type, boolean read) {
		if (type == null) {
			type = val.getClass();
		}
		getTypeProgram(type).exec(dataIO, val, read);
	}
}
