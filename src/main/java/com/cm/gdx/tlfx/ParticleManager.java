package com.cm.gdx.tlfx;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.cm.gdx.tlfx.template.EmitterTemplate;
import com.cm.gdx.tlfx.template.EntityTemplate;

import java.io.Closeable;
import java.util.Stack;

/**
 * Base for a particle renderer: subclasses supply adjustTransform and drawSprite. Effects and
 * particles are kept per layer in nested arrays whose slots may be null.
 */
public abstract class ParticleManager implements Closeable {

	protected static float _globalAmountScale = 1;

	/**
	 * Determines if the system should create a new particle instance when the pool runs out. If true there is no limit to the
	 * number of particles.
	 */
	public static boolean createParticlesAsNeeded = true;

	protected Stack<Particle> _unused = new Stack<Particle>();
	protected Matrix2 _matrix = new Matrix2();

	public boolean clipParticles = false;

	protected float actorWidth, actorHeight;
	protected float _originX = 0;
	protected float _originY = 0;
	protected float _originZ = 1;
	protected float _oldOriginX = 0;
	protected float _oldOriginY = 0;
	protected float _oldOriginZ = 1;
	protected float _angle = 0;
	protected float _oldAngle = 0;
	protected float clipAreaW = 0;
	protected float clipAreaH = 0;
	protected float clipAreaX = 0;
	protected float clipAreaY = 0;
	protected float _tx = 0;
	protected float _ty = 0;
	protected float _tz = 0;
	protected float _angleTweened = 0;
	protected float _localAmountScale = 1;
	protected float _camtx = 0;
	protected float _camty = 0;
	protected float _camtz = 0;
	protected boolean _spawningAllowed = true;
	protected int _testCount = 0;
	protected boolean _paused = false;
	protected int _idleTimeLimit = 100;
	protected int _renderCount = 0;
	protected float _currentTween = 0;
	protected int _inUseCount = 0;

	protected float lastDelta;
	protected float currentTimePrecise;
	protected float currentTimeFrame;

	protected Array<Array<Effect>> _effects = new Array<Array<Effect>>(1);
	protected Array<Array<Array<Particle>>> _inUse = new Array<Array<Array<Particle>>>(1);

	private final ParticleTransform tmpTransform = new ParticleTransform();
	protected float emittersOriginX;
	protected float emittersOriginY;

	@Override
	public void close () {
		clearAll();
		clearInUse();
		_unused.clear();
	}

	/**
	 * Performs the particle engine logic for the specified amount of time i.e. how much particles have moved, rotated and
	 * any effects applied.
	 * @param dt Time delta to process
	 */
	public void update (float dt) {
		if (_paused) return;

		currentTimePrecise += dt;

		// Fixed-step loop: time adds up and whole steps run; the remainder stays in
		// currentTimePrecise and becomes the draw tween. With a step of 30 and dt 70, two steps
		// run and 10 carries over.
		while (currentTimePrecise >= EffectsLibrary.getUpdateFrequencyMillis()) {
			currentTimePrecise -= EffectsLibrary.getUpdateFrequencyMillis();
			currentTimeFrame += EffectsLibrary.getUpdateFrequency();

			for (int lrr = 0; lrr < _effects.size; lrr++) {
				Array<Effect> fxArr = _effects.get(lrr);
				if (fxArr != null) {
					for (int kk = 0; kk < fxArr.size; kk++) {
						Effect fx = fxArr.get(kk);
						// A false return is taken to mean the effect left this list, so the index
						// steps back and the entry that moved into this slot is not skipped.
						if (!fx.update()) kk--;
					}
				}
			}
		}
		lastDelta = dt;
	}

	/** Grabs an un-used particle (or creates it if there are not objects to recycle and @link #createParticlesAsNeeded is true)
	 * from the shared particle pool and returns an instance. */
	public Particle grabParticle (Effect declaringEffect, boolean isGroupParticle, int effectLayer) {
		Particle p = null;
		// Returns null when the pool is empty and createParticlesAsNeeded is false, so callers
		// must handle null.
		if (!_unused.empty()) {
			p = _unused.pop();
		} else if (createParticlesAsNeeded) {
			p = new Particle();
		}
		if (p != null) {
			p.setLayer(effectLayer);
			p.setGroupParticles(isGroupParticle);
			// Group particles are tracked by their effect; the rest go to _inUse[effect
			// layer][particle layer], created on demand.
			if (isGroupParticle)
				declaringEffect.addInUse(effectLayer, p);
			else {
				p.addToList(getChildArrayEnsureExists(getChildArrayEnsureExists(_inUse, declaringEffect._effectLayer), effectLayer));
			}
			_inUseCount++;
			return p;
		} else {
			return null;
		}
	}

	/** Add a particle back into the shared particle pool so it can be re-used. */
	public void releaseParticle (Particle p) {
		// The count drops on every call, so each particle must be released exactly once.
		_inUseCount--;
		_unused.push(p);
		if (!p.isGroupParticles()) p.removeFromParentList();
	}

	/** Draws the particles at their current position. */
	public void drawParticles () {
		drawParticles(currentTimePrecise * EffectsLibrary._updateTime, -1);
	}

	/** Draws particles to the screen
	 * @param layer if not -1, only this layer gets drawn
	 * @param tween blend value between previous and current state - useful for slow updates and quick renders */
	public void drawParticles (float tween, int layer) {
		_currentTween = tween;
		initCamera(tween);

		if (_angle != 0) {
			_angleTweened = tweenValues(_oldAngle, _angle, tween); // in degrees
			// Degrees to radians, e.g. 90 gives about 1.5708.
			float radians = _angleTweened * 3.1415927F / 180.0F;
			float _c = Entity.cosf(radians);
			float _s = Entity.sinf(radians);
			_matrix.set(_c, _s, -_s, _c);
		}

		int to, startLayer=layer;
		// -1 or a layer past the end draws every layer; any other negative value draws none, since
		// the loop starts and ends at the same index.
		boolean allLayers = layer == -1 || layer >= _inUse.size;
		if (allLayers) {
			startLayer = 0;
			to = _inUse.size;
		} else {
			// upper bound is exclusive, so the requested layer itself is included
			to = layer < 0 ? layer : layer + 1;
		}

		for (layer = startLayer; layer < to; layer++) {
			Array<Array<Particle>> fxInUse = _inUse.get(layer);
			if (fxInUse != null) {
				for (int kk = 0; kk < fxInUse.size; kk++) {
					Array<Particle> pArr = fxInUse.get(kk);
					if (pArr == null) continue;
					for (Particle particle : pArr) {
						drawParticle(particle);
					}
				}
			}
		}
		// Effect-owned particles are drawn after the manager's lists, so they appear on top.
		if (allLayers) {
			drawEffects();
		} else if (startLayer >= 0 && startLayer < _effects.size && _effects.get(startLayer) != null) {
			for (Effect effect : _effects.get(startLayer)) drawEffect(effect);
		}
	}

	protected void initCamera (float tween) {
		_camtx = tweenValues(_oldOriginX, _originX, tween);
		_camty = tweenValues(_oldOriginY, _originY, tween);
		_camtz = tweenValues(_oldOriginZ, _originZ, tween);
	}

	public void setWorldPosition (float wx, float wy) {
		for (int lrr = 0; lrr < _effects.size; lrr++) {
			Array<Effect> fxArr = _effects.get(lrr);
			if (fxArr != null) {
				for (int kk = 0; kk < fxArr.size; kk++) {
					Effect fx = fxArr.get(kk);
					fx.setWorldPosition(wx, wy);
				}
			}
		}
	}

	/**
	 * The current origin becomes the old one so drawing can tween between them; setting it twice
	 * in one step loses the tween start.
	 */
	public void setOrigin (float x, float y, float z) {
		_oldOriginX = _originX;
		_oldOriginY = _originY;
		_oldOriginZ = _originZ;
		_originX = x;
		_originY = y;
		_originZ = z;

	}

	public void setEmittersOrigin (float x, float y) {
		this.emittersOriginX = x;
		this.emittersOriginY = y;
	}

	public void setClipArea (float x, float y, float clipW, float clipH) {
		clipAreaX = x;
		clipAreaY = y;
		clipAreaW = clipW;
		clipAreaH = clipH;
	}

	public void setActorSize (float width, float height) {
		this.actorWidth = width;
		this.actorHeight = height;
	}

	/** The idle time limit of this manager. */
	public int getIdleTimeLimit () {
		return _idleTimeLimit;
	}

	/** Scale applied to the quantity of newly spawned particles of this manager, i.e. 0.5 is 50% quantity. */
	public float getLocalAmountScale () {
		return _localAmountScale;
	}

	/** Scale applied to the quantity of newly spawned particles across all effects. */
	public static float getGlobalAmountScale () {
		return _globalAmountScale;
	}

	public int getEffectCount () {
		int c = 0;
		for (int lrr = 0; lrr < _effects.size; lrr++) {
			Array<Effect> subEffects = _effects.get(lrr);
			c += subEffects == null ? 0 : subEffects.size;
		}
		return c;
	}

	public void addEffect (Effect fx) {
		// Only this overload stamps the birth time; calling the layered overload directly leaves
		// it unset.
		fx._d_dob = getCurrentTime();
		addEffect(fx, 0);
	}

	/** Adds an effect to the manager */
	public void addEffect (Effect fx, int layer) {
		fx.active.setTrue();
		fx._effectLayer = layer;
		fx.init(this);
		// Sub-effects get the parent's layer and are added to the list before the parent.
		if (fx.subeffects != null) for (Effect subfx : fx.subeffects) {
			addEffect(subfx, layer);
		}
		getChildArrayEnsureExists(_effects, layer).add(fx);
	}

	public void removeEffect (Effect fx) {
		// An effect on a layer that was never created is ignored; removal is by identity.
		if (fx._effectLayer >= _effects.size) return;
		Array<Effect> effectsLayer = _effects.get(fx._effectLayer);
		if (effectsLayer != null) effectsLayer.removeValue(fx, true);
	}

	/** Removes all active particles at any time */
	public void clearInUse () {
		// Only particles in the manager's own lists are returned to the pool, detached from their
		// effect and closed. Group particles held by effects are not touched.
		for (int lrr = 0; lrr < _inUse.size; lrr++) {
			Array<Array<Particle>> fxInUse = _inUse.get(lrr);
			if (fxInUse == null) continue;
			for (int i = 0; i < fxInUse.size; i++) {
				Array<Particle> particles = fxInUse.get(i);
				if (particles == null) continue;
				for (Particle p : particles) {
					_unused.push(p);
					_inUseCount--;
					p._d_emitter.getParentEffect().removeInUse(p._layer, p);
					p.close();
				}
				particles.clear();
			}
			fxInUse.clear();
		}
		_inUse.clear();
	}

	/** Stops effects immediately, or allows them to die normally i.e. finish all particles */
	public void stopAllEffects (boolean stopNow) {
		for (int lrr = 0; lrr < _effects.size; lrr++) {
			Array<Effect> list = _effects.get(lrr);
			if (list != null) {
				for (Effect fx : list) {
					if (stopNow) {
						fx.close();
					} else {
						fx.softKill();
					}
				}
			}
		}
	}

	/** Closes all effects immediately and removes them from the manager. */
	public void clearAll () {
		for (int lrr = 0; lrr < _effects.size; lrr++) {
			Array<Effect> list = _effects.get(lrr);
			if (list != null) {
				for (Effect fx : list) {
					fx.close();
				}
				list.clear();
			}
		}
		_effects.clear();
	}

	/** Continue from a paused state */
	public void play () {
		_paused = false;
	}

	/** Current time of the manager in update frames */
	public float getCurrentTime () {
		return currentTimeFrame;
	}

	public boolean isSpawningAllowed () {
		return _spawningAllowed;
	}

	protected void drawEffects () {
		for (int lrr = 0; lrr<_effects.size; lrr++) {
			Array<Effect> fxArr = _effects.get(lrr);
			if (fxArr == null) continue;
			for (Effect effect : fxArr) {
				drawEffect(effect);
			}
		}

	}

	protected void drawEffect (Effect effect) {
		for (int lrr = 0; lrr<effect._inUse.size; lrr++) {
			Array<Particle> particles = effect._inUse.get(lrr);
			if (particles == null) continue;
			for (Particle p : particles) {
				drawParticle(p);

				// draw subeffects
				if (p.subeffects != null) {
					for (Effect subeffect : p.subeffects) {
						drawEffect(subeffect);
					}
				}
			}
		}
	}

	protected void drawParticle (Particle part) {

		EmitterTemplate emitter = part._d_emitter.template;
		// Particles of age 0 are not drawn unless the emitter emits a single particle.
		if (part._d_age == 0 && !emitter._singleParticle) return;

		tmpTransform.screenX = tweenValues(part._d_oldWX, part._d_wx, _currentTween);
		tmpTransform.screenY = tweenValues(part._d_oldWY, part._d_wy, _currentTween);

		if (_angle != 0) {
			Vector2 v = _matrix.transformPoint(tmpTransform.screenX, tmpTransform.screenY);
			// Screen position is (point + camera) * camera zoom, e.g. point 10, camera 5, zoom 2
			// gives 30.
			tmpTransform.screenX = v.x * _camtz + _camtz * _camtx;
			tmpTransform.screenY = v.y * _camtz + _camtz * _camty;

		} else {
			tmpTransform.screenX = tmpTransform.screenX * _camtz + _camtz * _camtx;
			tmpTransform.screenY = tmpTransform.screenY * _camtz + _camtz * _camty;
		}

		float frame = 0;
		if (emitter._image != null) {

			// Both branches put the handle at the image centre, whatever the frame count.
			if (emitter._handleCenter) {
				if (emitter._image.getFramesCount()==1) {

					tmpTransform.sprite = emitter._image;
					tmpTransform.originX = tmpTransform.sprite.getWidth() / 2.0F;
					tmpTransform.originY = tmpTransform.sprite.getHeight() / 2.0F;

				} else {
					tmpTransform.sprite = emitter._image;
					tmpTransform.originX = tmpTransform.sprite.getWidth() / 2.0F;
					tmpTransform.originY = tmpTransform.sprite.getHeight() / 2.0F;
				}
			} else {
				tmpTransform.sprite = emitter._image;
				tmpTransform.originX = part._d_handleX;
				tmpTransform.originY = part._d_handleY;
			}
			if (emitter._angleRelative) {
				float relAngle;
				// When the angle jumps by more than 180, the old angle is moved by 360 toward the new
				// one so the tween takes the short way: old 350 and new 10 at tween 0.5 give 0, not 180.
				if (Math.abs(part._d_oldRelativeAngle - part._d_relativeAngle) > 180) {
					relAngle = tweenValues(part._d_oldRelativeAngle + (part._d_oldRelativeAngle < part._d_relativeAngle ? 360 : -360), part._d_relativeAngle, _currentTween);
				} else {
					relAngle = tweenValues(part._d_oldRelativeAngle, part._d_relativeAngle, _currentTween);
				}
				tmpTransform.rotation = relAngle + _angleTweened;
			} else {
				tmpTransform.rotation = tweenValues(part._d_oldAngle, part._d_angle, _currentTween) + _angleTweened;
			}
			adjustTransform(tmpTransform);

			EntityTemplate.BlendMode lblendMode = emitter._blendMode;

			_tx = tweenValues(part._d_oldScaleX, part._scaleX, _currentTween);
			_ty = tweenValues(part._d_oldScaleY, part._scaleY, _currentTween);
			_tz = tweenValues(part._d_oldZ, part._d_zoom, _currentTween);

			// Final scale is particle scale times particle zoom times camera zoom.
			float scaleX = _tx * _tz * _camtz;
			float scaleY = _ty * _tz * _camtz;

			// A particle is skipped once its handle point lies more than one scaled image diameter
			// outside the clip area.
			if (clipParticles
				&& (tmpTransform.screenX + tmpTransform.originX < clipAreaX - part._d_imageDiameter * scaleX
					|| tmpTransform.screenX + tmpTransform.originX > clipAreaX + clipAreaW + part._d_imageDiameter * scaleX || tmpTransform.screenY
					+ tmpTransform.originY < clipAreaY - part._d_imageDiameter * scaleY || tmpTransform.screenY + tmpTransform.originY > clipAreaY + clipAreaH
					+ part._d_imageDiameter * scaleY)) return;

			float lalpha = part._alpha;
			short lred = part._red, lgreen = part._green, lblue = part._blue;

			if (emitter._animating) {
				float d_currentFrame = tweenValues(part._d_oldCurrentFrame, part._d_currentFrame, _currentTween);
				// Java's % keeps the sign, so -1 with 4 frames gives -1, and adding 4 gives 3.
				// Exactly -4 gives 4, which maps back to 0.
				if (d_currentFrame < 0) {
					float mod = d_currentFrame % emitter._image.getFramesCount();
					mod += emitter._image.getFramesCount();
					frame = mod == emitter._image.getFramesCount() ? 0 : mod;
				} else {
					frame = d_currentFrame % emitter._image.getFramesCount();
				}
			} else {
				// Without animation the frame is used as stored, with no wrapping.
				frame = part._d_currentFrame;
			}

			drawSprite(tmpTransform, frame, scaleX, scaleY, lred, lgreen, lblue, lalpha, lblendMode == EntityTemplate.BlendMode.BMLightBlend);
		}
	}

	/**
	 * Pads the list with nulls up to the layer, then fills that slot if it is empty. A list of
	 * size 1 asked for layer 3 gains three nulls.
	 */
	public <T> Array<T> getChildArrayEnsureExists (Array<Array<T>> list, int layer) {
		while (layer >= list.size)
			list.add(null);
		Array<T> childArr = list.get(layer);
		if (childArr == null) {
			childArr = new Array<T>(4);
			list.set(layer, childArr);
		}
		return childArr;
	}

	protected abstract void adjustTransform (ParticleTransform transform);

	protected abstract void drawSprite (ParticleTransform transform, float frame, float _tx2, float _ty2, short lred, short lgreen, short lblue, float lalpha, boolean isLightBlend);

	/**
	 * Linear interpolation with no clamping: a=2, b=6, percentage 0.25 gives 3.
	 */
	public float tweenValues (float a, float b, float percentage) {
		return a + (b-a) * percentage;
	}

	/**
	 * One instance is reused for every particle, so values given to adjustTransform or drawSprite
	 * are overwritten by the next particle.
	 */
	protected static class ParticleTransform {
		float screenX;
		float screenY;
		float originX;
		float originY;
		float rotation;
		AnimImage sprite;
	}

}
