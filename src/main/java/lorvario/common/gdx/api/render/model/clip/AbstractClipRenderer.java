/*
 * Base for renderers that draw a clip run by a player. init subscribes clipListener to the
 * player's model holder, so each clip set there copies the new clip's id, goes to the subclass
 * through onClipChange and, once the clip becomes null while disposeOnFinish is set, disposes the
 * renderer.
 */
package lorvario.common.gdx.api.render.model.clip;

import lorvario.common.api.clip.model.AbstractClip;
import lorvario.common.api.clip.model.AbstractClipPlayer;
import lorvario.common.api.time.model.Time;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxDebugSettings;
import lorvario.common.gdx.api.render.model.AbstractGdxRenderer;
import lorvario.common.gdx.api.render.model.CompositeRenderer;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.math.AffineTransform;

public abstract class AbstractClipRenderer<C extends AbstractClip, P extends AbstractClipPlayer<C>> 
		extends AbstractGdxRenderer {

	public GdxDebugSettings debugSettings;

	/**
	 * if set, renderer gets disposed when player's clip is cleared
	 */
	public boolean disposeOnFinish;

	@Deprecated
	public P player;

	@Autowired
	public GdxContextGame game;

	@Override
	public void init() {
		super.init();
		// game must be injected and player assigned before this runs, since both are dereferenced
		// here.
		debugSettings = game.debugSettings;
		player.getModelHolder().addListener(clipListener);
	}

	@Override
	public void reset() {
		super.reset();
		// Clearing the flag means a reset renderer is not disposed when its next clip ends unless
		// playAndDispose sets it again.
		disposeOnFinish = false;
		player.reset();
	}


	/**
	 * A null transform keeps the current one, and a null parent leaves the renderer unattached.
	 */
	public void playAndDispose(C clip, Time time, AffineTransform transform, CompositeRenderer parent) {
		player.play(time, clip);
		this.disposeOnFinish = true;
		if (transform != null) {
			this.transform.setTransform(transform);
		}
		if (parent != null) {
			parent.add(this);
		}
	}

	transient final HolderListener<C> clipListener = new HolderListener.Adapter<C>() {
		@Override
		public void afterSet(HolderView<C> holder, C newModel, C oldModel) {
			// id takes the new clip's id only when there is a new clip.
			if (newModel != null)
				AbstractClipRenderer.this.id = newModel.getId();
			AbstractClipRenderer.this.onClipChange(newModel);

			// onClipChange has already run with null, so the subclass releases its children before
			// dispose.
			if (AbstractClipRenderer.this.disposeOnFinish && newModel == null) {
				AbstractClipRenderer.this.dispose();
			}
		};
	};

	protected abstract void onClipChange(final C clip);

}
