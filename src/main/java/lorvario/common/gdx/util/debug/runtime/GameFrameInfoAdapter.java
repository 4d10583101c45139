/*
 * onBind puts a listener on game.rendering, and onUnbind removes it again. Every change of
 * rendering to false calls frameEnd, which appends one sample to each of six parallel arrays. Once
 * capacity is reached, the sample at index 0 is dropped first. Because every array gains and loses
 * together, index i in all of them describes the same frame.
 */
package lorvario.common.gdx.util.debug.runtime;

import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.LongArray;

import lorvario.common.gdx.GdxContextGame;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.value.MBoolean;

/**
 * Frame samples of the bound game, the series GameRuntimeHtmlAdapter charts: memory in use (mem),
 * update and render time (t), time between frames (st) and input events (input). A sample is taken
 * each time a frame ends; the last capacity frames are kept, oldest first.
 */
public class GameFrameInfoAdapter extends BindableImpl<GdxContextGame> {

	/**
	 * Once full, each new sample drops one old one, so the arrays hold at most 600 frames.
	 */
	public int capacity = 600;

	/**
	 * renderCount of the game at each sample.
	 */
	public final IntArray frames = new IntArray();
	/** bytes of heap in use */
	public final LongArray mem = new LongArray();
	/** ms */
	public final FloatArray update = new FloatArray();
	/** ms */
	public final FloatArray render = new FloatArray();
	/** ms since the previous frame began */
	public final FloatArray interval = new FloatArray();
	/**
	 * Input events since the previous sample: the difference between successive eventCountTotal
	 * values.
	 */
	public final IntArray input = new IntArray();

	/**
	 * eventCountTotal at the previous sample; it starts at 0, so the first sample counts every
	 * event since start.
	 */
	int inputTotal;

	final HolderListener<MBoolean> renderingListener = new HolderListener.Adapter<MBoolean>() {
		@Override
		public void afterSet(HolderView<MBoolean> holder, MBoolean value, MBoolean old) {
			// rendering turns false when a frame ends
			if (value != null && !value.value) {
				frameEnd();
			}
		}
	};

	@Override
	protected void onBind(GdxContextGame game) {
		super.onBind(game);
		game.rendering.addListener(renderingListener);
	}

	@Override
	protected void onUnbind(GdxContextGame game) {
		game.rendering.removeListener(renderingListener);
		super.onUnbind(game);
	}

	public void frameEnd() {
		GdxContextGame game = model;
		// removeIndex(0) shifts every element, which keeps the arrays in order, oldest first.
		if (frames.size >= capacity) {
			frames.removeIndex(0);
			mem.removeIndex(0);
			update.removeIndex(0);
			render.removeIndex(0);
			interval.removeIndex(0);
			input.removeIndex(0);
		}

		Runtime runtime = Runtime.getRuntime();
		frames.add(game.renderCount);
		mem.add(runtime.totalMemory() - runtime.freeMemory());
		// Nanoseconds to milliseconds: 16,000,000 becomes 16.0.
		update.add(game.timeUpdate / 1e6f);
		render.add(game.timeRender / 1e6f);
		// A negative renderSystimePrev marks the first frame, which records 0.
		interval.add(game.renderSystimePrev < 0 ? 0 : game.renderSystime - game.renderSystimePrev);

		// Without an inputApi the total stays 0.
		int total = game.inputApi == null ? 0 : game.inputApi.eventCountTotal;
		input.add(total - inputTotal);
		inputTotal = total;
	}

	/**
	 * inputTotal is kept, so the next sample counts only events after the clear.
	 */
	public void clear() {
		frames.clear();
		mem.clear();
		update.clear();
		render.clear();
		interval.clear();
		input.clear();
	}
}
