/*
 * Animates a ViewWindow's zoom from its current 0..1 scale to end, taking the window from the
 * GameFieldWidget target. begin picks width or height as the scale axis and captures start on that
 * axis. update then interpolates between start and end and calls the matching scaleTo method.
 */
package lorvario.common.gdx.api.unitview.model;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class ViewWindowScaleAction extends TemporalAction {
	float end;
	float start;
	boolean toZero;
	Vector2 v1 = new Vector2();
	Vector2 v2 = new Vector2();
	boolean basedOnH = false;

	public static ViewWindowScaleAction action() {
		return Actions.action(ViewWindowScaleAction.class);
	}

	@Override
	protected void update(float percent) {
		float v = start + (end - start) * percent;
		if (basedOnH) {
			getWindow().scaleToBasedOnH(v);
		} else {
			getWindow().scaleToBasedOnW(v);
		}
	}

	/**
	 * True when the viewport is relatively wider than the max size, comparing the x parts of both
	 * unit vectors.
	 */
	private boolean getBaseValue() {
		ViewWindow window = getWindow();
		v1.set(window.getW(), window.getH()).nor();
		v2.set(window.maxWindowSize.width, window.maxWindowSize.height).nor();

		return v1.x > v2.x;

	}

	private ViewWindow getWindow() {
		return ((UnitViewManager.GameFieldWidget) getTarget()).getWindow();
	}

	public void setEnd(float end) {
		this.end = end;
	}

	public void setToZero(boolean toZero) {
		this.toZero = toZero;
	}

	@Override
	protected void begin() {
		super.begin();
		boolean base = getBaseValue();

		// The height axis is used exactly when base equals toZero.
		basedOnH = false;
		if (base) {
			if (!toZero) {
				basedOnH = false;
			} else {
				basedOnH = true;
				
			}
		} else {
			if (toZero) {
				basedOnH = false;
			} else {
				basedOnH = true;
			}
		}
		start = basedOnH ? getWindow().getCurrentScaleBasedOnH() : getWindow().getCurrentScaleBasedOnW();
	}

}
