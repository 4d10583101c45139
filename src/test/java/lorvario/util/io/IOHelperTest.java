/*
 * Exercises IOHelper's stream copying, compression round trips, big-endian number I/O, classpath
 * and file resource lookup, and string helpers. Some tests mix IOHelper and FileHelper calls to
 * show that both use one byte order. The classpath test swaps LangHelper.classLoader for a loader
 * over a temp folder and restores it afterwards.
 */
package lorvario.util.io;

import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lorvario.util.io.file.FileHelper;
import lorvario.util.lang.LangHelper;

public class IOHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void copyHonoursStartLengthAndClosing() throws Exception {
		// A one-element array lets the anonymous stream record that close was called.
		final boolean[] closed = new boolean[1];
		ByteArrayInputStream in = new ByteArrayInputStream(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7 }) {
			@Override public void close() { closed[0] = true; }
		};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Start 2 and length 3 copy bytes 2, 3, 4. The 2-byte buffer forces more than one read.
		// With this flag pair the input is closed.
		assertEquals(3, IOHelper.copy(in, out, 2, 3, new byte[2], true, false));
		assertArrayEquals(new byte[] { 2, 3, 4 }, out.toByteArray());
		assertTrue(closed[0]);
		// The short overload copies everything and returns the count, 20000 here.
		assertEquals(20000, IOHelper.copy(new ByteArrayInputStream(new byte[20000]), out));
	}

	@Test
	public void gzipAndDecompressRoundTrip() throws Exception {
		byte[] data = "level data level data level data".getBytes("UTF-8");
		// The bytes from zipBytes, read back through the stream from gzip, give the original data.
		assertArrayEquals(data, IOHelper.readAsBytes(IOHelper.gzip(new ByteArrayInputStream(IOHelper.zipBytes(data)))));
		// DataStore.saveVersionedData's layout: deflated data, then an 8-byte checksum
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(buf);
		z.write(data);
		z.close();
		IOHelper.writeLong(buf, 0x0102030405060708L);
		byte[] stored = buf.toByteArray();
		// decompress returns only the inflated data; the trailing 8 bytes do not end up in the
		// result.
		assertArrayEquals(data, IOHelper.decompress(stored));
		// getLong reads 8 bytes big-endian from the given offset, here the checksum at the end.
		assertEquals(0x0102030405060708L, IOHelper.getLong(stored, stored.length - 8));
	}

	@Test
	public void bigEndianNumbersAreSharedWithFileHelper() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 258 is 0x0102, so the first four bytes are 0, 0, 1, 2.
		IOHelper.writeInt(out, 258);
		FileHelper.writeLong(out, -2L);
		assertArrayEquals(new byte[] { 0, 0, 1, 2 }, Arrays.copyOf(out.toByteArray(), 4));
		ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
		assertEquals(258, FileHelper.readInt(in));
		assertEquals(-2L, IOHelper.readLong(in));
	}

	@Test
	public void classpathAndFileResources() throws Exception {
		File root = tmp.getRoot();
		new File(root, "lorvario/util/io").mkdirs();
		Files.write(new File(root, "lorvario/util/io/IOHelperTest.html").toPath(), "<p>${x}</p>".getBytes("UTF-8"));
		Files.write(new File(root, "log.properties").toPath(), "WARN=a,b\n".getBytes("UTF-8"));
		ClassLoader old = LangHelper.classLoader;
		// A null parent leaves the temp folder as the only place classes and resources are looked
		// up.
		LangHelper.classLoader = new URLClassLoader(new URL[] { root.toURI().toURL() }, null);
		try {
			// The resource is named after the object's class: lorvario/util/io/IOHelperTest plus
			// the suffix.
			assertEquals("<p>${x}</p>", IOHelper.getClasspathResourceString(this, ".html"));
			assertEquals("<p>${x}</p>", IOHelper.getClasspathResourceString("classpath:lorvario/util/io/IOHelperTest.html"));
			assertEquals("a,b", IOHelper.getResourceProperties("classpath:log.properties").getProperty("WARN"));
			try {
				// A missing classpath resource throws FileNotFoundException instead of returning
				// null.
				IOHelper.getResourceStream("classpath:missing.txt");
				fail();
			} catch (FileNotFoundException expected) { }
		} finally {
			LangHelper.classLoader = old;
		}
		// without the prefix the path is a file, with system properties replaced
		System.setProperty("iohelper.test.dir", root.getAbsolutePath());
		assertEquals(Arrays.asList("WARN=a,b"), IOHelper.readLines(IOHelper.getResourceReader("${iohelper.test.dir}/log.properties")));
	}

	@Test
	public void textAndNameHelpers() throws Exception {
		// The text is parsed in properties format, so the spaces around "=" are dropped.
		assertEquals("2", IOHelper.loadProperties("a=1\nb = 2").getProperty("b"));
		// Only the last name counts, so the dot in "b.c" is ignored, and a name without a dot
		// gives null.
		assertEquals("png", IOHelper.getFileExtension("a/b.c/d.png"));
		assertNull(IOHelper.getFileExtension("a/b.c/d"));
		// A backslash also separates folders, and the extension is dropped, leaving "aapt".
		assertEquals("aapt", IOHelper.getFileTitle("tools\\aapt.exe"));
	}
}
