/*
 * Plays levels through GameDriver on a started SupaplexActivity and reaches the Player and
 * MainView through its Sp2GameConfigurator. start warms the JVM once, waits for the level grid and
 * accepts the terms directly. play taps a level until its world runs. The movement helpers press
 * keys or touch on-screen controls, then use fastUntil to wait for Murphy's object to start and
 * finish a move. onscreen and newest find controls in the current layout, since a replaced layout
 * can stay among the children. After each test, stop asserts that the game recorded no failure.
 */
package lorvario.sp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.google.android.gms.games.LeaderboardsClient;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import lorvario.common.gdx.api.google.GoogleGames;
import lorvario.common.gdx.api.input.InputApi;
import lorvario.common.gdx.api.screen.ScreenApi;
import lorvario.sp2.level.Level;
import lorvario.sp2.level.LevelManager;
import lorvario.sp2.level.LevelState;
import lorvario.sp2.player.MurphyInputMethod;
import lorvario.sp2.player.Player;
import lorvario.sp2.player.SupaplexMode;
import lorvario.sp2.player.SupaplexView;
import lorvario.sp2.ui.components.MainView;
import lorvario.sp2.ui.components.world.WorldCompletedView;
import lorvario.sp2.ui.components.world.WorldFailedView;
import lorvario.sp2.ui.components.world.WorldHUD;
import lorvario.sp2.ui.components.world.WorldPausedView;
import lorvario.sp2.world.MurphyPresence;
import lorvario.sp2.world.MurphyState;
import lorvario.sp2.world.Obj;
import lorvario.sp2.world.World;
import lorvario.sp2.worldview.sp1.Sp1WorldView;
import lorvario.sp2.worldview.sp2.Sp2WorldView;
import lorvario.supaplex.android.SupaplexActivity;

/**
 * Playing a level through the start (notes/jobs.md section 2): taps on the level grid, the HUD and
 * the world's dialogs, keys and the on-screen controls. Set 00's first level is a row: Murphy,
 * base, an infotron, the exit. Game time runs faster than real time (GameDriver.fast), so each
 * game does its work within the seconds the signature check leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayLevelTest {

	@Rule
	public GameDriver.Rerun rerun = new GameDriver.Rerun();

	/** Game seconds per frame while playing: four world frames at the default 40 fps. */
	static final float STEP = 0.1f;

	/**
	 * start sets all three fields from the game it has just started, so after a restart start must
	 * run again before player or view are used.
	 */
	GameDriver game;
	Player player;
	MainView view;

	/** Stops the game; no frame of it may have failed (a missing clip or region fails a frame). */
	@After
	public void stop() {
		// Only the failure field of the activity's game is read here; any non-null value fails the
		// test.
		assertNull("a frame failed", game.device.activity.game.failure);
	}

	/** Runs fast until the game takes input and a touch at the actor's centre reaches it, then taps it. */
	void tap(Actor actor) {
		// A touch only lands when no input lock is held and the actor's centre reaches it; a tap
		// during a fade or a lock would be lost.
		assertTrue("not reachable: " + actor.getName(), game.fastUntil(
				() -> game.bean(InputApi.class).inputLocks.size == 0 && GameDriver.reachable(actor), 30, STEP));
		game.tap(actor);
	}

	/** Whether a game of this JVM got as far as a level: the first ones load the classes. */
	static boolean warm;

	/**
	 * The first games in a fresh JVM load the classes for many seconds, longer than the signature
	 * check leaves them: games are started, and a level played by the game's own LevelManager.play,
	 * until one got that far.
	 */
	static void warmUp() {
		// At most three attempts, ending early once one warms. Each driver is stopped whether or
		// not it reached a level.
		for (int i = 0; i < 3 && !warm; i++) {
			GameDriver driver = new GameDriver(Device.start(SupaplexActivity.class));
			if (driver.device.runUntil(() -> shown(driver), 60000)) {
				Player player = driver.player();
				driver.onGl(() -> {
					// Plays the current level through LevelManager directly, without any tap,
					// since only loading the classes matters here.
					player.levelManager.currentLevel.get().play();
					return true;
				});
				// warm becomes true only if the world loads within 10000; a further 1500 run lets
				// it settle before the driver stops.
				warm = driver.device.runUntil(() -> player.world.isLoaded(), 10000);
				driver.device.run(1500);
			}
			driver.stop();
		}
	}

	static boolean shown(GameDriver driver) {
		Sp2GameConfigurator c = (Sp2GameConfigurator) driver.device.activity.game.configurator;
		// Both are needed: the main view must be on a stage and the levels view marked visible
		// before the grid can take taps.
		return c.view.getView().getStage() != null && c.player.views.isVisible(SupaplexView.levels);
	}

	/** Starts the game (warmed) and accepts the terms by the game's own handler. */
	void start() {
		// warm is static, so one successful warm-up serves every later test in the JVM; if all
		// attempts failed, the next start tries again.
		if (!warm) {
			warmUp();
		}
		game = GameDriver.startUntil(PlayLevelTest::shown, "the main screen did not show");
		player = game.player();
		view = ((Sp2GameConfigurator) game.device.activity.game.configurator).view;
		game.onGl(() -> {
			// The terms are accepted through the player's own handler, so no dialog tap or fade is
			// waited for.
			player.termsAndPolicyAccept();
			return true;
		});
	}

	void tapLevel(int index) {
		Level level = player.levelManager.levels.get(index);
		// The grid cell registered for the level must show that level as its model before its
		// button is tapped.
		assertTrue(game.fastUntil(() -> view.levels.pages.adapter.clients.getByKey(level).getModel() == level, 20, STEP));
		tap(view.levels.pages.adapter.clients.getByKey(level).buttonL);
	}

	/** Taps the level and runs until its world has faded in and runs. */
	World play(int index) {
		// The same World object is used for every level, so it can be taken before the tap and
		// returned afterwards.
		World world = player.world;
		// now and then a first tap on the fresh grid goes unanswered: a player taps again
		for (int tap = 1; tap < 3; tap++) {
			tapLevel(index);
			// Leaving the grid counts as answered, since the world may still be loading when the
			// grid hides.
			if (game.fastUntil(() -> world.isLoaded() || !player.views.isVisible(SupaplexView.levels), 10, STEP)) {
				break;
			}
		}
		// Running means loaded, not paused, and the HUD attached to the stage, which happens only
		// after the fade-in.
		boolean running = game.fastUntil(() -> world.isLoaded() && !world.isPaused() && view.hud.getView().getStage() != null, 30, STEP);
		// The message lists each condition, so a failure shows which one was missing.
		assertTrue("loaded " + world.isLoaded() + ", paused " + world.isPaused() + ", levels " + player.views.isVisible(SupaplexView.levels)
				+ ", quit " + game.device.activity.isFinishing(), running);
		return world;
	}

	int murphyX() {
		return player.world.murphy.obj.cell.x;
	}

	/** Holds a finger on the shown on-screen button until the condition holds. */
	boolean hold(String button, Callable<Boolean> until) {
		Actor actor = onscreen(button);
		game.touch(actor, MotionEvent.ACTION_DOWN);
		boolean done = game.fastUntil(until, 60, STEP);
		// The finger is always lifted, even when the condition never held, so no touch stays down
		// into the next step; the result says whether it held.
		game.touch(actor, MotionEvent.ACTION_UP);
		return done;
	}

	/** One move: the control is held until Murphy starts it, then let go until he is done. */
	void move(Runnable press, Runnable release) {
		World world = player.world;
		press.run();
		// A non-null state means Murphy has begun the move; releasing then keeps it to a single
		// step.
		assertTrue(game.fastUntil(() -> world.murphy.obj.state != null, 10, STEP));
		release.run();
		// The move ends when his state clears, or early if he dies during it.
		assertTrue(game.fastUntil(() -> world.murphy.obj.state == null || !world.murphy.isAlive(), 20, STEP));
	}

	void step(int keyCode) {
		move(() -> game.device.keyDown(keyCode), () -> game.device.keyUp(keyCode));
	}

	/**
	 * Presses the key (then lets the one held before go) and holds it until Murphy moves into the
	 * cell x, y (counted from the bottom): he goes on while a key is down, the last pressed wins.
	 */
	void run(int before, int key, int x, int y) {
		// The new key goes down before the old one comes up, so there is never a moment with no
		// key down; before is 0 when nothing is held, as in run(0, DOWN, 1, 20) followed by
		// run(DOWN, RIGHT, 5, 20).
		game.device.keyDown(key);
		if (before != 0) {
			game.device.keyUp(before);
		}
		Obj murphy = player.world.murphy.obj;
		// Waits until Murphy is moving with exactly the target cell as his destination.
		assertTrue(game.fastUntil(() -> murphy.isMoving() && murphy.moveTargetCell.x == x && murphy.moveTargetCell.y == y, 30, STEP));
	}

	/** One move by the on-screen button, once a touch at it reaches the on-screen controls. */
	void tapMove(String button) {
		Actor actor = onscreen(button);
		move(() -> game.touch(actor, MotionEvent.ACTION_DOWN), () -> game.touch(actor, MotionEvent.ACTION_UP));
	}

	/** The newest on-screen control of this name, once a touch at it reaches the on-screen controls. */
	Actor onscreen(String button) {
		// A one-element array lets the lambda hand out the actor it found on its last try.
		Actor[] control = new Actor[1];
		assertTrue(button, game.fastUntil(() -> {
			control[0] = newest(button);
			Actor hit = control[0] == null ? null : hit(control[0]);
			// The hit must fall inside the on-screen input's view; a control covered by a dialog
			// or another actor does not count.
			return hit != null && view.input.murphyOnscreenInput.getView().isAscendantOf(hit);
		}, 20, STEP));
		return control[0];
	}

	/** The actor a touch at the centre of this one reaches. */
	static Actor hit(Actor actor) {
		// The centre is converted from the actor's local coordinates to the stage, then hit-tested
		// with touchability respected.
		Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		return actor.getStage().hit(p.x, p.y, true);
	}

	String row(int y) {
		// Reads the world's level text on the game's side through onGl, splits it into lines and
		// returns row y trimmed.
		return game.onGl(() -> player.world.createLevelSource().split("\n")[y].trim());
	}

	void inputMethod(MurphyInputMethod method) {
		game.onGl(() -> {
			player.setInputMethod(method);
			return true;
		});
	}

	@Test
	public void aLevelTapShowsItsWorldHudAndInputButALockedLevelDoesNotStart() {
		start();
		assertEquals(LevelState.LOCKED, player.levelManager.levels.get(1).state.get());
		tapLevel(1);
		// Five fast steps after tapping the locked level, no world has loaded and the grid is
		// still shown.
		game.fast(5, STEP);
		assertFalse(player.world.isLoaded());
		assertTrue(player.views.isVisible(SupaplexView.levels));

		World world = play(0);
		assertEquals(MurphyPresence.ALIVE, world.murphyPresence.get());
		assertFalse(player.views.isVisible(SupaplexView.levels));
		WorldHUD hud = view.hud;
		// For set 00's first level the HUD shows the title, a three-digit index "001" and mm:ss
		// time. It needs one infotron, and the disk count of 0 is hidden.
		assertEquals("WARM UP", hud.title.getText().toString());
		assertEquals("001", hud.index.getText().toString());
		assertTrue(hud.time.getText().toString().matches("\\d\\d:\\d\\d"));
		assertEquals("1", hud.infotrons.getText().toString());
		assertEquals("0", hud.disks.getText().toString());
		assertFalse(hud.disksGroup.isVisible());
		assertEquals(MurphyInputMethod.ONSCREEN_CURSOR, player.preferences.inputMethod.get());
		assertTrue(view.input.murphyOnscreenInput.isBound());
		for (String button : new String[] { "m_N", "m_E", "m_S", "m_W", "m_C" }) {
			// In the default cursor layout every direction button sits right of stage x 400.
			assertTrue(button, x(button) > 400);
		}

		// the other on-screen layouts: the cursor on the left, the touchpad, the seven buttons
		game.onGl(() -> {
			player.setInputCursorLeft(true);
			return true;
		});
		// With the cursor on the left, the east button moves to the left of x 400.
		assertTrue(x("m_E") < 400);
		inputMethod(MurphyInputMethod.ONSCREEN_TOUCHPAD);
		assertTrue(x("m_T") > 400);
		inputMethod(MurphyInputMethod.ONSCREEN_7BUTTONS);
		assertNotNull(game.actor("m_mid_C"));
	}

	/** Where the newest shown actor of this name is on the stage. */
	float x(String name) {
		// The actor's local origin converted to stage coordinates gives its left edge.
		return newest(name).localToStageCoordinates(new Vector2()).x;
	}

	/** The newest actor of this name in the on-screen controls (a layout replaced before may linger); null if none. */
	Actor newest(String name) {
		return game.onGl(() -> {
			Actor last = null;
			// Every child group of the on-screen view is searched and the last match wins, so the
			// layout added last is preferred.
			for (Actor a : ((Group) view.input.murphyOnscreenInput.getView()).getChildren()) {
				Actor found = a instanceof Group ? ((Group) a).findActor(name) : null;
				last = found != null ? found : last;
			}
			// The result travels out of onGl wrapped in an Optional and is unwrapped to null when
			// nothing matched.
			return java.util.Optional.ofNullable(last);
		}).orElse(null);
	}

	@Test
	public void murphyEatsBaseByKeysAndCollectsTheInfotronByTheOnScreenCursor() {
		start();
		World world = play(0);
		inputMethod(MurphyInputMethod.KEYBOARD);
		// Space with right puts Murphy in EAT_ON_HOLD: he eats the base to his right and stays in
		// his cell.
		game.device.keyDown(KeyEvent.KEYCODE_SPACE);
		game.device.keyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(game.fastUntil(() -> world.murphy.murphyObj.state == MurphyState.EAT_ON_HOLD, 10, STEP));
		game.device.keyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
		game.device.keyUp(KeyEvent.KEYCODE_SPACE);
		game.fast(5, STEP);
		assertTrue("hold and right eat the base beside him: " + row(2), row(2).startsWith("#M.iX:"));
		step(KeyEvent.KEYCODE_DPAD_RIGHT);
		// One step right moves him into the cell he emptied, x 2.
		assertEquals(2, murphyX());

		inputMethod(MurphyInputMethod.ONSCREEN_CURSOR);
		tapMove("m_E");
		// The on-screen east step reaches x 3, the infotron, and the count of infotrons still
		// needed drops from 1 to 0.
		assertEquals(3, murphyX());
		assertEquals(0, world.infotrons.getInt());
	}

	@Test
	public void murphyMovesByTheSevenButtonsTheTouchpadAndTheCustomControls() {
		start();
		World world = play(0);
		inputMethod(MurphyInputMethod.ONSCREEN_7BUTTONS);
		tapMove("m_E");
		assertEquals(2, murphyX());

		// a finger down right of the touchpad's centre pushes its knob east
		inputMethod(MurphyInputMethod.ONSCREEN_TOUCHPAD);
		Actor pad = onscreen("m_T");
		// A point at 0.85 of the pad's width and half its height lies right of centre. It is
		// converted to screen coordinates because device.touch takes screen positions.
		Vector2 east = pad.getStage().stageToScreenCoordinates(pad.localToStageCoordinates(new Vector2(pad.getWidth() * 0.85f, pad.getHeight() / 2)));
		move(() -> game.device.touch(MotionEvent.ACTION_DOWN, east.x, east.y), () -> game.device.touch(MotionEvent.ACTION_UP, east.x, east.y));
		assertEquals(3, murphyX());

		inputMethod(MurphyInputMethod.ONSCREEN_CUSTOM);
		// With the custom controls, holding east carries Murphy past the infotron into the exit.
		assertTrue(hold("m_E", () -> world.murphyPresence.is(MurphyPresence.EXIT)));
	}

	@Test
	public void theExitWithAllInfotronsCompletesTheLevelAndMakesTheNextCurrentAlsoAfterARestart() throws Exception {
		start();
		LevelManager levels = player.levelManager;
		World world = play(0);
		// Recorded leaderboard submissions are cleared first, so the emptiness check below
		// concerns only this level.
		LeaderboardsClient.submitted.clear();
		assertTrue(hold("m_E", () -> world.murphyPresence.is(MurphyPresence.EXIT)));
		assertTrue(game.fastUntil(() -> player.views.isVisible(SupaplexView.worldCompleted), 40, STEP));
		WorldCompletedView completed = game.view(WorldCompletedView.class);
		assertTrue(completed.menu.isVisible());
		assertFalse(completed.next.isDisabled());
		Level first = levels.levels.get(0);
		// The completion time is kept to compare it with the value read after the restart.
		float time = first.time.getFloat();
		assertEquals(LevelState.COMPLETED, first.state.get());
		assertTrue(time > 0);
		assertEquals(LevelState.CURRENT, levels.levels.get(1).state.get());
		assertFalse(game.bean(GoogleGames.class).isSignedIn());
		assertTrue("no score while signed out", LeaderboardsClient.submitted.isEmpty());
		assertTrue("the star pops in with its flare", game.fastUntil(() -> completed.star.isVisible() && completed.starEffect.isVisible(), 30, STEP));

		tap(completed.next);
		// Next loads level index 1 into the same World, and the HUD index follows with "002".
		assertTrue(game.fastUntil(() -> world.levelInfo.get().index == 1 && !world.isPaused(), 40, STEP));
		assertEquals("002", view.hud.index.getText().toString());

		// Preferences are flushed before stopping so the restarted game reads the completed state;
		// start then refreshes player and view.
		game.flushPrefs();
		game.stop();
		start();
		levels = player.levelManager;
		assertEquals(LevelState.COMPLETED, levels.levels.get(0).state.get());
		assertEquals(time, levels.levels.get(0).time.getFloat(), 0.001f);
		assertEquals(LevelState.CURRENT, levels.levels.get(1).state.get());
	}

	@Test
	public void deathShowsTheFailedDialogWhoseMenuLeadsBackToTheLevels() {
		start();
		// set 01's first level: a zonk in a pocket over an orange disk, Murphy on the way
		game.onGl(() -> {
			// The set and the keyboard input are chosen before play, so the world opens on set
			// 01's first level.
			player.levelManager.selectSet(player.levelManager.sets.get(1));
			player.setInputMethod(MurphyInputMethod.KEYBOARD);
			return true;
		});
		World world = play(0);
		assertEquals("CHAIN REACTION", world.name.get());
		// down twice, right four times, then hold and right eat the base under the zonk: it falls
		// onto the orange disk, which blows up beside Murphy
		run(0, KeyEvent.KEYCODE_DPAD_DOWN, 1, 20);
		run(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 5, 20);
		game.device.keyDown(KeyEvent.KEYCODE_SPACE);
		assertTrue(game.fastUntil(() -> world.murphy.murphyObj.state == MurphyState.EAT_ON_HOLD, 10, STEP));
		game.device.keyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
		game.device.keyUp(KeyEvent.KEYCODE_SPACE);
		// Eating on hold leaves Murphy at x 5 while the falling zonk sets off the disk.
		assertEquals(5, murphyX());
		assertTrue(game.fastUntil(() -> player.views.isVisible(SupaplexView.worldFailed), 40, STEP));
		assertEquals(MurphyPresence.DEAD, world.murphyPresence.get());
		WorldFailedView failed = game.view(WorldFailedView.class);
		assertTrue(failed.menu.isVisible());
		// The load button is disabled because no save exists in this game.
		assertTrue("nothing saved to load", failed.load.isDisabled());

		assertTrue(failed.replay.isVisible());
		tap(failed.menu);
		assertTrue(game.fastUntil(() -> player.views.isVisible(SupaplexView.levels) && player.views.isVisible(SupaplexView.menu)
				&& !world.isLoaded(), 20, STEP));
		assertFalse(player.views.isVisible(SupaplexView.worldFailed));
		assertFalse(player.views.isVisible(SupaplexView.worldHud));
	}

	@Test
	public void pauseFromTheHudResumesAndPauseByBackReplaysTheLevelOrOpensTheSettings() {
		start();
		World world = play(0);
		tap(view.hud.pause);
		assertTrue(game.fastUntil(() -> player.views.isVisible(SupaplexView.worldPaused) && world.isPaused(), 20, STEP));
		assertFalse(player.views.isVisible(SupaplexView.worldHud));
		WorldPausedView paused = game.view(WorldPausedView.class);
		assertTrue(paused.menu.isVisible() && paused.settings.isVisible());
		tap(paused.resume);
		// the dialog has faded out: Back goes to the game, not to the dialog
		assertTrue(game.fastUntil(() -> !world.isPaused() && player.views.isVisible(SupaplexView.worldHud)
				&& game.bean(ScreenApi.class).getScreen().dialogViews.isEmpty(), 20, STEP));

		game.device.key(KeyEvent.KEYCODE_BACK);
		assertTrue(game.fastUntil(() -> player.views.isVisible(SupaplexView.worldPaused) && world.isPaused(), 20, STEP));
		// The frame counter is kept so that a replay can be recognised by the counter dropping
		// below it.
		int frame = world.frame;
		tap(paused.replay);
		assertTrue(game.fastUntil(() -> world.frame < frame && world.murphyPresence.is(MurphyPresence.ALIVE)
				&& player.views.isVisible(SupaplexView.worldHud), 20, STEP));
		assertFalse(player.views.isVisible(SupaplexView.worldPaused));

		game.device.key(KeyEvent.KEYCODE_BACK);
		assertTrue(game.fastUntil(() -> player.views.isVisible(SupaplexView.worldPaused), 20, STEP));
		tap(paused.settings);
		// Settings open over the paused level, and the world stays paused.
		assertTrue(game.fastUntil(() -> player.views.isVisible(SupaplexView.settings) && world.isPaused(), 20, STEP));
	}

	@Test
	public void saveUsesTheFreeQuotaFirstAndThePausedDialogLoadsItBack() {
		start();
		World world = play(0);
		// A fresh game has 3 free saves and none bought. One save brings the quota and the free
		// count to 2, with purchased still 0.
		assertEquals(3, player.saveQuota.getInt());
		tapMove("m_E");
		tap(view.hud.save);
		assertTrue(game.fastUntil(() -> player.worldStateLoadable.get(), 10, STEP));
		assertEquals(2, player.saveQuota.getInt());
		assertEquals(2, player.saveQuotaFree);
		assertEquals(0, player.preferences.saveQuotaPurchased.getInt());
		tapMove("m_E");
		// The save was taken at x 2 before the infotron; the second step then collects it.
		assertEquals(0, world.infotrons.getInt());

		tap(view.hud.pause);
		assertTrue(game.fastUntil(() -> player.views.isVisible(SupaplexView.worldPaused), 20, STEP));
		WorldPausedView paused = game.view(WorldPausedView.class);
		assertFalse(paused.load.isDisabled());
		tap(paused.load);
		assertTrue(game.fastUntil(() -> player.views.isVisible(SupaplexView.worldHud) && world.isLoaded() && !world.isPaused(), 40, STEP));
		// Loading restores that save: one infotron still needed and Murphy back at x 2.
		assertEquals(1, world.infotrons.getInt());
		assertEquals(2, murphyX());
		assertTrue(player.loadedFromSave);
	}

	@Test
	public void savesTakeTheFreeQuotaThenThePurchasedOnesThenOfferMore() {
		start();
		game.onGl(() -> {
			// One bought save plus the 3 free ones gives a quota of 4.
			player.preferences.saveQuotaPurchased.setInt(1);
			return true;
		});
		World world = play(0);
		assertEquals(4, player.saveQuota.getInt());
		// The quota counts 3, 2, 1, 0. The bought save stays at 1 until the last of them, so the
		// free saves go first.
		for (int left = 3; left >= 0; left--) {
			int expected = left;
			tap(view.hud.save);
			assertTrue("saves left " + player.saveQuota.getInt(), game.fastUntil(() -> player.saveQuota.getInt() == expected, 20, STEP));
			assertEquals(left == 0 ? 0 : 1, player.preferences.saveQuotaPurchased.getInt());
		}
		// With the quota at 0, another save pauses the world and offers extra saves.
		tap(view.hud.save);
		assertTrue(game.fastUntil(() -> player.views.isVisible(SupaplexView.extraSaves) && world.isPaused(), 20, STEP));
	}

	@Test
	public void theWorldSwitchesBetweenTheSp1AndSp2ViewsAndPlaysOn() {
		start();
		World world = play(0);
		assertTrue(view.world.worldView instanceof Sp2WorldView);
		game.onGl(() -> {
			view.world.worldViewPreferences.viewMode.set(SupaplexMode.SP1);
			return true;
		});
		// Setting the view mode swaps the world view within the same onGl call, and play goes on
		// in the new view.
		assertTrue(view.world.worldView instanceof Sp1WorldView);
		assertTrue(hold("m_E", () -> world.infotrons.getInt() == 0));
		game.onGl(() -> {
			view.world.worldViewPreferences.viewMode.set(SupaplexMode.SP2);
			return true;
		});
		assertTrue(view.world.worldView instanceof Sp2WorldView);
		assertTrue(hold("m_E", () -> world.murphyPresence.is(MurphyPresence.EXIT)));
		game.fast(10, STEP);
		// Ten more steps after reaching the exit, the device has recorded no failure.
		assertNull(game.device.failure);
	}
}
