/*
 * Holds the view, zoom, background, timing and sound settings for the game's world display.
 */
package lorvario.sp2.ui;

import lorvario.util.lang.AbstractIdEntity;

public class Sp2ViewInfo extends AbstractIdEntity {

	/**
	 * Width of the view in cells
	 */
	public float viewWidthCells;

	public float viewportBoundsMargin;
	
	public float worldBackgroundSizeCells;
	
	public float worldBackgroundSpeedY;
	
	public float worldBackgroundFactor;
	
	public float reloadAlpha;
	
	public float worldZoomMin = 0.6f;
	/**
	 * worldZoomRange below is built from these two defaults when the object is created. Assigning
	 * either field later leaves the array unchanged.
	 */
	public float worldZoomMax = 1.2f;
	
	/**
	 * see {@link #worldZoomMin}
	 */
	public float[] worldZoomRange = { worldZoomMin, worldZoomMax, };

	public float transitionTime;
	
	public int cellSizePixels;
	
	public float murphyDeathDelay;
	public float murphyExitDelay;
	
	public float soundFxMaxDistance;
	
	public int levelsCols;
	
}
