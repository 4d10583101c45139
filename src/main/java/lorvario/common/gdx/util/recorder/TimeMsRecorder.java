package lorvario.common.gdx.util.recorder;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.TimeUtils;

import lorvario.common.gdx.GdxContextGame;

/**
 * Records each frame's dt as whole milliseconds in one unsigned byte and can pace playback to the
 * recorded rate.
 */
public class TimeMsRecorder extends AbstractRecorder {

	public int dtMin = 10;

	public int dtMax = 100;

	public boolean syncPlayback = true;

	long lastReadPacketTime = 0;

	int ms = 0;

	@Override
	protected void onRecord() {
		super.onRecord();
		io.writeFloat(recordBeginTime);
	}

	@Override
	protected void onPlay() {
		super.onPlay();
		// The start time is read only when an input stream is open.
		if (io.dataIn != null) {
			float recordTime = io.readFloat();
			model.time.setTime(recordTime);
		}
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
		// capture live dt: a dt already set for this frame is the one it runs with
		float dt = Float.isNaN(model.dt) ? model.calculateDt() : model.dt;
		int milli = Math.round(dt * 1000);

		// sends dt ms
		milli = MathUtils.clamp(milli, dtMin, dtMax);
		io.writeByteUnsigned(milli);

		// modify original dt
		GdxContextGame m = model;
		// The live game then runs on the same clamped dt that playback will read.
		m.dt = milli / 1000f;
	}

	@Override
	protected void onReadPacket() {
		if (syncPlayback) {
			// native synchronization
			if (lastReadPacketTime != 0) {
				// Busy-waits until the previous packet's ms have passed since it was read, so
				// playback runs no faster than it was recorded.
				long targetTime = lastReadPacketTime + TimeUtils.millisToNanos(ms);
				while (System.nanoTime() < targetTime) {
					// spin-lock
				}
			}
			lastReadPacketTime = System.nanoTime();
		}

		// read dt ms
		ms = io.readByteUnsigned();
		float dt = (float) ms / 1000f;

		// adjust recorded dt
		model.dt = dt;
	}
}
