/*
 * Tests the Code model that PlayerCommandAdapter keeps for typed commands. Characters are appended
 * by CommandChar clicks or by append, and removed by deleteLastChar. Throughout, codeOk and
 * codeEmpty follow the value's length against len. executeCommand leaves a code shorter than len
 * in place.
 */
package lorvario.sp2.player.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayerCommandAdapterTest {

	/**
	 * Builds a Code with only its target length set, so the tests use it without an adapter behind
	 * it.
	 */
	static PlayerCommandAdapter.Code code(int len) {
		PlayerCommandAdapter.Code code = new PlayerCommandAdapter.Code();
		code.len = len;
		return code;
	}

	@Test
	public void codeIsOkOnlyAtItsLength() {
		PlayerCommandAdapter.Code code = code(3);
		CommandChar one = new CommandChar("1", code);
		one.onClick();
		one.onClick();
		assertFalse(code.codeOk.getBoolean());
		// Two characters of three: the code is neither complete nor empty.
		assertFalse(code.codeEmpty.getBoolean());

		new CommandChar("7", code).onClick();
		assertEquals("117", code.value.get());
		// The third click reaches len, so "1", "1", "7" make "117" and codeOk turns true.
		assertTrue(code.codeOk.getBoolean());

		// no char beyond the length
		one.onClick();
		assertEquals("117", code.value.get());
		assertTrue(code.codeOk.getBoolean());
	}

	@Test
	public void deleteLastCharShortensUntilEmpty() {
		PlayerCommandAdapter.Code code = code(2);
		code.append("4");
		code.append("2");
		// Removes the "2", leaving "4", which is shorter than len 2, so codeOk is false again.
		code.deleteLastChar();
		assertEquals("4", code.value.get());
		assertFalse(code.codeOk.getBoolean());

		code.deleteLastChar();
		// A third delete on a two-character code: once the value is "", a further delete leaves it
		// "" and codeEmpty stays true.
		code.deleteLastChar();
		assertEquals("", code.value.get());
		assertTrue(code.codeEmpty.getBoolean());
	}

	/**
	 * An incomplete code is not sent: the adapter is neither bound nor has its info, so any
	 * request would fail.
	 */
	@Test
	public void executeCommandIgnoresIncompleteCode() {
		PlayerCommandAdapter adapter = new PlayerCommandAdapter();
		adapter.code.len = 4;
		adapter.code.append("1");
		adapter.executeCommand();
		// The value still holds its one character, so executeCommand neither cleared nor consumed
		// it.
		assertEquals("1", adapter.code.value.get());
	}
}
