/*
 * Draws a screen into an off-screen frame buffer and then copies that buffer's texture onto the
 * stage's screen bounds, using two buffers that trade places after every draw so the buffer drawn
 * last stays reachable as prev. Both buffers are rebuilt together whenever the back-buffer size
 * changes, and on a headless desktop none are created. lockSwap keeps current and prev fixed, and
 * destroy disposes both buffers.
 */
package lorvario.common.gdx.api.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

import lorvario.common.gdx.util.ActorHelper;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.util.lang.GenericBean;
import lorvario.util.math.RectFloat;

public class FrameBufferDuo extends GenericBean {

	public Pixmap.Format format = Pixmap.Format.RGB888;

	public FrameBuffer current;

	private FrameBuffer buffer1;

	private FrameBuffer buffer2;

	private boolean lockSwap;

	public FrameBuffer prev;

	public int renderCalls;

	RectFloat size = new RectFloat();

	@Override
	public void init() {
		super.init();
		setupFrameBuffer();
	}

	@Override
	public void destroy() {
		if (buffer1 != null) {
			buffer1.dispose();
			buffer1 = null;
		}
		if (buffer2 != null) {
			buffer2.dispose();
			buffer2 = null;
		}
		super.destroy();
	}

	public void draw(Screen screen) {
		setupFrameBuffer();

		Batch batch = screen.getStage().getBatch();

		FrameBuffer buffer = current;

		buffer.begin();
		try {
			screen.draw();
		} finally {
			// If the screen left the batch open, it is flushed and ended and its shader and
			// transform are reset so the copy below draws with default state.
			if (batch.isDrawing()) {
				batch.flush();
				batch.end();

				batch.setShader(null);
				batch.getTransformMatrix().idt();
			}

			buffer.end();

			// Read after end, so the count covers the screen's drawing and not the copy that
			// follows.
			if (batch instanceof PolygonSpriteBatch) {
				renderCalls = ((PolygonSpriteBatch) batch).renderCalls;
			}

			batch.setColor(Color.WHITE);
			batch.begin();
			ActorHelper.getScreenBounds(screen.getStage(), size);
			batch.draw(buffer.getColorBufferTexture(), size.x, size.y, size.w, size.h + 1, 0f, 0f, 1f, 1f);
			batch.end();

			swap();
		}
	}

	void setupFrameBuffer() {
		if (GdxHelper.isHeadlessDesktop()) {
			return;
		}
		int width = Gdx.graphics.getBackBufferWidth();
		int height = Gdx.graphics.getBackBufferHeight();
		// Only buffer1 is checked, since both buffers are always rebuilt together at the same
		// size; a rebuild makes buffer1 current again whatever the swap state was.
		if (buffer1 == null || buffer1.getWidth() != width || buffer1.getHeight() != height) {
			buffer1 = current = createFrameBufer(buffer1, width, height);
			buffer2 = prev = createFrameBufer(buffer2, width, height);
		}
	}

	FrameBuffer createFrameBufer(FrameBuffer buffer, int width, int height) {
		if (buffer != null) {
			buffer.dispose();
		}

		// No depth attachment; nearest filtering keeps the one-to-one copy sharp.
		FrameBuffer fb = new FrameBuffer(format, width, height, false);

		fb.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		return fb;
	}

	public void lockSwap(boolean lock) {
		this.lockSwap = lock;
	}

	public void swap() {
		if (lockSwap) {
			return;
		}

		// Example: with current A and prev B, the call leaves current B and prev A.
		FrameBuffer buffer = current;
		current = prev;
		prev = buffer;
	}

}
