/*
 * Kinds of gesture the adapter fires; posSet is false for PINCH, SCROLLED and ZOOM and true for
 * the rest.
 */
package lorvario.common.gdx.util.actor;

public enum GestureType {
	FLING(true),

	LONG_PRESS(true),

	MOUSE_MOVED(true),

	PAN(true),

	PINCH(false),

	SCROLLED(false),

	TAP(true),

	TOUCH_DOWN(true),

	TOUCH_UP(true),

	ZOOM(false),

	;

	public final boolean posSet;

	GestureType(boolean posSet) {
		this.posSet = posSet;
	}

}
