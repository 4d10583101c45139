/*
 * Holds the shared description of an animation image: name, source filename, width, height,
 * maximum radius, frame count and an index. Concrete subclasses supply load(String) and may
 * compute the radius; the plain fields are filled through the setters.
 */
package com.cm.gdx.tlfx;

import java.io.Closeable;

import lorvario.util.io.DataSerializer;

public abstract class AnimImage implements Closeable,  DataSerializer {

	protected String _name;
	protected String _filename;

	protected float _width = 0;
	protected float _height = 0;
	protected float _maxRadius = 0;
	protected int _index = 0;	
	/**
	 * Starts at 1, so an image whose frame count is never set counts as a single frame.
	 */
	protected int _frames = 1;
	
	public void SetWidth(float v) { _width = v; }
	public float getWidth() { return _width; }
	public void SetHeight(float v) { _height = v; }
	public float getHeight() { return _height; }
	public void SetMaxRadius(float v) { _maxRadius = v; }
	public float getMaxRadius() { return _maxRadius; }
	public void SetFramesCount(int v) { _frames = v; }
	public int getFramesCount() { return _frames; }
	public void SetIndex(int v) { _index = v; }
	public int getIndex() { return _index; }

	public void SetFilename(String v) { _filename = v; }
	public String getFilename() { return _filename; }
	public void setName(String v) { _name = v; }
	public String getName() { return _name; }
	
	public abstract boolean load(String filename);
	/**
	 * Does nothing here; subclasses can override it to derive _maxRadius.
	 */
	public void FindRadius() {};
}
