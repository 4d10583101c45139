/*
 * Creates, pools and plays libGDX particle effects. Each effect path gets a pool on first use,
 * built from a sample effect loaded with images from a texture atlas; pooled effects are copies of
 * the sample, and the pool's get callback reloads every emitter setting from the sample. init must
 * run before obtainPlayer, playEffect or getParticleEffectRenderer, since it creates the player
 * and renderer pools; each renderer carries its own player and a reference to the renderer pool.
 * startGridEffect turns an effect's first emitter into a grid of particles that together draw a
 * texture region, reading the emitter's particle array through reflection.
 */
package lorvario.common.gdx.api.particle;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import lorvario.common.api.pool.PoolApi;
import lorvario.common.api.pool.model.FastPool;
import lorvario.common.api.pool.model.Pool;
import lorvario.common.api.time.model.Time;
import lorvario.common.api.time.model.TimeLog;
import lorvario.common.gdx.api.AbstractGdxApi;
import lorvario.common.gdx.api.graphics.GraphicsApi;
import lorvario.common.gdx.api.particle.model.ParticleEffectPlayer;
import lorvario.common.gdx.api.particle.model.ParticleEffectPlayerImpl;
import lorvario.common.gdx.api.particle.model.ParticleEffectRenderer;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.Callable;
import lorvario.util.math.AffineTransform;
import lorvario.util.math.PointFloat;
import lorvario.util.math.RectFloat;
import lorvario.util.reflect.ReflectHelper;

public class ParticleApi extends AbstractGdxApi {
	@Autowired
	public PoolApi poolApi;
	@Autowired
	public GraphicsApi graphicsApi;
	Pool<ParticleEffectPlayer> playerPool;
	Pool<ParticleEffectRenderer> rendererPool;

	@Override
	public void init() {
		super.init();
		playerPool = poolApi.getPool(ParticleEffectPlayer.class, new Callable.CR<ParticleEffectPlayer>() {
			@Override
			public ParticleEffectPlayer call() {
				return cast(createPlayer());
			}
		});
		rendererPool = poolApi.getPool(ParticleEffectRenderer.class, new Callable.CR<ParticleEffectRenderer>() {
			@Override
			public ParticleEffectRenderer call() {
				ParticleEffectRenderer r = new ParticleEffectRenderer(createPlayer());
				// The anonymous class reads rendererPool when a renderer is created, not when init
				// builds the factory.
				r.pool = cast(rendererPool);
				return r;
			}
		});
	}

	ParticleEffectPlayer createPlayer() {
		ParticleEffectPlayerImpl p = new ParticleEffectPlayerImpl();
		p.playerPool = playerPool;
		return p;
	}

	/**
	 * Keyed by path alone, so once a path has a pool, any atlas passed later for that path is
	 * ignored.
	 */
	final Map<String, Pool<ParticleEffect>> effectPoolMap = new HashMap<String, Pool<ParticleEffect>>();

	public ParticleEffect obtainEffect(String name, String atlasName) {
		return obtainEffectPool(name, atlasName).get();
	}

	public ParticleEffect obtainEffect(String name, TextureAtlas atlas) {
		return obtainEffectPool(name, atlas).get();
	}

	/**
	 * The name must be one already used to obtain an effect; an unknown name makes map.get return
	 * null and put then throws a NullPointerException.
	 */
	public void releaseEffect(String name, ParticleEffect effect) {
		effectPoolMap.get(name).put(effect);
	}

	public ParticleEffectPlayer obtainPlayer() {
		return playerPool.get();
	}

	/**
	 * Scratch points reused by every startGridEffect call.
	 */
	PointFloat ptSrc = new PointFloat();
	PointFloat ptDst = new PointFloat();

	public void startGridEffect(ParticleEffect effect, TextureRegion textureRegion, RectFloat dstClip,
			AffineTransform transform, int gridWidth, int gridHeight) {
		effect.setPosition(dstClip.x, dstClip.y);
		// one particle per grid cell, each showing the matching part of the region
		ParticleEmitter emitter = effect.getEmitters().get(0);
		// With scale inactive, the emitter does not rescale particles, so the sizes set below stay
		// fixed.
		emitter.getXScale().setActive(false);
		emitter.getYScale().setActive(false);
		int gridSize = gridWidth * gridHeight;

		// The sprites are shared with the sample, so copies get the region; the pool restores the
		// sample's sprites on the next get.
		Array<Sprite> sprites = new Array<Sprite>(emitter.getSprites().size);
		for (Sprite sp : emitter.getSprites()) {
			Sprite copy = new Sprite(sp);
			copy.setRegion(textureRegion);
			sprites.add(copy);
		}
		emitter.setSprites(sprites);
		// Equal min and max counts keep exactly one particle per cell; the indexing below assumes
		// the added particles fill the first gridSize slots in order.
		emitter.setMaxParticleCount(gridSize);
		emitter.setMinParticleCount(gridSize);
		effect.start();
		emitter.addParticles(gridSize);
		// For example, a dstClip 100 wide with gridWidth 4 gives cells 25 wide, and cell 2 starts
		// at x + 50.
		float uvGridSteps = dstClip.w / gridWidth;
		float urGridSteps = dstClip.h / gridHeight;

		// A region with u from 0 to 0.5 and gridWidth 4 gives uvStep 0.125, so cell 2 spans u 0.25
		// to 0.375.
		float uvStep = (textureRegion.getU2() - textureRegion.getU()) / gridWidth;
		float urStep = (textureRegion.getV2() - textureRegion.getV()) / gridHeight;

		// rows go up on screen while v goes down in the texture
		float vRegionStart = textureRegion.getV2() - urStep;

		ParticleEmitter.Particle[] particles = getParticles(emitter);
		for (int yi = 0; yi < gridHeight; yi++) {
			ptSrc.y = dstClip.y + yi * urGridSteps;
			float uRegionStart = textureRegion.getU();
			for (int xi = 0; xi < gridWidth; xi++) {
				ptSrc.x = dstClip.x + xi * uvGridSteps;

				ParticleEmitter.Particle particle = particles[yi * gridWidth + xi];
				particle.setScale(1);

				particle.setOrigin(0, 0);
				// Only the cell's corner goes through the transform; width and height stay
				// untransformed.
				if (transform != null) {
					transform.transform(ptSrc, ptDst);
					particle.setBounds(ptDst.x, ptDst.y, uvGridSteps, urGridSteps);
				} else {
					particle.setBounds(ptSrc.x, ptSrc.y, uvGridSteps, urGridSteps);
				}

				particle.setU(uRegionStart);
				particle.setV(vRegionStart);
				uRegionStart += uvStep;
				particle.setU2(uRegionStart);
				float v2 = vRegionStart + urStep;
				particle.setV2(v2);
			}
			vRegionStart -= urStep;
		}
	}

	public ParticleEmitter.Particle[] getParticles(ParticleEmitter emitter) {
		// The field lookup happens on the first call and is cached in fieldParticles for later
		// calls.
		if (fieldParticles == null) {
			try {
				fieldParticles = ParticleEmitter.class.getDeclaredField("particles");
			} catch (Exception e) {
				handle(e);
			}
			fieldParticles.setAccessible(true);
		}
		return (ParticleEmitter.Particle[]) ReflectHelper.getFieldValue(fieldParticles, emitter);
	}

	Field fieldParticles = null;

	public ParticleEffectRenderer playEffect(String path, Time startTime, String atlasName) {
		Pool<ParticleEffect> effectPool = obtainEffectPool(path, atlasName);
		ParticleEffectRenderer r = rendererPool.get();
		r.playAndDispose(effectPool, startTime, null);
		return r;
	}

	public ParticleEffectRenderer getParticleEffectRenderer() {
		return rendererPool.get();
	}

	ParticleEffect createSampleEffect(String path, TextureAtlas atlas) {
		// For example, path "fire" loads the internal file particle/fire.effect.txt.
		return createSampleEffect(GdxHelper.internalFile("particle/" + path + ".effect.txt"), atlas);
	}

	ParticleEffect createSampleEffect(FileHandle particleEffectFile, TextureAtlas atlas) {
		TimeLog.Event ev = TimeLog.begin(this, "createSampleEffect", particleEffectFile.name());
		ParticleEffect sprite = new ParticleEffect();
		// The finally block closes the timing event even when loading throws.
		try {
			sprite.loadEmitters(particleEffectFile);
			sprite.loadEmitterImages(atlas);
		} finally {
			TimeLog.end(ev);
		}
		return sprite;
	}

	public Pool<ParticleEffect> obtainEffectPool(String path, String atlasName) {
		Pool<ParticleEffect> effectPool = effectPoolMap.get(path);
		// The atlas is looked up only when the path has no pool yet.
		if (effectPool == null) {
			effectPool = obtainEffectPool(path, graphicsApi.getTextureAtlas(atlasName));
		}
		return effectPool;
	}

	Pool<ParticleEffect> obtainEffectPool(String path, TextureAtlas atlas) {
		Pool<ParticleEffect> effectPool = effectPoolMap.get(path);
		if (effectPool == null) {
			final ParticleEffect sampleEffect = createSampleEffect(path, atlas);

			effectPool = poolApi.createPool(ParticleEffect.class, new Callable.CR<ParticleEffect>() {
				@Override
				public ParticleEffect call() {
					return new ParticleEffect(sampleEffect);
				}
			}, path);

			// restore the sample's emitter settings on every effect taken from the pool
			FastPool<ParticleEffect> p = cast(effectPool);
			p.getCallback = new Callable.CP<ParticleEffect>() {
				@Override
				public void call(ParticleEffect effect) {
					Array<ParticleEmitter> pes = effect.getEmitters();
					Array<ParticleEmitter> spes = sampleEffect.getEmitters();
					// The loop assumes the pooled effect has as many emitters as the sample, which
					// holds for copies made from it.
					int cnt = pes.size;
					for (int i = 0; i < cnt; i++) {
						ParticleEmitter pe = pes.get(i);
						ParticleEmitter s = spes.get(i);
						pe.setSpriteMode(s.getSpriteMode());
						// Hands back the sample's sprites, replacing any copies that
						// startGridEffect installed on this effect.
						pe.setSprites(s.getSprites());
						pe.setImagePaths(s.getImagePaths());
						pe.setMaxParticleCount(s.getMaxParticleCount());
						pe.setMinParticleCount(s.getMinParticleCount());

						pe.getDelay().load(s.getDelay());
						pe.getLifeOffset().load(s.getLifeOffset());
						pe.getLife().load(s.getLife());
						pe.getEmission().load(s.getEmission());
						pe.getXScale().load(s.getXScale());
						pe.getYScale().load(s.getYScale());
						pe.getRotation().load(s.getRotation());
						pe.getVelocity().load(s.getVelocity());
						pe.getAngle().load(s.getAngle());
						pe.getWind().load(s.getWind());
						pe.getGravity().load(s.getGravity());
						pe.getTransparency().load(s.getTransparency());
						pe.getTint().load(s.getTint());
						pe.getXOffsetValue().load(s.getXOffsetValue());
						pe.getYOffsetValue().load(s.getYOffsetValue());
						pe.getSpawnWidth().load(s.getSpawnWidth());
						pe.getSpawnHeight().load(s.getSpawnHeight());
						pe.getSpawnShape().load(s.getSpawnShape());

						pe.setAttached(s.isAttached());
						pe.setContinuous(s.isContinuous());
						pe.setAligned(s.isAligned());
						pe.setBehind(s.isBehind());
						pe.setAdditive(s.isAdditive());
						pe.setPremultipliedAlpha(s.isPremultipliedAlpha());
						pe.setCleansUpBlendFunction(s.cleansUpBlendFunction());
					}
				}
			};
			// Stored under the path, so later calls for this path reuse the pool and do not reload
			// the file.
			effectPoolMap.put(path, effectPool);
		}
		return effectPool;
	}
}
