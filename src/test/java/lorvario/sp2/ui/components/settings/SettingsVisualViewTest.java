/*
 * Tests the visual settings tab through a full game start, from the menu first and then from the
 * pause dialog inside a level. The view buttons swap the world's view class. The fps slider sets
 * both the preference and the running world's fps. The zoom slider sets the world view preference.
 * Default restores fps 40 and zoom 1. Each round ends in a restart, after which the stored values
 * must show in both the world and the tab.
 */
package lorvario.sp2.ui.components.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.MotionEvent;

import lorvario.sp2.GameDriver;
import lorvario.sp2.level.Level;
import lorvario.sp2.player.Player;
import lorvario.sp2.ui.components.MainView;
import lorvario.sp2.ui.components.world.WorldPausedView;
import lorvario.sp2.worldview.sp1.Sp1WorldView;
import lorvario.sp2.worldview.sp2.Sp2WorldView;

/**
 * Visual settings through the start (from the menu, then from the paused dialog in a level): old/new
 * view swaps the world's view, the speed slider runs the world at 20-60 fps, zoom keeps to its range
 * and fades the dialog while held, default gives zoom 1 and fps 40; all survive a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsVisualViewTest {

	@Rule
	public GameDriver.Rerun rerun = new GameDriver.Rerun();

	GameDriver game;

	@Test
	public void viewSpeedAndZoomFollowTheTabAndSurviveARestart() throws Exception {
		game = GameDriver.startInTime();
		SettingsVisualView tab = game.openSettings(SettingsViewMode.visual).visual;
		MainView main = game.mainView();
		Player player = game.player();
		// A fresh start shows the new view.
		assertTrue(main.world.worldView instanceof Sp2WorldView);
		// The slider ranges are fps 20 to 60 and zoom 0.6 to 1.2.
		assertEquals(20, tab.worldFps.getMinValue(), 0);
		assertEquals(60, tab.worldFps.getMaxValue(), 0);
		assertEquals(0.6f, tab.zoom.getMinValue(), 0.001f);
		assertEquals(1.2f, tab.zoom.getMaxValue(), 0.001f);

		game.tapShown(tab.viewOld);
		assertTrue(game.device.runUntil(() -> main.world.worldView instanceof Sp1WorldView, 2000));
		game.tapAt(tab.worldFps, 1); // the right end: fastest
		// The slider writes the preference and the running world at once.
		assertEquals(60, player.preferences.worldFps.getFloat(), 0);
		assertEquals(60, player.world.fps.getFloat(), 0);
		game.tapAt(tab.zoom, 0); // the left end: the smallest zoom
		assertEquals(0.6f, tab.worldViewPreferences.zoom.getFloat(), 0.001f);
		game = game.restart();

		MainView main2 = game.mainView();
		Player player2 = game.player();
		assertTrue(main2.world.worldView instanceof Sp1WorldView);
		assertEquals(60, player2.world.fps.getFloat(), 0);
		SettingsVisualView tab2 = game.openSettings(SettingsViewMode.visual).visual;
		assertEquals(0.6f, tab2.worldViewPreferences.zoom.getFloat(), 0.001f);
		// After the restart the slider itself shows the stored 60, not just the world.
		assertEquals(60, tab2.worldFps.getValue(), 0);
		game.tapShown(tab2.defaultButton);
		// Default sets fps back to 40 and zoom to 1, and the zoom slider follows.
		assertTrue(game.device.runUntil(() -> player2.world.fps.getFloat() == 40, 2000));
		assertEquals(1, tab2.worldViewPreferences.zoom.getFloat(), 0);
		assertEquals(1, tab2.zoom.getValue(), 0);
		game.tapShown(tab2.viewNew);
		assertTrue(game.device.runUntil(() -> main2.world.worldView instanceof Sp2WorldView, 2000));
		game = game.restart();

		MainView main3 = game.mainView();
		Player player3 = game.player();
		assertTrue(main3.world.worldView instanceof Sp2WorldView);
		assertEquals(40, player3.world.fps.getFloat(), 0);
		// in a level: pause, then the settings of the paused dialog (game time runs fast meanwhile)
		game.timeFaster(4);
		Level first = player3.levelManager.levels.get(0);
		// The level page builds its client for the first level after a while, so the test waits
		// before tapping its buttonL.
		assertTrue(game.device.runUntil(() -> main3.levels.pages.adapter.clients.getByKey(first) != null, 3000));
		game.tapShown(main3.levels.pages.adapter.clients.getByKey(first).buttonL);
		// Up to 30 seconds of game time in steps of 0.1 for the level to load and start running.
		assertTrue(game.fastUntil(() -> player3.world.isLoaded() && !player3.world.isPaused(), 30, 0.1f));
		game.tapShown(main3.hud.pause);
		// The paused dialog opens the same SettingsView, here reached through its visual button.
		game.tapShown(game.view(WorldPausedView.class).settings);
		SettingsView settings = game.view(SettingsView.class);
		game.tapShown(settings.visualButton);
		SettingsVisualView tab3 = settings.visual;
		// Zoom 1 set by default before the last restart carries over into the level.
		assertEquals(1, tab3.worldViewPreferences.zoom.getFloat(), 0);
		// while the zoom is held the dialog fades, so the world shows through
		game.touch(tab3.zoom, MotionEvent.ACTION_DOWN);
		// While the zoom slider is touched, the dialog's alpha falls below 0.4.
		assertTrue(game.device.runUntil(() -> settings.getView().getColor().a < 0.4f, 2000));
		game.touch(tab3.zoom, MotionEvent.ACTION_UP);
		// Letting go brings the alpha back to fully opaque.
		assertTrue(game.device.runUntil(() -> settings.getView().getColor().a == 1, 2000));
	}
}
