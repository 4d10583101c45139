/*
 * Two tests of keyboard rebinding. The first drives a started game: it switches input to the
 * keyboard, opens the custom keys view and rebinds the north key through its row button and device
 * key presses. It also checks Back and default, restarts, and plays the first level to see Murphy
 * move north on the new key. The second builds CustomKeys by hand with a fresh InputApi and
 * KeyboardPreferences and calls init. It then feeds key-down events through press(), which sets
 * the event holder and calls the change handler directly.
 */
package lorvario.sp2.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import lorvario.common.api.preferences.PreferencesApi;
import lorvario.common.gdx.api.input.InputApi;
import lorvario.common.gdx.api.input.InputApiEvent;
import lorvario.sp2.GameDriver;
import lorvario.sp2.level.Level;
import lorvario.sp2.player.Player;
import lorvario.sp2.player.SupaplexView;
import lorvario.sp2.ui.components.input.custom.CustomKeyView;
import lorvario.sp2.ui.components.input.custom.CustomKeysView;
import lorvario.sp2.ui.components.settings.SettingsInputView;
import lorvario.sp2.ui.components.settings.SettingsViewMode;
import lorvario.sp2.world.World;
import lorvario.util.math.Dir;

/** Keyboard keys: rebinding through the start, and what a rebinding refuses. */
@RunWith(RobolectricTestRunner.class)
public class CustomKeysTest {

	@Rule
	public GameDriver.Rerun rerun = new GameDriver.Rerun();

	GameDriver game;

	/**
	 * Settings › input › keyboard › keys: a row's button waits for the next key; Back only cancels
	 * the wait; another key is taken; default restores the arrows and space. After a restart the
	 * key is kept and moves Murphy in a level.
	 */
	@Test
	public void aPickedKeyIsKeptAndMovesMurphy() throws Exception {
		game = GameDriver.startInTime();
		SettingsInputView tab = game.openSettings(SettingsViewMode.input).input;
		// The input method is switched to keyboard first, and the tap waits until the preference
		// reports it.
		tap(tab.keyboard, () -> game.player().preferences.isInputMethodKeyboard());
		game.tapShown(tab.customKeys);
		assertTrue(game.waitVisible(SupaplexView.customKeys, true));
		CustomKeysView view = game.view(CustomKeysView.class);
		CustomKeys keys = game.player().customKeys;
		// Dir.N is the up row; the check after Back shows its binding is Keys.UP.
		CustomKey up = keys.keys.get(Dir.N);
		CustomKeyView row = view.keys.views.getByKey(up);

		tap(row.button, up.updating::getBoolean);
		// Back while a key waits only ends the wait: the binding stays UP and the keys view stays
		// open.
		game.device.key(Keys.BACK);
		assertFalse(up.updating.getBoolean());
		assertEquals(Keys.UP, keys.prefs.n.getInt());
		assertTrue(game.player().views.isVisible(SupaplexView.customKeys));
		tap(row.button, up.updating::getBoolean);
		game.device.key(Keys.W);
		assertEquals(Keys.W, keys.prefs.n.getInt());
		// The row's label shows the name of the newly bound key.
		assertEquals("W", row.key.getText().toString());
		// Default puts UP back, so the next lines bind W once more; W is the binding that must
		// survive the restart.
		tap(view.defaultButton, () -> keys.prefs.n.getInt() == Keys.UP);
		tap(row.button, up.updating::getBoolean);
		game.device.key(Keys.W);
		assertEquals(Keys.W, keys.prefs.n.getInt());
		tap(view.closeButton, () -> !game.player().views.isVisible(SupaplexView.customKeys));
		game = game.restart();

		Player player = game.player();
		assertEquals(Keys.W, player.customKeys.keys.get(Dir.N).key.getInt());
		Level first = player.levelManager.levels.get(0);
		// The level grid's entries fill in only after the main view shows, so the test waits for
		// the first level's entry before tapping it.
		assertTrue(game.device.runUntil(() -> game.mainView().levels.pages.adapter.clients.getByKey(first) != null, 3000));
		game.tapShown(game.mainView().levels.pages.adapter.clients.getByKey(first).buttonL);
		World world = player.world;
		// Keys are sent only once the world is loaded and not paused.
		assertTrue(game.fastUntil(() -> world.isLoaded() && !world.isPaused(), 30, 0.1f));
		// Holding W, not UP, must set Murphy's north direction, showing that the restarted game
		// reads the saved key; keyUp then releases it.
		game.device.keyDown(Keys.W);
		assertTrue(game.device.runUntil(() -> world.murphy.isSet(Dir.N), 1000));
		game.device.keyUp(Keys.W);
	}

	void tap(Button button, Callable<Boolean> done) {
		game.tapShown(button);
		assertTrue(button.getName(), game.device.runUntil(done, 2000));
	}

	/** Esc and Back are never taken as a key; the next other key is, once; at most one key waits. */
	@Test
	public void escAndBackAreRefusedAndOneKeyWaitsAtATime() {
		CustomKeys keys = new CustomKeys();
		keys.inputApi = new InputApi();
		keys.prefs = new KeyboardPreferences();
		keys.prefs.preferencesApi = new PreferencesApi();
		keys.init();
		CustomKey up = keys.keys.get(Dir.N), hold = keys.keys.get(Dir.C);

		// updateToggle starts the wait on the up key.
		up.updateToggle();
		press(keys, Keys.ESCAPE);
		press(keys, Keys.BACK);
		// Neither Esc nor Back ends the wait or changes the binding.
		assertTrue(up.updating.getBoolean());
		assertEquals(Keys.UP, keys.prefs.n.getInt());
		press(keys, Keys.W);
		assertFalse(keys.isUpdating());
		assertEquals(Keys.W, keys.prefs.n.getInt());
		press(keys, Keys.A); // nothing waits: nothing changes
		assertEquals(Keys.W, up.key.getInt());

		// Starting a second wait ends the first, so only hold waits; toggling hold again leaves
		// nothing waiting.
		up.updateToggle();
		hold.updateToggle();
		assertFalse(up.updating.getBoolean());
		assertTrue(hold.updating.getBoolean());
		hold.updateToggle();
		assertFalse(keys.isUpdating());

		// restoreDefaults also ends a pending wait, and sets each direction in keyDirs to the code
		// at the same index in keyCodes, both in prefs and in the live CustomKey.
		up.updateToggle();
		keys.restoreDefaults();
		assertFalse(keys.isUpdating());
		for (int i = 0; i < CustomKeys.keyDirs.length; i++) {
			assertEquals(CustomKeys.keyCodes[i], keys.prefs.getKey(CustomKeys.keyDirs[i]));
			assertEquals(CustomKeys.keyCodes[i], keys.keys.get(CustomKeys.keyDirs[i]).key.getInt());
		}
		// The hold key C defaults to space, and N to UP.
		assertEquals(Keys.SPACE, keys.prefs.c.getInt());
		assertEquals(Keys.UP, keys.prefs.n.getInt());
	}

	/**
	 * Delivers one key-down as the event holder's new value and then calls the change handler
	 * directly, so no input loop has to run.
	 */
	static void press(CustomKeys keys, int keycode) {
		InputApiEvent event = new InputApiEvent();
		event.type = InputEvent.Type.keyDown;
		event.keycode = keycode;
		keys.inputApi.eventHolder.set(event);
		keys.onInputApiEventHolderChange();
	}
}
