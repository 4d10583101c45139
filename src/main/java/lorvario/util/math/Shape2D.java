package lorvario.util.math;

import lorvario.common.api.math.model.Randomizer;

public interface Shape2D {

	/**
	 * Writes into result rather than returning, so callers can reuse one PointFloat.
	 */
	void findClosestEdgePos(float x, float y, PointFloat result);

	void getBounds(RectFloat bounds);

	boolean hitTest(float x, float y);

	/**
	 * Store random point inside shape into out
	 */
	void randomPointInside(Randomizer rnd, PointFloat out);
	
}
