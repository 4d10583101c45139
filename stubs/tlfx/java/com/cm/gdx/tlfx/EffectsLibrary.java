/*
 * Small working replacement for the missing part of the tlfx particle library (com.cm.gdx.tlfx),
 * written from the project's callers.
 */
package com.cm.gdx.tlfx;

/**
 * Engine timing shared by every library and manager. Engine time runs in milliseconds: each update
 * step adds one step length to a manager's time, and the attribute curves are compiled with one
 * lookup entry per step.
 */
public class EffectsLibrary {

	/** Update steps per second. */
	protected static float _updateFrequency;
	/** Length of one update step in milliseconds. */
	protected static float _updateStepMillis;
	/** 1 / step length in milliseconds: turns the time left over after the last step into a draw tween. */
	public static float _updateTime;

	static {
		setUpdateFrequency(30);
	}

	/**
	 * @param frequency update steps per second, e.g. 30 gives a step of 33.3 ms
	 */
	public static void setUpdateFrequency (float frequency) {
		_updateFrequency = frequency;
		_updateStepMillis = 1000f / frequency;
		_updateTime = 1f / _updateStepMillis;
	}

	/** Engine time added by one update step (ms). */
	public static float getUpdateFrequency () {
		return _updateStepMillis;
	}

	/** Real time one update step takes (ms). */
	public static float getUpdateFrequencyMillis () {
		return _updateStepMillis;
	}

	/** Engine time covered by one entry of a compiled curve (ms). */
	public static float getLookupFrequency () {
		return _updateStepMillis;
	}
}
