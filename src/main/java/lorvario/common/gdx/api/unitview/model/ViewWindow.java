/*
 * Keeps a camera-like viewport rectangle within configured size limits, outer bounds and an aspect
 * ratio, and maps a 0..1 zoom value to a width or height. Mutators such as moveBy, set, mul and
 * the scaleTo methods only change viewport and clear boundsValid. validateBounds then does its
 * steps in a fixed order: it clamps to the min/max sizes (unless overScale is set), fits into
 * bounds, corrects the aspect ratio and notifies viewportListeners. Each resize inside
 * validateBounds goes through compensateWidth or compensateHeight, which keep the centre fixed
 * and, when aspectRatio is non-zero, derive the other side from it.
 */
package lorvario.common.gdx.api.unitview.model;

import lorvario.util.lang.Callable;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.Listeners;
import lorvario.util.math.DimensionFloat;
import lorvario.util.math.IsometricProjector;
import lorvario.util.math.PointFloat;
import lorvario.util.math.RectFloat;

public class ViewWindow extends GenericBean {
	/**
	 * NaN makes validateBounds return at once without changes; 0 turns off the aspect lock, so
	 * resizes keep the other side unchanged.
	 */
	public float aspectRatio;
	public final IsometricProjector projector = new IsometricProjector();
	public final RectFloat viewport = new RectFloat();
	public final RectFloat bounds = new RectFloat();
	public final DimensionFloat maxWindowSize = new DimensionFloat();
	public final DimensionFloat minWindowSize = new DimensionFloat();
	public final Listeners<Callable.CP<ViewWindow>> viewportListeners = Listeners.create();
	/**
	 * When true, min/max clamping in validateBounds is skipped, and the 0..1 scale maps from 0 to
	 * the max size instead of from min to max.
	 */
	public boolean overScale = false;

	boolean boundsValid = false;

	public void invalidateBounds() {
		boundsValid = false;
	}

	public void setHeight(float h) {
		compensateHeight(viewport, h);
		invalidateBounds();
	}

	public void validateBounds() {
		if (Float.isNaN(aspectRatio))
			return;

		// A limit of 0 or less counts as unset here.
		if (!overScale) {
			// min/max size's first
			if ((minWindowSize.width > 0) && viewport.w < minWindowSize.width) {
				compensateWidth(viewport, minWindowSize.width);
			}
			if (minWindowSize.height > 0 && viewport.h < minWindowSize.height) {
				compensateHeight(viewport, minWindowSize.height);
			}
			if (maxWindowSize.width > 0 && viewport.w > maxWindowSize.width) {
				compensateWidth(viewport, maxWindowSize.width);
			}
			if (maxWindowSize.height > 0 && viewport.h > maxWindowSize.height) {
				compensateHeight(viewport, maxWindowSize.height);
			}
		}
		if (!bounds.isEmpty()) {
			viewport.fit(bounds);
		}
		// With aspectRatio 2 and a 100x100 viewport, newWidth is 200 and is not applied, while
		// newHeight is 50, so the viewport becomes 100x50 and y grows by 25 to keep the centre;
		// only a side that shrinks is changed.
		if (aspectRatio != 0) {
			float newWidth = aspectRatio * viewport.h;
			float newHeight = viewport.w / aspectRatio;

			// shrink width if it does not exceed viewport width
			if (newWidth <= viewport.w) {
				compensateWidth(viewport, newWidth);
			}
			// otherwise do the same with height
			if (newHeight <= viewport.h) {
				compensateHeight(viewport, newHeight);
			}
		}
		// end is called in finally so that the listener iteration is closed even when a listener
		// throws.
		try {
			viewportListeners.begin();
			while (viewportListeners.hasNext()) {
				Callable.CP<ViewWindow> l = viewportListeners.getNext();
				l.call(this);
			}
		} finally {
			viewportListeners.end();
		}

		boundsValid = true;
	}

	/**
	 * Sets the width, derives height as width / aspectRatio (or keeps it when aspectRatio is 0)
	 * and moves x and y back by half of each change; for example, 100x50 at (0,0) with ratio 2
	 * resized to width 120 gives 120x60 at (-10,-5).
	 */
	private void compensateWidth(RectFloat r, float newWidth) {
		float dw = newWidth - r.w;
		r.w = newWidth;

		float newHeight = aspectRatio != 0 ? newWidth / aspectRatio : r.h;
		float dh = newHeight - r.h;
		r.h = newHeight;

		r.x -= dw / 2;
		r.y -= dh / 2;
	}

	private void compensateHeight(RectFloat r, float newHeight) {
		float dh = newHeight - r.h;
		r.h = newHeight;

		float newWidth = aspectRatio != 0 ? newHeight * aspectRatio : r.w;
		float dw = newWidth - r.w;
		r.w = newWidth;

		r.x -= dw / 2;
		r.y -= dh / 2;
	}

	public float getX() {
		return viewport.x;
	}

	public float getY() {
		return viewport.y;
	}

	public float getW() {
		return viewport.w;
	}

	public float getH() {
		return viewport.h;
	}

	public void moveBy(float x, float y) {
		viewport.moveBy(x, y);
		invalidateBounds();
	}

	public void moveTo(float x, float y) {
		viewport.setPos(x, y);
		invalidateBounds();
	}

	public void set(int x, int y, int w, int h) {
		viewport.set(x, y, w, h);
		invalidateBounds();
	}

	public void mul(float ratio) {
		viewport.mul(ratio);
		invalidateBounds();
	}

	public void scaleTo(float ratio) {
		scaleToBasedOnW(ratio);
	}

	/**
	 * Maps ratio linearly onto a width: with min 100, max 500 and ratio 0.5 the target is 300, and
	 * the viewport is scaled from its centre by 300 / current width.
	 */
	public void scaleToBasedOnW(float ratio) {
		float w;
		if (overScale) {
			w = ratio * maxWindowSize.width;
		} else {
			w = minWindowSize.width + ratio * (maxWindowSize.width - minWindowSize.width);
		}
		viewport.scaleFromCenter(w / viewport.w);
		invalidateBounds();
	}

	public void scaleToBasedOnH(float ratio) {
		float h;

		if (overScale) {
			h = ratio * maxWindowSize.height;
		} else {
			h = minWindowSize.height + ratio * (maxWindowSize.height - minWindowSize.height);
		}
		viewport.scaleFromCenter(h / viewport.h);
		invalidateBounds();
	}

	public float getCurrentScale() {
		return getCurrentScaleBasedOnW();
	}

	/**
	 * Inverse of scaleToBasedOnW, clamped to 0..1: a 300-wide viewport with min 100 and max 500
	 * gives 0.5.
	 */
	public float getCurrentScaleBasedOnW() {
		float v;
		if (overScale) {
			v = viewport.w;
			return limit(v / maxWindowSize.width, 0f, 1f);
		}
		v = (viewport.w - minWindowSize.width);
		return limit(v / (maxWindowSize.width - minWindowSize.width), 0f, 1f);
	}

	public float getCurrentScaleBasedOnH() {
		float v;

		if (overScale) {
			v = viewport.h;
			return limit(v / maxWindowSize.height, 0f, 1f);
		}
		v = (viewport.h - minWindowSize.height);
		return limit(v / (maxWindowSize.height - minWindowSize.height), 0f, 1f);
	}

	/**
	 * Narrows ratio so the result stays within the size limits before passing it and the point to
	 * viewport.mul: for a 200-wide viewport with min width 150, ratio 0.5 becomes 0.75. Max limits
	 * apply only when positive, and a ratio that ends at exactly 1 leaves viewport and boundsValid
	 * untouched.
	 */
	public void mul(float ratio, float x, float y) {
		if (ratio < 1) {
			if (viewport.w * ratio < minWindowSize.width) {
				ratio = Math.max(minWindowSize.width / viewport.w, ratio);
			}
			if (viewport.h * ratio < minWindowSize.height) {
				ratio = Math.max(minWindowSize.height / viewport.h, ratio);
			}
		} else {
			if (maxWindowSize.width > 0 && viewport.w * ratio > maxWindowSize.width) {
				ratio = Math.min(maxWindowSize.width / viewport.w, ratio);
			}
			if (maxWindowSize.height > 0 && viewport.h * ratio > maxWindowSize.height) {
				ratio = Math.min(maxWindowSize.height / viewport.h, ratio);
			}
		}
		if (ratio != 1) {
			viewport.mul(ratio, x, y);
			invalidateBounds();
		}
	}

	public void set(RectFloat r) {
		viewport.set(r);
		invalidateBounds();
	}

	public float getCenterX() {
		return viewport.getCenterX();
	}

	public float getCenterY() {
		return viewport.getCenterY();
	}

	/**
	 * Makes bounds both the whole viewport and the max size, so a width-based scale of 1 maps to
	 * the full bounds width.
	 */
	public void fit() {
		maxWindowSize.set(bounds.w, bounds.h);
		viewport.set(bounds);
		invalidateBounds();
	}

	public PointFloat getViewportCenterModel() {
		return projector.v2m(viewport.getCenterX(), viewport.getCenterY());
	}

	/**
	 * Clamps to [min, max]; NaN passes through unchanged because both comparisons are false.
	 */
	public static float limit(float value, float min, float max) {
		if (value < min) {
			value = min;
		} else if (value > max) {
			value = max;
		}
		return value;
	}

}
