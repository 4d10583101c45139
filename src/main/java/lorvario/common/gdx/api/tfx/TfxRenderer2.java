/*
 * A lighter particle renderer built on TransformRenderer. set starts a new manager with the effect
 * named by the info, and render draws it while one exists. reset kills and closes the manager and
 * clears the info.
 */
package lorvario.common.gdx.api.tfx;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.cm.gdx.tlfx.Effect;
import com.cm.gdx.tlfx.GdxParticleManager;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.api.render.v2.TransformRenderer;
import lorvario.common.gdx.util.GdxAffineTransform;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.StringHelper;

public class TfxRenderer2 extends TransformRenderer {
	private GdxParticleManager gpm;

	private TfxEffectRendererInfo info;

	@Autowired
	public TfxApi tfxApi;

	@Autowired
	public GdxContextGame game;

	@Override
	public void reset() {
		if (gpm != null) {
			gpm.stopAllEffects(true);
			gpm.close();
			gpm = null;
		}
		info = null;
	}

	@Override
	protected void render(Batch batch, GdxAffineTransform transform,
			Color color) {
		if (gpm != null) {
			gpm.drawParticles(batch);
		}
	}

	public void set(TfxEffectRendererInfo info) {
		super.set(info);
		this.info = info;
		// The info is dereferenced here, so it must not be null. The effect starts only when both
		// names are non-empty.
		if (!StringHelper.isEmpty(info.lib) && !StringHelper.isEmpty(info.effectName)) {
			gpm = new GdxParticleManager();
			final Effect effect = tfxApi.createEffect(info.lib, info.effectName);
			gpm.addEffect(effect);
			// Placed and started on the game's time, as TfxRenderer does with an info.
			gpm.setOrigin(info.box.w / 2, info.box.h / 2, 1);
			gpm.setActorSize(info.box.w, info.box.h);
			gpm.setWorldPosition(info.box.x, info.box.y);
			gpm.delay = info.delay;
			// Uses the injected game's time, so the game must be wired before set is called.
			gpm.setTime(game.time);
			gpm.play();
		}

	}
}
