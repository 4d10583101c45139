/*
 * Keeps a movable window rectangle inside a world rectangle, with optional minimum and maximum
 * window sizes. validate clamps the size to the limits, then the origin to the bounds, then the
 * size to the bounds, and finally pulls back any far edge that sticks out.
 */
package lorvario.util.math;

import lorvario.util.lang.AbstractEntity;

/**
 * Window that can be moved inside bounds
 */
public class ViewportFloat extends AbstractEntity {

	/**
	 * World area
	 */
	public RectFloat bounds = new RectFloat();

	public RectFloat window = new RectFloat();
	
	public DimensionFloat windowSizeMin;
	public DimensionFloat windowSizeMax;

	/**
	 * Adjust size and position of viewport to be inside world
	 */
	public void validate() {
		
		// apply size limit
		if (windowSizeMin != null) {
			// A limit of zero or less on an axis is ignored.
			if (windowSizeMin.width > 0 && windowSizeMin.width > window.w) {
				window.w = windowSizeMin.width;
			}
			if (windowSizeMin.height > 0 && windowSizeMin.height > window.h) {
				window.h = windowSizeMin.height;
			}
		}
		if (windowSizeMax != null) {
			if (windowSizeMax.width > 0 && windowSizeMax.width < window.w) {
				window.w = windowSizeMax.width;
			}
			if (windowSizeMax.height > 0 && windowSizeMax.height < window.h) {
				window.h = windowSizeMax.height;
			}
		}
		
		if (window.x < bounds.x) {
			window.x = bounds.x;
		}
		if (window.y < bounds.y) {
			window.y = bounds.y;
		}

		// Applied after the size limits, so the world size wins over windowSizeMin when the world
		// is smaller.
		if (window.w > bounds.w) {
			window.w = bounds.w;
		}
		if (window.h > bounds.h) {
			window.h = bounds.h;
		}
		
		// Because the width is already capped at bounds.w, the shifted x cannot fall below
		// bounds.x.
		if (window.getMaxX() > bounds.getMaxX()) {
			window.x = bounds.getMaxX() - window.w;
		}
		if (window.getMaxY() > bounds.getMaxY()) {
			window.y = bounds.getMaxY() - window.h;
		}
	}

}
