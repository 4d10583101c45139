/*
 * One-shot action setting the target's origin to a fraction of its size per axis; NaN skips an
 * axis.
 */
package lorvario.common.gdx.util.xpr;

import com.badlogic.gdx.scenes.scene2d.Action;

public class OriginAction extends Action {

	public float xPercent = Float.NaN, 
			yPercent = Float.NaN;

	@Override
	public boolean act(float delta) {
		if (!Float.isNaN(xPercent)) {
			// Example: width 200 and xPercent 0.5 give originX 100.
			target.setOriginX(target.getWidth() * xPercent);
		}
		if (!Float.isNaN(yPercent)) {
			target.setOriginY(target.getHeight() * yPercent);
		}
		return true;
	}

	@Override
	public void reset() {
		super.reset();
		xPercent = Float.NaN;
		yPercent = Float.NaN;
	}
}
