/*
 * Tests the input settings tab and the custom controls editor through a full game start and
 * restarts. Each step taps a real button through tap(), which waits on a condition over the live
 * views. Those views are MurphyOnscreenInput's buttons and touchpad, the keyboard control, and the
 * CustomControl model. Positions are compared in stage coordinates via left() and right(). Each
 * restart builds a new game, so views and the player are fetched again afterwards, and the earlier
 * ones are no longer checked.
 */
package lorvario.sp2.ui.components.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import lorvario.sp2.GameDriver;
import lorvario.sp2.input.CustomButton;
import lorvario.sp2.input.CustomControl;
import lorvario.sp2.player.PlayerPreferences;
import lorvario.sp2.player.SupaplexView;
import lorvario.sp2.ui.components.input.custom.CustomControlView;
import lorvario.sp2.ui.components.settings.SettingsInputView;
import lorvario.sp2.ui.components.settings.SettingsViewMode;
import lorvario.util.math.Dir;
import lorvario.util.math.RectFloat;

/** Input settings and the custom controls editor through the start. */
@RunWith(RobolectricTestRunner.class)
public class MurphyInputViewTest {

	@Rule
	public GameDriver.Rerun rerun = new GameDriver.Rerun();

	GameDriver game;

	/**
	 * Each method of the input tab puts its controls in the game's input view (cursor and
	 * touchpad on the side picked), the keyboard takes over from the on-screen controls, and the
	 * choice survives a restart.
	 */
	@Test
	public void eachMethodLaysOutItsControlsAndTheChoiceSurvivesARestart() throws Exception {
		game = GameDriver.startInTime();
		SettingsInputView tab = game.openSettings(SettingsViewMode.input).input;
		MurphyOnscreenInput onscreen = game.mainView().input.murphyOnscreenInput;
		assertEquals(5, onscreen.buttons.length); // the cursor on the right at first
		// The leftmost cursor button starts to the right of x 400.
		assertTrue(left(onscreen.buttons) > 400);

		// Moving the cursor to the left keeps five buttons but puts all of them left of x 400.
		tap(tab.cursorLeft, () -> onscreen.buttons.length == 5 && right(onscreen.buttons) < 400);
		Actor touchpad = onscreen.murphyTouchpadControl.touchpad;
		tap(tab.touchpad, () -> onscreen.buttons.length == 1 && touchpad.getStage() != null && left(touchpad) > 400); // and a hold button
		tap(tab.touchpadLeft, () -> touchpad.getStage() != null && right(touchpad) < 400);
		// The restart makes a new game, so every later check uses objects fetched again from it.
		game = game.restart();

		PlayerPreferences prefs = game.player().preferences;
		// All three choices were stored: touchpad input, cursor on the left and touchpad on the
		// left.
		assertTrue(prefs.isInputMethodTouchpad() && prefs.inputMethodLeftCursor.getBoolean() && prefs.inputMethodLeftTouchpad.getBoolean());
		MurphyOnscreenInput onscreen2 = game.mainView().input.murphyOnscreenInput;
		assertTrue(right(onscreen2.murphyTouchpadControl.touchpad) < 400);
		SettingsInputView tab2 = game.openSettings(SettingsViewMode.input).input;
		// Switching to the seven-button layout and then to custom resizes the on-screen buttons to
		// match each layout.
		tap(tab2.buttons7, () -> onscreen2.buttons.length == 7);
		tap(tab2.custom, () -> onscreen2.buttons.length == game.player().customControl.buttons.size());
		MurphyInputView input = game.mainView().input;
		// The keyboard binds the keyboard control and unbinds the on-screen controls.
		tap(tab2.keyboard, () -> input.murphyKeyboardControl.isBound() && !onscreen2.isBound());
		// With the keyboard chosen, the custom keys entry is shown and enabled.
		assertTrue(tab2.customKeys.isVisible() && !tab2.customKeys.isDisabled());
		game = game.restart();

		assertTrue(game.player().preferences.isInputMethodKeyboard());
		MurphyInputView input3 = game.mainView().input;
		assertTrue(input3.murphyKeyboardControl.isBound());
		assertFalse(input3.murphyOnscreenInput.isBound());
		// After the restart the on-screen input is not only unbound but its view is detached too.
		assertFalse(input3.murphyOnscreenInput.getView().hasParent());
	}

	/**
	 * The editor through the start: add up to the maximum; after a restart remove one, select the
	 * next, move and resize it, set its direction, close; each layout is applied to the game's
	 * on-screen controls and survives the next restart.
	 */
	@Test
	public void editorChangesAreSavedAndAppliedToTheControls() throws Exception {
		game = GameDriver.startInTime();
		CustomControlView editor = openEditor(true);
		CustomControl control = game.player().customControl;
		assertEquals(5, control.buttons.size()); // the first layout
		tap(editor.addButton, () -> control.buttons.size() == 6);
		// Adds up to customInputMaxButtons. The loop copies i into size because the lambda needs a
		// variable that does not change.
		for (int i = 7; i <= control.info.customInputMaxButtons; i++) {
			int size = i;
			game.tap(editor.addButton); // the button stays where it is
			assertTrue(game.device.runUntil(() -> control.buttons.size() == size, 1000));
		}
		// The maximum is 10, and reaching it disables the add button.
		assertEquals(10, control.buttons.size());
		assertTrue(editor.addButton.isDisabled());
		// Closing applies the ten buttons to the game's on-screen controls.
		close(editor, 10);
		game = game.restart();

		CustomControl control2 = game.player().customControl;
		assertEquals(10, control2.buttons.size());
		assertEquals(10, game.mainView().input.murphyOnscreenInput.buttons.length);
		CustomControlView editor2 = openEditor(false);
		// Removing one leaves nine.
		tap(editor2.adapter.removeButton, () -> control2.buttons.size() == 9);
		CustomButton first = control2.buttons.get(0);
		tap(editor2.nextButton, () -> control2.selected.is(first)); // from the last one round to the first
		// Bounds taken before the steps below, so that each inc can be checked as a change of 10
		// from them.
		RectFloat was = bounds(first);
		tap(editor2.adapter.x.inc, () -> first.x.getFloat() == was.x + 10);
		tap(editor2.adapter.w.inc, () -> first.w.getFloat() == was.w + 10);
		tap(editor2.adapter.e_button, () -> first.dir.is(Dir.E));
		close(editor2, 9);
		// The first of the nine custom buttons is the ninth on screen, index 8, because they are
		// laid out in reverse order.
		Button shown = game.mainView().input.murphyOnscreenInput.buttons[8]; // laid out last to first
		assertEquals(Dir.E, shown.getUserObject());
		assertEquals(was.x + 10, shown.getX(), 0);
		assertEquals(was.w + 10, shown.getWidth(), 0);
		game = game.restart();

		CustomControl control3 = game.player().customControl;
		assertEquals(9, control3.buttons.size());
		// After the restart, the first button still has x and width raised by 10 and its y and
		// height unchanged.
		assertEquals(new RectFloat(was.x + 10, was.y, was.w + 10, was.h), bounds(control3.buttons.get(0)));
		assertEquals(Dir.E, control3.buttons.get(0).dir.get());
		assertEquals(9, game.mainView().input.murphyOnscreenInput.buttons.length);
	}

	/** Settings › input › (custom) › edit: the editor view, taking input. */
	CustomControlView openEditor(boolean pickCustom) {
		SettingsInputView tab = game.openSettings(SettingsViewMode.input).input;
		if (pickCustom) {
			// Custom is picked only when asked; after a restart it is already the chosen method.
			tap(tab.custom, () -> game.player().preferences.isInputMethodCustom());
		}
		game.tapShown(tab.customEdit);
		assertTrue(game.waitVisible(SupaplexView.customControl, true));
		// The editor view is fetched only after it is visible.
		return game.view(CustomControlView.class);
	}

	/** Closes the editor: its layout is applied to the game's on-screen controls. */
	void close(CustomControlView editor, int buttons) {
		// The editor counts as closed once its view is hidden and the on-screen controls have the
		// expected number of buttons.
		tap(editor.closeButton, () -> !game.player().views.isVisible(SupaplexView.customControl)
				&& game.mainView().input.murphyOnscreenInput.buttons.length == buttons);
	}

	static RectFloat bounds(CustomButton b) {
		return new RectFloat(b.x.getFloat(), b.y.getFloat(), b.w.getFloat(), b.h.getFloat());
	}

	void tap(Button button, Callable<Boolean> done) {
		game.tapShown(button);
		// The button's name is the failure message, and the wait lasts 2000 ms.
		assertTrue(button.getName(), game.device.runUntil(done, 2000));
	}

	/**
	 * The smallest stage x of the actors' origins. With no actors it returns Float.MAX_VALUE.
	 */
	static float left(Actor... actors) {
		float x = Float.MAX_VALUE;
		for (Actor a : actors) {
			x = Math.min(x, a.localToStageCoordinates(new Vector2()).x);
		}
		return x;
	}

	static float right(Actor... actors) {
		// Starts at -Float.MAX_VALUE, since Float.MIN_VALUE is the smallest positive float and
		// would not do as a floor.
		float x = -Float.MAX_VALUE;
		for (Actor a : actors) {
			// The stage x of each actor's right edge, its local point (width, 0).
			x = Math.max(x, a.localToStageCoordinates(new Vector2(a.getWidth(), 0)).x);
		}
		return x;
	}
}
