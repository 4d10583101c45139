/*
 * Supplies texture data from an image file, decoding it into a Pixmap in prepare(), which may run
 * off the gdx thread, and handing that pixmap over once through consumePixmap(). The constructor
 * settles width and height first, from the arguments or from the file's image header, so size
 * queries work before decoding; a JPEG with no requested format gets RGB888. prepare() reads the
 * file into an array from bytesCache, decodes it, then overwrites width, height and a still-null
 * format from the result. consumePixmap clears both the pixmap and the prepared flag, so a later
 * prepare decodes again.
 */
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;

import java.io.IOException;

import lorvario.common.gdx.util.GdxHelper;
import lorvario.common.gdx.util.ImageInfo;
import lorvario.common.gdx.util.ImageType;
import lorvario.util.lang.ByteArrayWeakThreadLocal;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;
import lorvario.util.log.Log;

/**
 * {@link TextureData} whose file is decoded into a {@link Pixmap} by {@link #prepare()}, which may be called outside of the
 * gdx thread.
 */
public class FileTextureDataAsync implements TextureData {

	final static ByteArrayWeakThreadLocal bytesCache = ByteArrayWeakThreadLocal.instance;

	static Log log = TextureAsync.log;

	Format format;
	int height;
	Pixmap pixmap;
	public boolean prepared;
	public FileHandle file;
	boolean useMipMaps;
	int width;
	/**
	 * True once width and height came from positive arguments or from the image header; stays
	 * false when readImageInfo returns null.
	 */
	boolean sizePreloaded;

	public FileTextureDataAsync(FileHandle file, Format format, boolean useMipMaps, int width, int height) {
		this.useMipMaps = useMipMaps;
		this.format = format;
		this.file = file;

		boolean jpeg = false;
		// Both sizes must be positive to be used; for example 0 x 512 falls through to reading the
		// header.
		if (width > 0 && height > 0) {
			this.width = width;
			this.height = height;
			sizePreloaded = true;
		} else {
			// read image info to get the width and height
			ImageInfo imageInfo = GdxHelper.readImageInfo(file);
			if (imageInfo != null) {
				if (imageInfo.type == ImageType.jpeg) {
					jpeg = true;
				}
				this.width = imageInfo.width;
				this.height = imageInfo.height;
				sizePreloaded = true;
			}

		}

		// Only a JPEG found by the header read gets RGB888; with sizes passed in, jpeg stays false
		// and a null format is filled later from the decoded pixmap.
		if (this.format == null && jpeg) {
			this.format = Format.RGB888;
		}

	}

	@Override
	public void prepare() {
		if (null == pixmap) {
			log.debugMethod("file", file.name());

			try {
				int length = (int) file.length();
				byte[] bytes = bytesCache.getArray(length);
				file.readBytes(bytes, 0, length);

				// Format 0 asks the decoder to keep the file's own format.
				int f = format == null ? 0 : Format.toGdx2DPixmapFormat(format);
				Gdx2DPixmap pixmap = new Gdx2DPixmap(bytes, 0, length, f);
				this.pixmap = new Pixmap(pixmap);

			} catch (IOException e) {
				LangHelper.handleRuntime(e);
			} catch (OutOfMemoryError e) {
				// If handleOOM returns false, pixmap stays null and the getWidth call below raises
				// a NullPointerException, which the executor path in TextureAsync passes to
				// onError.
				if (GenericBean.handleOOM(e)) {
					this.pixmap = new Pixmap(file);
				}
			}

			// Decoded sizes replace the preloaded ones.
			width = pixmap.getWidth();
			height = pixmap.getHeight();

			if (format == null) {
				format = pixmap.getFormat();
			}
		}

		// Set also when a pixmap is already held, in which case no decoding happens.
		prepared = true;

	}

	@Override
	public boolean useMipMaps() {
		return useMipMaps;
	}

	@Override
	public Pixmap consumePixmap() {
		// Ownership passes to the caller; disposePixmap returning true has the texture dispose it
		// after upload.
		prepared = false;
		Pixmap tempPixmap = pixmap;
		pixmap = null;

		return tempPixmap;
	}

	@Override
	public Format getFormat() {
		return format;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public TextureDataType getType() {
		return TextureDataType.Pixmap;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public boolean isPrepared() {
		return prepared;
	}

	@Override
	public void consumeCustomData(int target) {
		LangHelper.throwNotAllowed();
	}

	@Override
	public boolean disposePixmap() {
		return true;
	}

	@Override
	public boolean isManaged() {
		return true;
	}

}
