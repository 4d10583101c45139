/*
 * Unit tests of CustomControl without the game. control() fills in the PlayerInfo limits and the
 * preferences the control reads. Each test then drives adding, removing, selection, serialization
 * and the x, y, w and h sliders directly, and reads back their observable flags and values. The
 * saved layout is round-tripped through Serializer.saveB64 and loadLayoutData, and the sliders are
 * checked against an 800×480 screen.
 */
package lorvario.sp2.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import lorvario.common.gdx.api.gdxlayout.model.GroupDef;
import lorvario.sp2.player.PlayerInfo;
import lorvario.sp2.player.PlayerPreferences;
import lorvario.util.lang.Serializer;
import lorvario.util.math.Dir;
import lorvario.util.math.RectFloat;

/** The rules of the custom on-screen controls beneath the editor. */
public class CustomControlTest {

	/**
	 * Gathers a button's four slider values into one RectFloat, so that two buttons compare with a
	 * single equals.
	 */
	static RectFloat bounds(CustomButton b) {
		return new RectFloat(b.x.getFloat(), b.y.getFloat(), b.w.getFloat(), b.h.getFloat());
	}

	static CustomControl control() {
		CustomControl c = new CustomControl();
		c.info = new PlayerInfo();
		// At most three buttons, with a 100×100 default at (350, 190); the expected numbers below
		// follow from these.
		c.info.customInputMaxButtons = 3;
		c.info.customInputButtonDefaultBounds = new RectFloat(350, 190, 100, 100);
		c.preferences = new PlayerPreferences();
		return c;
	}

	/** The saved form (count, then dir, x, y, w, h each) reads back the same buttons; what doesn't decode is refused. */
	@Test
	public void layoutDataReadsBackAndBadDataIsRefused() {
		CustomControl c = control();
		c.addButton().setDir(Dir.W);
		CustomButton b = c.addButton(); // a copy of the selected one
		b.setDir(Dir.S);
		// Only x and h change, so the second button reads back as (12, 190, 100, 140), with y and
		// w taken from the copied default.
		b.x.setFloat(12);
		b.h.setFloat(140);
		String data = Serializer.saveB64(c.serializer, c);

		CustomControl d = control();
		assertTrue(d.loadLayoutData(data));
		assertEquals(2, d.buttons.size());
		assertSame(d.buttons.get(1), d.selected.get()); // the last one read is selected
		for (int i = 0; i < 2; i++) {
			CustomButton x = c.buttons.get(i), y = d.buttons.get(i);
			assertEquals(x.dir.get(), y.dir.get());
			assertEquals(bounds(x), bounds(y));
		}
		assertEquals(new RectFloat(12, 190, 100, 140), bounds(d.buttons.get(1)));
		GroupDef def = d.createLayout();
		// Layout child ids are m_ plus the button's direction, in button order.
		assertEquals("m_W", def.children.get(0).getId());
		assertEquals("m_S", def.children.get(1).getId());
		assertEquals(140, def.children.get(1).height, 0);

		assertFalse(d.loadLayoutData("not a layout"));
		// Plain text is refused, and so is a truncated encoding made of the first 8 characters of
		// valid data.
		assertFalse(d.loadLayoutData(data.substring(0, 8)));
	}

	/** Up to customInputMaxButtons can be added; one always stays; next goes round. */
	@Test
	public void buttonCountStaysBetweenOneAndTheMaximum() {
		CustomControl c = control();
		CustomButton first = c.addButton();
		assertTrue(c.canAdd.getBoolean());
		// With a single button, removing and cycling are both off, so one button always stays.
		assertFalse(c.canRemove.getBoolean() || c.nextSelectible.getBoolean());
		c.addButton();
		CustomButton last = c.addButton();
		assertFalse(c.canAdd.getBoolean());
		assertTrue(c.canRemove.getBoolean() && c.nextSelectible.getBoolean());
		// After three adds the last one is selected, so selecting the next wraps round to the
		// first.
		c.selectNextButton();
		assertSame(first, c.selected.get());
		c.removeButton(first); // the next one is selected
		// Removing the selected first button moves the selection to whatever is now at index 0.
		assertSame(c.buttons.get(0), c.selected.get());
		c.removeButton(last);
		assertFalse(c.canRemove.getBoolean());
		assertTrue(c.canAdd.getBoolean());
	}

	/**
	 * The sliders keep a button on the screen given (x, y leave room for the smallest button; w, h
	 * reach half the screen) and move in steps: values clamp to the range, then snap to the step.
	 */
	@Test
	public void slidersClampToTheScreenAndSnapToTheStep() {
		CustomControl c = control();
		c.x.step.setFloat(10);
		c.w.step.setFloat(10);
		// The ranges follow from 800×480: x runs 0..720 and y up to 400, that is 800−80 and
		// 480−80, leaving room for the 80-wide smallest button; w and h reach 400 and 240, half of
		// each side.
		c.setBounds(new RectFloat(0, 0, 800, 480));
		assertEquals(0, c.x.min.getFloat(), 0);
		assertEquals(720, c.x.max.getFloat(), 0);
		assertEquals(80, c.w.min.getFloat(), 0);
		assertEquals(400, c.w.max.getFloat(), 0);
		assertEquals(400, c.y.max.getFloat(), 0);
		assertEquals(240, c.h.max.getFloat(), 0);
		c.x.setVal(1000);
		assertEquals(720, c.x.val.getFloat(), 0);
		assertFalse(c.x.increaseEnabled.getBoolean());
		// At the maximum, increaseValue leaves the value unchanged, matching the disabled flag.
		c.x.increaseValue();
		assertEquals(720, c.x.val.getFloat(), 0);
		c.x.setVal(37);
		// 37 is within range and snaps to 30, which is step index 3 with min 0 and step 10.
		assertEquals(30, c.x.val.getFloat(), 0);
		assertEquals(3, c.x.getValueStepIndex());
		c.w.setVal(-5);
		// -5 clamps up to the minimum 80, so decreasing is disabled there.
		assertEquals(80, c.w.val.getFloat(), 0);
		assertFalse(c.w.decreaseEnabled.getBoolean());
	}
}
