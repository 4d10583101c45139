/*
 * Records system time as sparse packets, each holding a base time and the number of frames it
 * covers; between packets, time is synthesized as base plus frame dt summed in milliseconds.
 * Recording writes a packet only once the real clock drifts from that synthetic value by at least
 * threshold ms, and playback replays each packet's frames the same way.
 */
package lorvario.common.gdx.util.recorder;

import lorvario.common.api.time.model.SystemTime;
import lorvario.common.gdx.GdxContextGame;

public class SystemTimeThresholdRecorder extends AbstractRecorder {

	int frames;

	long timeSum; // total live time

	public long threshold = 50;

	long time = -1;

	@Override
	protected void onReadPacket() {
		time = io.readLong();
		frames = io.readInt();
		timeSum = 0;
	}

	@Override
	protected void onWritePacket() {
		io.writeLong(time);
		io.writeInt(frames);

		time = -1;
		frames = 0;
		timeSum = 0;

	}

	@Override
	protected void onRenderBegin() {
		// synthetic time based on total live time
		long dt = (long) (model.dt * 1000);
		timeSum += dt;

		switch (mode.get()) {
		case playback: {
			if (frames == 0) {
				readPacket();
			}
			if (isPlayback()) {
				SystemTime.systime = time + timeSum;
				frames--;
			}

			break;
		}
		case record: {
			if (time == -1) {
				time = SystemTime.calcSystime();
				frames = 0;
				timeSum = 0;
			} else {
				long systime = time + timeSum;

				// Example: base 1000 and timeSum 400 give 1400; a real clock of 1460 drifts 60 ≥
				// 50, so the packet is written and time is rebased.
				if (Math.abs(SystemTime.calcSystime() - systime) >= threshold) {
					writePacket();
					SystemTime.systime = -1; // reset systime
					time = SystemTime.calcSystime();

				} else {
					// set synthetic systime
					SystemTime.systime = systime;
				}
			}
			frames++;

			break;
		}
		}
	}

	@Override
	protected void onRecordEnd() {
		// flush
		if (time != -1) {
			writePacket();
		}
	}

	@Override
	public String getDetails() {
		return fmt("threshold = %d, time = %d, frames = %d", threshold, time, frames);
	}

	@Override
	public void clear() {
		super.clear();

		frames = 0;
		timeSum = 0;
		time = -1;
		SystemTime.systime = -1;
	}

}
