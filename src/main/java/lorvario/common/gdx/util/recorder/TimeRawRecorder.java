/*
 * Logs each frame's dt as a float and replays it into model.dt; the recording's start time is
 * written first and restored into model.time when playback starts.
 */
package lorvario.common.gdx.util.recorder;

import lorvario.common.gdx.GdxContextGame;

public class TimeRawRecorder extends AbstractRecorder {

	@Override
	protected void onRecord() {
		super.onRecord();
		io.writeFloat(recordBeginTime);
	}

	@Override
	protected void onPlay() {
		super.onPlay();
		float recordTime = io.readFloat();
		model.time.setTime(recordTime);
	}

	@Override
	protected void onRenderBegin() {
		switch (mode.get()) {
		case playback: {
			readPacket();
			break;
		}
		case record: {
			writePacket();
			break;
		}
		}
	}

	@Override
	protected void onWritePacket() {
		// capture live dt
		float dt = model.dt = model.calculateDt();
		io.writeFloat(dt);
	}

	@Override
	protected void onReadPacket() {
		// adjust recorded dt
		float dt = io.readFloat();
		model.dt = dt;
	}
}
