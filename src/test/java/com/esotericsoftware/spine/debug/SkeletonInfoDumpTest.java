/*
 * Writes the smallest binary skeleton with one animation into a temporary folder, runs
 * SkeletonInfoDump as a main program on that folder, then reads the HTML report it writes in the
 * working directory. The assertions check the column names and the byte size reported for each
 * section.
 */
package com.esotericsoftware.spine.debug;

import static org.junit.Assert.assertTrue;
import java.io.*;
import java.nio.file.Files;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import com.badlogic.gdx.utils.DataOutput;
import lorvario.util.lang.MainRunner;

public class SkeletonInfoDumpTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void reportsTheSizesOfEachSkeletonInTheFolder() throws Exception {
		DataOutput out = new DataOutput(new FileOutputStream(new File(dir.getRoot(), "hero.skel")));
		out.writeString("hash");
		out.writeString("3.6.53");
		out.writeLong(0); // width and height
		// not nonessential; no bones, slots, ik, transform, path, default skin slots, skins, events; 1 animation
		out.write(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 });
		out.writeString("run");
		out.write(new byte[] { 0, 0, 0, 0, 0, 0, 1 }); // no timelines but 1 draw order key
		out.write(new byte[] { 0x3e, (byte) 0x80, 0, 0, 0, 0 }); // at 0.25 s, no offsets; no events
		out.close();
		// The report lands in the working directory, not in the temporary folder, so finally
		// deletes it even when an assertion fails.
		File report = new File("SkeletonInfo.html"); // in the working directory
		try {
			MainRunner.run(SkeletonInfoDump.class, "-DSkeletonInfoDump.dir=" + dir.getRoot());
			// Line breaks are removed so the header and row cells can be matched as one string.
			String html = new String(Files.readAllBytes(report.toPath()), "UTF-8").replaceAll("[\r\n]", "");
			// the served runtime reads bones to events in one go: header holds all 29 bytes before the
			// animation list, Animation the list (count and "run"), and "run" its own 17 bytes
			assertTrue(html, html.contains("<th>name</th><th>header</th><th>Animation</th><th>a-0-name</th><th>a-0-len</th>"));
			// Header 29 = "hash" as 1 length byte plus 4, "3.6.53" as 1 plus 6, 8 bytes of size
			// and 9 zero counts; the animation is 4 name bytes plus 7 plus 6 = 17, and the list
			// adds its count byte for 18.
			assertTrue(html, html.contains("<td>hero</td><td align=\"right\">29</td><td align=\"right\">18</td><td>run</td><td align=\"right\">17</td>"));
		} finally {
			report.delete();
		}
	}
}
