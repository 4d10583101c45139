/*
 * Checks BshAdapter.eval: it answers a script's value, keeps variables in one interpreter across
 * calls, collects only the latest script's printed text in output, and leaves the latest failure
 * in error.
 */
package lorvario.common.gdx.util.debug.runtime;

import static org.junit.Assert.*;

import org.junit.Test;

public class BshAdapterTest {

	@Test
	public void evaluatesScriptsInOneInterpreterKeepingResultOutputAndError() {
		BshAdapter adapter = new BshAdapter();

		assertEquals(3, adapter.eval("1 + 2"));
		// A successful script leaves error null.
		assertNull(adapter.error);

		// variables stay for the next script; printed text is kept apart from the result
		adapter.eval("x = 5; print(\"hi\");");
		// x comes from the earlier call, so 5 * 2 gives 10.
		assertEquals(10, adapter.eval("x * 2"));
		adapter.eval("print(\"x=\" + x);");
		// The earlier "hi" is absent, so output holds only the last script's printing.
		assertEquals("x=5", adapter.output.trim());

		// what the script throws is the error, not the interpreter's wrapper
		assertNull(adapter.eval("throw new IllegalStateException(\"boom\");"));
		assertTrue(adapter.error instanceof IllegalStateException);
		assertEquals("boom", adapter.error.getMessage());

		// a script that does not parse reports the interpreter's error
		adapter.eval("1 +");
		assertTrue(adapter.error instanceof bsh.EvalError);
	}
}
