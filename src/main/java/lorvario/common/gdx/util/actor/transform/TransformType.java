/*
 * Selects what dragging a node changes: the model's position, origin, rotation or size.
 */
package lorvario.common.gdx.util.actor.transform;

public enum TransformType {
	move, origin, rotate, size
}
