/*
 * Turns scene2d gesture callbacks, plus raw mouse-move and scroll input, into one reused
 * GestureEvent handed to registered callbacks. Each callback fills the fields that gesture uses.
 * fire then stamps the type and game time, delivers the event to listeners until one consumes it,
 * and resets it. Every InputEvent the base listener leaves unhandled also moves the stage's scroll
 * focus to the listener actor. A change in a watched boolean holder cancels the gesture in
 * progress.
 */
package lorvario.common.gdx.util.actor;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.DelayedRemovalArray;

import lorvario.common.gdx.GdxContextGame;
import lorvario.util.lang.Callable;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.value.MBoolean;

/**
 * Gesture listener that forwards detected gestures to registered listeners as
 * {@link GestureEvent}s.
 */
public class ActorGestureAdapter extends ActorGestureListener implements
HolderListener<MBoolean> {

	/**
	 * A single instance reused for every gesture; a listener must clone it to keep it beyond its
	 * call, because fire resets it afterwards.
	 */
	final GestureEvent ge = new GestureEvent();
	/**
	 * begin and end around dispatch let a listener remove itself during fire; the removal takes
	 * effect at end.
	 */
	final DelayedRemovalArray<Callable.CP<GestureEvent>> listeners = new DelayedRemovalArray<Callable.CP<GestureEvent>>(
			2);

	/**
	 * Initial pointers of the current pinch, used to tell a new pinch from a continuing one.
	 */
	final Vector2 lastInitialPointer1 = new Vector2();
	final Vector2 lastInitialPointer2 = new Vector2();

	/**
	 * Stops at the first listener that consumes the event. Because size is read once, listeners
	 * added during dispatch are not called this round. The processed flag is read before reset
	 * clears it.
	 */
	boolean fire(GestureType type) {
		ge.type = type;
		ge.time = GdxContextGame.instance.time.getTime();
		listeners.begin();
		for (int i = 0, size = listeners.size; !ge.processed && i < size; i++) {
			listeners.get(i).call(ge);
		}
		listeners.end();
		boolean r = ge.processed;
		ge.reset();
		return r;
	}

	public void addListener(Callable.CP<GestureEvent> l) {
		listeners.add(l);
	}

	public void removeListener(Callable.CP<GestureEvent> l) {
		listeners.removeValue(l, true);
	}

	@Override
	public boolean handle(Event event) {
		// Touch gestures go to the base detector first; mouse moves and scrolls are handled here
		// only when it declines.
		if (super.handle(event)) {
			return true;
		}
		if (!(event instanceof InputEvent)) {
			return false;
		}
		InputEvent ie = (InputEvent) event;

		// Scroll focus is set for any unhandled InputEvent, even ones this method then returns
		// false for.
		Actor target = event.getListenerActor();
		Stage stage = target.getStage();
		if (stage != null) {
			stage.setScrollFocus(target);
		}

		InputEvent.Type et = ie.getType();
		switch (et) {
		case mouseMoved:
			ge.pos.set(ie.getStageX(), ie.getStageY());
			fire(GestureType.MOUSE_MOVED);
			return true;
		case scrolled:
			ge.scrollAmount = ie.getScrollAmount();
			fire(GestureType.SCROLLED);
			return true;
		// Other input types are reported as not handled.
		default:
			return false;
		}
	}

	@Override
	public void tap(InputEvent ie, float x, float y, int count, int button) {
		ge.inputEvent = ie;
		ge.pos.set(ie.getStageX(), ie.getStageY());
		ge.tapCount = count;
		ge.button = button;
		fire(GestureType.TAP);
	}

	@Override
	public void fling(InputEvent ie, float velocityX, float velocityY, int button) {
		ge.inputEvent = ie;
		ge.flingVelocity.set(velocityX, velocityY);
		ge.button = button;
		fire(GestureType.FLING);
	}

	private final Vector2 tmp = new Vector2();

	@Override
	public boolean longPress(Actor actor, float x, float y) {

		ge.actor = actor;
		// Converts the actor-local point to stage coordinates through tmp, so pos is in stage
		// space as in the other gestures.
		tmp.set(x, y);
		actor.localToStageCoordinates(tmp);
		ge.pos.set(tmp.x, tmp.y);
		fire(GestureType.LONG_PRESS);

		return false;
	}

	@Override
	public void pan(InputEvent ie, float x, float y, float deltaX, float deltaY) {
		ge.inputEvent = ie;
		ge.pos.set(ie.getStageX(), ie.getStageY());
		ge.panDelta.set(deltaX, deltaY);
		fire(GestureType.PAN);
	}

	@Override
	public void pinch(InputEvent ie, Vector2 initialPointer1,
			Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
		ge.inputEvent = ie;
		// a new pinch starts whenever the initial pointers differ from the last ones
		boolean start = !(initialPointer1.x == lastInitialPointer1.x
				&& initialPointer1.y == lastInitialPointer1.y
				&& initialPointer2.x == lastInitialPointer2.x
				&& initialPointer2.y == lastInitialPointer2.y);
		// For the first call of a new pinch, pinchBegin is true and the starting pointers are
		// remembered; later calls with the same initial pointers give false.
		ge.pinchBegin = start;
		if (start) {
			lastInitialPointer1.set(initialPointer1);
			lastInitialPointer2.set(initialPointer2);
		}
		// The vectors are stored by reference, not copied; they are valid only during fire, and
		// GestureEvent.clone copies them.
		ge.pinchInitialPointer1 = initialPointer1;
		ge.pinchInitialPointer2 = initialPointer2;
		ge.pinchPointer1 = pointer1;
		ge.pinchPointer2 = pointer2;
		fire(GestureType.PINCH);
	}

	@Override
	public void zoom(InputEvent ie, float initialDistance, float distance) {
		ge.inputEvent = ie;
		ge.zoomInitialDistance = initialDistance;
		ge.zoomDistance = distance;
		fire(GestureType.ZOOM);
	}

	@Override
	public void touchDown(InputEvent ie, float x, float y, int pointer, int button) {
		ge.inputEvent = ie;
		ge.pos.set(ie.getStageX(), ie.getStageY());
		ge.pointer = pointer;
		ge.button = button;
		fire(GestureType.TOUCH_DOWN);
	}

	@Override
	public void touchUp(InputEvent ie, float x, float y, int pointer, int button) {
		ge.inputEvent = ie;
		ge.pos.set(ie.getStageX(), ie.getStageY());
		ge.pointer = pointer;
		ge.button = button;
		fire(GestureType.TOUCH_UP);
	}

	/**
	 * Nothing happens before the value changes.
	 */
	@Override
	public void beforeSet(HolderView<MBoolean> holder, MBoolean newValue,
			MBoolean oldValue) {
	}

	@Override
	public void afterSet(HolderView<MBoolean> holder, MBoolean newValue,
			MBoolean oldValue) {
		// Any change of the watched boolean cancels the gesture in progress.
		getGestureDetector().cancel();
	}

}
