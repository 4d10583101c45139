/*
 * Builds a texture whose pixels come from a FileTextureDataAsync: the load override in
 * createTexture decodes the file on the given executor, or inline when already prepared, then
 * onPrepared raises the load, filter and wrap flags and calls run(). run() performs every GL step;
 * called off the gdx thread it posts itself with Gdx.app.postRunnable and marks the texture so the
 * next bind() runs it first. setFilter, setWrap and delete only record a request in fields and
 * call run(), so these flags are the state shared between threads. Progress is published through a
 * lazily created Holder of TextureState.
 */
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap.Format;

import java.util.concurrent.Executor;

import lorvario.common.api.time.model.TimeLog;
import lorvario.common.api.time.model.TimeLog.Event;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

/**
 * {@link Texture} whose image data is prepared on an executor, while all GL operations are performed on the gdx thread.
 */
public class TextureAsync extends Texture implements Runnable {

	public static Log log = LogFactory.getLog(TextureAsync.class);

	protected boolean delete;

	public Throwable error;

	protected boolean filter;

	protected boolean load;

	public String name;

	private Holder<TextureState> state;
	protected boolean wrap;

	boolean makeActionOnBind = false;

	protected TextureAsync(TextureData data) {
		// -1 means no GL texture exists yet; run() treats -1 and 0 alike and generates one on the
		// gdx thread.
		super(GL20.GL_TEXTURE_2D, -1, data);
		this.data = data;
	}

	public static TextureAsync createTexture(final Executor executor, final FileHandle file, Format format,
			boolean useMipMaps, int width, int height) {

		final FileTextureDataAsync dataAsync = new FileTextureDataAsync(file, format, useMipMaps, width, height);
		TextureAsync tex = new TextureAsync(dataAsync) {
			@Override
			public final void load(TextureData data) {
				// Unprepared data is decoded on the executor; any Throwable from prepare or
				// onPrepared is stored through onError rather than reaching the executor.
				if (!dataAsync.isPrepared()) {
					executor.execute(new Runnable() {

						@Override
						public void run() {
							Event timeLog = TimeLog.begin(this, "run", file.name());
							try {
								dataAsync.prepare();
								onPrepared();
							} catch (Throwable e) {
								onError(e);
							} finally {
								TimeLog.end(timeLog);
							}
						}
					});
				} else {
					// Already prepared data runs prepare on the calling thread, which decodes
					// nothing while the pixmap is held.
					dataAsync.prepare();
					onPrepared();
				}

			}

		};

		tex.name = file.name();
		tex.logOp("created");

		return tex;

	}

	public void onPrepared() {
		load = true;
		filter = true;
		wrap = true;
		updateState(TextureState.prepared);

		// On the executor thread this reposts run() to the gdx thread.
		run();
	}

	@Override
	public void setFilter(TextureFilter minFilter, TextureFilter magFilter) {
		this.minFilter = minFilter;
		this.magFilter = magFilter;
		filter = true;
		run();
	}

	@Override
	public void setWrap(TextureWrap u, TextureWrap v) {
		this.uWrap = u;
		this.vWrap = v;
		wrap = true;
		run();
	}

	/**
	 * Also marks a texture whose image is still being prepared, so the run that follows the
	 * preparation generates nothing.
	 */
	@Override
	protected void delete() {
		delete = true;
		run();
	}

	@Override
	public void bind() {
		if (makeActionOnBind) {
			run();
		}
		super.bind();
	}

	@Override
	public void run() {
		// GL calls are only allowed on the gdx thread, so reschedule there
		if (!GdxHelper.isGdxThread()) {
			// bind() checks this flag, so a texture bound before the posted runnable executes is
			// uploaded and configured first.
			makeActionOnBind = true;
			Gdx.app.postRunnable(this);
			return;
		}
		makeActionOnBind = false;

		// Delete takes precedence over any pending load, filter or wrap, now or later, whose flags
		// are left set. Handles -1 and 0 mean no GL texture was generated, so there is nothing to
		// delete.
		if (delete) {
			if (glHandle > 0) {
				Gdx.gl.glDeleteTexture(glHandle);
			}
			glHandle = 0;
			updateState(TextureState.destroyed);
			return;
		}

		// Generated even when no flag is pending, so a handle exists after any run on the gdx
		// thread.
		if (glHandle == -1 || glHandle == 0) {
			glHandle = Gdx.gl.glGenTexture();
		}

		// With nothing pending the texture is not bound, so a run triggered by bind() after all
		// work is done only returns.
		if (!load && !filter && !wrap) {
			return;
		}

		Gdx.gl.glBindTexture(glTarget, glHandle);

		if (load) {
			logOp("load");
			uploadImageData(GL20.GL_TEXTURE_2D, data);
			// Filter and wrap are forced after each upload so the current minFilter, magFilter,
			// uWrap and vWrap are applied in this same pass.
			wrap = true;
			filter = true;
			load = false;
			updateState(TextureState.loaded);
		}

		if (filter) {
			Gdx.gl.glTexParameterf(glTarget, GL20.GL_TEXTURE_MIN_FILTER, minFilter.getGLEnum());
			Gdx.gl.glTexParameterf(glTarget, GL20.GL_TEXTURE_MAG_FILTER, magFilter.getGLEnum());
			filter = false;
		}

		if (wrap) {
			Gdx.gl.glTexParameterf(glTarget, GL20.GL_TEXTURE_WRAP_S, uWrap.getGLEnum());
			Gdx.gl.glTexParameterf(glTarget, GL20.GL_TEXTURE_WRAP_T, vWrap.getGLEnum());
			wrap = false;
		}

		Gdx.gl.glBindTexture(glTarget, 0);

	}

	void updateState(TextureState val) {
		log.debugMethod("val", val);
		Holder<TextureState> state = getState();
		// The write happens under the holder's own monitor, the same object getState() hands out.
		synchronized (state) {
			state.set(val);
		}
	}

	void logOp(String op) {
		if (log.isDebugEnabled()) {
			Runtime runtime = Runtime.getRuntime();
			// Used heap in megabytes, as 0x100000 bytes is 1 MiB; for example 52,428,800 used
			// bytes logs 50.
			int memory = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 0x100000);
			log.debug("logOp: name=%s, op=%s, used=%d", name, op, memory);
		}
	}

	/**
	 * Synchronized so threads calling this for the first time share one holder, which starts at
	 * created.
	 */
	public synchronized Holder<TextureState> getState() {
		if (state == null) {
			state = LangHelper.holder(TextureState.created);
		}
		return state;
	}

	public void onError(Throwable e) {
		// error is set before the state turns to failure, on whichever thread the failure
		// occurred.
		error = e;
		updateState(TextureState.failure);
	}

}
