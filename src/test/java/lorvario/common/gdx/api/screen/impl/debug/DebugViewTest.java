package lorvario.common.gdx.api.screen.impl.debug;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.scenes.scene2d.ui.Dialog;

import lorvario.sp2.GameDriver;
import lorvario.sp2.player.SupaplexView;

/**
 * The in-app debug dialog of a debug build, opened by the overlay's debug button: its tabs show
 * their views, and the views list opens any of the game's dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugViewTest {

	@Rule
	public GameDriver.Rerun rerun = new GameDriver.Rerun();

	GameDriver game;

	@Test
	public void tabsShowTheSystemReportTheRecorderAndTheSettingsForms() {
		game = GameDriver.startLoaded();
		Dialog dialog = game.openDebugDialog();
		game.tapInDialog(dialog, "system", "App vname=");
		game.tapInDialog(dialog, "rec", "begin = ");
		game.tapInDialog(dialog, "SupaplexDebugSettings", "useStaticMurphyRenderer");
	}

	@Test
	public void theViewsListOpensAnyDialog() {
		game = GameDriver.startLoaded();
		Dialog dialog = game.openDebugDialog();
		// The views list first has to show the credits entry before that entry can be tapped.
		game.tapInDialog(dialog, "SupaplexViews", SupaplexView.credits.name());
		game.tapInDialog(dialog, SupaplexView.credits.name(), null);
		assertTrue(game.waitVisible(SupaplexView.credits, true));
		// Polls until the debug dialog no longer has a parent or the 5000 limit passes.
		assertTrue(game.device.runUntil(() -> !dialog.hasParent(), 5000));
	}
}
