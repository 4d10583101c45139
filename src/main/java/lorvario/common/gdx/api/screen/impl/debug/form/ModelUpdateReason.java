/*
 * Tells whether a model write comes from an explicit apply or from an input edit.
 */
package lorvario.common.gdx.api.screen.impl.debug.form;

public enum ModelUpdateReason {
	apply, inputModified,
}
