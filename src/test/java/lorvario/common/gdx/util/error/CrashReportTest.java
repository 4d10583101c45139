/*
 * Starts the loaded game with the crash-report URL set as a system property to a local
 * ErrorReportServer, forces a failure through the debug dialog and polls until the server has
 * received a report. The Rerun rule wipes the device and repeats a failing test up to three times.
 * stop clears the property and the server after each run.
 */
package lorvario.common.gdx.util.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.scenes.scene2d.ui.Dialog;

import gameservers.ErrorReportServer;
import lorvario.sp2.GameDriver;

/**
 * A failure in the running game (the debug dialog's Force close) sends the game's recording to
 * the crash-report receiver that PlayerInfo.errorSenderUrl names.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Rule
	public GameDriver.Rerun rerun = new GameDriver.Rerun();

	ErrorReportServer server;

	GameDriver game;

	@After
	public void stop() {
		// Cleared so a later test does not post to this run's stopped server.
		System.clearProperty("PlayerInfo.errorSenderUrl");
		server.stop();
	}

	@Test
	public void aFailureReachesTheReceiverWithTheRecording() throws Exception {
		server = new ErrorReportServer(0).start();
		// The URL is taken from the running server, so the port needs no fixed value.
		System.setProperty("PlayerInfo.errorSenderUrl", server.url());
		game = GameDriver.startLoaded();
		Dialog dialog = game.openDebugDialog();
		// Opens the dialog's system page and waits for its "App vname=" label before the force
		// close is tapped.
		game.tapInDialog(dialog, "system", "App vname=");
		game.tapInDialog(dialog, "Force close", null);

		// the failure ends the game's frames; the report goes out from its own thread
		long end = System.currentTimeMillis() + 10000;
		// Polls every 50 ms for at most 10 s.
		while (server.received.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		Throwable failure = game.device.failure;
		// Walks to the root cause, because the forced failure reaches the device wrapped.
		while (failure.getCause() != null) {
			failure = failure.getCause();
		}
		assertEquals("Force close", failure.getMessage());
		assertTrue(server.received.size() == 1 && server.received.get(0).length > 0);
	}
}
