/*
 * Small working replacement for the missing part of the tlfx particle library (com.cm.gdx.tlfx),
 * written from the project's callers.
 */
package com.cm.gdx.tlfx;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import lorvario.common.gdx.util.GdxHelper;
import lorvario.util.io.dataio.DataIO;

/**
 * A particle image: a texture holding getFramesCount() frames of getWidth() x getHeight(), laid
 * out left to right and then top to bottom. The texture is created at the first getRegion call,
 * which comes from drawing on the GL thread, so a library can be loaded on any thread.
 */
public class GdxImage extends AnimImage {

	protected Texture texture;
	protected TextureRegion[] regions;

	/**
	 * Takes file as the image's texture file (relative to the assets); returns whether it exists.
	 */
	@Override
	public boolean load (String file) {
		close();
		_filename = file;
		return GdxHelper.internalFile(file).exists();
	}

	/** Region of a frame (wrapped to the frame count); null while the image has no file. */
	public TextureRegion getRegion (int frame) {
		if (regions == null) {
			if (_filename == null) return null;
			texture = GdxHelper.textureFactory.call(GdxHelper.internalFile(_filename));
			int w = _width > 0 ? (int)_width : texture.getWidth();
			int h = _height > 0 ? (int)_height : texture.getHeight();
			int columns = Math.max(1, texture.getWidth() / w);
			regions = new TextureRegion[_frames];
			for (int i = 0; i < _frames; i++) {
				regions[i] = new TextureRegion(texture, i % columns * w, i / columns * h, w, h);
			}
		}
		return regions[((frame % regions.length) + regions.length) % regions.length];
	}

	/** Disposes the texture; the next getRegion creates it again. */
	@Override
	public void close () {
		if (texture != null) texture.dispose();
		texture = null;
		regions = null;
	}

	@Override
	public void save (DataIO out) {
		out.writeString(_name);
		out.writeString(_filename);
		out.writeFloat(_width);
		out.writeFloat(_height);
		out.writeFloat(_maxRadius);
		out.writeInt(_index);
		out.writeInt(_frames);
	}

	@Override
	public void load (DataIO in) {
		close();
		_name = in.readString();
		_filename = in.readString();
		_width = in.readFloat();
		_height = in.readFloat();
		_maxRadius = in.readFloat();
		_index = in.readInt();
		_frames = in.readInt();
	}
}
