/*
 * Small working replacement for the missing part of the tlfx particle library (com.cm.gdx.tlfx),
 * written from the project's callers.
 */
package com.cm.gdx.tlfx;

import com.badlogic.gdx.math.MathUtils;
import com.cm.gdx.tlfx.template.EntityTemplate;

/**
 * Base of effects, emitters and particles. The _d_ fields are runtime state; capture() copies the
 * drawn ones to the _d_old fields at the start of an update, so drawing can tween between the
 * last two updates. Positions are world coordinates with y growing downwards, angles in degrees.
 */
public class Entity {

	public float _d_age, _d_dob;
	public float _d_zoom = 1;
	public float _d_wx, _d_wy;
	public float _d_angle, _d_relativeAngle;
	public float _d_handleX, _d_handleY;
	public int _d_dead;
	public float _d_currentFrame;
	public float _d_imageDiameter;
	public float _scaleX = 1, _scaleY = 1, _alpha = 1;
	public short _red = 255, _green = 255, _blue = 255;

	public float _d_oldWX, _d_oldWY, _d_oldZ = 1, _d_oldAngle, _d_oldRelativeAngle, _d_oldScaleX = 1, _d_oldScaleY = 1, _d_oldCurrentFrame;

	public final Matrix2 _d_matrix = new Matrix2();

	/** sin of an angle in radians. */
	public static float sinf (float radians) {
		return MathUtils.sin(radians);
	}

	/** cos of an angle in radians. */
	public static float cosf (float radians) {
		return MathUtils.cos(radians);
	}

	/**
	 * Takes the handle from the template; the birth time is left as it is, since the manager
	 * stamps it before init runs.
	 */
	public void init (EntityTemplate template, ParticleManager particleManager) {
		_d_handleX = template.initialHandleX;
		_d_handleY = template.initialHandleY;
		_d_dead = 0;
		_d_matrix.idt();
	}

	public void resetFields () {
		_d_age = 0;
		_d_dob = 0;
		_d_zoom = 1;
		_d_wx = 0;
		_d_wy = 0;
		_d_angle = 0;
		_d_relativeAngle = 0;
		_d_handleX = 0;
		_d_handleY = 0;
		_d_dead = 0;
		_d_currentFrame = 0;
		_d_imageDiameter = 0;
		_scaleX = 1;
		_scaleY = 1;
		_alpha = 1;
		_red = 255;
		_green = 255;
		_blue = 255;
		_d_matrix.idt();
		capture();
	}

	public void close () {
		resetFields();
	}

	public void capture () {
		_d_oldWX = _d_wx;
		_d_oldWY = _d_wy;
		_d_oldZ = _d_zoom;
		_d_oldAngle = _d_angle;
		_d_oldRelativeAngle = _d_relativeAngle;
		_d_oldScaleX = _scaleX;
		_d_oldScaleY = _scaleY;
		_d_oldCurrentFrame = _d_currentFrame;
	}

	/** Sets the matrix to a rotation by _d_angle. */
	public void rotateMatrix () {
		float radians = _d_angle * MathUtils.degreesToRadians;
		float c = cosf(radians), s = sinf(radians);
		_d_matrix.set(c, s, -s, c);
	}
}
