/*
 * Moves its target around an ellipse about the center, sweeping the angle linearly in radians from
 * the start angle to the target angle.
 */
package lorvario.common.gdx.api.view.model;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class MoveEllipse extends TemporalAction {

	float centerX, centerY, width, height, startAngle, targetAngle;

	@Override
	protected void update(float percent) {
		float angle = startAngle + (targetAngle - startAngle) * percent;
		// width and height act as the semi-axes: center 0,0 with axes 100 and 50 at angle PI/4
		// gives about 70.7, 35.4.
		float x = centerX + width * MathUtils.cos(angle);
		float y = centerY + height * MathUtils.sin(angle);
		target.setPosition(x, y);
	}

	public void setCenter(float cx, float cy) {
		centerX = cx;
		centerY = cy;
	}

	public void setAxises(float w, float h) {
		width = w;
		height = h;
	}

	public void setngles(float start, float target) {
		this.startAngle = start;
		this.targetAngle = target;
	}

}
