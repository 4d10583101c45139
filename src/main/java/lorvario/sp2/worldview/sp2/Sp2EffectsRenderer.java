/*
 * Adds short-lived sprite effects when an electron or snik snak is about to explode. On a
 * BEFORE_EXPLODE event it turns either the current electron particles or the parts of the snik
 * snak renderer into pooled SpriteEx sprites held in the sprites registry. Each render advances
 * every sprite by the model time elapsed since the previous render. It draws the live sprites with
 * additive blending and drops those past their lifetime, and clear empties the registry.
 */
package lorvario.sp2.worldview.sp2;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter.Particle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import lorvario.common.api.math.MathHelper;
import lorvario.common.gdx.annotations.Renderer;
import lorvario.common.gdx.api.particle.ParticleApi;
import lorvario.common.gdx.api.particle.model.ParticleEffectRenderer;
import lorvario.common.gdx.api.render.RenderApi;
import lorvario.common.gdx.api.render.model.AbstractGdxRenderer;
import lorvario.common.gdx.api.render.model.CompositeRenderer;
import lorvario.common.gdx.api.render.model.GdxRenderContext;
import lorvario.common.gdx.api.render.model.TextureRenderer;
import lorvario.common.gdx.util.GdxAffineTransform;
import lorvario.context.annotations.Autowired;
import lorvario.sp2.world.Cell;
import lorvario.sp2.world.Obj;
import lorvario.sp2.world.World;
import lorvario.sp2.world.WorldEvent;
import lorvario.sp2.world.WorldEventType;
import lorvario.sp2.worldview.WorldViewAdapter;
import lorvario.util.lang.registry.impl.PooledRegistry;
import lorvario.util.math.PointFloat;

public class Sp2EffectsRenderer extends WorldViewAdapter
{
	@Autowired
	ParticleApi particleApi;

	@Autowired
	RenderApi renderApi;

	@Renderer("sp2-snik_snak_2")
	public CompositeRenderer snikSnak;

	@Autowired
	public PooledRegistry<SpriteEx> sprites;

	@Override
	public void init()
	{
		super.init();
		debug();
	}

	@Override
	protected void clear()
	{
		sprites.removeAll();
	}

	/**
	 * Model time of the previous render, from which the next step is measured. It starts at 0, so
	 * the first step covers the whole elapsed time.
	 */
	float lastTime = 0;

	@Override
	protected void onWorldEvent(WorldEventType type, WorldEvent e)
	{
		switch (type)
		{
			case BEFORE_EXPLODE:
				Cell cell = e.cell;
				Obj obj = cell.obj;
				if (obj != null)
				{
					// electron
					if (obj.is(23))
					{
						createElectronExplEffect(cell, obj);
					}
					// snik snak
					else if (obj.is(16))
					{
						createSnikSnakExplEffect(cell, obj);
					}
				}
				break;
		}
	}

	GdxAffineTransform t = new GdxAffineTransform();

	/**
	 * Makes one sprite per part of the snik snak composite, sized to that part's texture region
	 * and placed at the object's position. The start and end values for position and scale are
	 * equal, so each sprite only fades out over its 10 time units. Every part must be a
	 * TextureRenderer, or the cast fails.
	 */
	void createSnikSnakExplEffect(Cell cell, Obj obj)
	{
		log.debugMethod("cell", cell, "obj", obj);

		PointFloat pos = view.prepareObjProps(obj);
		out("cell: [%d, %d], pos: %s", cell.x, cell.y, pos);

		Sp2WorldView view = (Sp2WorldView) this.view;
		CompositeRenderer r = snikSnak;
		GdxAffineTransform t = r.transform;

		for (AbstractGdxRenderer or : r.renderers)
		{
			TextureRenderer tr = (TextureRenderer) or;

			t.setToTranslation(pos.x, pos.y);
			t.scale(view.scale, view.scale);

			SpriteEx s = sprites.createElement();

			TextureRegion reg = tr.region;
			int w = reg.getRegionWidth();
			int h = reg.getRegionHeight();

			s.setRegion(reg);

			s.ttl = 10;
			s.x0 = s.x1 = pos.x;
			s.y0 = s.y1 = pos.y;
			s.setBounds(pos.x, pos.y, w, h);

			s.s0 = 0.03f;
			s.s1 = 0.03f;

			sprites.add(s);

			debugSprite(s);
		}
	}

	/**
	 * Copies each active particle of the electron effect shared with Sp2ParticlesRenderer into a
	 * sprite. The sprite flies outward from the object, shrinking to nothing and fading over one
	 * time unit.
	 */
	void createElectronExplEffect(Cell cell, Obj obj)
	{
		log.debugMethod("cell", cell, "obj", obj);

		PointFloat pos = view.prepareObjProps(obj);

		Sp2WorldView view = (Sp2WorldView) this.view;

		int scale = 3;

		ParticleEffectRenderer r = view.particles.electronRenderer;
		ParticleEffect effect = r.effect;

		// The shared effect is moved to this object's position before its particles are read.
		effect.setPosition(pos.x, pos.y);

		for (ParticleEmitter e : effect.getEmitters())
		{
			Particle[] particles = particleApi.getParticles(e);
			int len = e.getActiveCount();
			for (int i = 0; i < len; i++)
			{
				Particle part = particles[i];

				float[] v = part.getVertices();

				// particle center from opposite corners of the vertex quad
				float x = MathHelper.median(v[10], v[0]);
				float y = MathHelper.median(v[11], v[1]);

				x -= pos.x;
				y -= pos.y;

				// The particle's offset from the object is tripled to give the flight distance: a
				// particle centred 2 units right of pos ends 6 units further right than where its
				// sprite starts.
				x *= scale;
				y *= scale;

				SpriteEx s = sprites.createElement();

				s.set(part);

				s.ttl = 1f;
				s.setX(s.x0 = s.getX() + 0.5f);
				s.setY(s.y0 = s.getY() + 0.5f);

				s.x1 = s.x0 + x;
				s.y1 = s.y0 + y;
				s.s0 = s.getScaleX() + 0.03f;
				s.s1 = 0;

				sprites.add(s);
				debugSprite(s);
			}
		}
	}

	void debugSprite(SpriteEx s)
	{
		if (log.isDebugEnabled())
		{
			log.debug(s);
		}
	}

	/**
	 * The blend function is switched to additive (source alpha, one) while the sprites draw. It is
	 * then restored to normal alpha blending so later drawing is unaffected.
	 */
	@Override
	public void render(GdxRenderContext context)
	{
		super.render(context);
		context.batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);

		float time = model.time.getTime();
		float deltaTime = time - lastTime;
		for (SpriteEx s : sprites)
		{
			// update returns false once a sprite outlives its ttl, and such a sprite is removed
			// instead of drawn.
			if (s.update(deltaTime))
			{
				s.draw(context.batch);
			}
			else
			{
				sprites.remove(s);
			}
		}

		lastTime = time;
		context.batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
	}
}
