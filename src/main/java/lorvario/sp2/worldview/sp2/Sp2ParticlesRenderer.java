/*
 * Draws electrons and explosions as particle effects instead of clips. Each render walks the
 * world's objects, skips those outside the view's render bounds, prepares the view for the object
 * and draws it. All electrons share one looping effect. Explosions get effects keyed by endFrame,
 * taken from a pool of copies of the explosion template and pruned by a state listener once their
 * players stop. clear detaches and disposes every remaining explosion renderer.
 */
package lorvario.sp2.worldview.sp2;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntMap.Entry;

import lorvario.common.api.pool.PoolApi;
import lorvario.common.api.pool.model.Pool;
import lorvario.common.gdx.annotations.Renderer;
import lorvario.common.gdx.api.particle.ParticleApi;
import lorvario.common.gdx.api.particle.model.ParticleEffectPlayer;
import lorvario.common.gdx.api.particle.model.ParticleEffectPlayer.State;
import lorvario.common.gdx.api.particle.model.ParticleEffectRenderer;
import lorvario.common.gdx.api.particle.model.ParticleEffectRendererInfo;
import lorvario.common.gdx.api.render.RenderApi;
import lorvario.common.gdx.api.render.model.GdxRenderContext;
import lorvario.common.gdx.api.render.model.clip.transform.TransformClipRenderer;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Info;
import lorvario.sp2.world.Cell;
import lorvario.sp2.world.Obj;
import lorvario.sp2.worldview.WorldViewAdapter;
import lorvario.util.lang.Callable;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;

public class Sp2ParticlesRenderer extends WorldViewAdapter
{
	@Renderer("electron")
	ParticleEffectRenderer electronRenderer;

	@Info("renderers/explosion.renderer")
	ParticleEffectRendererInfo explosionRendererInfo;

	@Autowired
	ParticleApi particleApi;

	@Autowired
	PoolApi poolApi;

	@Autowired
	RenderApi renderApi;

	/**
	 * Pool of copies of worldViewApi.effectExplosion. It is created in init, so init must run
	 * before any explosion is drawn.
	 */
	Pool<ParticleEffect> explosionEffectPool;

	@Override
	public void init()
	{
		super.init();
		explosionEffectPool = poolApi.createPool(ParticleEffect.class, new Callable.CR<ParticleEffect>()
		{
			@Override
			public ParticleEffect call()
			{
				ParticleEffect template = worldViewApi.effectExplosion;
				return new ParticleEffect(template);
			}
		});
	}

	/**
	 * Explosion renderers keyed by obj.endFrame, so objects with an equal endFrame share one
	 * renderer.
	 */
	final IntMap<ParticleEffectRenderer> explosionRenderers = new IntMap<ParticleEffectRenderer>();

	/**
	 * When a player's state changes to STOPPED, entries whose player has stopped are pruned
	 * and this listener is detached from them.
	 */
	final HolderListener<State> particleEffectPlayerStateListener = new HolderListener.Adapter<State>()
	{
		@Override
		public void afterSet(HolderView<State> view, State nevv, State old)
		{
			if (nevv == State.STOPPED)
			{
				for (Entry<ParticleEffectRenderer> e : explosionRenderers)
				{
					ParticleEffectPlayer p = e.value.player;
					if (p == null || p.isStopped())
					{
						// Entries with no player are dropped as well; only an existing player has
						// a listener to detach.
						if (p != null)
						{
							p.state().removeListener(particleEffectPlayerStateListener);
						}
						explosionRenderers.remove(e.key);
					}
				}
			}
		}
	};

	@Override
	protected void clear()
	{
		for (Entry<ParticleEffectRenderer> e : explosionRenderers)
		{
			ParticleEffectRenderer r = e.value;
			r.player.state().removeListener(particleEffectPlayerStateListener);
			r.dispose();
		}
		explosionRenderers.clear();
	}

	protected void renderExplosion(Obj obj)
	{
		if (obj.createInfotron)
		{
			TransformClipRenderer infotronCreateRenderer = rendererFactory.infotronCreateRenderer;
			view.renderClip(infotronCreateRenderer);
		}
		// The first frame that sees a new endFrame creates its renderer, and later frames reuse it
		// until the listener prunes it.
		ParticleEffectRenderer r = explosionRenderers.get(obj.endFrame);
		if (r == null)
		{
			r = (ParticleEffectRenderer) renderApi.createRenderer(explosionRendererInfo);
			r.playAndDispose(explosionEffectPool, world.normalTime, null);
			r.player.getParticleEffect().update(0.01f);
			// With clean-up off, drawing the effect does not reset the batch's blend function
			// after each emitter.
			r.effect.setEmittersCleanUpBlendFunction(false);
			explosionRenderers.put(obj.endFrame, r);
			r.player.state().addListener(particleEffectPlayerStateListener);
		}
		view.render(r);
	}

	void renderElectron(Obj obj)
	{
		// Only an electron drawn while the effect is idle starts the loop; every electron then
		// draws that same effect.
		if (!electronRenderer.player.isPlaying())
		{
			electronRenderer.player.loop(world.normalTime, electronRenderer.effect);
			electronRenderer.effect.setEmittersCleanUpBlendFunction(false);
			electronRenderer.effect.update(0.1f);
		}
		view.render(electronRenderer);
	}

	@Override
	public void render(GdxRenderContext context)
	{
		super.render(context);
		Array<Obj> objs = world.objs;
		// Walks from last to first, so objects later in the list are drawn first.
		for (int i = objs.size - 1; i >= 0; i--)
		{
			Obj obj = objs.get(i);
			// electrons and explosions are rendered as particle effects
			boolean renderParticles = obj.info.index == 23 || obj.info.index == 39;
			if (renderParticles)
			{
				Cell cell = obj.cell;
				if (!view.renderBounds.contains(cell.x, cell.y))
				{
					continue;
				}
				switch (obj.info.index)
				{
					case 23:
						view.prepareObjProps(obj);
						renderElectron(obj);
						break;
					case 39:
						view.prepareObjProps(obj);
						renderExplosion(obj);
						break;
				}
			}
		}
	}
}
