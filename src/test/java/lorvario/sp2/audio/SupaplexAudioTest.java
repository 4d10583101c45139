/*
 * Drives the game under Robolectric through the audio settings tab and the audio lifecycle. The
 * first test taps each toggle and checks that the track, the bound sound adapter, the mute flags
 * and both volume sliders change. It then restarts and checks that all of these were kept and can
 * be switched back. The second test checks that a tap on the slider's knob keeps its value. The
 * third checks that pausing the platform audio holds the music in place until resume. Toggle taps
 * go through tap, which waits for the expected state.
 */
package lorvario.sp2.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import lorvario.common.gdx.api.audio.AudioApi;
import lorvario.common.gdx.api.audio.model.MusicEx;
import lorvario.common.gdx.api.audio.model.MusicState;
import lorvario.common.gdx.api.audio.model.preferences.AudioPreferences;
import lorvario.sp2.GameDriver;
import lorvario.sp2.audio.sp1.Sp1SoundAdapter;
import lorvario.sp2.audio.sp2.Sp2SoundAdapter;
import lorvario.sp2.player.SupaplexMode;
import lorvario.sp2.ui.components.settings.SettingsAudioView;
import lorvario.sp2.ui.components.settings.SettingsViewMode;

/** Audio settings through the start: taps switch the track and the sound adapter, and all survive a restart. */
@RunWith(RobolectricTestRunner.class)
public class SupaplexAudioTest {

	@Rule
	public GameDriver.Rerun rerun = new GameDriver.Rerun();

	/**
	 * Each test assigns game before tapping, because tap and the lambdas read this field.
	 */
	GameDriver game;

	@Test
	public void audioTabSwitchesTrackAndSoundAdapterAndKeepsThem() throws Exception {
		game = GameDriver.startInTime();
		SettingsAudioView tab = game.openSettings(SettingsViewMode.audio).audio;
		SupaplexAudio audio = game.audio();
		AudioApi audioApi = game.bean(AudioApi.class);
		// At start the track "music2" plays and the SP2 sound adapter is in use; the taps below
		// switch away from both.
		assertEquals("music2", audioApi.getMusic().id);
		assertTrue(playing(audioApi));
		assertTrue(audio.adapter instanceof Sp2SoundAdapter);

		tap(tab.musicOld, () -> "music".equals(audioApi.getMusic().id));
		tap(tab.soundOld, () -> audio.adapter instanceof Sp1SoundAdapter && audio.adapter.isBound());
		// The SP2 adapter, kept in adapters at its mode's ordinal, must be unbound once the SP1
		// adapter takes over.
		assertFalse(audio.adapters[SupaplexMode.SP2.ordinal()].isBound());
		tap(tab.music, () -> audioApi.isMusicMute() && !playing(audioApi));
		tap(tab.sound, audioApi::isSoundMute);
		// The second argument is a fraction of the slider's width, as the knob test below computes
		// it: 0 taps the left end, 0.5 the middle.
		game.tapAt(tab.musicVol, 0);
		game.tapAt(tab.soundVol, 0.5f);
		// The value is read back rather than assumed, since a tap near the middle lands within
		// 0.05 of 0.5, not exactly on it. The preferences must then hold that exact value.
		float soundVol = tab.soundVol.getValue();
		assertEquals(0, tab.audioPreferences.musicVol.getFloat(), 0);
		assertEquals(0.5f, soundVol, 0.05f);
		assertEquals(soundVol, tab.audioPreferences.soundVol.getFloat(), 0);
		// restart returns a new driver, so game is replaced and every later bean comes from the
		// restarted game.
		game = game.restart();

		assertTrue(game.device.runUntil(() -> game.bean(AudioApi.class).getMusic() != null, 2000)); // bound after the main screen shows
		SupaplexAudio audio2 = game.audio();
		AudioPreferences prefs = game.bean(AudioApi.class).preferences;
		// After the restart, both mute flags, both volumes, the old track and the SP1 adapter must
		// all come back. The muted track must not be playing.
		assertTrue(prefs.musicMute.getBoolean() && prefs.soundMute.getBoolean());
		assertEquals(0, prefs.musicVol.getFloat(), 0);
		assertEquals(soundVol, prefs.soundVol.getFloat(), 0);
		assertEquals("music", game.bean(AudioApi.class).getMusic().id);
		assertFalse(playing(game.bean(AudioApi.class)));
		assertTrue(audio2.adapter instanceof Sp1SoundAdapter);

		SettingsAudioView tab2 = game.openSettings(SettingsViewMode.audio).audio;
		AudioApi audioApi2 = game.bean(AudioApi.class);
		// Unmuting must start the kept track again. The new-track and new-sound taps then return
		// to what the game started with.
		tap(tab2.music, () -> !audioApi2.isMusicMute() && playing(audioApi2));
		tap(tab2.musicNew, () -> "music2".equals(audioApi2.getMusic().id));
		tap(tab2.soundNew, () -> audio2.adapter instanceof Sp2SoundAdapter && audio2.adapter.isBound());
	}

	@Test
	public void aTapOnTheKnobKeepsTheVolume() throws Exception {
		game = GameDriver.startInTime();
		Slider soundVol = game.openSettings(SettingsViewMode.audio).audio.soundVol;
		game.tapAt(soundVol, 0.5f);
		float volume = soundVol.getValue();
		Drawable background = soundVol.getStyle().background, knob = soundVol.getStyle().knob;
		// The knob can travel across the width less the background's side insets and the knob's
		// own width. Its centre sits at the left inset, plus the visual percent of that travel,
		// plus half the knob.
		float track = soundVol.getWidth() - background.getLeftWidth() - background.getRightWidth() - knob.getMinWidth();
		float knobCenter = background.getLeftWidth() + track * soundVol.getVisualPercent() + knob.getMinWidth() / 2;
		// The tap lands one unit left of the knob centre. The value must stay within 0.005 of
		// before, so a tap on the knob grabs it instead of moving it.
		game.tapAt(soundVol, (knobCenter - 1) / (soundVol.getWidth() - 2));
		assertEquals(volume, soundVol.getValue(), 0.005f);
	}

	@Test
	public void musicPausedWithTheAudioStaysPausedAndGoesOnFromThereOnResume() throws Exception {
		game = GameDriver.startInTime();
		Music music = game.bean(AudioApi.class).getMusic().music;
		// Waits until the track is past half a second, so there is a nonzero position to compare.
		assertTrue(game.device.runUntil(() -> music.getPosition() > 0.5f, 3000));
		LifecycleListener audio = (LifecycleListener) Gdx.audio;
		// The pause runs on the GL thread through onGl, which returns the position read right
		// after pausing.
		float position = game.onGl(() -> {
			audio.pause(); // as a video ad does
			return music.getPosition();
		});
		game.device.runUntil(() -> false, 1500); // the audio's completion check runs once a game second
		assertFalse("still paused", music.isPlaying());
		game.onGl(() -> {
			audio.resume();
			return true;
		});
		assertTrue(music.isPlaying());
		// The position must not go back after resume, so the track goes on rather than restarting.
		assertTrue(music.getPosition() + " after " + position, music.getPosition() >= position);
	}

	/** The track plays (fading in or on), not fading out or stopped. */
	static boolean playing(AudioApi audioApi) {
		MusicEx music = audioApi.getMusic();
		return music.state.is(MusicState.FADE_IN) || music.state.is(MusicState.PLAY);
	}

	void tap(Actor button, Callable<Boolean> done) {
		// runUntil polls done for up to 2000; a false result fails with the button's name as the
		// message.
		game.tapShown(button);
		assertTrue(button.getName(), game.device.runUntil(done, 2000));
	}
}
