/*
 * Mutable carrier for one gesture: its type, stage position, button, pointer, time and the data
 * each type uses, such as fling velocity, pan delta, pinch pointers, zoom distances and scroll
 * amount. Fields a type does not use keep their reset values. A listener marks the event handled
 * with consume, which stops further dispatch. reset returns the fields to defaults so one instance
 * can be reused, and clone makes a detached copy that survives that reuse.
 */
package lorvario.common.gdx.util.actor;

import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.math.PointFloat;

public class GestureEvent extends AbstractEntity {

	public Actor actor;

	public int button;

	/**
	 * transient keeps it out of default Java serialization.
	 */
	public transient InputEvent inputEvent;

	public boolean pinchBegin;

	public Vector2 pinchInitialPointer1, pinchInitialPointer2;

	public Vector2 pinchPointer1, pinchPointer2;

	public int pointer;

	public boolean processed;

	public int scrollAmount;

	public int tapCount;

	/**
	 * NaN means no time has been stamped yet.
	 */
	public float time = Float.NaN;

	public GestureType type;

	public float zoomDistance, zoomInitialDistance;

	public final PointFloat mousePos = new PointFloat();

	public final PointFloat pos = new PointFloat();

	public final PointFloat flingVelocity = new PointFloat();

	public final PointFloat panDelta = new PointFloat();

	public void consume() {
		processed = true;
	}

	@Override
	public void reset() {
		super.reset();
		time = Float.NaN;
		actor = null;
		button = 0;
		inputEvent = null;
		flingVelocity.reset();
		panDelta.reset();
		pinchBegin = false;
		pinchInitialPointer1 = pinchInitialPointer2 = null;
		pinchPointer1 = pinchPointer2 = null;
		pointer = 0;
		pos.reset();
		tapCount = 0;
		type = null;
		scrollAmount = 0;
		processed = false;
		zoomDistance = zoomInitialDistance = 0;
	}

	/**
	 * actor is shared rather than copied, and inputEvent is not carried over, so the copy's
	 * inputEvent is null. The pinch vectors are duplicated, so the copy stays valid after the
	 * source is reset.
	 */
	@Override
	public GestureEvent clone() {
		GestureEvent r = new GestureEvent();
		r.actor = actor;
		r.button = button;
		r.flingVelocity.set(flingVelocity);
		r.mousePos.set(mousePos);
		r.panDelta.set(panDelta);
		r.pinchBegin = pinchBegin;
		r.pinchInitialPointer1 = clone(pinchInitialPointer1);
		r.pinchInitialPointer2 = clone(pinchInitialPointer2);
		r.pinchPointer1 = clone(pinchPointer1);
		r.pinchPointer2 = clone(pinchPointer2);
		r.pointer = pointer;
		r.pos.set(pos);
		r.processed = processed;
		r.scrollAmount = scrollAmount;
		r.tapCount = tapCount;
		r.time = time;
		r.type = type;
		r.zoomDistance = zoomDistance;
		r.zoomInitialDistance = zoomInitialDistance;
		return r;
	}

	/**
	 * Null stays null, so gestures other than a pinch clone without error.
	 */
	Vector2 clone(Vector2 v) {
		if (v == null) {
			return null;
		}
		return new Vector2(v);
	}

	public boolean isRightButton() {
		return Buttons.RIGHT == button;
	}
}
