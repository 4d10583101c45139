/*
 * Moves its target along a quadratic Bezier curve from the start point toward the control point
 * and on to the end point. Each update sets x and y from the curve at the interpolated percent.
 */
package lorvario.common.gdx.api.view.model;

import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class MoveBezierCubic extends TemporalAction {

	/**
	 * These vectors are reused, so update allocates nothing.
	 */
	private final Vector2 _out = new Vector2();
	private final Vector2 _tmp = new Vector2();
	private final Vector2 _p0 = new Vector2();
	private final Vector2 _p1 = new Vector2();
	private final Vector2 _p2 = new Vector2();

	@Override
	protected void update(float percent) {
		Bezier.quadratic(_out, percent, _p0, _p1, _p2, _tmp);
		target.setX(_out.x);
		target.setY(_out.y);
	}

	public void setStart (float x, float y) {
		_p0.set(x, y);
	}

	public void setEnd (float x, float y) {
		_p2.set(x, y);
	}
	
	public void setControlPoint(float x, float y) {
		_p1.set(x, y);
	}
	
}
