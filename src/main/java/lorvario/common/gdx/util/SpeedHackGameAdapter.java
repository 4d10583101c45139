package lorvario.common.gdx.util;

import lorvario.common.api.time.model.Time;
import lorvario.common.gdx.GameAdapter;
import lorvario.common.gdx.GdxGameState;

/**
 * Compares wall-clock time with System.nanoTime over windows just over a second long to detect a
 * clock running fast.
 */
public class SpeedHackGameAdapter extends GameAdapter {

	long nanotimeCounterStart;

	long systimeCounterStart;

	@Override
	protected void onGameStateChange(GdxGameState mode) {
		super.onGameStateChange(mode);
		// Zero means no window is open, so a state change always restarts measurement on the next
		// update.
		systimeCounterStart = 0;
	};

	@Override
	public void update(Time event) {
		super.update(event);
		if (systimeCounterStart == 0) {
			systimeCounterStart = System.currentTimeMillis();
			nanotimeCounterStart = System.nanoTime();
			return;
		}
		long delta = System.currentTimeMillis() - systimeCounterStart;
		if (delta > 1000) {
			// Converted to milliseconds so both deltas use the same unit.
			long deltaNano = (System.nanoTime() - nanotimeCounterStart) / 1000000;
			// integer ratio of wall clock time to monotonic time
			float sysCorrection = delta / deltaNano;
			// Since the ratio is an integer, this only fires at 2 or more; for example, 2500 ms
			// wall time against 1200 ms monotonic time gives 2.
			if (sysCorrection > 1.1f) {
				// system clock runs faster than the monotonic clock: speed hack suspected
				game.scheduleRandomQuit();
			}

			// The next update opens a fresh window.
			systimeCounterStart = 0;
		}

	}
}
