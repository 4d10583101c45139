/*
 * Describes an effect: its shape, emission, end behaviour and animation settings, four extra
 * curves (width, height, effect angle, global Z), and a tree of child emitter templates and
 * sub-effect templates. Children are attached with addEmitterTemplate and addSubeffectTemplate,
 * which set their parent links. compileAll, clear, save and load each handle this node's own data
 * and then walk the children recursively. save writes the scalar fields, then the four curves,
 * then a count and each emitter, then a count and each sub-effect; load rebuilds new children from
 * that same depth-first layout. The setters that take an int map numeric codes onto the enums and
 * fall back to the first constant.
 */
package com.cm.gdx.tlfx.template;

import com.badlogic.gdx.utils.Array;
import com.cm.gdx.tlfx.EmitterArray;
import com.cm.gdx.tlfx.Entity;

import lorvario.util.io.DataSerializer;
import lorvario.util.io.dataio.DataIO;

public class EffectTemplate extends CompilableEntityTemplate implements
		DataSerializer {

	public enum Type {
		TypePoint, TypeArea, TypeLine, TypeEllipse
	}

	public enum Emission {
		EmInwards, EmOutwards, EmSpecified, EmInAndOut
	}

	public enum End {
		EndKill, EndLoopAround, EndLetFree
	}

	public Type type;

	public EffectTemplate() {
		super();
		resetFields();
		// The four extra curves are built here rather than at declaration; clear, compileAll, save
		// and load all use them without null checks.
		_cWidth = new EmitterArray(0, 200);
		_cHeight = new EmitterArray(0, 200);
		_cEffectAngle = new EmitterArray(0, 1080);
		// Global Z compiles normally, then calls setCompiled(0, 1f) on itself through the outer
		// field, which is already assigned by the time any compile can run.
		_cGlobalZ = new EmitterArray(0, 20) {
			@Override
			public void compile() {
				super.compile();
				_cGlobalZ.setCompiled(0, 1f);
			};
		};
	}

	public boolean _handleCenter;
	public Entity _source;
	public boolean _lockAspect;
	public int _mgx;
	public int _mgy;
	public boolean _emitAtPoints;
	public Emission _emissionType;
	public int _effectLength;
	public int _index;
	public boolean _traverseEdge;
	public End _endBehavior;
	public boolean _distanceSetByLife;
	public boolean _reverseSpawn;
	public int _spawnDirection;
	public boolean _allowSpawning;
	public String _path;
	public int _frames;
	public int _animWidth;
	public int _animHeight;
	public int _animX;
	public int _animY;
	public int _seed;
	public boolean _looped;
	public float _zoom;
	public Array<EffectTemplate> subeffectTemplates;
	public Array<EmitterTemplate> emitterTemplates;
	public EmitterTemplate parentEmitterTemplate;
	public boolean _doesNotTimeout;
	public int _frameOffset;

	/**
	 * Used by both the constructor and dispose to put every scalar setting back to its default;
	 * _path, the curves and the child lists are left untouched here.
	 */
	private void resetFields() {
		type = Type.TypePoint;
		_handleCenter = false;
		_source = null;
		_lockAspect = true;
		_mgx = 0;
		_mgy = 0;
		_emitAtPoints = false;
		_emissionType = Emission.EmInwards;
		_effectLength = 0;
		_index = 0;
		_traverseEdge = false;
		_endBehavior = End.EndKill;
		_distanceSetByLife = false;
		_reverseSpawn = false;
		_spawnDirection = 1;
		_allowSpawning = true;
		_ellipseArc = 360;
		_ellipseOffset = 0;
		_doesNotTimeout = false;
		_frames = 32;
		_animWidth = 128;
		_animHeight = 128;
		_looped = false;
		_animX = 0;
		_animY = 0;
		_seed = 0;
		_zoom = 1;
		_frameOffset = 0;
	}

	@Override
	public void dispose() {
		// super.dispose ends in a virtual call to clear, so this class's clear runs and clears the
		// children before the lists themselves are emptied here.
		super.dispose();
		parentEmitterTemplate = null;
		if (subeffectTemplates != null) {
			subeffectTemplates.clear();
		}
		if (emitterTemplates != null) {
			emitterTemplates.clear();
		}
		resetFields();
		_path = null;
	}

	@Override
	public void clear() {
		super.clear();

		if (subeffectTemplates != null) {
			for (int i = 0; i < subeffectTemplates.size; i++) {
				subeffectTemplates.get(i).clear();
			}
		}

		if (emitterTemplates != null) {
			for (int i = 0; i < emitterTemplates.size; i++) {
				emitterTemplates.get(i).clear();
			}
		}

		_cWidth.clear();
		_cHeight.clear();
		_cEffectAngle.clear();
		_cGlobalZ.clear();
	}

	public void addSubeffectTemplate(EffectTemplate child) {
		// The child's parent link is set before it is added; the list is created on first use with
		// capacity 1.
		child._parent = this;
		if (subeffectTemplates == null) {
			subeffectTemplates = new Array<>(1);
		}
		subeffectTemplates.add(child);
	}

	public int _ellipseOffset;
	public float _ellipseArc;

	public void setEllipseArc(float ellipseArc) {
		// Centres the arc on 90: an arc of 360 gives 90 - 180 = -90 and an arc of 90 gives 45; the
		// int cast truncates, so an arc of 91 gives 90 - 45 = 45.
		_ellipseArc = ellipseArc;
		_ellipseOffset = 90 - (int) (ellipseArc / 2f);
	}

	public void addEmitterTemplate(EmitterTemplate emitterTemplate) {
		if (emitterTemplates == null) {
			emitterTemplates = new Array<>(1);
		}
		emitterTemplates.add(emitterTemplate);
		// Besides the parent link, the emitter takes this effect's _radiusCalculate at the moment
		// it is added and is passed to its own assignRoot.
		emitterTemplate._parent = this;
		emitterTemplate._radiusCalculate = _radiusCalculate;
		emitterTemplate.assignRoot(emitterTemplate);
	}

	public void setType(int type) {
		// Starts from the default, so any code other than 1 to 3, such as 0 or -1, yields
		// TypePoint.
		this.type = Type.TypePoint;
		switch (type) {
		case 1:
			this.type = Type.TypeArea;
			break;
		case 2:
			this.type = Type.TypeLine;
			break;
		case 3:
			this.type = Type.TypeEllipse;
			break;
		}
	}

	public void setEmissionType(int emissionType) {
		// Codes 1 to 3 select outwards, specified and in-and-out; any other value leaves
		// EmInwards.
		_emissionType = Emission.EmInwards;
		switch (emissionType) {
		case 1:
			_emissionType = Emission.EmOutwards;
			break;
		case 2:
			_emissionType = Emission.EmSpecified;
			break;
		case 3:
			_emissionType = Emission.EmInAndOut;
			break;
		}
	}

	public void setEndBehavior(int endBehavior) {
		// Only 1 and 2 replace the default; 0, 3 or any other code gives EndKill.
		_endBehavior = End.EndKill;
		switch (endBehavior) {
		case 1:
			_endBehavior = End.EndLoopAround;
			break;
		case 2:
			_endBehavior = End.EndLetFree;
			break;
		}
	}

	public EmitterArray _cWidth;
	public EmitterArray _cHeight;
	public EmitterArray _cEffectAngle;
	public EmitterArray _cGlobalZ;

	public float getWidth(float percentage) {
		return _cWidth.get(percentage);
	}

	public float getHeight(float percentage) {
		return _cHeight.get(percentage);
	}

	public float GetEffectAngle(float percentage) {
		return _cEffectAngle.get(percentage);
	}

	public float GetGlobalZ(float percentage) {
		return _cGlobalZ.get(percentage);
	}

	public void compileAll() {
		// The base class sets compiled to true before this node's extra curves and children have
		// compiled.
		super.compileAll();

		_cWidth.compile();
		_cHeight.compile();
		_cEffectAngle.compile();
		_cGlobalZ.compile();

		// Compiles the tree depth-first, with sub-effects before emitters at each level.
		if (subeffectTemplates != null) {
			for (EffectTemplate subEffect : subeffectTemplates) {
				subEffect.compileAll();
			}
		}
		if (emitterTemplates != null) {
			for (EmitterTemplate emitter : emitterTemplates) {
				emitter.compileAll();
			}
		}
	}

	public void save(DataIO out) {
		// The order here must match load field for field; _index, _spawnDirection, _allowSpawning,
		// _doesNotTimeout, _source and the parent links are not written.
		super.save(out);
		out.writeEnum(type);
		out.writeBoolean(_emitAtPoints);
		out.writeInt(_mgx);
		out.writeInt(_mgy);
		out.writeEnum(_emissionType);
		out.writeFloat(_ellipseArc);
		out.writeInt(_ellipseOffset);
		out.writeInt(_effectLength);
		out.writeBoolean(_lockAspect);
		out.writeBoolean(_handleCenter);
		out.writeBoolean(_traverseEdge);
		out.writeEnum(_endBehavior);
		out.writeBoolean(_distanceSetByLife);
		out.writeBoolean(_reverseSpawn);
		out.writeString(_path);
		out.writeInt(_frames);
		out.writeInt(_animWidth);
		out.writeInt(_animHeight);
		out.writeInt(_animX);
		out.writeInt(_animY);
		out.writeInt(_seed);
		out.writeBoolean(_looped);
		out.writeFloat(_zoom);
		out.writeInt(_frameOffset);
		_cWidth.save(out);
		_cHeight.save(out);
		_cEffectAngle.save(out);
		_cGlobalZ.save(out);
		// A missing list is written as count 0, so load always finds a count to read.
		if (emitterTemplates != null) {
			out.writeInt(emitterTemplates.size);
			for (int i = 0; i < emitterTemplates.size; i++) {
				emitterTemplates.get(i).save(out);
			}
		} else {
			out.writeInt(0);
		}
		if (subeffectTemplates != null) {
			out.writeInt(subeffectTemplates.size);
			for (int i = 0; i < subeffectTemplates.size; i++) {
				subeffectTemplates.get(i).save(out);
			}
		} else {
			out.writeInt(0);
		}
	}

	public void load(DataIO in) {
		super.load(in);
		type = in.readEnum(Type.class, true, Type.TypePoint);
		_emitAtPoints = in.readBoolean();
		_mgx = in.readInt();
		_mgy = in.readInt();
		_emissionType = in.readEnum(Emission.class, true, Emission.EmInwards);
		_ellipseArc = in.readFloat();
		_ellipseOffset = in.readInt();
		_effectLength = in.readInt();
		_lockAspect = in.readBoolean();
		_handleCenter = in.readBoolean();
		_traverseEdge = in.readBoolean();
		_endBehavior = in.readEnum(End.class, true, End.EndKill);
		_distanceSetByLife = in.readBoolean();
		_reverseSpawn = in.readBoolean();
		_path = in.readString();
		_frames = in.readInt();
		_animWidth = in.readInt();
		_animHeight = in.readInt();
		_animX = in.readInt();
		_animY = in.readInt();
		_seed = in.readInt();
		_looped = in.readBoolean();
		_zoom = in.readFloat();
		_frameOffset = in.readInt();
		_cWidth.load(in);
		_cHeight.load(in);
		_cEffectAngle.load(in);
		_cGlobalZ.load(in);

		// Loaded children are appended after any already in the lists; ensureCapacity only grows
		// the storage.
		int emitterCount = in.readInt();
		if (emitterTemplates == null) {
			emitterTemplates = new Array<>(emitterCount);
		} else {
			emitterTemplates.ensureCapacity(emitterCount);
		}
		for (int i = 0; i < emitterCount; i++) {
			// Each emitter reads all of its own data from the stream before it is attached;
			// parentEffectTemplate is set here, while addEmitterTemplate sets _parent.
			EmitterTemplate child = new EmitterTemplate();
			child.load(in);
			child.parentEffectTemplate = this;
			addEmitterTemplate(child);
		}

		int subeffectCount = in.readInt();
		if (subeffectTemplates == null) {
			subeffectTemplates = new Array<>(subeffectCount);
		} else {
			subeffectTemplates.ensureCapacity(subeffectCount);
		}
		for (int i = 0; i < subeffectCount; i++) {
			// Each sub-effect recursively reads its own fields, curves, emitters and sub-effects,
			// matching the depth-first order in which save wrote them.
			EffectTemplate child = new EffectTemplate();
			child.load(in);
			addSubeffectTemplate(child);
		}
	}

}
