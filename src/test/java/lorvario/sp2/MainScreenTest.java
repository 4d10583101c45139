/*
 * Checks the main screen after a start through GameDriver. The terms dialog shows on first start
 * and stays away once accepted, even after a restart. The menu, the first set's level grid and the
 * logo's context menu show and respond to taps. Each test keeps its driver in the game field and
 * runs game time four times faster, so fades end quickly.
 */
package lorvario.sp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorvario.sp2.level.Level;
import lorvario.sp2.level.LevelState;
import lorvario.sp2.player.Player;
import lorvario.sp2.player.SupaplexView;
import lorvario.sp2.ui.components.MainView;

/**
 * The main screen through the start: the terms dialog on first start, the menu bar and the level
 * grid of the first set.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Rule
	public GameDriver.Rerun rerun = new GameDriver.Rerun();

	GameDriver game;

	@Test
	public void termsShowOnFirstStartOnlyUntilAccepted() throws Exception {
		game = GameDriver.startInTime();
		game.timeFaster(4);
		assertTrue(game.player().views.isVisible(SupaplexView.termsAndPolicy));
		game.acceptTerms();
		// Acceptance is kept in the preferences, and that saved value is what the restarted game
		// reads.
		assertTrue(game.player().preferences.termsAndPolicyAccepted.getBoolean());
		// restart hands back a new driver; it replaces the field so later calls reach the
		// restarted game.
		game = game.restart();
		game.device.frames(20);
		// After twenty frames the dialog is still absent, which shows the saved acceptance was
		// honoured.
		assertFalse(game.player().views.isVisible(SupaplexView.termsAndPolicy));
	}

	@Test
	public void menuAndLevelGridOfTheFirstSetAreShownAndTappable() {
		game = GameDriver.startInTime();
		game.timeFaster(4);
		Player player = game.player();
		assertTrue(player.views.isVisible(SupaplexView.menu));
		assertEquals(player.levelManager.sets.get(0), player.levelManager.currentSet.get());
		for (Level level : player.levelManager.levels) {
			// On a fresh start only the level with index 0 is CURRENT and every other level is
			// LOCKED.
			assertEquals(level.index == 0 ? LevelState.CURRENT : LevelState.LOCKED, level.state.get());
		}
		MainView view = game.mainView();
		Level first = player.levelManager.levels.get(0);
		// The grid's cell is looked up with the Level itself as key, and its title label must read
		// the level's id.
		assertEquals(first.id, view.levels.pages.adapter.clients.getByKey(first).title.getText().toString());
		game.acceptTerms();

		game.tapShown(view.menu.logo); // the context menu pops up under it
		// The popup does not open within the tap, so its shown flag is polled for up to 5000
		// instead of asserted at once.
		assertTrue(game.device.runUntil(() -> view.menu.contextMenu.popupAdapter.shown.getBoolean(), 5000));
		game.tapShown(view.menu.settings); // the popup closes and the settings open
		assertTrue(game.waitVisible(SupaplexView.settings, true));
		assertFalse(view.menu.contextMenu.popupAdapter.shown.getBoolean());
	}
}
