/*
 * Small working replacement for the missing part of the tlfx particle library (com.cm.gdx.tlfx),
 * written from the project's callers.
 */
package com.cm.gdx.tlfx;

import com.badlogic.gdx.utils.Array;

import lorvario.util.io.dataio.DataIO;

/**
 * One attribute curve: AttributeNodes sorted by frame, compiled into a lookup table.
 * <p>
 * compile() reads node frames as engine time (ms) and stores one entry per lookup step, so
 * get(frame) takes the lookup index (age / lookup frequency). compileOT() reads node frames as a
 * fraction of a particle's life (0..1) and stores entries across the longest life, so GetOT reads
 * them by age and life. Between nodes values are linear, or a cubic bezier where a node has curve
 * points (c0 before the node, c1 after it). Before the first node and after the last the end
 * values hold; a curve without nodes is 0.
 */
public class EmitterArray {

	protected float _min, _max;
	protected final Array<AttributeNode> _attributes = new Array<AttributeNode>(4);
	/** Compiled lookup table, null until compile or compileOT runs. */
	protected float[] _compiled;

	public EmitterArray (float min, float max) {
		_min = min;
		_max = max;
	}

	/** Sets the range this curve's values are meant to lie in. */
	public void overrideMinMax (float min, float max) {
		_min = min;
		_max = max;
	}

	/** Adds the nodes (a null array adds none) and keeps the nodes sorted by frame. */
	public void add (AttributeNode[] nodes) {
		if (nodes == null) return;
		_attributes.addAll(nodes);
		_attributes.sort();
		_compiled = null;
	}

	public void clear () {
		_attributes.clear();
		_compiled = null;
	}

	public int getAttributesCount () {
		return _attributes.size;
	}

	public AttributeNode getAttribute (int index) {
		return _attributes.get(index);
	}

	/** Frame of the last node, 0 without nodes. */
	public float GetLastFrame () {
		return _attributes.size == 0 ? 0 : _attributes.peek().frame;
	}

	/** Largest node value, 0 without nodes. */
	public float getMaxValue () {
		if (_attributes.size == 0) return 0;
		float max = _attributes.first().value;
		for (AttributeNode node : _attributes) {
			max = Math.max(max, node.value);
		}
		return max;
	}

	/** Compiles over engine time: entry i holds the value at i lookup steps; the last entry lies at or past the last node. */
	public void compile () {
		float step = EffectsLibrary.getLookupFrequency();
		int count = (int)Math.ceil(GetLastFrame() / step) + 1;
		_compiled = new float[count];
		for (int i = 0; i < count; i++) {
			_compiled[i] = interpolate(i * step);
		}
	}

	/** Compiles over a life: the table spans 0..1 of a life with one entry per lookup step of the longest life. */
	public void compileOT (float longestLife) {
		int count = (int)(longestLife / EffectsLibrary.getLookupFrequency()) + 1;
		_compiled = new float[count];
		for (int i = 0; i < count; i++) {
			_compiled[i] = interpolate(count == 1 ? 0 : i / (float)(count - 1));
		}
	}

	/** Replaces one entry of the compiled table. */
	public void setCompiled (int index, float value) {
		_compiled[index] = value;
	}

	/** Value at a lookup index; past the end the last entry holds. */
	public float get (float frame) {
		if (_compiled == null) return interpolate(frame * EffectsLibrary.getLookupFrequency());
		int index = (int)frame;
		if (index < 0) index = 0;
		if (index >= _compiled.length) index = _compiled.length - 1;
		return _compiled[index];
	}

	/**
	 * Value at age of a particle living life (both ms). A life of 0 reads age itself as the
	 * fraction of the life.
	 */
	public float GetOT (float age, float life) {
		float fraction = life > 0 ? age / life : age;
		if (fraction < 0) fraction = 0;
		if (fraction > 1) fraction = 1;
		if (_compiled == null) return interpolate(fraction);
		return _compiled[(int)(fraction * (_compiled.length - 1))];
	}

	protected float interpolate (float frame) {
		if (_attributes.size == 0) return 0;
		AttributeNode first = _attributes.first();
		if (frame <= first.frame) return first.value;
		for (int i = 1; i < _attributes.size; i++) {
			AttributeNode a = _attributes.get(i - 1);
			AttributeNode b = _attributes.get(i);
			if (frame > b.frame) continue;
			if (b.frame == a.frame) return b.value;
			if (!a.isCurve && !b.isCurve) {
				return a.value + (b.value - a.value) * (frame - a.frame) / (b.frame - a.frame);
			}
			return bezier(a, b, frame);
		}
		return _attributes.peek().value;
	}

	/** Cubic bezier from a to b through a's c1 and b's c0 (the node itself where it has none), solved for x by bisection. */
	private float bezier (AttributeNode a, AttributeNode b, float frame) {
		float x1 = a.isCurve ? a.c1x : a.frame, y1 = a.isCurve ? a.c1y : a.value;
		float x2 = b.isCurve ? b.c0x : b.frame, y2 = b.isCurve ? b.c0y : b.value;
		float lo = 0, hi = 1, t = 0.5f;
		for (int i = 0; i < 20; i++) {
			t = (lo + hi) / 2;
			if (cubic(a.frame, x1, x2, b.frame, t) < frame) lo = t;
			else hi = t;
		}
		return cubic(a.value, y1, y2, b.value, t);
	}

	private static float cubic (float p0, float p1, float p2, float p3, float t) {
		float u = 1 - t;
		return u * u * u * p0 + 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t * p3;
	}

	/** Writes the node count, then the nodes; the compiled table is rebuilt after loading. */
	public void save (DataIO out) {
		out.writeInt(_attributes.size);
		for (AttributeNode node : _attributes) {
			node.save(out);
		}
	}

	public void load (DataIO in) {
		clear();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			AttributeNode node = new AttributeNode();
			node.load(in);
			_attributes.add(node);
		}
	}
}
