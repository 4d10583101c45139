/*
 * Pointer events that a node's drag listener passes to ActorTransform.handleNodeInputAction.
 */
package lorvario.common.gdx.util.actor.transform;

public enum InputAction {
	enter, exit, drag, dragStart, dragStop
}
