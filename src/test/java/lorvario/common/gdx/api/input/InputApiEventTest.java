/*
 * Saves input events to a DataIO stream and loads them back into one reused InputApiEvent. The
 * tests check that each event type restores the fields it carries and leaves the other fields of
 * the reused event unchanged.
 */
package lorvario.common.gdx.api.input;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.InputEvent.Type;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import lorvario.util.io.dataio.DataIO;

public class InputApiEventTest {

	/**
	 * Sets every field, so the tests control what a load changes and what it leaves alone.
	 */
	static InputApiEvent event(Type type, int keycode, char character, int x, int y, int pointer, int button, int amount) {
		InputApiEvent e = new InputApiEvent();
		e.type = type;
		e.keycode = keycode;
		e.character = character;
		e.screenX = x;
		e.screenY = y;
		e.pointer = pointer;
		e.button = button;
		e.amount = amount;
		return e;
	}

	/**
	 * A recording is a run of events in one stream; replay reads them into one reused event, as
	 * InputRecorder does, and each comes back with the arguments its type carries.
	 */
	@Test
	public void recordedEventsReplayInOrder() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataIO record = new DataIO(out);
		event(Type.touchDown, 0, '\0', 120, 340, 1, 0, 0).save(record);
		event(Type.touchDragged, 0, '\0', 130, 350, 1, 0, 0).save(record);
		event(Type.keyDown, 62, '\0', 0, 0, 0, 0, 0).save(record);
		// A character above 0xff checks that the full char survives, not just its low byte.
		event(Type.keyTyped, 0, '\u044f', 0, 0, 0, 0, 0).save(record);
		// A negative scroll amount checks that the sign is kept.
		event(Type.scrolled, 0, '\0', 0, 0, 0, 0, -1).save(record);
		// Closing finishes the written stream before its bytes are taken for replay.
		record.close();

		DataIO replay = new DataIO(new ByteArrayInputStream(out.toByteArray()));
		// One instance is loaded again for each event, so each check also shows that no value from
		// the previous event remains in a field the type carries.
		InputApiEvent e = new InputApiEvent();
		e.load(replay);
		assertEquals(Type.touchDown, e.type);
		assertEquals(120, e.screenX);
		assertEquals(340, e.screenY);
		assertEquals(1, e.pointer);
		e.load(replay);
		assertEquals(Type.touchDragged, e.type);
		assertEquals(130, e.screenX);
		assertEquals(350, e.screenY);
		e.load(replay);
		assertEquals(Type.keyDown, e.type);
		assertEquals(62, e.keycode);
		e.load(replay);
		assertEquals(Type.keyTyped, e.type);
		assertEquals('\u044f', e.character);
		e.load(replay);
		assertEquals(Type.scrolled, e.type);
		assertEquals(-1, e.amount);
	}

	/**
	 * Only the arguments of the event's type are stored: replaying a key event keeps the
	 * coordinates of the touch before it, as InputApi's own reused event does.
	 */
	@Test
	public void replayKeepsFieldsTheTypeDoesNotCarry() {
		InputApiEvent e = event(Type.touchUp, 0, '\0', 5, 6, 0, 1, 0);
		// The key event has every field set, yet only type and keycode come across; screen
		// position, button and character keep the touch event's values.
		DataIO.loadBytes(e, DataIO.saveBytes(event(Type.keyUp, 19, 'x', 70, 80, 2, 2, 3)));
		assertEquals(Type.keyUp, e.type);
		assertEquals(19, e.keycode);
		assertEquals(5, e.screenX);
		assertEquals(6, e.screenY);
		assertEquals(1, e.button);
		assertEquals('\0', e.character);
	}

}
