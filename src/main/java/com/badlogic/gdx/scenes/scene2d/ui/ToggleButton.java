/*
 * A switch-style button whose named children are split at a sliding knob: the group whose name
 * starts with checked is clipped to the left of the slider center, and the unchecked group to the
 * right. addActor picks up these groups and the slider by name, and act recomputes both clip
 * rectangles in stage space every frame. Checked changes move the slider instead of relying on the
 * default click toggle.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.GroupEx;
import com.badlogic.gdx.scenes.scene2d.actions.Act;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import lorvario.util.reflect.ReflectHelper;

public class ToggleButton extends ButtonEx {

	public static class ToggleButtonStyle extends ButtonExStyle {
	}

	/**
	 * These rectangles are shared by reference with the named groups, so updates in act take
	 * effect without reassigning them.
	 */
	final Rectangle scissorsChecked = new Rectangle();
	final Rectangle scissorsUnchecked = new Rectangle();
	private Actor slider;
	/**
	 * Seconds for a full-length slide; shorter moves take a proportional share.
	 */
	static float moveSpeed = 0.25f;

	private GroupEx uncheckedGroup;
	private GroupEx checkedGroup;

	public ToggleButton() {
		removeDefaultTogleOnClickBehavior();
	}

	@Override
	public void addActor(Actor actor) {
		super.addActor(actor);
		String name = actor.getName();

		if (name != null) {
			if (name.startsWith("checked") && actor instanceof GroupEx) {
				checkedGroup = (GroupEx) actor;
				checkedGroup.scissors = this.scissorsChecked;
			}
			if (name.startsWith("unchecked") && actor instanceof GroupEx) {
				uncheckedGroup = (GroupEx) actor;
				uncheckedGroup.scissors = this.scissorsUnchecked;
			}

			if ("slider".equals(name)) {
				slider = actor;
			}
		}

	}

	/**
	 * Shared by all instances and reused on every act.
	 */
	static Vector2 localCoords = new Vector2();

	@Override
	public void act(float delta) {
		super.act(delta);
		localCoords.set(0, 0);
		localToStageCoordinates(localCoords);

		float width = getWidth();
		float height = getHeight();

		// split the clipping areas of both groups at the slider center
		float x = slider.getX() + slider.getWidth() / 2;

		// The rectangles are in stage coordinates; act needs a child named slider to have been
		// added first.
		scissorsUnchecked.set(localCoords.x + x, localCoords.y,
				width - x, height);
		scissorsChecked.set(localCoords.x, localCoords.y,
				x, height);
	}

	public void setSliderPos(boolean on, boolean animate) {
		slider.clearActions();
		float maxX = this.getWidth() - slider.getWidth();
		float duration = animate ? moveSpeed : 0;

		// The duration scales with the distance left, e.g. with maxX 60 and the slider at 15,
		// turning on takes 0.25 * 45 / 60 = 0.1875 s.
		if (!on) {
			slider.addAction(Act.moveTo(0, slider.getY(),
				duration * (slider.getX() / maxX), Interpolation.swing));
		} else {
			slider.addAction(Act.moveTo(maxX, slider.getY(),
				duration * ((maxX - slider.getX()) / maxX),
					Interpolation.swing));
		}
	}

	@Override
	protected void checkedChange(boolean checked, boolean ignoreSilentAction) {
		// Silent changes jump without animation.
		setSliderPos(checked, !ignoreSilentAction);
	}

	@Override
	public boolean removeActor(Actor actor) {
		if (actor == uncheckedGroup) {
			uncheckedGroup.scissors = null;
			uncheckedGroup = null;
		}
		if (actor == checkedGroup) {
			checkedGroup.scissors = null;
			checkedGroup = null;
		}
		return super.removeActor(actor);
	}

	protected void removeDefaultTogleOnClickBehavior() {
		// Swaps the listener from getClickListener for a plain ClickListener and writes it into
		// the clickListener field by reflection, so later getClickListener calls return the new
		// one.
		removeListener(getClickListener());
		ClickListener listener = new ClickListener();
		ReflectHelper.setFieldValue("clickListener", listener, this);
		addListener(listener);
	}
}
