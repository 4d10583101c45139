/*
 * Runs the main methods of HttpDataStore and HttpBinaryStore against a fresh CacheServer for each
 * test. Each test then reads the written entry back through a new store instance at the server's
 * URL.
 */
package lorvario.util.io.http;

import static org.junit.Assert.*;
import org.junit.*;
import cacheserver.CacheServer;
import lorvario.util.io.binstore.BinaryEntry;
import lorvario.util.lang.MainRunner;

/** HttpDataStore.main and HttpBinaryStore.main against the stand-in cache server on 127.0.0.1. */
public class HttpStoresTest {

	CacheServer server;

	@Before
	public void start() throws Exception {
		server = new CacheServer(0);
	}

	@After
	public void stop() {
		// Each test gets its own server, so no entries carry over between tests.
		server.stop();
	}

	@Test
	public void dataStoreWritesBytesThatReadBack() throws Exception {
		MainRunner.run(HttpDataStore.class, "-DHttpDataStore.url=" + server.getUrl());
		// The entry "yyy" written by main reads back as 5000 zero bytes.
		assertArrayEquals(new byte[5000], new HttpDataStore(server.getUrl()).readBytes(null, "yyy"));
	}

	@Test
	public void binaryStoreUploadsAndDownloadsOneMebibyte() throws Exception {
		// The binary store is given the URL with a trailing slash.
		String[] lines = MainRunner.run(HttpBinaryStore.class, "-DHttpBinaryStore.url=" + server.getUrl() + "/").split("\n");
		// The first line shows that "xxx" is absent before the upload.
		assertEquals("exists=false, length=0, modified=0", lines[0]);
		assertTrue(lines[1] + lines[2], lines[1].matches("uploaded: \\d+ms") && lines[2].matches("downloaded: \\d+ms"));
		BinaryEntry entry = new HttpBinaryStore(server.getUrl() + "/").get("xxx");
		// After main, "xxx" exists with a set modification time and holds 1024 * 1024 bytes.
		assertTrue(entry.exists() && entry.modified() > 0);
		assertEquals(1024 * 1024, entry.length());
	}
}
