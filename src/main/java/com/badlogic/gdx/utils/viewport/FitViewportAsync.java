package com.badlogic.gdx.utils.viewport;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
import com.badlogic.gdx.utils.Scaling;

import lorvario.common.gdx.util.GdxHelper;

/**
 * Fit scaling viewport whose glViewport call is handed to
 * {@link GdxHelper#postOrRun(Runnable)}, so it may be applied from any
 * thread.
 */
public class FitViewportAsync extends ScalingViewport implements Runnable {

	public FitViewportAsync(float worldWidth, float worldHeight) {
		super(Scaling.fit, worldWidth, worldHeight);
	}

	@Override
	public void apply(boolean centerCamera) {
		// The glViewport call is handed off first; the camera update below does not depend on it.
		GdxHelper.postOrRun(this);

		Camera camera = getCamera();
		camera.viewportWidth = getWorldWidth();
		camera.viewportHeight = getWorldHeight();
		if (centerCamera)
			camera.position.set(getWorldWidth() / 2, getWorldHeight() / 2, 0);
		camera.update();
	}

	/**
	 * Screen bounds are read when this runs, so a posted call applies the values current at that
	 * time, not those at apply.
	 */
	@Override
	public void run() {
		HdpiUtils.glViewport(getScreenX(), getScreenY(), getScreenWidth(),
				getScreenHeight());
	}
}
