/*
 * Builds a real apk with the aapt at /usr/bin/aapt from seven entries, links aapt into a tools
 * folder and writes a conf that removes assets/drop files. It then runs AaptHelper as a main
 * program and checks that the archive keeps only the manifest, the res layout and assets/keep.txt.
 */
package lorvario.common.gdx.android.util;

import static org.junit.Assert.*;
import java.io.File;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import lorvario.util.lang.MainRunner;

public class AaptHelperTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	// the presets remove xml files, log.properties and desktop libraries, then the conf lines
	// apply; AndroidManifest.xml and res are kept whatever matched before
	@Test
	public void removesTheEntriesThePresetsAndTheConfMark() throws Exception {
		String apk = dir.getRoot() + "/app.apk";
		// List.of is immutable, so it is copied into an ArrayList that the entry names are
		// appended to.
		List<String> aapt = new ArrayList<String>(List.of("/usr/bin/aapt", "add", apk));
		for (String entry : List.of("AndroidManifest.xml", "res/layout/main.xml", "assets/keep.txt", "assets/drop.bin",
				"assets/data.xml", "log.properties", "lib/desktop/x.so")) {
			Path file = dir.getRoot().toPath().resolve("content/" + entry);
			Files.createDirectories(file.getParent());
			Files.write(file, entry.getBytes("UTF-8"));
			aapt.add(entry);
		}
		// aapt runs in the content folder so entries are stored under their relative names; exit
		// code 0 means the apk was built.
		assertEquals(0, new ProcessBuilder(aapt).directory(new File(dir.getRoot(), "content")).start().waitFor());
		File tools = dir.newFolder("tools");
		Files.createSymbolicLink(new File(tools, "aapt").toPath(), Paths.get("/usr/bin/aapt"));
		// The file holds remove assets/drop\..* where the Java "\\." becomes the regex escape for
		// a literal dot.
		Path conf = Files.write(dir.getRoot().toPath().resolve("aapt.conf"), "remove assets/drop\\..*\n".getBytes("UTF-8"));

		String out = MainRunner.run(AaptHelper.class, "apk=" + apk, "toolsDir=" + tools, "conf=" + conf);
		assertTrue(out, out.contains("exit code: 0"));
		try (ZipFile zip = new ZipFile(apk)) {
			// data.xml, log.properties and lib/desktop/x.so go by the presets and drop.bin by the
			// conf; res/layout/main.xml stays although it is an xml file.
			assertEquals(Set.of("AndroidManifest.xml", "assets/keep.txt", "res/layout/main.xml"),
					zip.stream().map(e -> e.getName()).collect(Collectors.toSet()));
		}
	}
}
