/*
 * Provides the libGDX Audio services on Android: a SoundPool backs short sounds, and each music is
 * an AndroidMusicEx kept in the shared musics list, which every reader and writer locks on. When
 * the config disables audio, soundPool and manager stay null, every factory method throws, and
 * pause, resume and dispose do nothing. The instance registers itself as a lifecycle listener, so
 * pause records which musics were playing and resume restarts just those. A self re-posting
 * runnable polls the musics to report finished playback. dispose releases everything and clears
 * context, which also ends that polling.
 */
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.audio.AudioDevice;
import com.badlogic.gdx.audio.AudioRecorder;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lorvario.common.gdx.android.GdxActivity;

public final class AndroidAudioEx implements Audio, LifecycleListener {
    /**
     * Not final because dispose sets it to null, and both the polling runnable and dispose treat
     * null as the sign that the audio was disposed.
     */
    private GdxActivity context;
    private final AudioManager manager;
    /**
     * Guarded by synchronizing on the list itself; AndroidMusicEx.dispose removes its own entry
     * under the same lock.
     */
    protected final List<AndroidMusicEx> musics = new ArrayList<AndroidMusicEx>();
    private final SoundPool soundPool;

    public GdxActivity getContext() {
        return context;
    }

    public AndroidAudioEx(GdxActivity context, AndroidApplicationConfiguration config) {
        this.context = context;
        if (!config.disableAudio) {
            this.soundPool = new SoundPool(config.maxSimultaneousSounds, 3, 100);
            this.manager = (AudioManager) context.getSystemService("audio");
            if (context instanceof Activity) {
                ((Activity) context).setVolumeControlStream(3);
            }
            // Registering here is what makes the activity call pause, resume and dispose below.
            context.addLifecycleListener(this);
            // Checks about once per second for music that has stopped playing and reports its completion
            Gdx.app.postRunnable(new Runnable() {
                // Clock value of the last scan; it starts at 0, so the first scan happens once
                // getTime() reaches 1.0.
                float lastCall = 0.0f;

                public void run() {
                    // A null context means dispose has run, so the runnable stops re-posting
                    // itself and the polling ends.
                    if (AndroidAudioEx.this.context != null) {
                        float currTime = AndroidAudioEx.this.context.game.time.getTime();
                        if (currTime - this.lastCall >= 1.0f) {
                            this.lastCall = currTime;
                            synchronized (AndroidAudioEx.this.musics) {
                                for (AndroidMusicEx music : AndroidAudioEx.this.musics) {
                                    // A music counts as finished when it was started but no longer
                                    // plays. Paused musics have started cleared, so they are
                                    // skipped. Clearing started before calling onCompletion keeps
                                    // a music from being reported twice.
                                    if (music.started && !music.isPlaying()) {
                                        music.started = false;
                                        music.onCompletion(music.player);
                                    }
                                }
                            }
                        }
                        // Re-posting queues the check again for the next pass of the render
                        // thread's runnable queue, so it runs continuously while the time test
                        // above limits how often the list is scanned.
                        Gdx.app.postRunnable(this);
                    }
                }
            });
            return;
        }
        this.soundPool = null;
        this.manager = null;
    }

    /**
     * Records in wasPlaying which musics were playing at pause time. music.pause clears wasPlaying
     * itself, so the flag must be set after that call or it would be lost.
     */
    public void pause() {
        if (this.soundPool != null) {
            synchronized (this.musics) {
                for (AndroidMusicEx music : this.musics) {
                    if (music.isPlaying()) {
                        music.pause();
                        music.wasPlaying = true;
                    } else {
                        music.wasPlaying = false;
                    }
                }
            }
            // autoPause pauses all active SoundPool streams so that autoResume in resume can
            // restart them.
            this.soundPool.autoPause();
        }
    }

    public void resume() {
        if (this.soundPool != null) {
            synchronized (this.musics) {
                // Only musics flagged by the lifecycle pause are restarted; a music the game
                // paused has wasPlaying cleared and stays paused.
                for (int i = 0; i < this.musics.size(); i++) {
                    if (this.musics.get(i).wasPlaying) {
                        this.musics.get(i).play();
                    }
                }
            }
            this.soundPool.autoResume();
        }
    }

    /**
     * Returns at once. The MediaPlayer is built later on the main thread through runInMainThread,
     * and until then the music has no player and play defers itself.
     */
    public Music newMusic(FileHandle file) {
        if (this.soundPool != null) {
            final AndroidMusicEx music = new AndroidMusicEx(this, file);
            this.context.runInMainThread(new Runnable() {
                public void run() {
                    music.initPlayer();
                }
            });
            // Listing the music lets the lifecycle pause and resume, the completion poller and
            // dispose reach it.
            synchronized (this.musics) {
                this.musics.add(music);
            }
            return music;
        }
        throw new GdxRuntimeException("Android audio is not enabled by the application config.");
    }

    public Sound newSound(FileHandle fileHandle) {
        if (this.soundPool == null) {
            throw new GdxRuntimeException("Android audio is not enabled by the application config.");
        } else if (((AndroidFileHandle) fileHandle).type() == Files.FileType.Internal) {
            try {
                AssetFileDescriptor descriptor = ((AndroidFileHandle) fileHandle).getAssetFileDescriptor();
                // The sound keeps the pool, the manager and the id returned by load, so the
                // descriptor is closed right after load.
                AndroidSound sound = new AndroidSound(this.soundPool, this.manager, this.soundPool.load(descriptor, 1));
                descriptor.close();
                return sound;
            } catch (IOException ex) {
                throw new GdxRuntimeException("Error loading audio file: " + fileHandle + "\nNote: Internal audio files must be placed in the assets directory.", ex);
            }
        } else {
            try {
                // Uses the same priority of 1 as the asset branch; any exception here, not only an
                // IOException, is wrapped.
                int soundId = this.soundPool.load(((AndroidFileHandle) fileHandle).file().getPath(), 1);
                return new AndroidSound(this.soundPool, this.manager, soundId);
            } catch (Exception ex2) {
                throw new GdxRuntimeException("Error loading audio file: " + fileHandle, ex2);
            }
        }
    }

    /**
     * Like the other factories, this refuses to work when audio is disabled, even though the
     * device does not use the SoundPool.
     */
    public AudioDevice newAudioDevice(int samplingRate, boolean isMono) {
        if (this.soundPool == null) {
            throw new GdxRuntimeException("Android audio is not enabled by the application config.");
        }
        return new AndroidAudioDevice(samplingRate, isMono);
    }

    public AudioRecorder newAudioRecorder(int samplingRate, boolean isMono) {
        if (this.soundPool == null) {
            throw new GdxRuntimeException("Android audio is not enabled by the application config.");
        }
        return new AndroidAudioRecorder(samplingRate, isMono);
    }

    /**
     * Runs at most once, because it clears context and a second call fails the check.
     */
    public void dispose() {
        if (this.soundPool != null && this.context != null) {
            synchronized (this.musics) {
                // Iterates over a copy because each music.dispose removes itself from musics. The
                // lock is reentrant, so the nested synchronized block in that call does not block.
                for (AndroidMusicEx music : new ArrayList<AndroidMusicEx>(this.musics)) {
                    music.dispose();
                }
            }
            this.soundPool.release();
            this.context.removeLifecycleListener(this);
            this.context = null;
        }
    }
}
