/*
 * Starts the game with each debug test screen named in the ScreenApi.screen system property
 * instead of the main screen. start() sets the property, waits until ScreenApi reports a screen of
 * the asked class and waits for two more frames. It then checks that the device recorded no
 * failure and returns the screen, whose own parts each test checks.
 */
package lorvario.sp2.ui.screens.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorvario.common.gdx.api.screen.Screen;
import lorvario.common.gdx.api.screen.ScreenApi;
import lorvario.sp2.GameDriver;
import lorvario.sp2.ui.screens.test.spine.SpineTestScreen;

/**
 * The test screens a debug build starts with -DScreenApi.screen=<class> instead of the main
 * screen: each is shown and draws its first frame.
 */
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {

	@Rule
	public GameDriver.Rerun rerun = new GameDriver.Rerun();

	GameDriver game;

	@After
	public void stop() {
		System.clearProperty("ScreenApi.screen");
	}

	/** Starts the game with the screen and runs until it has drawn a frame with it shown. */
	<S extends Screen> S start(Class<S> type) {
		// Set before the game starts, since the screen is chosen at start.
		System.setProperty("ScreenApi.screen", type.getName());
		game = GameDriver.startStarted();
		ScreenApi screenApi = game.bean(ScreenApi.class);
		assertTrue(game.device.runUntil(() -> type.isInstance(screenApi.getScreen()), 10000));
		long frame = game.device.frames.get();
		// Waits for at least two frames after the screen appeared, so at least one whole frame was
		// drawn with it shown.
		assertTrue(game.device.runUntil(() -> game.device.frames.get() > frame + 1, 5000));
		// A frame that threw would be recorded here, so null means the screen drew without error.
		assertEquals(null, game.device.failure);
		return type.cast(screenApi.getScreen());
	}

	@Test
	public void textureTestScreenShowsThreeCastItems() {
		TextureTestScreen screen = start(TextureTestScreen.class);
		assertEquals(3, screen.t.getChildren().size);
		// The three items are attached to the screen's own stage.
		assertEquals(screen.getStage(), screen.t.getStage());
	}

	@Test
	public void viewportScrollTestScreenShowsTheImageAndItsReadouts() {
		ViewportScrollTestScreen screen = start(ViewportScrollTestScreen.class);
		assertEquals(screen.getStage(), screen.view.scroll.getStage());
		// The readout label has been filled in, beginning with "sc=".
		assertTrue(screen.info1.getText().toString().startsWith("sc="));
	}

	@Test
	public void worldEditorTestScreenShowsTheFirstLevel() {
		WorldEditorTestScreen screen = start(WorldEditorTestScreen.class);
		assertEquals(0, screen.editor.world.levelInfo.get().index);
		assertNotNull(screen.view.world.worldViewGroup.getStage());
	}

	@Test
	public void spineTestScreenDrawsMurphyAndItsPageSelectsAnimations() {
		SpineTestScreen screen = start(SpineTestScreen.class);
		// the page lists the skeleton's animations with their durations
		String page = game.page("/SpineTestHtml?cmd=select&selectedAnimation=move");
		assertTrue(page.contains("<option value=\"idle\">idle : 1.00</option>"));
		assertTrue(page.contains("<option value=\"move\" selected=\"true\">move : 0.50</option>"));
		// Selecting "move" set the play range's end to its 0.50 s duration.
		assertEquals(0.5f, screen.applyData.timeRange.max, 0);
	}
}
