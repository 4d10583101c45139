/*
 * Memory cleanup hook that stops and empties the time, system-time threshold, input and
 * preferences recorders of the current game recorder while they are recording, then clears the
 * time log.
 */
package lorvario.common.gdx.util.recorder;

import com.badlogic.gdx.utils.Array;

import lorvario.common.api.time.model.TimeLog;
import lorvario.common.gdx.GdxContextGame;
import lorvario.util.system.AbstractMemoryCleanup;

public class GameRecorderCleaner extends AbstractMemoryCleanup {

	@Override
	public void cleanMemory() {
		GdxContextGame ctx = GdxContextGame.instance;
		if (ctx != null) {
			GameRecorder gr = ctx.recorder;
			if (gr != null) {
				Array<AbstractRecorder> list = gr.recorders;
				for (int i = list.size - 1; i >= 0; i--) {
					AbstractRecorder r = list.get(i);
					if (r.isRecording()) {
						// Error and properties recorders keep recording; only these four kinds are
						// stopped and emptied.
						if (r instanceof TimeMsRecorder //
								|| r instanceof SystemTimeThresholdRecorder //
								|| r instanceof InputRecorder //
								|| r instanceof PreferencesRecorder //
						) {
							r.recordEnd();
							r.clear();
						}
					}
				}
			}
		}

		TimeLog.getInstance().clear();
	}

}
