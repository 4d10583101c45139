/*
 * A scroll pane that can cap the visual scroll speed per axis, draw children without clipping,
 * hit-test children outside its own bounds and turn mouse-wheel scrolling on or off with a flag.
 * act records the frame delta that the visualScrollX and visualScrollY overrides use to turn a
 * requested jump into a velocity. The content is a Table by default, and helpers add views to it
 * and scroll a child into view.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.common.gdx.util.ActorHelper;

public class ScrollPaneEx extends ScrollPane {

	private static final Vector2 tmp = new Vector2();

	/**
	 * When true, touchable hit tests go through groupHit, so children are found even where they
	 * lie outside the pane.
	 */
	public boolean isChildrenClickIgnoreScrollPaneSize;
	/**
	 * max horizontal visual scroll velocity, NaN for no limit
	 */
	public float velocityMaxX = Float.NaN;
	/**
	 * max vertical visual scroll velocity, NaN for no limit
	 */
	public float velocityMaxY = Float.NaN;

	/**
	 * false to draw children without the scroll pane clipping
	 */
	public boolean clip = true;
	/**
	 * true to enable scrolling with the mouse wheel
	 */
	public boolean mouseWheelScroll = false;
	/**
	 * required for velocity calculation
	 */
	private float delta;

	public ScrollPaneEx(Actor widget, ScrollPaneStyle style) {
		super(widget, style);
	}

	public ScrollPaneEx(Actor widget, Skin skin, String styleName) {
		super(widget, skin, styleName);
	}

	public ScrollPaneEx(Actor widget, Skin skin) {
		super(widget, skin);
	}

	public ScrollPaneEx(Actor widget) {
		super(widget);
	}

	public ScrollPaneEx() {
		this(new Table());
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// This is stored after the superclass act, so visual scroll calls made during that act
		// still see the previous frame's delta, which is 0 before the first act.
		this.delta = delta;
	}

	public Table getTable() {
		return (Table) getActor();
	}

	/**
	 * react to {@link #velocityMaxY}
	 */
	@Override
	public void visualScrollY(float pixelsY) {
		if (!Float.isNaN(velocityMaxY)) {
			// Example: at visualAmountY 100 with a target of 200, delta 0.1 and a cap of 500, the
			// velocity of 1000 is too high, so the target becomes 100 + 500 * 0.1 = 150. While
			// delta is 0, any change gives an infinite velocity and the position stays put.
			float velocity = (pixelsY - visualAmountY) / delta;
			if (Math.abs(velocity) > velocityMaxY) {
				pixelsY = visualAmountY + Math.signum(velocity) * velocityMaxY
						* delta;
			}
		}
		super.visualScrollY(pixelsY);
	}

	@Override
	public void visualScrollX(float pixelsX) {
		if (!Float.isNaN(velocityMaxX)) {
			float velocity = (pixelsX - visualAmountX) / delta;
			if (Math.abs(velocity) > velocityMaxX) {
				pixelsX = visualAmountX + Math.signum(velocity) * velocityMaxX
						* delta;
			}
		}
		super.visualScrollX(pixelsX);
	}

	public boolean isScrolling() {
		return isDragging() || isFlinging() || isPanning();
	}

	public void setFlingTimer(float flingTimer) {
		this.flingTimer = flingTimer;
	}

	public boolean isVisualTopEdge() {
		// Also true when vertical scrolling is off, so an unscrollable pane counts as being at
		// both edges.
		return !scrollY || visualAmountY <= 0;
	}

	public boolean isVisualBottomEdge() {
		return !scrollY || visualAmountY >= maxY;
	}

	@Override
	protected void drawChildren(Batch batch, float parentAlpha) {
		if (clip) {
			super.drawChildren(batch, parentAlpha);
			return;
		}

		// temporarily drop the scissors pushed by ScrollPane so children are not clipped
		Rectangle popScissors = ScissorStack.popScissors();
		super.drawChildren(batch, parentAlpha);
		// Flush before the scissors are pushed back, or the batched child draws would be rendered
		// with clipping restored.
		batch.flush();
		ScissorStack.pushScissors(popScissors);
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		if (isChildrenClickIgnoreScrollPaneSize && touchable) {
			return groupHit(x, y, touchable);
		}
		return super.hit(x, y, touchable);
	}

	/**
	 * hit test of the children in front-to-back order, not limited by the
	 * scroll pane bounds, then of this actor itself
	 */
	public Actor groupHit(float x, float y, boolean touchable) {
		if (touchable && getTouchable() == Touchable.disabled) {
			return null;
		}

		Vector2 point = tmp;
		Actor[] array = getChildren().items;
		// Children are tested from last to first, so the topmost is tested first; ButtonEx
		// children are tested even when hidden.
		for (int i = getChildren().size - 1; i >= 0; i--) {
			Actor child = array[i];
			boolean isButton = child instanceof ButtonEx;
			if (isButton || child.isVisible()) {
				// функция hit работает только со своими локальными координатами
				child.parentToLocalCoordinates(point.set(x, y));
				Actor hit = child.hit(point.x, point.y, touchable);
				if (hit != null)
					return hit;
			}
		}
		return actorHit(x, y, touchable);
	}

	// Group.super (Actor)
	public Actor actorHit(float x, float y, boolean touchable) {
		// The pane itself needs Touchable.enabled, so with childrenOnly its children can be hit
		// but the pane cannot.
		if (touchable && getTouchable() != Touchable.enabled) {
			return null;
		}
		return x >= 0 && x < getWidth() && y >= 0 && y < getHeight() ? this
				: null;
	}

	@Override
	protected float getMouseWheelX() {
		// With mouseWheelScroll off, the wheel amount reads as 0 and the wheel does nothing.
		return mouseWheelScroll ? super.getMouseWheelX() : 0;
	}

	@Override
	protected float getMouseWheelY() {
		return mouseWheelScroll ? super.getMouseWheelY() : 0;
	}

	public void scrollToActor(Actor child) {
		float width = child.getWidth();
		float height = child.getHeight();
		Vector2 coords = ActorHelper.calcCoords(getTable(), child);
		float x = coords.x;
		float y = coords.y;

		// Stops any fling so the scroll set below is not overridden by ongoing momentum.
		fling(0, 0, 0);
		// updateVisualScroll gets called by ScrollPane.layout at the last frame of scrolling,
		// but needed here explicitly
		updateVisualScroll();
		// Each edge check moves the scroll by the overshoot. With pane height 400, a child at y
		// 380 that is 50 high sticks out 30 past the top, so scrollY drops by 30; a child at y -30
		// raises scrollY by 30.
		if (y < 0)
			setScrollY(getScrollY() - y);
		if (y + height > getHeight())
			setScrollY(getScrollY() - (y - getHeight() + height));
		if (x < 0)
			setScrollX(getScrollX() - x);
		if (x + width > getWidth())
			setScrollX(getScrollX() - (x - getWidth() + width));
		updateVisualScroll();
	}

	public void disableClip() {
		clip = false;
	}

	public void disableScroll() {
		setScrollingDisabled(true, true);
	}

	public void setScrollMode(boolean vertical) {
		// true leaves only vertical scrolling enabled, false only horizontal.
		setScrollingDisabled(vertical, !vertical);
	}

	public void addToTable(ModelAwareGdxView<?> view) {
		addToTable(view.getView());
	}

	public Cell addToTableRow(ModelAwareGdxView<?> view) {
		return addToTableRow(view.getView());
	}

	public void addToTable(Actor actor) {
		getTable().add(actor);
	}

	public Cell addToTableRow(Actor actor) {
		getTable().add(actor);
		return getTable().row();
	}

	public void clearTableChildren() {
		getTable().clearChildren();
	}
}
