/*
 * Drives Play Games sign-in, cloud save, load and compare, snapshot conflicts and leaderboards
 * through a full game start. Each test starts the game with start(), which also accepts the terms.
 * It then either calls PlayerGoogleAdapter methods on the GL thread or taps the game's own
 * buttons. Toasts are the main sign that an action finished: toast() clears the recorded list,
 * runs the action and waits for the expected text. The cloud contents are read back through the
 * GoogleSnapshots bean under GOOGLE_ENTRY_NAME.
 */
package lorvario.sp2.player.google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorvario.common.gdx.api.google.GoogleGames;
import lorvario.sp2.GameDriver;
import lorvario.sp2.compare.Compare2LevelSet;
import lorvario.sp2.level.LevelState;
import lorvario.sp2.player.Player;
import lorvario.sp2.player.PlayerEvent;
import lorvario.sp2.player.SupaplexView;
import lorvario.sp2.player.google.snapshots.GoogleSnapshots;
import lorvario.sp2.ui.components.settings.SettingsViewMode;
import lorvario.util.io.datastore.TransientDataStore;

/**
 * Play Games through the start, against the stand-ins: sign-in from the menu; cloud save, load and
 * compare with the snapshot kept on this machine (the cloud tab's buttons call these adapter
 * methods); a conflict armed by the test; no snapshot; leaderboards.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerGoogleAdapterTest {

	/**
	 * Reruns a test under the rule GameDriver supplies, on the same instance, which is why toast()
	 * clears the list before each wait.
	 */
	@Rule
	public GameDriver.Rerun rerun = new GameDriver.Rerun();

	GameDriver game;
	Player player;
	/**
	 * Filled by the player's event listener with every toastShow payload, as text.
	 */
	final List<String> toasts = new ArrayList<>();

	/** Starts the game with the terms accepted (by the game's own handler), recording its toasts. */
	void start(boolean signIn) {
		game = GameDriver.startInTime();
		player = game.player();
		player.events.addListener(e -> {
			if (e.getType() == PlayerEvent.toastShow) {
				// The cast selects String.valueOf(Object), so the payload is never taken as a
				// char[] argument.
				toasts.add(String.valueOf((Object) e.getPayload()));
			}
		});
		// Accepts the terms on the GL thread before any sign-in, so the later steps do not have to
		// deal with them.
		game.onGl(() -> {
			player.termsAndPolicyAccept();
			return true;
		});
		if (signIn) {
			game.signIn();
		}
	}

	/** Runs on the GL thread and waits for the toast the game then shows. */
	void toast(Runnable action, String toast) {
		// Cleared first, so that a matching toast from an earlier step cannot satisfy this wait.
		toasts.clear();
		game.onGl(() -> {
			action.run();
			return true;
		});
		// Fails with the expected toast text as its message if it has not appeared within 3000 ms.
		assertTrue(toast, game.device.runUntil(() -> toasts.contains(toast), 3000));
	}

	/** Skips the current level (as the skip dialog's OK does) and saves to the cloud. */
	void skipAndSave() {
		toast(() -> {
			player.levelManager.skipCurrentLevel();
			player.googleAdapter.cloudSave();
		}, "Save successful");
	}

	byte[] snapshot() {
		// The bytes currently stored in the cloud under the adapter's entry name, as
		// GoogleSnapshots reads them back.
		return game.bean(GoogleSnapshots.class).readSnapshot(PlayerGoogleAdapter.GOOGLE_ENTRY_NAME).content;
	}

	LevelState state(int level) {
		// The current state of the level at the given index in the level manager's list.
		return player.levelManager.levels.get(level).state.get();
	}

	@Test
	public void menuButtonSignsInALocalPlayerWhoIsSignedInAgainAtTheNextStartUntilSignOut() throws Exception {
		start(false);
		// The tap counts as answered once the googlePlayerSignedIn preference turns true.
		assertTrue(game.tapAnswered(game.mainView().menu.googleClientView.button,
				() -> player.preferences.googlePlayerSignedIn.getBoolean()));
		// The first started activity is the sign-in screen.
		assertEquals(GoogleSignInClient.ACTION_SIGN_IN, game.device.started.get(0).getAction());
		assertEquals("Murphy", player.googleAdapter.google.client.getInfo().playerDisplayName);

		game = game.restart();
		GoogleGames google = game.player().googleAdapter.google;
		assertTrue(game.device.runUntil(google::isSignedIn, 3000));
		// After the restart the player is signed in again without any activity being started,
		// because the preference kept the earlier sign-in.
		assertEquals("no sign-in screen", 0, game.device.started.size());
		// A second tap on the same button signs out, which clears the preference and the client's
		// signed-in state.
		assertTrue(game.tapAnswered(game.mainView().menu.googleClientView.button,
				() -> !game.player().preferences.googlePlayerSignedIn.getBoolean()));
		assertFalse(google.isSignedIn());
	}

	@Test
	public void cloudLoadBringsBackWhatCloudSaveWroteAfterALocalChange() {
		start(true);
		skipAndSave();
		// After the save, level 1 is skipped as well and fps set to 20, both only on this device.
		// Loading then restores the saved picture: level 0 skipped, level 1 current, level 2
		// locked, fps 40.
		toast(() -> {
			player.levelManager.skipCurrentLevel();
			player.preferences.worldFps.setFloat(20);
			player.googleAdapter.cloudLoad();
		}, "Load ok");
		assertEquals(LevelState.SKIPPED, state(0));
		assertEquals(LevelState.CURRENT, state(1));
		assertEquals(LevelState.LOCKED, state(2));
		assertEquals(40, player.preferences.worldFps.getFloat(), 0);
	}

	@Test
	public void compareShowsTheLevelsThatDifferPerSet() {
		start(true);
		skipAndSave();
		// Not wrapped in toast(), because compare answers with the compare view rather than a
		// toast.
		game.onGl(() -> {
			player.levelManager.skipCurrentLevel();
			player.googleAdapter.cloudCompare();
			return true;
		});
		assertTrue(game.waitVisible(SupaplexView.compare, true));
		assertEquals(1, player.googleAdapter.compareManager.sets.size());
		Compare2LevelSet set = player.googleAdapter.compareManager.sets.get(0);
		assertEquals("00", set.getId());
		// Locally levels 0 and 1 are skipped and 2 is current, while the cloud has 0 skipped, 1
		// current and 2 locked. So only indices 1 and 2 differ, and each row carries both sides'
		// states.
		assertEquals("level 0 is skipped on both sides", 2, set.levels.size());
		assertEquals(1, set.levels.get(0).index);
		assertEquals(LevelState.SKIPPED, set.levels.get(0).local.state);
		assertEquals(LevelState.CURRENT, set.levels.get(0).remote.state);
		assertEquals(LevelState.CURRENT, set.levels.get(1).local.state);
		assertEquals(LevelState.LOCKED, set.levels.get(1).remote.state);
		assertFalse(player.googleAdapter.compareManager.equals.getBoolean());
		assertTrue("the row of level 2", game.device.runUntil(() -> game.label("003") != null, 1000));
	}

	/** Saves with level 0 skipped, then arms a conflict with an empty cloud version; answers the saved bytes. */
	byte[] saveAndArmConflict() throws Exception {
		start(true);
		skipAndSave();
		// Read before the conflict is armed, so these are the bytes this device wrote.
		byte[] saved = snapshot();
		SnapshotsClient.armConflict(game.device.activity, PlayerGoogleAdapter.GOOGLE_ENTRY_NAME, "other device",
				new TransientDataStore().writeBytes());
		return saved;
	}

	@Test
	public void conflictOnLoadShowsTheDifferencesAndUseRemoteKeepsTheCloudVersion() throws Exception {
		saveAndArmConflict();
		// The armed conflict makes the load fail and opens the conflict view, which lists the
		// differences from the compare manager.
		toast(player.googleAdapter::cloudLoad, "Load failed");
		assertTrue(game.waitVisible(SupaplexView.conflict, true));
		assertEquals(2, player.googleAdapter.compareManager.sets.get(0).levels.size());
		toasts.clear();
		game.tapShown("selectRemoteButton");
		// Picking the cloud version resolves the conflict and closes the view.
		assertTrue(game.device.runUntil(() -> toasts.contains("Resolved"), 3000));
		assertFalse(player.views.isVisible(SupaplexView.conflict));
		// After resolution the stored snapshot is the empty store's bytes that the conflict was
		// armed with.
		assertArrayEquals(new TransientDataStore().writeBytes(), snapshot());
	}

	@Test
	public void conflictOnCompareUseLocalKeepsThisDevicesVersion() throws Exception {
		byte[] saved = saveAndArmConflict();
		// Compare meets the same conflict and also reports failure before the conflict view
		// answers.
		toast(player.googleAdapter::cloudCompare, "Compare failed");
		toasts.clear();
		assertTrue(game.tapAnswered("selectLocalButton", () -> toasts.contains("Resolved")));
		// Picking the local version leaves the cloud with exactly the bytes this device saved.
		assertArrayEquals(saved, snapshot());
	}

	@Test
	public void cloudLoadAsksForSignInFirstAndWithoutSnapshotShowsRemoteMissing() {
		start(false);
		game.openSettings(SettingsViewMode.cloud);
		// The first tap while signed out only signs in, with no load.
		game.tapShown("cloudLoad");
		assertTrue(game.device.runUntil(player.googleAdapter.google::isSignedIn, 3000));
		// Signed in now, but nothing was ever saved, so the load finds no snapshot and opens the
		// remoteMissing view, which ok closes.
		game.tapShown("cloudLoad");
		assertTrue(game.waitVisible(SupaplexView.remoteMissing, true));
		game.tapShown("ok");
		assertTrue(game.waitVisible(SupaplexView.remoteMissing, false));
	}

	@Test
	public void theRButtonShowsTheLevelsLeaderboardAndFinishingTheLevelSubmitsItsTime() {
		start(true);
		// Counted after sign-in, so a leaderboard screen is detected as one more started activity.
		int screens = game.device.started.size(); // the sign-in screen
		assertTrue(game.tapAnswered("buttonR", () -> game.device.started.size() > screens));
		Intent shown = game.device.started.get(game.device.started.size() - 1);
		assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, shown.getAction());
		// The leaderboard shown is that of the current level.
		assertEquals("lb_00_001", shown.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));

		// Emptied so the only submission counted is the one made when the level is finished.
		LeaderboardsClient.submitted.clear();
		// buttonL leaves the levels view to play the level, and the world then loads and unpauses
		// within the allowed game time.
		assertTrue(game.tapAnswered("buttonL", () -> !player.views.isVisible(SupaplexView.levels)));
		assertTrue(game.fastUntil(() -> player.world.isLoaded() && !player.world.isPaused(), 30, 0.1f));
		Actor right = game.actor("m_E"); // the on-screen cursor: set 00's first level is won by holding right
		game.touch(right, MotionEvent.ACTION_DOWN);
		// Holding the cursor runs until exactly one score is submitted, within the allowed game
		// time.
		assertTrue(game.fastUntil(() -> LeaderboardsClient.submitted.size() == 1, 60, 0.1f));
		game.touch(right, MotionEvent.ACTION_UP);
		assertEquals("lb_00_001", LeaderboardsClient.submitted.get(0).leaderboardId);
		// The submitted score is the time taken, which must be positive.
		assertTrue(LeaderboardsClient.submitted.get(0).score > 0);
	}
}
