/*
 * Packs a small data tree and asset tree with DataPacker, then reads the result back through
 * SecuredFiles as a device would. The same secret is used on both sides. It also feeds toGio JSON
 * that the packed format would lose silently and expects each case to be refused. Gdx.files is
 * global, so the first test restores it after use.
 */
package lorvario.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lorvario.brainplex.android.sp2BeanIO;
import lorvario.common.gdx.util.SecuredFiles;

public class DataPackerTest {

	/**
	 * The same string keys both DataPacker.pack and SecuredFiles; the read-back fails if the two
	 * differ.
	 */
	static final String SECRET = "lorvario.supaplex.android";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void packedFilesReadBackThroughSecuredFiles() throws Exception {
		File data = tmp.newFolder("data"), assets = tmp.newFolder("assets"), out = tmp.newFolder("out");
		// The JSON source is stored as .json but read back as info/buildNumber.gio, so the packer
		// converts data files.
		write(new File(data, "info/buildNumber.json"), "\"7\"".getBytes(StandardCharsets.UTF_8));
		// Binary bytes including 0 and 0xff check that assets pass through byte for byte.
		byte[] image = { (byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff };
		write(new File(assets, "ui/a.png"), image);
		// collect merges both trees into a path-sorted map of contents, and pack writes that map
		// into out.
		TreeMap<String, byte[]> files = new DataPacker().collect(data, assets);
		DataPacker.pack(files, out, SECRET);

		// the device's asset folder: hashed flat names, as aapt puts them into assets/
		Files device = (Files) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Files.class },
				(proxy, method, args) -> method.getName().equals("internal") ? new FileHandle(new File(out, (String) args[0])) : null);
		// SecuredFiles works against the global Gdx.files, so the original is put back in finally
		// and other tests see it unchanged.
		Files saved = Gdx.files;
		try {
			SecuredFiles secured = new SecuredFiles(SECRET);
			secured.bind(device);
			// The packed file sits under the hashed name, not under ui/a.png.
			assertTrue(new File(out, secured.hashName("ui/a.png")).isFile());
			assertArrayEquals(image, read(secured.internal("ui/a.png").read()));
			assertEquals("7", new sp2BeanIO().read(String.class, secured.internal("info/buildNumber.gio").read()));
			// A path that was never packed reports that it does not exist instead of failing.
			assertFalse(secured.internal("ui/b.png").exists());
		} finally {
			Gdx.files = saved;
		}
	}

	@Test
	public void valuesThatWouldBeLostSilentlyFailTheBuild() throws Exception {
		DataPacker packer = new DataPacker();
		// Declaring ObjInfo as the element type of info/objs lets elements without "class" be
		// typed, so the last two cases reach field checks.
		packer.lists.setProperty("info/objs", "ObjInfo");
		// Each row holds a path, the JSON, and text that the IllegalStateException message must
		// contain.
		String[][] refused = {
				// a class sp2BeanIO has no id for is written as null
				{ "info/SoundSettingsInfo", "{\"class\": \"lorvario.common.gdx.api.audio.model.SoundSettingsInfo\"}", "no id" },
				// a list element with neither "class" nor an element type stays a JsonValue
				{ "info/levelSets", "[{\"id\": \"a\"}]", "no \"class\"" },
				// a byte over 127 wraps; a number read as a character keeps only its first digit
				{ "info/objs", "[{\"id\": \"zonk\", \"index\": 200}]", "index" },
				{ "info/objs", "[{\"id\": \"zonk\", \"code\": 90}]", "code" } };
		for (String[] c : refused) {
			try {
				packer.toGio(c[0], c[1]);
				// fail throws an AssertionError, which the catch below does not intercept, so an
				// accepted input still fails the test.
				fail(c[0] + " was accepted: " + c[1]);
			} catch (IllegalStateException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(c[2]));
			}
		}
	}

	static void write(File file, byte[] bytes) throws Exception {
		// Parent folders are created, so nested paths such as info/ work.
		file.getParentFile().mkdirs();
		java.nio.file.Files.write(file.toPath(), bytes);
	}

	static byte[] read(InputStream in) throws Exception {
		// The stream is closed after reading, whatever happens.
		try (in) {
			return in.readAllBytes();
		}
	}
}
