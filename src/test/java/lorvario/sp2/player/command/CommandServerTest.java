/*
 * Starts a local CommandServer, created with port 0, holding one code, 123456, whose entry skips
 * is 5. The tests query it through PlayerCommandAdapter.request, with JavaNet installed as
 * Gdx.net. A known code's answer is read as a TransientDataStore and written into a local one. An
 * unknown code fails with a message containing 404.
 */
package lorvario.sp2.player.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;

import gameservers.CommandServer;
import gameservers.JavaNet;
import lorvario.util.io.datastore.TransientDataStore;

/**
 * The command server stand-in asked as PlayerCommandAdapter asks it, its answer applied as
 * executeCommand's sync applies it.
 */
public class CommandServerTest {

	CommandServer server;

	@Before
	public void start() throws IOException {
		Gdx.net = new JavaNet();
		server = new CommandServer(0).put("123456", "skips", "5".getBytes(StandardCharsets.UTF_8)).start();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void knownCodeAnswersItsEntriesWhichAreSavedIntoTheDataStore() throws Exception {
		byte[] body = new PlayerCommandAdapter().request(server.url() + "123456");
		TransientDataStore local = new TransientDataStore();
		// The response body is itself a data store, and write copies its entries into local.
		new TransientDataStore(body).write(local);
		assertArrayEquals("5".getBytes(StandardCharsets.UTF_8), local.load(byte[].class, "skips"));
	}

	@Test
	public void unknownCodeFailsTheRequest() throws Exception {
		try {
			new PlayerCommandAdapter().request(server.url() + "000000");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("404"));
		}
	}
}
