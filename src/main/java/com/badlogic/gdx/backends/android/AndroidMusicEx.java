/*
 * Wraps an Android MediaPlayer as a libGDX Music whose player is built lazily and can be released
 * and rebuilt. initPlayer builds the player on the main thread, and play on a music with no player
 * schedules initPlayer there and then retries itself on the render thread. stop releases the
 * player instead of rewinding it, so the next play builds a fresh one from the start of the file.
 * The flags started and wasPlaying are shared with AndroidAudioEx: its poller calls onCompletion
 * once a started music stops, and its lifecycle callbacks use wasPlaying. dispose clears the file,
 * which prevents any further player, and removes the music from the audio's list.
 */
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;


public class AndroidMusicEx implements MediaPlayer.OnCompletionListener, Music {

    /**
     * Owner whose musics list holds this music and whose context supplies both the main thread and
     * the Android Context.
     */
    private final AndroidAudioEx audio;

    /**
     * Null only after dispose. initPlayer and dispose both check it, so a disposed music never
     * gets a new player.
     */
    private FileHandle file;

    private boolean isLooping;

    /**
     * True once prepare has succeeded. It is reset whenever the player is released, because a new
     * player must be prepared again.
     */
    private boolean isPrepared;

    /**
     * Called through Gdx.app.postRunnable, so it runs on the render thread rather than on the
     * thread that detected completion.
     */
    protected Music.OnCompletionListener onCompletionListener;

    /**
     * Null before initPlayer, after stop and after dispose, and most methods check this before
     * touching it.
     */
    protected MediaPlayer player;

    /**
     * Set when playback starts and cleared when it is paused or the player is released.
     * AndroidAudioEx polls it to detect finished playback.
     */
    protected boolean started;

    /**
     * Last volume set, kept across player rebuilds and applied by initPlayer to each new player.
     */
    private float volume = 1f;

    /**
     * Set by AndroidAudioEx.pause and read by its resume. pause here clears it so that a music the
     * game paused is not restarted.
     */
    protected boolean wasPlaying = false;

    /**
     * Package-private: musics are made through AndroidAudioEx.newMusic, which lists them and
     * schedules initPlayer.
     */
    AndroidMusicEx(AndroidAudioEx audio, FileHandle file) {
        this.audio = audio;
        this.file = file;
        onCompletionListener = null;
    }

    /**
     * Synchronized so the call from newMusic and one scheduled by play cannot both build a player;
     * the second caller finds player set and does nothing.
     */
    public synchronized void initPlayer() {
        if (player == null && file != null) {
            player = getMediaPlayer(file, audio.getContext());
            player.setVolume(volume, volume);
        }
    }

    /**
     * The flags are cleared before release so the poller never reports a released player as
     * finished. A failing release is only logged, and the reference is dropped anyway.
     */
    private void disposePlayer() {
        if (player != null) {
            try {
                isPrepared = false;
                started = false;
                player.release();
            } catch (Exception e) {
                Gdx.app.log("AndroidMusic",
                        "error while disposing AndroidMusic instance, non-fatal");
            }
            player = null;
        }
    }

    @Override
    public void dispose() {
        // A second dispose returns here because file is already null.
        if (file == null)
            return;

        file = null;
        isLooping = false;
        wasPlaying = false;
        disposePlayer();
        onCompletionListener = null;

        synchronized (audio.musics) {
            // AndroidAudioEx.dispose already holds this lock when it calls here; the lock is
            // reentrant, so this does not block.
            audio.musics.remove(this);
        }
    }

    /**
     * Any exception from the player counts as not playing.
     */
    public boolean isPlaying() {
        if (player == null)
            return false;

        try {
            return player.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Clears wasPlaying and started so that neither the lifecycle resume nor the completion poller
     * acts on a music the game paused.
     */
    public void pause() {
        if (player == null)
            return;

        try {
            if (isPrepared)
                if (player.isPlaying()) player.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }

        wasPlaying = false;
        started = false;
    }

    @Override
    public void play() {
        // With no player, this schedules initPlayer on the main thread and returns. That runnable
        // then posts play back to the render thread, so playback starts on a later frame.
        if (player == null) {
            audio.getContext().runInMainThread(new Runnable() {
                @Override
                public void run() {
                    initPlayer();
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            play();
                        }
                    });
                }
            });
            return;
        }

        try {
            // If the music is already playing, nothing is done and started keeps its value.
            if (player.isPlaying()) return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            // Prepares only when getMediaPlayer left the player unprepared, which happens on the
            // asynchronous prepare path before its listener has run.
            if (!isPrepared) {
                player.prepare();
                isPrepared = true;
            }
            player.start();
            // Set only after start succeeds; the poller reports completion for a started player
            // that no longer plays.
            started = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLooping(boolean isLooping) {
        // Only stored here. Looping is done by onCompletion calling play again, not by the
        // player's own looping.
        this.isLooping = isLooping;
    }

    @Override
    public void setVolume(float volume) {
        // Stored while there is no player and applied when one is built.
        this.volume = volume;
        if (player == null)
            return;

        player.setVolume(volume, volume);
    }

    @Override
    public boolean isLooping() {
        return isLooping;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    /**
     * pan runs from -1 (left only) to 1 (right only); the far side is turned down by |pan|.
     * Ignored while there is no player.
     */
    @Override
    public void setPan(float pan, float volume) {
        if (player == null)
            return;

        float left = volume;
        float right = volume;
        // Example: pan -0.5 with volume 0.8 gives left 0.8 and right 0.8 * 0.5 = 0.4. Pan 0 leaves
        // both sides at volume.
        if (pan < 0) {
            right *= 1 + pan;
        } else if (pan > 0) {
            left *= 1 - pan;
        }
        player.setVolume(left, right);
        // Stores the unpanned volume, so getVolume returns it and a rebuilt player gets it on both
        // sides.
        this.volume = volume;
    }

    /**
     * Position in seconds. Ignored while there is no player; failures are logged like pause.
     */
    @Override
    public void setPosition(float position) {
        if (player == null)
            return;

        try {
            if (!isPrepared) {
                player.prepare();
                isPrepared = true;
            }
            // Converts seconds to milliseconds and truncates the result; for example, 2.5 becomes
            // 2500 and 1.2345 becomes 1234.
            player.seekTo((int) (position * 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seconds played; 0 without a player, as after stop.
     */
    @Override
    public float getPosition() {
        if (player == null)
            return 0;

        // Converts milliseconds to seconds; for example, 1500 gives 1.5.
        return player.getCurrentPosition() / 1000f;
    }

    @Override
    public void stop() {
        // Releases the player rather than rewinding it; the next play builds a new player, which
        // starts from the beginning.
        disposePlayer();
    }

    @Override
    public void setOnCompletionListener(
            final Music.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The listener runs later on the render thread, after the stop and loop restart below have
        // already happened.
        if (onCompletionListener != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    onCompletionListener.onCompletion(AndroidMusicEx.this);
                }
            });
        }
        // stop releases the player, so the play call for looping builds a new player and starts
        // from the beginning.
        stop();

        if (isLooping) play();
    }

    /**
     * Builds and prepares a player for the file. It is called only from initPlayer, which stores
     * the result and applies the volume.
     */
    private MediaPlayer getMediaPlayer(final FileHandle file,
            final Context context) {
        final MediaPlayer mediaPlayer = getMediaPlayer(context);
        final boolean isAsset = file.type() == Files.FileType.Internal;
        // Internal files sit inside the APK, so they are read through the asset's descriptor,
        // using its start offset and length within the package.
        if (isAsset && file instanceof AndroidFileHandle) {
            try {
                final AssetFileDescriptor descriptor = ((AndroidFileHandle) file)
                        .getAssetFileDescriptor();
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
            } catch (final Exception ex) {
                throw new GdxRuntimeException("Error loading audio file: "
                        + file
                        + "\nNote: Internal audio files must be placed in the assets directory.",
                        ex);
            }
        } else {
            try {
                mediaPlayer.setDataSource(file.file().getPath());
            } catch (final Exception ex) {
                throw new GdxRuntimeException("Error load audio file: " + file,
                        ex);
            }
        }

        // A synchronous prepare; when it succeeds, play only needs to call start.
        try {
            mediaPlayer.prepare();
            isPrepared = true;
        } catch (final Exception ex) {
            // A failure whose text names SubtitleController is not treated as fatal, and an
            // asynchronous prepare is tried instead. Any other failure aborts and names the file.
            if(!ex.toString().contains("SubtitleController.java")) {
                if (isAsset)
                    throw new GdxRuntimeException("Error prepeare internal audio file: " + file, ex);
                else
                    throw new GdxRuntimeException("Error prepeare audio file: " + file, ex);
            }
            else {
                try {
                    // The callback comes on the looper of the thread that built the player, the
                    // main thread here, so it is not waited for: it marks the player prepared.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            isPrepared = true;
                            // Cleared so later prepares do not call it.
                            mediaPlayer.setOnPreparedListener(null);
                        }

                    });
                    // Returns before preparation finishes, so isPrepared stays false until the
                    // listener runs. A play before then calls prepare itself.
                    mediaPlayer.prepareAsync();
                } catch (IllegalStateException e) {
                    // Only an IllegalStateException from prepareAsync is converted, and the
                    // exception it wraps is the first prepare failure, ex.
                    if (isAsset)
                        throw new GdxRuntimeException("Error prepareAsync internal audio file: " + file, ex);
                    else
                        throw new GdxRuntimeException("Error prepareAsync audio file: " + file, ex);
                }
            }
        }
        return mediaPlayer;
    }

    // Creates a player and attaches a SubtitleController to it through reflection
    static MediaPlayer getMediaPlayer(final Context context) {
        // This same player is returned on every path below, because each reflection failure is
        // caught.
        final MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            final Class<?> classTimeProvider = Class
                    .forName("android.media.MediaTimeProvider");

            Class<?> classSubtitleController = Class.forName("android.media.SubtitleController");

            Class<?> classListener = Class.forName("android.media.SubtitleController$Listener");

            // Finds the constructor that takes a Context, a MediaTimeProvider and a Listener, and
            // then calls it with null for the last two.
            Constructor<?> constructor = classSubtitleController.getConstructor(Context.class, classTimeProvider, classListener);

            final Object subtitleInstance = constructor.newInstance(context, null, null);
            // mHandler is a private field, so setAccessible is required before it can be set.
            Field f = classSubtitleController.getDeclaredField("mHandler");

            f.setAccessible(true);
            // If creating or storing the handler fails, the player is returned without a subtitle
            // anchor.
            try {
                Handler h = new Handler();
                h.getLooper();
                Looper.prepare();
                f.set(subtitleInstance, h);
            } catch (final Exception ex) {
                return mediaPlayer;
            }
            try {
                Class<?> classSubtitleAnchor = Class.forName("android.media.SubtitleController$Anchor");

                // setSubtitleAnchor is looked up by name and invoked with a null anchor; any
                // failure here is only printed.
                final Method methodSetsubtitleAnchor = mediaPlayer.getClass().getMethod(
                        "setSubtitleAnchor",
                        classSubtitleController, classSubtitleAnchor);

                methodSetsubtitleAnchor.invoke(mediaPlayer, subtitleInstance, null);
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

        return mediaPlayer;
    }
}
