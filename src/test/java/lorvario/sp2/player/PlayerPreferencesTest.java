/*
 * Unit tests, on fresh objects, of MurphyInputMethod's touch and side flags and of
 * PlayerPreferences' side lookup, input-method predicates and setFrom copy. Each test sets values
 * directly and reads them back through the methods under test.
 */
package lorvario.sp2.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayerPreferencesTest {

	/**
	 * MurphyInputView builds "MurphyInput_" + name() [+ "_left" | "_right"] for touch methods
	 * with a side, "MurphyInput_" + name() for the other touch methods, and no layout for the
	 * keyboard.
	 */
	@Test
	public void onlyCursorAndTouchpadHaveSides() {
		assertFalse(MurphyInputMethod.KEYBOARD.touch);
		for (MurphyInputMethod m : MurphyInputMethod.values()) {
			// Only cursor and touchpad carry leftRight, and every method except KEYBOARD is touch;
			// the method's name labels any failing case.
			boolean sided = m == MurphyInputMethod.ONSCREEN_CURSOR || m == MurphyInputMethod.ONSCREEN_TOUCHPAD;
			assertEquals(m.name(), sided, m.leftRight);
			assertEquals(m.name(), m != MurphyInputMethod.KEYBOARD, m.touch);
		}
		// The layout name of a touch method without a side is the prefix plus the enum name, with
		// no side suffix.
		assertEquals("MurphyInput_ONSCREEN_7BUTTONS", "MurphyInput_" + MurphyInputMethod.ONSCREEN_7BUTTONS.name());
	}

	@Test
	public void isLeftReadsTheFlagOfItsMethod() {
		PlayerPreferences p = new PlayerPreferences();
		p.inputMethodLeftCursor.setTrue();
		assertTrue(p.isLeft(MurphyInputMethod.ONSCREEN_CURSOR));
		// isLeft reads only the flag of the method asked about, so the cursor flag does not affect
		// touchpad.
		assertFalse(p.isLeft(MurphyInputMethod.ONSCREEN_TOUCHPAD));

		p.inputMethodLeftCursor.setFalse();
		p.inputMethodLeftTouchpad.setTrue();
		assertFalse(p.isLeft(MurphyInputMethod.ONSCREEN_CURSOR));
		assertTrue(p.isLeft(MurphyInputMethod.ONSCREEN_TOUCHPAD));

		// methods without a side are never left
		p.inputMethodLeftCursor.setTrue();
		assertFalse(p.isLeft(MurphyInputMethod.KEYBOARD));
		assertFalse(p.isLeft(MurphyInputMethod.ONSCREEN_CUSTOM));
		assertFalse(p.isLeft(MurphyInputMethod.ONSCREEN_7BUTTONS));
	}

	@Test
	public void exactlyOneInputMethodTransformHolds() {
		PlayerPreferences p = new PlayerPreferences();
		for (MurphyInputMethod m : MurphyInputMethod.values()) {
			p.inputMethod.set(m);
			// The five predicates, one for each input method.
			boolean[] checks = { p.isInputMethodKeyboard(), p.isInputMethodCursor(), p.isInputMethodTouchpad(),
					p.isInputMethodCustom(), p.isInputMethod7Buttons() };
			int n = 0;
			for (boolean b : checks) {
				n += b ? 1 : 0;
			}
			// Exactly one predicate is true for each method, so the predicates neither overlap nor
			// leave a method uncovered.
			assertEquals(m.name(), 1, n);
		}
		p.inputMethod.set(MurphyInputMethod.ONSCREEN_TOUCHPAD);
		assertTrue(p.isInputMethodTouchpad());
	}

	@Test
	public void setFromCopiesEveryValue() {
		PlayerPreferences remote = new PlayerPreferences();
		remote.inputMethod.set(MurphyInputMethod.KEYBOARD);
		remote.inputMethodLeftTouchpad.setTrue();
		remote.customInputLayout.set("layout");
		remote.worldFps.setFloat(25);
		remote.saveQuotaPurchased.setInt(7);
		remote.termsAndPolicyAccepted.setTrue();

		PlayerPreferences local = new PlayerPreferences();
		// setFrom returns the receiver itself, not a copy.
		assertTrue(local == local.setFrom(remote));
		// One value of each kind is checked after the copy: enum, boolean, string, float and int.
		assertTrue(local.isInputMethodKeyboard());
		assertTrue(local.inputMethodLeftTouchpad.getBoolean());
		assertEquals("layout", local.customInputLayout.get());
		assertEquals(25, local.worldFps.getFloat(), 0);
		assertEquals(7, local.saveQuotaPurchased.getInt());
		assertTrue(local.termsAndPolicyAccepted.getBoolean());
	}
}
