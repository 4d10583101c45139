/*
 * Captures errors as packets of game time and stack-trace text. While recording, it listens to
 * model events; on a failure event it records the model's failure and saves the whole game
 * recording to file. Playback reads every packet at once into times and stacks for getDetails.
 */
package lorvario.common.gdx.util.recorder;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

import lorvario.common.gdx.GdxContextGameEventType;
import lorvario.util.lang.Callable;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.event.PayloadEvent;

public class ErrorRecorder extends AbstractRecorder {

	// members
	public final FloatArray times = new FloatArray();
	public final Array<String> stacks = new Array<String>();
	
	Throwable error;

	@Override
	public String getDetails() {
		StringBuilder buf = StringHelper.clearSB();
		int n = times.size;
		for (int i = 0; i < n; i++) {
			float t = times.get(i);
			// onReadPacket adds to times and stacks together, so index i pairs them.
			String stack = stacks.get(i);
			buf.append(fmt("time: %.4f\r\nerror: %s\r\n",  t, stack));
		}
		return buf.toString();
	}
	
	final Callable.CP<PayloadEvent> eventListener = new Callable.CP<PayloadEvent>() {
		public void call(PayloadEvent event) {
			onGameEvent(event);
		}
	};

	public void onGameEvent(PayloadEvent event) {
		switch ((GdxContextGameEventType) event.getType()) {
		case failure:
			// saveFile stops the game recorder and its children before writing, so the failure
			// packet is written first.
			error = model.failure;
			// save failure
			writePacket();
			// final save
			GameRecorder.instance.saveFile();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRecord() {
		model.events.addListener(eventListener);
	}

	@Override
	protected void onRecordEnd() {
		model.events.removeListener(eventListener);
	}

	@Override
	protected void onWritePacket() {
		float t = model.time.getTime();
		io.writeFloat(t);
		String stack = StringHelper.stackTrace(error);
		io.writeString(stack);
	}

	@Override
	protected void onReadPacket() {
		float t = io.readFloat();
		String stack = io.readString();
		times.add(t);
		stacks.add(stack);
	}

	@Override
	protected void onPlay() {
		while (readPacket());
	}

	/**
	 * Records an error passed in directly, with the same packet layout as a failure event.
	 */
	public void writeError(Throwable error) {
		this.error = error;
		writePacket();
	}

}
