/*
 * A progress bar that mirrors a bound ProgressFloat model and can draw extra optional layers. On
 * each act, while bound and not paused by updateDisabled, it copies the model's range and value
 * into the bar and derives the step size from stepCount. draw then paints the background, a fill
 * up to the knob position, a full-length foreground and finally the style knob, and uses the
 * disabled variants when they are set. Binding calls go to an internal BindableImpl, and listener
 * removal and clearing are checked to run on the GDX thread.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import lorvario.common.gdx.util.GdxHelper;
import lorvario.util.lang.Bindable;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.BindableState;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.value.ProgressFloat;

public class ProgressBarEx extends ProgressBar implements Bindable<ProgressFloat> {
	public static class ProgressBarExStyle extends ProgressBarStyle {
		/** Optional. */
		public Drawable	fill, disabledFill, foreground, disabledForeground;
	}

	/**
	 * When true, act stops pulling range and value from the bound model, so the bar keeps its last
	 * values.
	 */
	public boolean	updateDisabled;

	/**
	 * Holds the binding state; every Bindable method here forwards to it.
	 */
	final Bindable<ProgressFloat>	bindable	= new BindableImpl<ProgressFloat>();

	public ProgressBarEx(float min, float max, float stepSize,
			boolean vertical, ProgressBarExStyle style) {
		super(min, max, stepSize, vertical, style);
	}

	public ProgressBarEx(float min, float max, float stepSize,
			boolean vertical, Skin skin) {
		this(min, max, stepSize, vertical,
				skin.get("default", ProgressBarExStyle.class));
	}

	public ProgressBarEx(float min, float max, float stepSize,
			boolean vertical, Skin skin, String styleName) {
		this(min, max, stepSize, vertical, skin.get(styleName,
				ProgressBarExStyle.class));
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		if (!isBound() || updateDisabled)
			return;

		ProgressFloat model = getModel();
		float min = model.getProgressMin();
		float max = model.getProgressMax();
		// The model range is split into stepCount parts, e.g. 0 to 100 with the default 4000 gives
		// 0.025; a zero or negative step, as from an empty or reversed range, is not applied.
		if (stepCount > 0) {
			float step = (max - min) / stepCount;
			if (step > 0)
				setStepSize(step);
		}
		// The range is set before the value so the new value is clamped against the model's
		// current range, not the old one.
		if (getMinValue() != min || getMaxValue() != max)
			setRange(min, max);
		float value = model.getProgressValue();
		if (getValue() != value)
			setValue(value);
	}

	@Override
	public boolean fire(Event event) {
		return super.fire(event);
	}

	@Override
	public boolean removeListener(EventListener listener) {
		// LangHelper.validate is given the GDX-thread check; clear and clearListeners run the same
		// guard.
		LangHelper.validate(GdxHelper.isGdxThread(), "Issue ZOO-11068");
		return super.removeListener(listener);
	}

	@Override
	public void clear() {
		LangHelper.validate(GdxHelper.isGdxThread(), "Issue ZOO-11068");
		super.clear();
	}

	@Override
	public void clearListeners() {
		LangHelper.validate(GdxHelper.isGdxThread(), "Issue ZOO-11068");
		super.clearListeners();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The cast needs the style to be a ProgressBarExStyle; each layer falls back to its normal
		// drawable when the bar is disabled but no disabled variant is set.
		ProgressBarExStyle style = (ProgressBarExStyle) getStyle();
		boolean disabled = this.disabled;
		Drawable bg = disabled && style.disabledBackground != null ? style.disabledBackground
				: style.background;
		Drawable knob = disabled && style.disabledForeground != null ? style.disabledForeground
				: style.foreground;
		Drawable knobBefore = disabled && style.disabledFill != null ? style.disabledFill
				: style.fill;

		Color color = getColor();
		float x = getX();
		float y = getY();
		float w = getWidth();
		float h = getHeight();
		float value = getVisualValue();

		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		if (bg != null)
			bg.draw(batch, x, y, w, h);

		float minValue = getMinValue();
		float maxValue = getMaxValue();
		// position is the value's share of the range times the bar length, e.g. value 25 in 0..100
		// on a 200 wide bar gives 50; when min equals max it keeps its previous value and no
		// division by zero happens.
		if (vertical) {
			if (minValue != maxValue)
				position = (value - minValue) / (maxValue - minValue) * h;
			// The fill is drawn only past zero and never smaller than its drawable's minimum size.
			if (knobBefore != null && position > 0) {
				knobBefore.draw(batch, x, y, w, Math.max(position,
						knobBefore.getMinHeight()));
			}
		} else {
			if (minValue != maxValue)
				position = (value - minValue) / (maxValue - minValue) * w;
			if (knobBefore != null && position > 0) {
				knobBefore.draw(batch, x, y, Math.max(position,
						knobBefore.getMinWidth()), h);
			}
		}
		// The foreground covers the whole bar. The style knob is then drawn at position along the
		// bar, centered across it, with int-truncated coordinates.
		if (knob != null)
			knob.draw(batch, x, y, w, h);
		// The style knob is drawn at its minimum size.
		knob = getKnobDrawable();
		if (knob != null) {
			float knobHeight = knob == null ? 0 : knob.getMinHeight();
			float knobWidth = knob == null ? 0 : knob.getMinWidth();
			if (vertical)
				knob.draw(batch, (int) (x + (w - knobWidth) * 0.5f),
						(int) (y + position), knobWidth, knobHeight);
			else
				knob.draw(batch, (int) (x + position), (int) (y + (h - knobHeight)
						* 0.5f), knobWidth, knobHeight);
		}
	}

	@Override
	public ProgressFloat getId() {
		return bindable.getId();
	}

	@Override
	public HolderView<ProgressFloat> getModelHolder() {
		return bindable.getModelHolder();
	}

	@Override
	public boolean isBound() {
		return bindable.isBound();
	}

	@Override
	public ProgressFloat getModel() {
		return bindable.getModel();
	}

	@Override
	public void bind(ProgressFloat model) {
		bindable.bind(model);
	}

	@Override
	public void unbind() {
		bindable.unbind();
	}

	@Override
	public void unbindSafe() {
		bindable.unbindSafe();
	}

	@Override
	public boolean isBinding() {
		return bindable.isBinding();
	}

	@Override
	public boolean isUnbinding() {
		return bindable.isUnbinding();
	}

	@Override
	public BindableState getState() {
		return bindable.getState();
	}

	/**
	 * Number of steps the model range is divided into on each act; 0 or less leaves the step size
	 * unchanged.
	 */
	private int stepCount = 4000;

	public void setStepCount(int stepCount) {
		this.stepCount = stepCount;
	}

	public int getStepCount() {
		return stepCount;
	}
}
