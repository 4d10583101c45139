/*
 * Player settings, each held in a Holder with its default. isLeft and the isInputMethod checks
 * read the current holder values, and setFrom copies another instance over this one value by
 * value. Every holder has its own setter, so a change can be observed on that holder alone, and
 * setFrom goes through the same setters. A new preference needs its own line in setFrom, or
 * copying will leave it at its old value.
 */
package lorvario.sp2.player;

import lorvario.util.lang.AbstractPrefs;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.lang.value.MFloatHolder;
import lorvario.util.lang.value.MIntHolder;

public class PlayerPreferences extends AbstractPrefs {

	/**
	 * Defaults to the on-screen cursor.
	 */
	public final Holder<MurphyInputMethod> inputMethod = LangHelper.holder(MurphyInputMethod.ONSCREEN_CURSOR);

	/**
	 * Side of the cursor and touchpad controls; false is the right side.
	 */
	public final MBooleanHolder inputMethodLeftCursor = new MBooleanHolder(false);
	/**
	 * Kept apart from the cursor side, so switching between cursor and touchpad keeps each one's
	 * side.
	 */
	public final MBooleanHolder inputMethodLeftTouchpad = new MBooleanHolder(false);

	/**
	 * Custom on-screen controls, Base64 of CustomControl's data; null until CustomControl saves
	 * its default layout.
	 */
	public final Holder<String> customInputLayout = LangHelper.holder();

	/**
	 * Game speed in world frames per second
	 */
	public final MFloatHolder worldFps = new MFloatHolder(40);

	/**
	 * Purchased saves, starting at 0.
	 */
	public final MIntHolder saveQuotaPurchased = new MIntHolder(0);

	public final MBooleanHolder termsAndPolicyAccepted = new MBooleanHolder(false);

	public final MBooleanHolder googlePlayerSignedIn = new MBooleanHolder(false);

	public final MBooleanHolder appForSkipsInstalled = new MBooleanHolder(false);

	/**
	 * Only the cursor and the touchpad have a side; every other method gives false.
	 */
	public boolean isLeft(MurphyInputMethod method) {
		// Switching on a null method throws NullPointerException.
		switch (method) {
		case ONSCREEN_CURSOR:
			return inputMethodLeftCursor.getBoolean();
		case ONSCREEN_TOUCHPAD:
			return inputMethodLeftTouchpad.getBoolean();
		default:
			return false;
		}
	}

	public boolean isInputMethodKeyboard() {
		// Compares the current value of inputMethod; a method not listed here has no shortcut
		// check.
		return inputMethod.is(MurphyInputMethod.KEYBOARD);
	}

	public boolean isInputMethodCursor() {
		return inputMethod.is(MurphyInputMethod.ONSCREEN_CURSOR);
	}

	public boolean isInputMethodTouchpad() {
		return inputMethod.is(MurphyInputMethod.ONSCREEN_TOUCHPAD);
	}

	public boolean isInputMethodCustom() {
		return inputMethod.is(MurphyInputMethod.ONSCREEN_CUSTOM);
	}

	public boolean isInputMethod7Buttons() {
		return inputMethod.is(MurphyInputMethod.ONSCREEN_7BUTTONS);
	}

	/**
	 * Copies every value through the holders' setters, so listeners see the changes.
	 */
	public PlayerPreferences setFrom(PlayerPreferences p) {
		// Copies in field order, so listeners fire in that order; e.g. copying a worldFps of 60
		// onto the default shows listeners the change 40 → 60.
		inputMethod.set(p.inputMethod.get());
		inputMethodLeftCursor.setBoolean(p.inputMethodLeftCursor.getBoolean());
		inputMethodLeftTouchpad.setBoolean(p.inputMethodLeftTouchpad.getBoolean());
		customInputLayout.set(p.customInputLayout.get());
		worldFps.setFloat(p.worldFps.getFloat());
		saveQuotaPurchased.setInt(p.saveQuotaPurchased.getInt());
		termsAndPolicyAccepted.setBoolean(p.termsAndPolicyAccepted.getBoolean());
		googlePlayerSignedIn.setBoolean(p.googlePlayerSignedIn.getBoolean());
		appForSkipsInstalled.setBoolean(p.appForSkipsInstalled.getBoolean());
		return this;
	}
}
