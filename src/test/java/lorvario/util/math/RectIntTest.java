/*
 * Covers two math helpers: float-point containment in an integer rectangle, and an animated float
 * that stops following the time once unbound.
 */
package lorvario.util.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import lorvario.common.api.time.impl.TimeImpl;

public class RectIntTest {

	@Test
	public void aPointJustLeftOfTheRectIsOutside() {
		RectInt rect = new RectInt(0, 0, 4, 4);
		// x of -0.5 lies left of the rectangle's left edge at 0 and must be outside, while (3.5,
		// 0) on the top edge counts as inside.
		assertFalse(rect.contains(new PointFloat(-0.5f, 1)));
		assertTrue(rect.contains(new PointFloat(3.5f, 0)));
	}

	@Test
	public void anUnboundAnimationNoLongerFollowsTheTime() {
		TimeImpl time = new TimeImpl();
		AnimatedFloat value = new AnimatedFloat();
		value.bind(time);
		value.setTarget(10);
		value.unbind();
		// The update after unbind must leave current at its starting 0, even though a target of 10
		// was set.
		time.update(0.05f);
		assertEquals(0, value.current, 0);
	}
}
