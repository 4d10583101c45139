/*
 * Writes text files with known line endings into a temp tree, runs LineEndingTool through
 * MainRunner, and checks the HTML report. The tool gets its source folder and report path as
 * system properties. Each expected table row comes from the file helper, which builds it from the
 * path and the three counts.
 */
package lorvario.util.io.file.crlf;

import static org.junit.Assert.assertTrue;
import java.io.File;
import java.nio.file.Files;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import lorvario.util.lang.MainRunner;

public class LineEndingToolTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** Writes the file and returns its row in the report: path, then the CRLF, LF and CR counts. */
	String file(String name, String text, String counts) throws Exception {
		File file = new File(dir.getRoot(), "src/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		// For example, counts "2,," become "2</td><td></td><td>", so a zero count is an empty
		// cell.
		return "<td>" + file.getAbsolutePath() + "</td><td>" + counts.replace(",", "</td><td>") + "</td></tr>";
	}

	@Test
	public void reportsTheEndingsOfEveryFileInTheTree() throws Exception {
		// "a\r\rb\r\n" holds one CRLF and two lone CRs, which gives "1,,2".
		String[] rows = { file("crlf.txt", "a\r\nb\r\n", "2,,"), file("sub/lf.txt", "a\nb\nc\n", ",3,"),
				file("cr.txt", "a\r\rb\r\n", "1,,2") };
		File report = new File(dir.getRoot(), "report.html");
		MainRunner.run(LineEndingTool.class, "-DLineEndingTool.dir=" + dir.getRoot() + "/src",
				"-DLineEndingTool.report=" + report);
		// Line breaks are stripped so that rows match however the report wraps them.
		String html = new String(Files.readAllBytes(report.toPath()), "UTF-8").replaceAll("[\r\n]", "");
		assertTrue(html, html.contains("<th>CRLF</th><th>LF</th><th>CR</th>"));
		for (String row : rows) {
			assertTrue(html, html.contains(row));
		}
	}
}
