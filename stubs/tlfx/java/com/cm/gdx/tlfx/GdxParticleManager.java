/*
 * Small working replacement for the missing part of the tlfx particle library (com.cm.gdx.tlfx),
 * written from the project's callers.
 */
package com.cm.gdx.tlfx;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import lorvario.common.api.time.model.Time;

/**
 * Particle manager for libGDX: update takes libGDX deltas in seconds, drawParticles(Batch) draws
 * through a Batch. With setTime the manager follows that clock by itself. delay holds back
 * updates and drawing for that many seconds.
 * <p>
 * The engine's world has y growing downwards and angles turning clockwise; adjustTransform turns
 * them into the batch's y-up space, mirrored within the actor's height.
 */
public class GdxParticleManager extends ParticleManager implements Time.Listener {

	/** Seconds left before the effects start. */
	public float delay;

	protected Time time;
	protected Batch batch;

	/** Follows time's updates from now on (null stops following). */
	public void setTime (Time time) {
		if (this.time != null) this.time.removeListener(this);
		this.time = time;
		if (time != null) time.addListener(this);
	}

	@Override
	public void update (Time timer) {
		update(timer.getDt());
	}

	/**
	 * @param delta seconds, as libGDX gives them
	 */
	@Override
	public void update (float delta) {
		if (delay > 0) {
			delay -= delta;
			if (delay > 0) return;
			delta = -delay;
			delay = 0;
		}
		super.update(delta * Time.SEC_TO_MS);
	}

	/** Draws every layer through batch, which must be drawing; its colour and blending are restored afterwards. */
	public void drawParticles (Batch batch) {
		if (delay > 0) return;
		this.batch = batch;
		float color = batch.getPackedColor();
		int src = batch.getBlendSrcFunc(), dst = batch.getBlendDstFunc();
		drawParticles();
		batch.setBlendFunction(src, dst);
		batch.setPackedColor(color);
		this.batch = null;
	}

	@Override
	protected void adjustTransform (ParticleTransform transform) {
		transform.screenY = actorHeight - transform.screenY;
		transform.originY = transform.sprite.getHeight() - transform.originY;
		transform.rotation = -transform.rotation;
	}

	@Override
	protected void drawSprite (ParticleTransform transform, float frame, float scaleX, float scaleY, short red, short green, short blue,
		float alpha, boolean isLightBlend) {
		TextureRegion region = ((GdxImage)transform.sprite).getRegion((int)frame);
		if (region == null) return;
		batch.setBlendFunction(GL20.GL_SRC_ALPHA, isLightBlend ? GL20.GL_ONE : GL20.GL_ONE_MINUS_SRC_ALPHA);
		batch.setColor(red / 255f, green / 255f, blue / 255f, alpha);
		batch.draw(region, transform.screenX - transform.originX, transform.screenY - transform.originY, transform.originX,
			transform.originY, transform.sprite.getWidth(), transform.sprite.getHeight(), scaleX, scaleY, transform.rotation);
	}

	@Override
	public void close () {
		setTime(null);
		super.close();
	}
}
