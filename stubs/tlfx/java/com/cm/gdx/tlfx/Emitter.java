/*
 * Small working replacement for the missing part of the tlfx particle library (com.cm.gdx.tlfx),
 * written from the project's callers.
 */
package com.cm.gdx.tlfx;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.cm.gdx.tlfx.template.EffectTemplate;
import com.cm.gdx.tlfx.template.EmitterTemplate;

/**
 * Spawns and updates the particles of one emitter template inside its effect. It follows its
 * effect's position, matrix and zoom; the amount curve gives particles per second. Once dying or
 * dead it spawns no more, and update returns false when its last particle is gone.
 */
public class Emitter extends Entity {

	private static final Vector2 tmpVec = new Vector2();

	public EmitterTemplate template;
	public boolean _d_dying;
	public final Array<Particle> particles = new Array<Particle>();

	protected Effect parentEffect;
	protected ParticleManager particleManager;
	/** Particles owed but not spawned yet; a whole one spawns each time it reaches 1. */
	protected float _d_counter;
	/** Set once a one-shot or single-particle emitter has spawned. */
	protected boolean _d_spawned;

	public void init (Effect parent, EmitterTemplate template, ParticleManager particleManager) {
		this.parentEffect = parent;
		this.template = template;
		this.particleManager = particleManager;
		super.init(template, particleManager);
		_d_dob = parent._d_dob;
		_d_dying = false;
		_d_counter = 0;
		_d_spawned = false;
	}

	public Effect getParentEffect () {
		return parentEffect;
	}

	public boolean update () {
		capture();
		Effect effect = parentEffect;
		_d_age = effect._d_age;
		_d_wx = effect._d_wx;
		_d_wy = effect._d_wy;
		_d_zoom = effect._d_zoom;
		_d_angle = effect._d_angle;
		_d_relativeAngle = effect._d_relativeAngle;
		_d_matrix.set(effect._d_matrix.aa, effect._d_matrix.ab, effect._d_matrix.ba, effect._d_matrix.bb);
		if (effect._d_dying) _d_dying = true;

		if (!_d_dying && _d_dead == 0 && particleManager.isSpawningAllowed()) spawn(effect);

		for (int i = 0; i < particles.size; i++) {
			Particle p = particles.get(i);
			if (!p.update()) {
				particles.removeIndex(i);
				i--;
				release(p);
			}
		}
		return particles.size > 0 || (!_d_dying && _d_dead == 0);
	}

	public void kill () {
		_d_dead = 1;
	}

	/** Returns every particle to the manager. */
	@Override
	public void close () {
		for (int i = 0; i < particles.size; i++) {
			release(particles.get(i));
		}
		particles.clear();
		super.close();
	}

	private void release (Particle p) {
		p.close();
		// the manager takes only its own particles off their list; group particles sit in the effect's
		if (p.isGroupParticles()) p.removeFromParentList();
		particleManager.releaseParticle(p);
	}

	protected void spawn (Effect effect) {
		float frame = effect.getCurrentEffectFrame();
		if (template._singleParticle || template._oneShot) {
			if (_d_spawned) return;
			_d_spawned = true;
			int count = template._singleParticle ? 1 : (int)getAmount(effect, frame);
			for (int i = 0; i < count; i++) {
				if (!spawnParticle(effect, frame)) break;
			}
			return;
		}
		_d_counter += getAmount(effect, frame) * EffectsLibrary.getUpdateFrequency() / 1000f;
		while (_d_counter >= 1) {
			_d_counter -= 1;
			if (!spawnParticle(effect, frame)) break;
		}
	}

	/** Particles per second at the effect frame. */
	protected float getAmount (Effect effect, float frame) {
		return (template.GetAmount(frame) + MathUtils.random(template._cAmountVariation.get(frame))) * effect.GetCurrentAmount()
			* ParticleManager.getGlobalAmountScale() * particleManager.getLocalAmountScale();
	}

	/** Returns false when the manager has no particle to give. */
	protected boolean spawnParticle (Effect effect, float frame) {
		Particle p = particleManager.grabParticle(effect, template._groupParticles, template._zLayer);
		if (p == null) return false;
		p.init(template, particleManager);
		p._d_emitter = this;
		p._d_dob = particleManager.getCurrentTime();
		p._d_age = 0;
		p._d_gravity = 0;
		p._d_life = (template.GetLife(frame) + MathUtils.random(template.getEmitterLifeVariation(frame))) * effect._d_currentLife;
		p._d_speed = (template.GetEmitterBaseSpeed(frame) + MathUtils.random(-1f, 1f) * template.GetEmitterVelVariation(frame))
			* effect._d_currentVelocity;
		p._d_weight = (template.GetEmitterBaseWeight(frame) + MathUtils.random(-1f, 1f) * template.GetEmitterWeightVariation(frame))
			* effect._d_currentWeight;
		p._d_spin = (template.GetEmitterBaseSpin(frame) + MathUtils.random(-1f, 1f) * template.GetEmitterSpinVariation(frame))
			* effect._d_currentSpin;
		p._d_sizeX = (template.GetSizeX(frame) + MathUtils.random(template.GetEmitterSizeXVariation(frame))) * effect._d_currentSizeX;
		p._d_sizeY = (template.GetSizeY(frame) + MathUtils.random(template.GetEmitterSizeYVariation(frame))) * effect._d_currentSizeY;

		// spawn point inside the effect's shape, relative to the effect's handle
		EffectTemplate effectTemplate = effect.template;
		float w = effect._d_currentWidth, h = effect._d_currentHeight;
		float x = 0, y = 0;
		switch (effectTemplate.type) {
			case TypeArea:
				x = MathUtils.random(w);
				y = MathUtils.random(h);
				break;
			case TypeLine:
				x = MathUtils.random(w);
				break;
			case TypeEllipse:
				float a = (effectTemplate._ellipseOffset + MathUtils.random(effectTemplate._ellipseArc)) * MathUtils.degreesToRadians;
				x = w / 2 + MathUtils.cos(a) * w / 2;
				y = h / 2 + MathUtils.sin(a) * h / 2;
				break;
			default:
				break;
		}
		x -= effect._d_handleX;
		y -= effect._d_handleY;
		if (!template._bypassSplatter) {
			float splatter = template.GetEmitterSplatter(frame);
			x += MathUtils.random(-splatter, splatter);
			y += MathUtils.random(-splatter, splatter);
		}

		// direction: the emission angle, or away from / towards the shape's centre
		float angle = template._useEffectEmission ? effect._d_currentEmissionAngle : template.GetEmissionAngle(frame);
		float range = template._useEffectEmission ? effect._d_currentEmissionRange : template.GetEmissionRange(frame);
		float direction = angle;
		if (effectTemplate.type != EffectTemplate.Type.TypePoint && effectTemplate._emissionType != EffectTemplate.Emission.EmSpecified) {
			float outwards = MathUtils.atan2(x - (w / 2 - effect._d_handleX), -(y - (h / 2 - effect._d_handleY))) * MathUtils.radiansToDegrees;
			boolean inwards = effectTemplate._emissionType == EffectTemplate.Emission.EmInwards
				|| (effectTemplate._emissionType == EffectTemplate.Emission.EmInAndOut && MathUtils.randomBoolean());
			direction = inwards ? outwards + 180 : outwards;
		}
		direction += MathUtils.random(-range, range) + _d_relativeAngle;
		p._d_direction = direction;

		_d_matrix.transformVector(tmpVec.set(x, y)).scl(_d_zoom);
		p._d_x = template.particlesRelative ? tmpVec.x : _d_wx + tmpVec.x;
		p._d_y = template.particlesRelative ? tmpVec.y : _d_wy + tmpVec.y;

		switch (template._angleType) {
			case AngAlign:
				p._d_angle = direction + template._angleOffset;
				break;
			case AngRandom:
				p._d_angle = MathUtils.random((float)template._angleOffset);
				break;
			default:
				p._d_angle = template._angleOffset;
				break;
		}

		float life = p._d_life;
		float colorAt = template._randomColor ? MathUtils.random(life) : 0;
		p._red = (short)template.getEmitterR(colorAt, life);
		p._green = (short)template.getEmitterG(colorAt, life);
		p._blue = (short)template.getEmitterB(colorAt, life);

		AnimImage image = template._image;
		p._d_currentFrame = template._randomStartFrame ? MathUtils.random(image.getFramesCount() - 1) : template.startingFrame;
		p._d_imageDiameter = (float)Math.sqrt(image.getWidth() * image.getWidth() + image.getHeight() * image.getHeight());

		p.applyState();
		p.capture();
		particles.add(p);
		p.spawnSubeffects(particleManager);
		return true;
	}
}
