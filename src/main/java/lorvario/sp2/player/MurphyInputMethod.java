/*
 * Five input methods, each with two flags fixed at construction. The two methods with leftRight,
 * cursor and touchpad, are the ones PlayerPreferences stores a side for.
 */
package lorvario.sp2.player;

/**
 * How Murphy is controlled. Touch methods show on-screen controls; those with leftRight come in a
 * left and a right variant. The constant names are part of the layout names, e.g.
 * "MurphyInput_ONSCREEN_CURSOR_left" or "MurphyInput_ONSCREEN_7BUTTONS".
 */
public enum MurphyInputMethod {
	KEYBOARD(false, false),
	ONSCREEN_CURSOR(true, true),
	ONSCREEN_TOUCHPAD(true, true),
	ONSCREEN_CUSTOM(true, false),
	ONSCREEN_7BUTTONS(true, false),
	;

	public final boolean touch;

	public final boolean leftRight;

	private MurphyInputMethod(boolean touch, boolean leftRight) {
		this.touch = touch;
		this.leftRight = leftRight;
	}
}
