/*
 * Runs GdxEvalAction's main through MainRunner and checks its two printed lines: the parsed
 * expression, then the built action tree by simple class names.
 */
package lorvario.common.gdx.util.xpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import org.junit.Test;
import lorvario.util.lang.MainRunner;

public class GdxEvalActionTest {

	@Test
	public void printsTheParsedExpressionAndTheActionItBuilds() throws Exception {
		String[] lines = MainRunner.run(GdxEvalAction.class).split("\n");
		assertEquals(2, lines.length);
		// The line itself is the failure message, so a mismatch shows what was printed.
		assertTrue(lines[0], lines[0].contains("repeat(3, sequence(color(#ff0000ff), delay(0,1), color(#00ff00ff)))"));
		assertEquals("Repeat(Sequence(Color, Delay, Color))", lines[1]);
	}
}
