/*
 * Compiles a tiny class for Java 8, then runs ClassScope on the class file and on its source file.
 * The check covers the version line, the invalid-file message, and the versions read from the
 * source's bytes anyway.
 */
package lorvario.util.reflect;

import static org.junit.Assert.assertEquals;
import java.io.File;
import java.nio.file.Files;
import javax.tools.ToolProvider;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import lorvario.util.lang.MainRunner;

public class ClassScopeTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void printsTheVersionOfEachClassFileAndFlagsOtherFiles() throws Exception {
		String text = Files.write(dir.getRoot().toPath().resolve("A.java"), "class A {}".getBytes("UTF-8")).toString();
		// --release 8 yields class file major version 52, which appears in the first line.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", text));
		String cls = new File(dir.getRoot(), "A.class").getPath();
		// Both paths go to main as plain arguments.
		String out = MainRunner.run(ClassScope.class, cls, text);
		// the source is read as a class too: "clas" is no magic, then "s " and "A " are the versions
		assertEquals(cls + ": 52 . 0\n" + text + " is not a valid class!\n" + text + ": 16672 . 29472\n", out);
	}
}
