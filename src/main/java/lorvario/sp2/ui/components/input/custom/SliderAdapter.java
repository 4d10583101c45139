/*
 * Connects a scene2d Slider, two step buttons and a value label to a SliderData model. While
 * bound, any change to the model's min, max, step or val holders runs update, which copies all
 * four onto the slider, and a user drag goes the other way through model.setVal. The buttons call
 * the model's increase and decrease methods, and their enabled state and the label follow the
 * model's bindings.
 */
package lorvario.sp2.ui.components.input.custom;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.annotations.GdxSlider;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindEnabled;
import lorvario.sp2.input.SliderData;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.value.MFloat;

public class SliderAdapter extends BindableImpl<SliderData> {
	@Click
	@GdxButton
	@BindEnabled(@Bind("decreaseEnabled"))
	public Button dec;

	@Click
	@GdxButton
	@BindEnabled(@Bind("increaseEnabled"))
	public Button inc;

	@GdxSlider
	public Slider slider;

	@GdxLabel
	@Bind(value = "val", transform=".valueLabelText")
	public Label valueLabel;

	@Override
	public void init() {
		super.init();
		// Only drag-driven changes reach the model, so values written by update through
		// slider.setValue do not feed back into setVal.
		slider.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				float value = slider.getValue();
				if (slider.isDragging()) {
					// A drag can arrive while no model is bound, so the write is skipped then.
					if (model != null) {
						model.setVal(value);
					}
				}
			}
		});
	}

	@Override
	protected void onBind(SliderData data) {
		super.onBind(data);
		// One shared listener watches all four holders, and update runs at once so the slider
		// matches the data before any holder changes.
		data.min.addListener(listener);
		data.max.addListener(listener);
		data.step.addListener(listener);
		data.val.addListener(listener);
		update();
	}

	@Override
	protected void onUnbind(SliderData data) {
		data.min.removeListener(listener);
		data.max.removeListener(listener);
		data.step.removeListener(listener);
		data.val.removeListener(listener);
		super.onUnbind(data);
	}

	/**
	 * Kept as a single field so the same instance that onBind adds can be removed in onUnbind.
	 */
	final HolderListener<MFloat> listener = new HolderListener.Adapter<MFloat>() {
		@Override
		public void afterSet(HolderView<MFloat> view, MFloat newValue, MFloat oldValue) {
			update();
		}
	};

	void update() {
		// Range and step are set before the value, so setValue is clamped against the new bounds
		// rather than the old ones.
		slider.setRange(model.min.getFloat(), model.max.getFloat());
		slider.setStepSize(model.step.getFloat());
		slider.setValue(model.val.getFloat());
	}

	public void incClick() {
		model.increaseValue();
	}

	public void decClick() {
		model.decreaseValue();
	}

	/**
	 * The label shows the model's step index, not the raw float value.
	 */
	public CharSequence getValueLabelText() {
		return "" + model.getValueStepIndex();
	}
}
