/*
 * Dialog lifecycle states with three fixed flags: only SHOWN is enabled, every state but HIDDEN is
 * visible, and only SHOWING and HIDING are temporal.
 */
package lorvario.common.gdx.api.screen;

public enum DialogState {
	// @formatter:off
	HIDDEN(false, false, false),
	SHOWING(false, true, true),
	SHOWN(true, true, false),
	HIDING(false, true, true);
	// @formatter:on

	public final boolean enabled;
	public final boolean visible;
	public final boolean temporal;
	
	private DialogState(boolean enabled, boolean visible, boolean temporal) {
		this.enabled = enabled;
		this.visible = visible;
		this.temporal = temporal;
	}
}
