/*
 * Runs a program's main with system properties set only for the run and captures System.out. Tests
 * pass the README-style arguments and compare the returned text.
 */
package lorvario.util.lang;

import java.io.*;
import java.lang.reflect.InvocationTargetException;
import java.util.*;

/** Runs a program's main as its README command does; returns what it printed to System.out. */
public final class MainRunner {

	// arguments "-Dkey=value" are system properties for the run, the rest go to main
	public static String run(Class<?> program, String... args) throws Exception {
		List<String> mainArgs = new ArrayList<String>(), keys = new ArrayList<String>();
		for (String arg : args) {
			// The split limit of 2 keeps any later "=" inside the value.
			String[] kv = arg.startsWith("-D") ? arg.substring(2).split("=", 2) : null;
			if (kv != null && keys.add(kv[0])) {
				System.setProperty(kv[0], kv[1]);
			} else {
				mainArgs.add(arg);
			}
		}
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The stream auto-flushes and uses UTF-8, matching the decoding on return.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			// The cast makes the array the single main argument instead of spreading it as
			// varargs.
			program.getMethod("main", String[].class).invoke(null, (Object) mainArgs.toArray(new String[0]));
		} catch (InvocationTargetException e) {
			// The exception thrown by main is rethrown unwrapped. A thrown Error stays wrapped in
			// InvocationTargetException.
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		} finally {
			System.setOut(old);
			// The properties are cleared, not restored, so any earlier value of the same key is
			// gone.
			keys.forEach(System::clearProperty);
		}
		return buf.toString("UTF-8");
	}
}
