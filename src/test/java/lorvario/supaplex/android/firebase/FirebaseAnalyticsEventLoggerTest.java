/*
 * Starts the game, then triggers two game events and checks that each is recorded in
 * FirebaseAnalytics.events. The events are a partner-app install reward and a level load. The last
 * helper polls the shared, static event list until the newest entry has the expected name. The
 * list is cleared first so that startup events cannot satisfy the checks.
 */
package lorvario.supaplex.android.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorvario.sp2.GameDriver;
import lorvario.sp2.player.Player;

/**
 * The game's analytics events reach Firebase (the stand-in records them) through the activity
 * adapter SupaplexActivity registers.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseAnalyticsEventLoggerTest {

	@Rule
	public GameDriver.Rerun rerun = new GameDriver.Rerun();

	GameDriver game;

	/**
	 * Waits up to 3000 for the newest recorded event to carry the given name, then returns that
	 * event. A timeout fails with the name and the whole event list.
	 */
	FirebaseAnalytics.Event last(String name) {
		assertTrue(name + " " + FirebaseAnalytics.events, game.device.runUntil(() -> !FirebaseAnalytics.events.isEmpty()
				&& FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1).name.equals(name), 3000));
		return FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1);
	}

	@Test
	public void partnerAppRewardAndLevelLoadsReachFirebase() {
		game = GameDriver.startInTime();
		Player player = game.player();
		FirebaseAnalytics.events.clear();
		// A package whose name is the player's installAppExtraSkipsId is installed in
		// Robolectric's package manager, which makes the partner app appear present.
		PackageInfo partner = new PackageInfo();
		partner.packageName = player.info.installAppExtraSkipsId;
		shadowOf(game.device.activity.getPackageManager()).installPackage(partner);
		// the game looks for the partner app every 3 s of game time
		assertTrue(game.fastUntil(() -> player.preferences.appForSkipsInstalled.getBoolean(), 40, 0.1f));
		last("appForSkipsReward");
		// The reward raises the skip count to maxSkipLevels plus installAppExtraSkips.
		assertEquals(player.info.maxSkipLevels + player.info.installAppExtraSkips, player.levelManager.skips.getInt());

		// The level is played on the GL thread; the lambda returns true only because onGl expects
		// a value.
		game.onGl(() -> {
			player.levelManager.levels.get(0).play(); // the level button's tap
			return true;
		});
		// Loading the first level logs set "00" and level 0.
		FirebaseAnalytics.Event load = last("AFTER_LOAD");
		assertEquals("00", load.params.getString("set"));
		assertEquals(0, load.params.getInt("level"));
	}
}
