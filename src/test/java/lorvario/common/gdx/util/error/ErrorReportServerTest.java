/*
 * Runs GameErrorSender against a local ErrorReportServer, with Gdx.net backed by JavaNet and the
 * game given a transient data store. Each test builds a sender bound to that game, posts bytes,
 * then checks what the server received and what its reply put into the store.
 */
package lorvario.common.gdx.util.error;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;

import gameservers.ErrorReportServer;
import gameservers.JavaNet;
import lorvario.common.gdx.GdxContextGame;
import lorvario.util.io.datastore.TransientDataStore;

/**
 * GameErrorSender posting a recording to the crash-report receiver stand-in and applying its reply.
 */
public class ErrorReportServerTest {

	ErrorReportServer server;

	final GdxContextGame game = new GdxContextGame();

	@Before
	public void start() throws IOException {
		// The sender posts through Gdx.net, so it must be set before any report.
		Gdx.net = new JavaNet();
		game.dataStore = new TransientDataStore();
		server = new ErrorReportServer(0).start();
	}

	@After
	public void stop() {
		server.stop();
	}

	GameErrorSender sender() {
		GameErrorSender sender = new GameErrorSender() {
			{
				// The instance initializer binds the sender to this test's game, whose data store
				// takes the reply.
				model = game;
			}
		};
		sender.url = server.url();
		return sender;
	}

	@Test
	public void reportIsReceivedAndAnEmptyReplyChangesNothing() {
		// The assertions follow at once with no wait, so reportError answers only after the
		// exchange and the reply are done.
		sender().reportError(new byte[] { 1, 2, 3 });
		assertEquals(1, server.received.size());
		assertArrayEquals(new byte[] { 1, 2, 3 }, server.received.get(0));
		// With nothing in the reply, the store stays empty.
		assertEquals(0, game.dataStore.getEntityCache().size());
	}

	@Test
	public void replyEntriesAreSavedIntoTheDataStore() {
		// The reply maps the bytes to the key "patch", and the sender saves them under that key.
		server.reply.put("fixed".getBytes(StandardCharsets.UTF_8), "patch");
		sender().reportError(new byte[] { 7 });
		assertArrayEquals("fixed".getBytes(StandardCharsets.UTF_8), game.dataStore.load(byte[].class, "patch"));
	}
}
