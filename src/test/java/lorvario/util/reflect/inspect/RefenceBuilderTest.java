/*
 * Runs RefenceBuilder in a separate JVM opened for the JDK packages that its object graph reaches.
 * The test parses the "name:count" lines and checks that the totals agree with the per-type rows.
 * It also checks that ReflectionContext appears exactly once and that AbstractContext counts no
 * instances of its own.
 */
package lorvario.util.reflect.inspect;

import static org.junit.Assert.assertEquals;
import java.io.File;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

public class RefenceBuilderTest {

	// run in a JVM of its own, as the README does, that opens the JDK packages the graph reaches
	@Test
	public void printsTheInstancesPerTypeReachableFromANewContext() throws Exception {
		// The java binary of the running JVM is used, so the child runs the same Java version.
		List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java"));
		for (String p : ("java.lang java.lang.ref java.io java.nio java.nio.charset java.text java.util java.util.concurrent "
				+ "java.util.concurrent.atomic jdk.internal.misc jdk.internal.reflect sun.nio.cs sun.util.calendar sun.util.locale").split(" ")) {
			cmd.add("--add-opens=java.base/" + p + "=ALL-UNNAMED");
		}
		// The child gets the test classpath and RefenceBuilder as its main class.
		cmd.addAll(List.of("-cp", System.getProperty("java.class.path"), RefenceBuilder.class.getName()));
		// Stderr is merged into the output, so a failure message shows the stack trace.
		Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// All output is read before waitFor, so a full pipe cannot block the child.
		String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(out, 0, process.waitFor());
		// "types:N", "instances:M", then "<type>:<its instances>" for each of the N types
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		// The multiline anchors accept only whole lines of name, colon and number.
		for (Matcher m = Pattern.compile("(?m)^([\\w.$]+):(\\d+)$").matcher(out); m.find();) {
			counts.put(m.group(1), Integer.valueOf(m.group(2)));
		}
		// Removing the two header entries leaves only per-type rows.
		int types = counts.remove("types"), instances = counts.remove("instances");
		assertEquals(types, counts.size());
		assertEquals(instances, counts.values().stream().mapToInt(i -> i).sum());
		// the context is the one instance of its type; its superclass counts none of its own
		assertEquals(1, (int) counts.get("lorvario.context.reflect.ReflectionContext"));
		assertEquals(0, (int) counts.get("lorvario.context.AbstractContext"));
	}
}
