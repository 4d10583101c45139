package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * Slider that keeps the offset between the touch point and the knob center
 * while dragging, so the knob does not jump under the finger.
 */
public class SliderEx extends Slider {

	private float distFromKnobCenter;
	private boolean vert;

	public SliderEx(float min, float max, float stepSize,
			boolean vertical, Skin skin) {
		this(min, max, stepSize, vertical, skin.get("default-"
				+ (vertical ? "vertical" : "horizontal"),
				SliderStyle.class));
	}

	public SliderEx(float min, float max, float stepSize,
			boolean vertical, Skin skin, String styleName) {
		this(min, max, stepSize, vertical, skin.get(styleName,
				SliderStyle.class));
	}

	public SliderEx(float min, float max, float stepSize,
			boolean vertical, SliderStyle style) {
		super(min, max, stepSize, vertical, style);
		vert = vertical;
		// Inserted at index 0 so the offset is set before Slider's own listener computes the
		// value. It returns false, so the touch still reaches that listener.
		getListeners().insert(0, new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (vert) {
					Drawable knob = getKnobDrawable();
					float value = knob == null ? 0 : knob.getMinHeight();
					// The drawn position already counts the background's bottom inset, so the
					// knob center is position plus half the knob size.
					float knobCenter = position + 0.5f * value;
					distFromKnobCenter = y - knobCenter;
					// ignore touch if not over knob
					if (Math.abs(distFromKnobCenter) > value / 2) {
						distFromKnobCenter = 0;
					}
				} else {
					Drawable knob = getKnobDrawable();
					float value = knob == null ? 0 : knob.getMinWidth();
					float knobCenter = position + 0.5f * value;
					distFromKnobCenter = x - knobCenter;
					// ignore touch if not over knob
					if (Math.abs(distFromKnobCenter) > value / 2) {
						distFromKnobCenter = 0;
					}
				}
				return false;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Reset so the next drag starts with no offset.
				distFromKnobCenter = 0;
			}
		});
	}

	@Override
	boolean calculatePositionAndValue(float x, float y) {
		if (vert) {
			return super.calculatePositionAndValue(x, y
					- distFromKnobCenter);
		}
		return super.calculatePositionAndValue(x - distFromKnobCenter, y);
	}

}
