/*
 * Snapshot of an actor's geometry taken at drag start. posTransform maps coordinates relative to
 * the origin, in the actor's unrotated and unscaled space, to parent coordinates; negTransform
 * applies the inverse steps in reverse order.
 */
package lorvario.common.gdx.util.actor.transform;

import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ActorTransformState {
	public float x, y;
	public float ox, oy;
	public float width, height;
	public float r;
	public float sx, sy;

	public Matrix3 posTransform = new Matrix3();
	public Matrix3 negTransform = new Matrix3();

	public void fromActor(Actor a) {
		x = a.getX();
		y = a.getY();
		width = a.getWidth();
		height = a.getHeight();
		r = a.getRotation();
		sx = a.getScaleX();
		sy = a.getScaleY();
		ox = a.getOriginX();
		oy = a.getOriginY();
		
		
		posTransform.idt();
		posTransform.translate(x + ox, y + oy);
		posTransform.rotate(r);
		posTransform.scale(sx, sy);
		
		negTransform.idt();
		negTransform.scale(1f / sx, 1f / sy);
		negTransform.rotate(-r);
		negTransform.translate(-x - ox, -y - oy);
	}
}
