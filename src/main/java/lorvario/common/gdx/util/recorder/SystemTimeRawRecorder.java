/*
 * Writes the raw system time once per render frame when recording, and during playback sets
 * SystemTime.systime to each stored value in turn.
 */
package lorvario.common.gdx.util.recorder;

import lorvario.common.api.time.model.SystemTime;

public class SystemTimeRawRecorder extends AbstractRecorder {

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
		long systime = systime();
		io.writeLong(systime);
	}

	@Override
	protected void onReadPacket() {
		SystemTime.systime = io.readLong();
	}
}
