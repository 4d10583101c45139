/*
 * A debug control for a Time model. It shows elapsed time as [mm:ss], swaps pause and resume
 * buttons through the paused flag, and sets the speed multiplier with a SliderTextFloatView. The
 * slider does not edit the multiplier directly. It is bound to expHolder, which holds the
 * multiplier mapped through exp5Out, and each change to it is mapped through exp5In and written to
 * the model's multiplier. onBind has to fill expHolder before binding the slider view, and
 * onUnbind releases the slider view before the base unbind.
 */
package lorvario.common.gdx.api.screen.impl.debug;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;

import lorvario.common.api.layout.Layout;
import lorvario.common.api.time.model.Time;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.util.lang.Callable;
import lorvario.util.lang.value.MFloatHolder;

@Layout
public class TimeControl extends ModelAwareGdxView<Time> {

	@GdxLabel(skin = "system")
	@Bind(value = "time", transform = ".timeText", updateInterval = 1)
	public Label time;

	@Click
	@Bind(value = "paused", bindVisible = true, inverse = true)
	@GdxButton(skin = "system", text = "pause")
	public Button pause;

	@Click
	@Bind(value = "paused", bindVisible = true)
	@GdxButton(skin = "system", text = "resume")
	public Button resume;

	@Autowired
	public SliderTextFloatView multiplierView;

	/**
	 * in maps slider positions to multiplier values, and out maps multiplier values to slider
	 * positions.
	 */
	Interpolation in = Interpolation.exp5In;
	Interpolation out = Interpolation.exp5Out;

	@Override
	public void init() {
		super.init();
		Slider slider = multiplierView.slider;
		// Replaces the 0–100 range from the slider's annotation with 0.01–2 in steps of 0.01.
		slider.setRange(0.01f, 2f);
		slider.setStepSize(0.01f);
		// The text shows the slider value passed through in, so it matches the multiplier written
		// to the model, not the raw slider position.
		multiplierView.textFactory = new Callable.CRP<CharSequence, MFloatHolder>() {
			@Override
			public CharSequence call(MFloatHolder v) {
				float f = v.getFloat();
				f = in.apply(f);
				return String.format("%.2f", f);
			}
		};
	}

	final MFloatHolder expHolder = new MFloatHolder() {
		@Override
		public boolean setFloat(float v) {
			boolean changed = super.setFloat(v);
			// The model is written only when the value really changed and the view is bound.
			// Otherwise the holder just stores the slider position.
			if (changed && TimeControl.this.isBound()) {
				v = in.apply(v);
				TimeControl.this.model.getMultiplier().setFloat(v);
			}
			return changed;
		};
	};

	@Override
	protected void onBind(Time m) {
		super.onBind(m);

		MFloatHolder mf = m.getMultiplier();
		float f = mf.getFloat();
		f = out.apply(f);
		// Sets the slider position from the current multiplier before binding, so the slider opens
		// where the model already is.
		expHolder.setFloat(f);
		multiplierView.bind(expHolder);
	};

	@Override
	protected void onUnbind(Time m) {
		multiplierView.unbindSafe();
		super.onUnbind(m);
	};

	public void pauseClick() {
		// update() re-runs the bindings so the pause and resume buttons swap visibility at once.
		model.pause();
		update();
	}

	public void resumeClick() {
		model.resume();
		update();
	}

	/**
	 * Whole minutes are not capped at an hour, so 125.7 gives [02:05] and 3600 gives [60:00]. The
	 * int casts drop fractions.
	 */
	CharSequence formatTime(float t) {
		int m = (int) (t / 60f);
		int s = (int) (t % 60f);
		return String.format("[%02d:%02d]", m, s);
	}

	public CharSequence getTimeText() {
		return formatTime(model.getTime());
	}

}
