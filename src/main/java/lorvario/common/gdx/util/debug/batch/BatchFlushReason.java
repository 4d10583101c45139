/*
 * Causes that BatchOp.addFlush assigns by searching the current stack trace text.
 */
package lorvario.common.gdx.util.debug.batch;

public enum BatchFlushReason {
	SwitchTexture, Unexpected, UpdateTransform,
}
