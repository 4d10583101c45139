/*
 * Plays sound effects and music through libGDX, driven by the stored audio preferences and
 * optional sound settings. init must run first: it fills in default settings, subscribes to the
 * mute, volume and dialog events, and starts the default music. Sounds load lazily into an
 * id-keyed cache. Untracked plays are limited by recorded end times, while tracked plays come from
 * a pool and stay listed for pause, resume and stop. Music objects are cached per id, with one
 * current track in `music`; destroy disposes everything.
 */
package lorvario.common.gdx.api.audio;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.ArrayList;

import lorvario.common.api.pool.model.Pool;
import lorvario.common.api.time.model.Time;
import lorvario.common.api.time.model.TimeLog;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.api.AbstractGdxApi;
import lorvario.common.gdx.api.audio.model.MusicEx;
import lorvario.common.gdx.api.audio.model.SoundInfo;
import lorvario.common.gdx.api.audio.model.SoundPlay;
import lorvario.common.gdx.api.audio.model.SoundSettingsInfo;
import lorvario.common.gdx.api.audio.model.preferences.AudioPreferences;
import lorvario.common.gdx.api.screen.DialogManagerEventType;
import lorvario.common.gdx.api.screen.DialogState;
import lorvario.common.gdx.api.screen.DialogView;
import lorvario.common.gdx.api.screen.ScreenApi;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.common.gdx.util.SecuredFiles;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Info;
import lorvario.context.annotations.Preferences;
import lorvario.util.lang.Callable;
import lorvario.util.lang.CyclicFloatBuffer;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.event.PayloadEvent;
import lorvario.util.lang.value.MBoolean;
import lorvario.util.lang.value.MFloat;

public class AudioApi extends AbstractGdxApi {
	/**
	 * Minimum volume value.
	 */
	public static final float MIN_VOLUME = 0;
	/**
	 * Maximum volume value.
	 */
	public static final float MAX_VOLUME = 1;

	/**
	 * onActorClick compares references, so a resolver must return this very constant, not an equal
	 * string, to silence a click.
	 */
	public static final String VOID_SOUND_ID = "void";
	
	@Autowired public GdxContextGame game;
	@Autowired public ScreenApi screenApi;
	@Autowired public Pool<SoundPlay> soundPlayPool;
	@Preferences public AudioPreferences preferences;
	/**
	 * When absent, init replaces it with a default SoundSettingsInfo, so the rest of the class can
	 * read it without null checks.
	 */
	@Info(optional=true) public SoundSettingsInfo info;
		
	/**
	 * When true, an unknown id is loaded on its first play; when false, playing an unloaded id
	 * does nothing.
	 */
	boolean loadSoundsOnPlay = true;

	ObjectMap<String, MusicEx> musicMap = new ObjectMap<String, MusicEx>();
	/**
	 * The track chosen by playMusic, or null after stopMusic; it stays set while music is muted.
	 */
	MusicEx music;
	
	/**
	 * An entry may hold a null sound after a failed load; plays of that id then return null and
	 * never retry the load.
	 */
	ArrayMap<String, SoundInfo> sounds = 
			new ArrayMap<String, SoundInfo>(false, 128);
	
	/*
	 * Sounds which are currently playing 
	 */
	ArrayList<SoundPlay> soundPlayList =
			new ArrayList<SoundPlay>();

	/*
	 * Listener on music mute preference, updates music status
	 * when mute flag is changed
	 */
	final HolderListener<MBoolean> musicMuteListener = new HolderListener.Adapter<MBoolean>() {
		@Override
		public void afterSet(HolderView<MBoolean> holder,
				MBoolean newValue, MBoolean oldValue) {
			
			// Unmuting reapplies the stored volume before playing, because musicVolListener skips
			// volume changes made while muted.
			boolean mute = newValue.value;
			if (music != null) {
				if (mute) {
					music.stop();
				} else {
					music.music.setVolume(preferences.musicVol.getFloat());
					music.play();
				}
			}
			
			if (mute) {
				for (MusicEx info : musicMap.values()) {
					info.stop();
				}
			}
			
		};
	};

	/*
	 * Listener on music volume preference, updates playing music volume 
	 * when volume is changed. 
	 */
	final HolderListener<MFloat> musicVolListener = new HolderListener.Adapter<MFloat>() {
		@Override
		public void afterSet(HolderView<MFloat> holder, MFloat newValue, MFloat oldValue) {
			if (music != null) {
				// While muted the volume is not pushed to the player; the mute listener applies it
				// on unmute.
				if (!preferences.musicMute.getBoolean()) {
					music.music.setVolume(newValue.getValue());
				}
			}
		};
		
	};

	/**
	 * onActorClick consults these in order, and the first non-null id wins.
	 */
	final Array<Callable.CRP2<String, Actor, InputEvent>> actorSoundResolvers = 
			new Array<Callable.CRP2<String, Actor, InputEvent>>();

	final Callable.CP<PayloadEvent> dialogStateListener = new Callable.CP<PayloadEvent>() {
		@Override
		public void call(PayloadEvent payloadEvent) {
			if (payloadEvent.type == DialogManagerEventType.DialogUpdate) {
				DialogView dialog = (DialogView) payloadEvent.getPayload();
				if (dialog != null && !isSoundMute()) {
					DialogState state = (DialogState) dialog.state.get(); 
					// A SHOWING or HIDING dialog state plays the matching popup sound when that id
					// is configured.
					if (state == DialogState.SHOWING) {
						if (info.popupShowSoundId != null) {
							playSound(info.popupShowSoundId);
						}
					}
					if (state == DialogState.HIDING) {
						if (info.popupHideSoundId != null) {
							playSound(info.popupHideSoundId);
						}
					}
				}
			}
		}
	};
	
	@Override
	public void init() {
		super.init();
		
		if (info == null) {
			info = new SoundSettingsInfo();
		}
		
		preferences.musicMute.addListener(musicMuteListener);
		preferences.musicVol.addListener(musicVolListener);

		// Any change to these four preferences schedules a save.
		preferences.scheduleSaveOnChange(preferences.musicMute, preferences.musicVol, 
				preferences.soundMute, preferences.soundVol);
		
		screenApi.dialogs().events.addListener(dialogStateListener);
		
		// The default track loops and stays silent if music is muted.
		if (info.defaultMusicId != null) {
			loopMusic(info.defaultMusicId);
		}
	}
	
	@Override
	public void destroy() {
		stopMusic();
		
		for (int i = 0, n = sounds.size; i < n; i++) {
			SoundInfo info = sounds.getValueAt(i);
			// Entries whose load failed have no sound to dispose.
			if (info.sound != null) {
				info.sound.dispose();
			}
		}
		sounds.clear();
		
		for (MusicEx music : musicMap.values()) {
			music.dispose();
		}
		musicMap.clear();

		super.destroy();
	}


	/**
	 * With result true, a pooled SoundPlay is listed and returned, and the same-sound limit is not
	 * applied. With result false, the sound fires once, is throttled and returns null. Sound mute
	 * makes either form return null.
	 */
	SoundPlay playSound(final String id, boolean loop, float volume, boolean result) {
		if (log.isDebugEnabled()) {
			log.debug("playSound(id=%s, loop=%s, volume=%.2f, result=%s)", id, loop, volume, result);
		}
		
		if (preferences.soundMute.getBoolean()) {
			return null;
		}
		SoundInfo info = sounds.get(id);
		if (info == null) {
			if (!loadSoundsOnPlay) {
				return null;
			}
			// loadSound stores an entry even when loading yields no sound, so the lookup below is
			// non-null.
			loadSound(id);
			info = sounds.get(id);
		}
		
		if (info.sound == null) {
			return null;
		}
		
		if (result) {
			SoundPlay play = soundPlayPool.get();
			play.info = info;
			soundPlayList.add(play);
			
			play.sound = info.sound;
			play.volume = volume;
			play.loop = loop;
			playSound(play);
			
			return play;
		}  
		
		// For example, with maxSameSoundsPlay 2 and two recorded end times still ahead of now, a
		// third play is dropped.
		if (getPlayingSoundCount(info) >= this.info.maxSameSoundsPlay) {
			return null;
		}

		final Sound sound = info.sound;
		final float vol = preferences.soundVol.getFloat() * volume;
		// libGDX returns -1 when no instance could start. The runnable then retries on later
		// frames, up to 100 attempts, each with the same volume.
		if (sound.play(vol) == -1) {
			// playback failed, retry on later frames a limited number of times
			log.error("Failed to play sound: %s", id);
			final Runnable r = new Runnable() {
				int attempts = 100;
				@Override
				public void run() {
					attempts--;
					if (sound.play(vol) == -1 && attempts > 0) {
						Gdx.app.postRunnable(this);
					}
				}
			};
			Gdx.app.postRunnable(r);
		}
		// The end time is recorded even when the first attempt failed, so a retrying sound still
		// counts toward the limit.
		final float now = game.time.getTime();
		float e = now + info.duration;
		info.playEndTimes.add(e);
		
		return null;
	}
	
	/**
	 * An id containing a dot is treated as a full file name. On iOS the default extension replaces
	 * the configured one.
	 */
	String getSoundFileName(String id) {
		if (id.indexOf('.') != -1) {
			return id;
		} else {
			String ext = info.soundFileExtension;
			return id + (GdxHelper.isIOS() ? 
					SoundSettingsInfo.DEFAULT_EXTENSION : ext);
		}		
	}
	
	int getPlayingSoundCount(SoundInfo info) {
		float now = game.time.getTime();
		
		int cnt = 0;
		CyclicFloatBuffer b = info.playEndTimes;
		int size = b.size();
		// Counting stops at the first end time not after now. For example, with entries 5.2 then
		// 5.8 and now 5.5, the result is 0.
		for (int i = 0; i < size; i++) {
			float time = b.get(i);
			if (time > now) {
				cnt++;
			} else {
				break;
			}
		}
		
		return cnt;		
	}

	void playSound(SoundPlay play) {
		float vol = preferences.soundVol.getFloat() * play.volume;
		// The returned instance id is what stopSound and pauseSounds pass to stop.
		play.id = play.loop ?
				play.sound.loop(vol) :
					play.sound.play(vol);
	}
	
	void playMusic(String id, boolean loop) {
		if (log.isDebugEnabled()) {
			log.debug("playMusic(id=%s, loop=%s)", id, loop);
		}
		// Asking for the current track again does nothing, even if the loop flag differs.
		if (music != null && music.id.equals(id)) {
			return;
		}
		
		stopMusic();
		music = getMusic(id);
		music.loop = loop;
		
		// When muted, the track is only selected; the mute listener starts it on unmute.
		if (!isMusicMute()) {
			music.play();
		}
		
	}
	
	public SoundSettingsInfo getSoundSettingsInfo() {
		return info;
	}
	
	/**
	 * The entry is put into the map before loading, so after any failure later calls find it with
	 * a null sound. On desktop, an existing external file is used in place of the internal one.
	 * Only the Android prepare failure is swallowed; other errors propagate.
	 */
	public Sound loadSound(String id) {
		SoundInfo holder = sounds.get(id);
		if (holder != null) {
			return holder.sound;
		}
		
		holder = new SoundInfo();
		holder.id = id;
		sounds.put(id, holder);

		TimeLog.Event event = TimeLog.begin(this, "loadSound", id);
		String file = info.soundFilePrefix + getSoundFileName(id);
		Files files = GdxHelper.getFiles();
		FileHandle f = files.internal(file);
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			FileHandle external = files.external(file);
			if (external.exists()) {
				f = external;
			}
		}
		
		f = SecuredFiles.unwrapAudio(f);
		
		try {
			holder.sound = Gdx.audio.newSound(f);
		} catch (GdxRuntimeException ex) {
			if (GdxHelper.isAndroid() &&
					ex.toString().contains("Prepare failed.: status=0x80000000")) {
				ex.printStackTrace();
				
				holder.sound = null;
			} else {
				throw ex;
			}
		}
		
		TimeLog.end(event);
		
		return holder.sound;
	}
	
	public SoundPlay loopSound(String id) {
		return loopSound(id, 1f);
	}
		
	public SoundPlay loopSound(String id, float volume) {
		return playSound(id, true, volume, true);
	}
	
	public void playSound(String id, float volume) {
		playSound(id, false, volume, false);
	}
	
	/**
	 * Plays a sound with volume preferences
	 */
	public void playSound(String id) {
		playSound(id, false, 1, false);
	}
	
	public SoundPlay playSoundResult(String id) {
		return playSound(id, false, 1, true);
	}
	
	/**
	 * The SoundPlay goes back to the pool, so the caller must not use it afterwards.
	 */
	public void stopSound(SoundPlay play) {
		soundPlayList.remove(play);
		play.sound.stop(play.id);
			
		play.reset();
		
		soundPlayPool.put(play);
	}
	
	public void playMusic(String musicId) {
		playMusic(musicId, false);
	}
	
	public void loopMusic(String musicId) {
		playMusic(musicId, true);
	}
	
	public void stopMusic() {
		if (log.isDebugEnabled()) {
			log.debug("stopMusic()");
		}
		if (music != null) {
			MusicEx musicInfo = music;
			musicInfo.stop();
			music = null;
		}
	}
		
	public MusicEx getMusic() {
		return music;
	}
		
	/**
	 * Instances are stopped but stay listed so that resumeSounds can restart them.
	 */
	public void pauseSounds() {
		for (SoundPlay sound : soundPlayList) {
			sound.sound.stop(sound.id);
		}
	}

	public void resumeSounds() {
		for (SoundPlay sound : soundPlayList) {
			// Each listed sound is played again with the current volume, and its id is replaced
			// with the new instance id.
			playSound(sound);
		}
	}
	
	/**
	 * The volume moves linearly from `from` to `to`. For example, fading 0 to 1 over 2 seconds
	 * gives 0.25 after 0.5 seconds. The listener removes itself once time has elapsed or the
	 * current track changes. Nothing happens while muted or with no track.
	 */
	public void fadeMusicVolume(final float from, final float to, final float time) {
		if (preferences.musicMute.getBoolean() ||  music == null) {
			return;
		}
		
		final MusicEx fadeMusic = music;
		Time.Listener o = new Time.Listener() {

			float timeElapsed;

			{
				timeElapsed = 0;
			}

			@Override
			public void update(Time tm) {
				if (music != fadeMusic) {
					tm.removeListener(this);
					return;
				}
				timeElapsed += tm.getDt();
				if (timeElapsed >= time) {
					music.music.setVolume(to);
					tm.removeListener(this);
					return;
				}

				float vol = from + (to - from) * timeElapsed / time; 
				music.music.setVolume(vol);
			}
		};
		game.time.addListener(o);
	}
	
	public AudioPreferences getPreferences() {
		return preferences;
	}
	
	public boolean isSoundMute() {
		return preferences.soundMute.getBoolean();
	}

	public boolean isMusicMute() {
		return preferences.musicMute.getBoolean();
	}
	
	public Array<Callable.CRP2<String, Actor, InputEvent>> getActorSoundResolvers() {
		return actorSoundResolvers;
	}
	
	/**
	 * Resolvers run until one returns an id. The void constant ends without sound, and no answer
	 * falls back to the button click sound from settings.
	 */
	public void onActorClick(Actor actor, InputEvent event) {
		if (isSoundMute()) {
			return;
		}
		String soundId = null;
		int i = 0; 
		while (soundId == null && i < actorSoundResolvers.size) {
			Callable.CRP2<String, Actor, InputEvent> resolver = actorSoundResolvers.get(i);
			soundId = resolver.call(actor, event);
			if (VOID_SOUND_ID == soundId) {
				return;
			}
			i++;
		}
		if (soundId == null) {
			soundId = info.buttonClickSoundId;
		}
		if (soundId != null) {
			playSound(soundId);
		}
	}
	
	/**
	 * Creates and caches a MusicEx on first request, with the fade-in time from settings. Path
	 * resolution matches loadSound: iOS forces the default extension, and desktop prefers an
	 * existing external file.
	 */
	public MusicEx getMusic(String id) {
		MusicEx tmp = musicMap.get(id);
		if (tmp == null) {
			tmp = new MusicEx();
			tmp.id = id;
			tmp.audioApi = this;
			tmp.time = game.time;
			tmp.fadeTime = info.musicFadeInDuration;
			
			String ext = info.musicFileExtension;
			
			ext = GdxHelper.isIOS() ? SoundSettingsInfo.DEFAULT_EXTENSION : ext;
			String path = info.musicFilePrefix + id + ext;
			Files files = GdxHelper.getFiles();
			FileHandle f = files.internal(path);
			if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
				FileHandle external = files.external(path);
				if (external.exists()) {
					f = external;
				}
			}
			
			f = SecuredFiles.unwrapAudio(f);

			tmp.music = Gdx.audio.newMusic(f);
			musicMap.put(id, tmp);
		}
		return tmp;
	}

	/**
	 * Removes the track from the cache and disposes it but leaves the `music` field unchanged.
	 */
	public void dispose(MusicEx info) {
		musicMap.remove(info.id);
		info.music.dispose();
	}

	public void setLoadSoundsOnPlay(boolean loadSoundsOnPlay) {
		this.loadSoundsOnPlay = loadSoundsOnPlay;
	}
	
	public boolean isLoadSoundsOnPlay() {
		return loadSoundsOnPlay;
	}

	public boolean isSoundLoaded(String id) {
		return sounds.containsKey(id);
	}
	
	/**
	 * Removing the entry lets a later play reload the file when loading on play is enabled.
	 */
	public void disposeSound(String id) {
		SoundInfo info = sounds.removeKey(id);
		if (info != null && info.sound != null) {
			info.sound.dispose();
		}
	}
	
}
