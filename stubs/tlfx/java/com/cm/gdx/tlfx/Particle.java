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
 * One particle, pooled by the ParticleManager. Its emitter sets the spawn values; each update
 * moves it by speed, direction and weight, and takes spin, scale, alpha, colour and frame from
 * the emitter's over-life curves, until its age passes its life.
 */
public class Particle extends Entity {

	private static final Vector2 tmpVec = new Vector2();

	public Emitter _d_emitter;
	public int _layer;
	public Array<Effect> subeffects;

	protected boolean _groupParticles;
	/** The draw list the particle was added to (the manager's or its effect's). */
	protected Array<Particle> _parentList;

	/** Spawn values, set by the emitter: life (ms), speed (px/s), direction (degrees), weight (px/s²), spin (degrees/s), size (px). */
	float _d_life, _d_speed, _d_direction, _d_weight, _d_spin, _d_sizeX, _d_sizeY;
	/** Falling speed gained from weight so far (px/s). */
	float _d_gravity;
	/** Position: relative to the emitter for relative particles, else in the world. */
	float _d_x, _d_y;

	public void setLayer (int layer) {
		_layer = layer;
	}

	public void setGroupParticles (boolean groupParticles) {
		_groupParticles = groupParticles;
	}

	public boolean isGroupParticles () {
		return _groupParticles;
	}

	public void addToList (Array<Particle> list) {
		list.add(this);
		_parentList = list;
	}

	public void removeFromParentList () {
		if (_parentList != null) {
			_parentList.removeValue(this, true);
			_parentList = null;
		}
	}

	/** Creates the child effects the emitter template lists, bound to this particle. */
	void spawnSubeffects (ParticleManager particleManager) {
		EmitterTemplate template = _d_emitter.template;
		if (template.subeffectTemplates == null) return;
		if (subeffects == null) subeffects = new Array<Effect>(template.subeffectTemplates.size);
		for (EffectTemplate subTemplate : template.subeffectTemplates) {
			Effect effect = new Effect();
			effect.setTemplate(this, subTemplate);
			effect._d_dob = particleManager.getCurrentTime();
			effect.init(particleManager);
			subeffects.add(effect);
		}
	}

	/**
	 * One update step. Returns false once the particle is dead: its age passed its life, or, for a
	 * single particle, its emitter is dying or dead.
	 */
	boolean update () {
		capture();
		EmitterTemplate template = _d_emitter.template;
		_d_age = _d_emitter.particleManager.getCurrentTime() - _d_dob;
		if (template._singleParticle) {
			if (_d_emitter._d_dying || _d_emitter._d_dead != 0) return false;
			if (_d_life > 0) _d_age %= _d_life;
		} else if (_d_age > _d_life) {
			return false;
		}

		float step = EffectsLibrary.getUpdateFrequency() / 1000f;
		float speed = _d_speed;
		if (!template._bypassSpeed) {
			speed *= template.getEmitterVelocity(_d_age, _d_life)
				* template.getEmitterGlobalVelocity(_d_emitter.getParentEffect().getCurrentEffectFrame());
		}
		if (!template._bypassDirectionvariation) {
			float wobble = template.GetEmitterDirectionVariation(_d_emitter.getParentEffect().getCurrentEffectFrame())
				* template.getEmitterDirectionVariationOT(_d_age, _d_life);
			_d_direction += MathUtils.random(-wobble, wobble);
		}
		float direction = _d_direction + template.getEmitterDirection(_d_age, _d_life);
		float radians = direction * MathUtils.degreesToRadians;
		// 0 degrees points up, and y grows downwards
		_d_x += sinf(radians) * speed * step;
		_d_y -= cosf(radians) * speed * step;
		if (!template._bypassWeight) {
			_d_gravity += _d_weight * template.getEmitterWeight(_d_age, _d_life) * step;
			_d_y += _d_gravity * step;
		}
		if (!template._bypassSpin) _d_angle += _d_spin * template.getEmitterSpin(_d_age, _d_life) * step;
		if (template._angleType == EmitterTemplate.Angle.AngAlign && template._lockedAngle) {
			_d_angle = direction + template._angleOffset;
		}
		if (template._animate) {
			int frames = template._image.getFramesCount();
			_d_currentFrame += template.getEmitterFramerate(_d_age, _d_life) * step * template._animationDirection;
			if (template._once) _d_currentFrame = MathUtils.clamp(_d_currentFrame, 0, frames - 1);
			else _d_currentFrame = ((_d_currentFrame % frames) + frames) % frames;
		}
		applyState();

		if (subeffects != null) {
			for (int i = 0; i < subeffects.size; i++) {
				if (!subeffects.get(i).update()) {
					subeffects.removeIndex(i);
					i--;
				}
			}
		}
		return true;
	}

	/** Sets world position, angle, scale, alpha and colour from the state at the current age. */
	void applyState () {
		Emitter emitter = _d_emitter;
		EmitterTemplate template = emitter.template;
		if (template.particlesRelative) {
			emitter._d_matrix.transformVector(tmpVec.set(_d_x, _d_y)).scl(emitter._d_zoom);
			_d_wx = emitter._d_wx + tmpVec.x;
			_d_wy = emitter._d_wy + tmpVec.y;
		} else {
			_d_wx = _d_x;
			_d_wy = _d_y;
		}
		_d_relativeAngle = emitter._d_relativeAngle + _d_angle;
		_d_zoom = emitter._d_zoom;

		float width = template._image.getWidth(), height = template._image.getHeight();
		_scaleX = _d_sizeX * template.getEmitterScaleX(_d_age, _d_life) / width;
		_scaleY = template._uniform ? _scaleX : _d_sizeY * template.getEmitterScaleY(_d_age, _d_life) / height;
		if (!template._bypassStretch) _scaleY *= template.getEmitterStretch(_d_age, _d_life);

		_alpha = MathUtils.clamp(template.getEmitterAlpha(_d_age, _d_life) * emitter.getParentEffect()._d_currentAlpha, 0, 1);
		if (!template._bypassColor && !template._randomColor) {
			_red = (short)template.getEmitterR(_d_age, _d_life);
			_green = (short)template.getEmitterG(_d_age, _d_life);
			_blue = (short)template.getEmitterB(_d_age, _d_life);
		}
	}

	/** Closes the child effects and clears the state; layer, group flag and list stay until the particle is reused. */
	@Override
	public void close () {
		if (subeffects != null) {
			for (int i = subeffects.size - 1; i >= 0; i--) {
				subeffects.get(i).close();
			}
			subeffects.clear();
		}
		_d_emitter = null;
		_d_gravity = 0;
		super.close();
	}
}
