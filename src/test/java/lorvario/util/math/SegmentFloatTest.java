/*
 * Runs SegmentFloat's main and checks its single line: the query point (5,11) meets the segment
 * from (0,0) to (10,0) at (5,0).
 */
package lorvario.util.math;

import static org.junit.Assert.assertEquals;
import org.junit.Test;
import lorvario.util.lang.MainRunner;

public class SegmentFloatTest {

	@Test
	public void printsThePointOfTheSegmentClosestToTheQuery() throws Exception {
		assertEquals("(0.00, 0.00) - (10.00, 0.00): (5.00, 11.00) > (5.0, 0.0)\n", MainRunner.run(SegmentFloat.class));
	}
}
