/*
 * One-shot action configuring a ProgressBar target; each of duration, interpolation, value and
 * updateDisabled applies only when set (non-NaN or non-null), and reset unsets all for pool reuse.
 */
package lorvario.common.gdx.util.xpr;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBarEx;

public class ProgressAction extends Action {

	public float value = Float.NaN,

	duration = Float.NaN;

	public Interpolation itp;

	public Boolean updateDisabled;

	@Override
	public boolean act(float delta) {
		ProgressBar pb = (ProgressBar) target;
		if (!Float.isNaN(duration)) {
			pb.setAnimateDuration(duration);
		}
		if (itp != null) {
			pb.setAnimateInterpolation(itp);
		}
		// Set after duration and interpolation so the value change animates with them.
		if (!Float.isNaN(value)) {
			pb.setValue(value);
		}
		
		// A non-null flag requires the target to be a ProgressBarEx.
		if(updateDisabled != null) {
			((ProgressBarEx)target).updateDisabled = updateDisabled;
		}
		
		return true;
	}

	@Override
	public void reset() {
		super.reset();

		value = Float.NaN;
		duration = Float.NaN;
		itp = null;
		updateDisabled = null;
	}
}
