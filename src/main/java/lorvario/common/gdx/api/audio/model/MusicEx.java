/*
 * Wraps a libGDX Music in a fade state machine: play() starts playback in FADE_IN, and stop()
 * switches to FADE_OUT. While a fade is active, a listener on time sets the volume from the
 * elapsed share of fadeTime, then moves to the state's nextState. Looping is done by replaying
 * from the completion callback. music and time must be set before play or stop is called.
 */
package lorvario.common.gdx.api.audio.model;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.Disposable;

import lorvario.common.api.time.model.Time;
import lorvario.common.gdx.api.audio.AudioApi;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;

public class MusicEx extends AbstractIdEntity implements Music.OnCompletionListener, Disposable {

	public transient AudioApi audioApi;
	
	public boolean loop;

	public transient Music music;

	public float fadeTime = 1;

	public final Holder<MusicState> state = new Holder.Impl<MusicState>(MusicState.STOP);

	public transient Time time;
	
	float stateEndTime;

	final transient Time.Listener timeListener = new Time.Listener() {
		@Override
		public void update(Time time) {
			MusicState s = state.get();
			float f;

			// This is the elapsed share of the fade, clamped to 0..1: with fadeTime 1 and
			// stateEndTime 10, f is 0.25 at time 9.25.
			f = 1 - (stateEndTime - time.getTime()) / fadeTime;
			if (f < 0) {
				f = 0;
			} else if (f > 1) {
				f = 1;
			}
			switch (s) {
			case FADE_IN:
				music.setVolume(f);
				break;
			case FADE_OUT:
				music.setVolume(1 - f);
				break;
			default:
				break;
			}
			if (f == 1) {
				updateState(s.nextState);
			}
		}

	};
	/**
	 * Removes the listener when leaving a fade and adds it when entering one, restarting the fade
	 * window from the current time.
	 */
	void updateState(MusicState s) {
		if (state.get().temporal) {
			time.removeListener(timeListener);
		}
		state.set(s);
		if (s.temporal) {
			time.addListener(timeListener);
			stateEndTime = time.getTime() + fadeTime;
		}
	}
	public void play() {
		// Accepts only STOP or FADE_OUT, so a call during a fade-out plays again and ramps up from
		// volume 0.
		if (!state.is(MusicState.STOP) && !state.is(MusicState.FADE_OUT)) return;
		doMusicPlay();
		updateState(MusicState.FADE_IN);
	}

	final Runnable loopPlayRunnable = new Runnable() {
		@Override
		public void run() {
			doMusicPlay();
		}
	};
	
	private void doMusicPlay() {
		// The Music's own looping is off so that onCompletion fires and can replay the track.
		music.setLooping(false);
		music.setOnCompletionListener(this);
		try {
			music.play();
		} catch (Exception e) {
			// errors mentioning /data/hdmi_setting are ignored
			String msg = LangHelper.getRootCause(e).getMessage();
			if (msg == null || msg.indexOf("/data/hdmi_setting") == -1) {
				LangHelper.handleRuntime(e);
			}
		}
	}

	public void stop() {
		if (!state.is(MusicState.PLAY) && !state.is(MusicState.FADE_IN)) return;
		updateState(MusicState.FADE_OUT);
		loop = false;
	}

	@Override
	public void dispose() {
		audioApi.dispose(this);
	}

	public void loop() {
		loop = true;
		play();
	}

	@Override
	public void onCompletion(Music music) {
		if (loop) {
			try {
				music.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			GdxHelper.postOrRun(loopPlayRunnable);
		} else {
			updateState(MusicState.STOP);
		}
	}
}
