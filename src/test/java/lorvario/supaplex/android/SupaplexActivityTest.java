/*
 * Starts the loaded game under Robolectric and checks two outcomes. One test inspects the beans
 * the game built and the debug HTTP server it opened. The other waits for the activity to finish
 * on its own. Both tests keep the driver in the game field, next to the Rerun rule.
 */
package lorvario.supaplex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorvario.common.api.billing.BillingApi;
import lorvario.common.api.platform.PlatformApi;
import lorvario.common.gdx.GdxGameConfigurator;
import lorvario.common.gdx.android.api.billing.impl.GoogleBillingApi;
import lorvario.common.gdx.android.api.platform.AndroidPlatformApi;
import lorvario.sp2.GameDriver;
import lorvario.sp2.Sp2GameConfigurator;

@RunWith(RobolectricTestRunner.class)
public class SupaplexActivityTest {

	@Rule
	public GameDriver.Rerun rerun = new GameDriver.Rerun();

	GameDriver game;

	@Test
	public void startBuildsTheContextFromItsDefinitionAndServesDebugPages() throws Exception {
		game = GameDriver.startLoaded();
		// The port is read only after startLoaded returns, so the debug server already exists.
		int port = game.device.activity.game.debugApi.httpServer.port;
		// beans are made where the game makes them: on the GL thread
		assertTrue(game.onGl(() -> game.bean(PlatformApi.class) instanceof AndroidPlatformApi
				&& game.bean(BillingApi.class) instanceof GoogleBillingApi
				&& game.bean(BillingApi.class) == game.bean(GoogleBillingApi.class)
				&& game.bean(GdxGameConfigurator.class) instanceof Sp2GameConfigurator));
		// A plain GET on the root path must answer 200, so the server is already listening.
		URL url = new URL("http://localhost:" + port + "/");
		assertEquals(200, ((HttpURLConnection) url.openConnection()).getResponseCode());
	}

	@Test
	public void unlistedSignatureMakesTheGameExitThreeToTwelveSecondsAfterItStarts() {
		game = GameDriver.startLoaded();
		// The activity has up to 14000 ms to start finishing, which covers the twelve-second upper
		// bound plus slack.
		assertTrue(game.device.runUntil(() -> game.device.activity.isFinishing(), 14000));
		// The run must last at least 3 s, measured in nanoseconds from game.started.
		assertTrue(System.nanoTime() - game.started >= 3000_000_000L);
	}
}
