/*
 * Holds the authoring data for one particle emitter: many keyframed attribute curves, behaviour
 * flags, an image and any child effect templates attached to it. compileAll first compiles the
 * frame-keyed curves and derives the longest particle life from them and the parent effect. It
 * then compiles the over-time curves against that life, recurses into sub-effects and finally runs
 * analyseEmitter to set bypass flags. The getters sample the compiled curves either by frame or by
 * over-time position. save and load stream the same fields in the same order, recursing into
 * sub-effects, so the two must always change together.
 */
package com.cm.gdx.tlfx.template;

import com.badlogic.gdx.utils.Array;
import com.cm.gdx.tlfx.AnimImage;
import com.cm.gdx.tlfx.AttributeNode;
import com.cm.gdx.tlfx.EmitterArray;
import com.cm.gdx.tlfx.GdxImage;

import lorvario.util.io.dataio.DataIO;

public class EmitterTemplate extends CompilableEntityTemplate  {

	/**
	 * Stays null until the first addSubeffectTemplate call, which is why every loop over it checks
	 * for null first; load fills it with templates whose parent links point back here.
	 */
	public Array<EffectTemplate> subeffectTemplates;
	/**
	 * Must be set before compileAll, since getLongestLife dereferences it without a null check.
	 */
	public EffectTemplate parentEffectTemplate;

	/**
	 * Creates the list with capacity 2 on first use, then appends; the same template can be added
	 * more than once.
	 */
	public void addSubeffectTemplate(EffectTemplate effectTemplate) {
		if (subeffectTemplates == null) {
			subeffectTemplates = new Array<EffectTemplate>(2);
		}
		subeffectTemplates.add(effectTemplate);
	}

	public void addStretch(AttributeNode[] nodes, boolean useStretchAlpha) {
		super.addStretch(nodes, useStretchAlpha);
		// Guards against an empty stretch curve, so getAttribute(0) is only read when at least one
		// node exists.
		if (_cStretch.getAttributesCount() > 0) {
			AttributeNode node = _cStretch.getAttribute(0);

			// a zero initial stretch is replaced by a small non-zero value
			if (node.value == 0) {
				node.value = 0.01f;
			}
		}
	}

	/**
	 * Built from the integer codes 0, 1 and 2 by setAngleType.
	 */
	public enum Angle {
		AngAlign,
		AngRandom,
		AngSpecify
	};

	public String _path;

	public boolean particlesRelative, _singleParticle, _randomColor, _animate, _randomStartFrame, _oneShot, _once;
	public boolean _uniform, _angleRelative, _lockedAngle, _useEffectEmission, _handleCenter, _groupParticles;
	public int _animationDirection;

	public float startingFrame, _AABB_ParticleMaxWidth, _AABB_ParticleMaxHeight, _AABB_ParticleMinWidth,
	_AABB_ParticleMinHeight;

	public int _zLayer, _angleOffset, _colorRepeat, _alphaRepeat;

	public AnimImage _image;
	public Angle _angleType;

	public void setImage(AnimImage image) {
		this._image = image;

		// Half-extents of the image centred on the origin: a 64 by 32 image gives max 32, 16 and
		// min -32, -16. The image must be non-null because its size is read here.
		_AABB_ParticleMaxWidth = image.getWidth() *  0.5f;
		_AABB_ParticleMaxHeight = image.getHeight() *  0.5f;

		_AABB_ParticleMinWidth = image.getWidth() *  -0.5f;
		_AABB_ParticleMinHeight = image.getHeight() *  -0.5f;
	}

	public void setAngleType(int type) {
		// The default is assigned before the switch, so any code other than 0, 1 or 2 leaves the
		// angle type at AngAlign.
		_angleType = Angle.AngAlign;
		switch (type) {
			case 0:
				_angleType = Angle.AngAlign;
				break;
			case 1:
				_angleType = Angle.AngRandom;
				break;
			case 2:
				_angleType = Angle.AngSpecify;
				break;

		}
	}

	@Override
	public void dispose() {
		// Superclass state is released first; then the parent link is dropped and the sub-effect
		// list emptied, without disposing the sub-effects themselves.
		super.dispose();
		parentEffectTemplate = null;
		if (subeffectTemplates != null) {
			subeffectTemplates.clear();
		}

		// Restores the same defaults the constructor sets, including every bypass flag and a null
		// image; _path is outside resetFields and is nulled separately.
		resetFields();

		_path = null;

	}

	@Override
	public void clear() {
		super.clear();

		// Clears each child template before clearing this emitter's own curves; the list itself
		// keeps its entries.
		if (subeffectTemplates != null) {
			for (int i = 0; i < subeffectTemplates.size; i++) {
				subeffectTemplates.get(i).clear();
			}
		}
		_cR.clear();
		_cG.clear();
		_cB.clear();
		_cBaseSpin.clear();
		_cSpinVariation.clear();
		_cBaseWeight.clear();
		_cWeightVariation.clear();
		_cBaseSpeed.clear();
		_cVelVariation.clear();
		_cScaleX.clear();
		_cScaleY.clear();
		_cSizeXVariation.clear();
		_cSizeYVariation.clear();
		_cLifeVariation.clear();
		_cAmountVariation.clear();
		_cGlobalVelocity.clear();
		_cDirection.clear();
		_cDirectionVariation.clear();
		_cDirectionVariationOT.clear();
		_cFramerate.clear();
		_cSplatter.clear();
	}

	/**
	 * Defaults shared by the constructor and dispose: _uniform starts true, _animationDirection
	 * starts at 1 and _angleType at AngAlign, while every other flag is false and every number
	 * zero.
	 */
	private void resetFields() {
		startingFrame = 0.0f;
		particlesRelative = false;
		_uniform = true;
		_image = null;
		_handleCenter = false;
		_angleOffset = 0;
		_lockedAngle = false;
		_angleType = Angle.AngAlign;
		_angleRelative = false;
		_useEffectEmission = false;
		_singleParticle = false;
		_randomColor = false;
		_zLayer = 0;
		_animate = false;
		_randomStartFrame = false;
		_animationDirection = 1;
		_colorRepeat = 0;
		_alphaRepeat = 0;
		_oneShot = false;
		_once = false;
		_groupParticles = false;
		_bypassWeight = false;
		_bypassSpeed = false;
		_bypassSpin = false;
		_bypassDirectionvariation = false;
		_bypassColor = false;
		_bRed = false;
		_bGreen = false;
		_bBlue = false;
		_bypassScaleX = false;
		_bypassScaleY = false;
		_bypassLifeVariation  = false;
		_bypassFramerate = false;
		_bypassStretch = false;
		_bypassSplatter = false;

		_AABB_ParticleMaxWidth = 0.0f;
		_AABB_ParticleMaxHeight = 0.0f;
		_AABB_ParticleMinWidth = 0.0f;
		_AABB_ParticleMinHeight = 0.0f;
	}


	public void compileAll() {

		// The frame-keyed curves are compiled first because getLongestLife reads the maximum
		// values of _cLife and _cLifeVariation.
		_cLife.compile();
		_cAmount.compile();
		_cSizeX.compile();
		_cSizeY.compile();
		_cEmissionAngle.compile();
		_cEmissionRange.compile();
		_cLifeVariation.compile();
		_cBaseSpeed.compile();
		_cBaseWeight.compile();
		_cBaseSpin.compile();
		_cSplatter.compile();
		_cVelVariation.compile();
		_cWeightVariation.compile();
		_cAmountVariation.compile();
		_cSizeXVariation.compile();
		_cSizeYVariation.compile();
		_cSpinVariation.compile();
		_cDirectionVariation.compile();

		// Example: a life maximum of 1000 plus a life-variation maximum of 500, times a parent
		// GetLifeMaxValue of 2, gives 3000, which every compileOT call below receives.
		float longestLife = getLongestLife();

		_cAlpha.compileOT(longestLife);
		_cR.compileOT(longestLife);
		_cG.compileOT(longestLife);
		_cB.compileOT(longestLife);
		_cScaleX.compileOT(longestLife);
		_cScaleY.compileOT(longestLife);
		_cSpin.compileOT(longestLife);
		_cVelocity.compileOT(longestLife);
		_cWeight.compileOT(longestLife);
		_cDirection.compileOT(longestLife);
		_cDirectionVariationOT.compileOT(longestLife);
		_cFramerate.compileOT(longestLife);
		_cStretch.compileOT(longestLife);

		_cGlobalVelocity.compile();

		// Children are compiled after this emitter's own curves, so the longest life above does
		// not depend on them.
		if (subeffectTemplates != null) {

			for (EffectTemplate subeffectTemplate : subeffectTemplates) {
				subeffectTemplate.compileAll();
			}
		}

		// Bypass analysis reads the compiled curves, so it must run after every compile call
		// above; compiled is set last.
		analyseEmitter();

		compiled = true;

	}
	/**
	 * Sums the maxima of the base life and life-variation curves and scales the result by the
	 * parent effect's life maximum.
	 */
	public float getLongestLife() {
		return (_cLifeVariation.getMaxValue() + _cLife.getMaxValue()) * parentEffectTemplate
				.GetLifeMaxValue();
	}
	public EmitterArray
		_cBaseSpeed = new EmitterArray(0, 10000);

	public EmitterArray _cBaseWeight = new EmitterArray(-2500, 2500);

	public EmitterArray _cBaseSpin = new EmitterArray(-2000, 2000);

	public EmitterArray _cSplatter = new EmitterArray(0, 200);

	public EmitterArray _cVelVariation = new EmitterArray(0, 10000);
	public EmitterArray _cWeightVariation = new EmitterArray(0, 2500);
	public EmitterArray _cLifeVariation = new EmitterArray(0, 100000);
	public EmitterArray _cAmountVariation = new EmitterArray(0, 2000);
	public EmitterArray _cSizeXVariation = new EmitterArray(0, 200);
	public EmitterArray _cSizeYVariation = new EmitterArray(0, 200);
	public EmitterArray _cSpinVariation = new EmitterArray(0, 2000);
	public EmitterArray _cDirectionVariation = new EmitterArray(0, 20);
	/**
	 * Derived by analyseEmitter after compilation rather than loaded; _bRed, _bGreen and _bBlue
	 * record whether a constant colour channel is non-zero.
	 */
	public boolean _bypassWeight, _bypassSpeed, _bypassSpin, _bypassDirectionvariation, _bypassColor, _bypassScaleX, _bypassScaleY,
	_bypassLifeVariation, _bypassFramerate, _bypassStretch, _bypassSplatter, _bRed, _bGreen, _bBlue;

	public EmitterArray _cR = new EmitterArray(0, 0);
	public EmitterArray _cG = new EmitterArray(0, 0);
	public EmitterArray _cB = new EmitterArray(0, 0);
	public EmitterArray _cScaleX = new EmitterArray(0, 20);
	public EmitterArray _cScaleY = new EmitterArray(0, 20);

	public EmitterArray _cDirection = new EmitterArray(0, 4320);
	public EmitterArray _cDirectionVariationOT = new EmitterArray(0, 20);
	public EmitterArray _cFramerate = new EmitterArray(0, 200);
	public EmitterArray _cGlobalVelocity = new EmitterArray(0, 20);

	/**
	 * Field initializers have already created this class's curves when the body runs; the
	 * inherited amount, life, size, spin and velocity curves get new bounds here.
	 */
	public EmitterTemplate() {
		resetFields();

		_cAmount.overrideMinMax(0, 2000);
		_cLife.overrideMinMax(0, 100000);
		_cSizeX.overrideMinMax(0, 200);
		_cSizeY.overrideMinMax(0, 200);
		_cSpin.overrideMinMax(-20, 20);
		_cVelocity.overrideMinMax(-20, 20);
	}

	public void analyseEmitter() {
		// Clearing every flag first means a recompile after edits never keeps a bypass from an
		// earlier analysis.
		resetBypassers();

		// A curve counts as constant when its last frame is 0; it is bypassed only if it is
		// constant and its value at frame 0 is also 0.
		if (_cLifeVariation.GetLastFrame() == 0 && getEmitterLifeVariation(
				0) == 0) {
			_bypassLifeVariation = true;
		}

		// Stretch uses only the sampled value at over-time 0 with variation 1, without the
		// last-frame test used for the other curves.
		if (getEmitterStretch(0, 1) == 0) {
			_bypassStretch = true;
		}

		if (_cFramerate.GetLastFrame() == 0 && _cFramerate.get(0) == 0) {
			_bypassFramerate = true;
		}

		if (_cSplatter.GetLastFrame() == 0 && _cSplatter.get(0) == 0) {
			_bypassSplatter = true;
		}

		// Weight can be bypassed through either test: base weight and weight variation are both
		// constant zero, or the over-time weight curve is constant zero.
		if (_cBaseWeight.GetLastFrame() == 0 && _cWeightVariation.GetLastFrame() == 0
		&& GetEmitterBaseWeight(0) == 0 && GetEmitterWeightVariation(0) == 0) {
			_bypassWeight = true;
		}
		if (_cWeight.GetLastFrame() == 0 && _cWeight.get(0) == 0) {
			_bypassWeight = true;
		}

		if (_cBaseSpeed.GetLastFrame() == 0 && _cVelVariation.GetLastFrame() == 0
		&& GetEmitterBaseSpeed(0) == 0 && GetEmitterVelVariation(0) == 0) {
			_bypassSpeed = true;
		}

		if (_cBaseSpin.GetLastFrame() == 0 && _cSpinVariation.GetLastFrame() == 0
		&& GetEmitterBaseSpin(0) == 0 && GetEmitterSpinVariation(0) == 0 ) {
			_bypassSpin = true;
		}

		if (_cDirectionVariation.GetLastFrame() == 0 && GetEmitterDirectionVariation(0) == 0) {
			_bypassDirectionvariation = true;
		}

		// Only the red curve's attribute count decides the colour bypass for all three channels;
		// each channel flag then records whether that channel's value at over-time 0 with
		// variation 1 is non-zero.
		if (_cR.getAttributesCount() <= 1) {
			_bRed= getEmitterR(0, 1) != 0;
			_bGreen = getEmitterG(0, 1) != 0;
			_bBlue= getEmitterB(0, 1) != 0;
			_bypassColor = true;
		}

		// Scale curves with zero or one node are treated as constant.
		if (_cScaleX.getAttributesCount() <= 1) {
			_bypassScaleX = true;
		}

		if (_cScaleY.getAttributesCount() <= 1) {
			_bypassScaleY = true;
		}
	}
	/**
	 * Final, so a subclass cannot change which flags analyseEmitter starts from.
	 */
	public final void resetBypassers() {
		_bypassWeight = false;
		_bypassSpeed = false;
		_bypassSpin = false;
		_bypassDirectionvariation = false;
		_bypassColor = false;
		_bRed = false;
		_bGreen = false;
		_bBlue = false;
		_bypassScaleX = false;
		_bypassScaleY = false;
		_bypassLifeVariation  = false;
		_bypassFramerate = false;
		_bypassStretch = false;
		_bypassSplatter = false;
	}
	/**
	 * Base and variation curves are sampled with get(frame), while the over-time curves further
	 * down use GetOT(ot, variation).
	 */
	public float getEmitterLifeVariation(float frame) {
			return _cLifeVariation.get(frame);
	}
	public float GetEmitterBaseSpeed(float frame) {
		return _cBaseSpeed.get(frame);
	}

	public float GetEmitterBaseWeight(float frame) {
		return _cBaseWeight.get(frame);
	}

	public float GetEmitterBaseSpin(float frame) {
			return _cBaseSpin.get(frame);
	}

	public float GetEmitterSplatter(float frame) {
			return _cSplatter.get(frame);
	}

	public float GetEmitterVelVariation(float frame) {
			return _cVelVariation.get(frame);
	}

	public float GetEmitterWeightVariation(float frame) {
			return _cWeightVariation.get(frame);
	}

	public float GetEmitterSizeXVariation(float frame) {
			return _cSizeXVariation.get(frame);
	}

	public float GetEmitterSizeYVariation(float frame) {
			return _cSizeYVariation.get(frame);
	}

	public float GetEmitterSpinVariation(float frame) {
			return _cSpinVariation.get(frame);
	}

	public float GetEmitterDirectionVariation(float frame) {
			return _cDirectionVariation.get(frame);
	}

	public float getEmitterAlpha(float ot, float variation) {
			return this._cAlpha.GetOT(ot, variation);
	}

	/**
	 * Each single-argument overload below calls its two-argument form with variation 0.
	 */
	public float GetEmitterR(float ot) {
		return getEmitterR(ot, 0);
	}

	public float getEmitterR(float ot, float variation) {
		return this._cR.GetOT(ot, variation);
	}

	public float GetEmitterG(float ot) {
		return getEmitterG(ot, 0);
	}

	public float getEmitterG(float ot, float variation) {
		return this._cG.GetOT(ot, variation);
	}

	public float GetEmitterB(float ot) {
		return getEmitterB(ot, 0);
	}

	public float getEmitterB(float ot, float variation) {
		return this._cB.GetOT(ot, variation);
	}

	public float GetEmitterScaleX(float ot) {
		return getEmitterScaleX(ot, 0);
	}

	public float getEmitterScaleX(float ot, float variation) {
		return this._cScaleX.GetOT(ot, variation);
	}

	public float GetEmitterScaleY(float ot) {
		return getEmitterScaleY(ot, 0);
	}

	public float getEmitterScaleY(float ot, float variation) {
		return this._cScaleY.GetOT(ot, variation);
	}

	public float getEmitterSpin(float ot, float variation) {
		return this._cSpin.GetOT(ot, variation);
	}

	public float getEmitterVelocity(float ot, float variation) {
		return this._cVelocity.GetOT(ot, variation);
	}

	public float getEmitterWeight(float ot) {
		return getEmitterWeight(ot, 0);
	}

	public float getEmitterWeight(float ot, float variation) {
		return this._cWeight.GetOT(ot, variation);
	}

	public float GetEmitterDirection(float ot) {
		return getEmitterDirection(ot, 0);
	}

	public float getEmitterDirection(float ot, float variation) {
		return this._cDirection.GetOT(ot, variation);
	}

	public float GetEmitterDirectionVariationOT(float ot) {
		return getEmitterDirectionVariationOT(ot, 0);
	}

	public float getEmitterDirectionVariationOT(float ot, float variation) {
		return this._cDirectionVariationOT.GetOT(ot, variation);
	}

	public float GetEmitterFramerate(float ot) {
		return getEmitterFramerate(ot, 0);
	}

	public float getEmitterFramerate(float ot, float variation) {
		return this._cFramerate.GetOT(ot, variation);
	}

	public float GetEmitterStretch(float ot) {
		return getEmitterStretch(ot, 0);
	}

	public float getEmitterStretch(float ot, float variation) {
		return this._cStretch.GetOT(ot, variation);
	}

	/**
	 * Unlike the other over-time getters, global velocity is sampled with get rather than GetOT.
	 */
	public float getEmitterGlobalVelocity(float ot) {
		return this._cGlobalVelocity.get(ot);
	}

	@Override
	public void save(DataIO data) {
		// Writes the superclass fields, then 13 booleans, 5 ints, the angle enum, startingFrame
		// and _path, the image, 21 curves and finally a sub-effect count followed by each
		// sub-effect. load reads fields back by position, so any change must be mirrored there.
		super.save(data);
		data.writeBoolean(particlesRelative);
		data.writeBoolean(_randomColor);
		data.writeBoolean(_singleParticle);
		data.writeBoolean(_animate);
		data.writeBoolean(_once);
		data.writeBoolean(_randomStartFrame);
		data.writeBoolean(_uniform);
		data.writeBoolean(_lockedAngle);
		data.writeBoolean(_angleRelative);
		data.writeBoolean(_useEffectEmission);
		data.writeBoolean(_oneShot);
		data.writeBoolean(_handleCenter);
		data.writeBoolean(_groupParticles);

		data.writeInt(_zLayer);
		data.writeInt(_animationDirection);
		data.writeInt(_angleOffset);
		data.writeInt(_colorRepeat);
		data.writeInt(_alphaRepeat);

		data.writeEnum(_angleType);

		data.writeFloat(startingFrame);
		data.writeString(_path);

		// Requires a non-null image; dispose and the constructor leave _image null until setImage
		// or load sets it.
		_image.save(data);

		_cBaseSpeed.save(data);
		_cBaseWeight.save(data);
		_cBaseSpin.save(data);
		_cSplatter.save(data);

		_cLifeVariation.save(data);
		_cAmountVariation.save(data);
		_cVelVariation.save(data);
		_cWeightVariation.save(data);
		_cSizeXVariation.save(data);
		_cSizeYVariation.save(data);
		_cSpinVariation.save(data);
		_cDirectionVariation.save(data);

		_cScaleX.save(data);
		_cScaleY.save(data);
		_cDirection.save(data);
		_cDirectionVariationOT.save(data);
		_cFramerate.save(data);

		_cR.save(data);
		_cG.save(data);
		_cB.save(data);

		_cGlobalVelocity.save(data);

		if (subeffectTemplates != null) {
			data.writeInt(subeffectTemplates.size);
			for (int i = 0; i < subeffectTemplates.size; i++) {
				subeffectTemplates.get(i).save(data);
			}
		} else {
			// A null list is written as count 0, so load reads zero and leaves subeffectTemplates
			// null.
			data.writeInt(0);
		}
	}

	@Override
	public void load(DataIO data) {
		super.load(data);
		particlesRelative = data.readBoolean();
		_randomColor = data.readBoolean();
		_singleParticle = data.readBoolean();
		_animate = data.readBoolean();
		_once = data.readBoolean();
		_randomStartFrame = data.readBoolean();
		_uniform = data.readBoolean();
		_lockedAngle = data.readBoolean();
		_angleRelative = data.readBoolean();
		_useEffectEmission = data.readBoolean();
		_oneShot = data.readBoolean();
		_handleCenter = data.readBoolean();
		_groupParticles = data.readBoolean();

		_zLayer = data.readInt();
		_animationDirection = data.readInt();

		_angleOffset = data.readInt();
		_colorRepeat = data.readInt();
		_alphaRepeat = data.readInt();

		// AngAlign is passed as the default value for the read.
		_angleType = data.readEnum(Angle.class, true, Angle.AngAlign);

		startingFrame = data.readFloat();
		_path = data.readString();

		// The image is always rebuilt as a GdxImage, whatever concrete AnimImage was saved.
		_image = new GdxImage();
		_image.load(data);

		_cBaseSpeed.load(data);
		_cBaseWeight.load(data);
		_cBaseSpin.load(data);
		_cSplatter.load(data);

		_cLifeVariation.load(data);
		_cAmountVariation.load(data);
		_cVelVariation.load(data);
		_cWeightVariation.load(data);
		_cSizeXVariation.load(data);
		_cSizeYVariation.load(data);
		_cSpinVariation.load(data);
		_cDirectionVariation.load(data);

		_cScaleX.load(data);
		_cScaleY.load(data);
		_cDirection.load(data);
		_cDirectionVariationOT.load(data);
		_cFramerate.load(data);

		_cR.load(data);
		_cG.load(data);
		_cB.load(data);

		_cGlobalVelocity.load(data);

		int numEffects = data.readInt();
		for (int i = 0; i < numEffects; i++) {
			// Each child is fully loaded before its back-links are set, then appended through
			// addSubeffectTemplate, which creates the list for the first child.
			EffectTemplate effect = new EffectTemplate();
			effect.load(data);
			effect._parent = this;
			effect.parentEmitterTemplate = this;
			addSubeffectTemplate(effect);
		}
	}
}
