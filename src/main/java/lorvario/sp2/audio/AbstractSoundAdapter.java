/*
 * Base for sound adapters bound to a World. init turns off load-on-play, caches the audio
 * preferences and loads every constant of the subclass's sound enum by name on the game's async
 * executor. Events from the world's "events" binding are unwrapped into WorldEvent and passed to
 * the subclass's onWorldEvent, which chooses a sound and calls playSound. playSound scales volume
 * by distance from Murphy. Pausing world time pauses all sounds, and resuming it resumes them.
 */
package lorvario.sp2.audio;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.api.audio.AudioApi;
import lorvario.common.gdx.api.audio.model.preferences.AudioPreferences;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodEvents;
import lorvario.context.annotations.BindMethodHolder;
import lorvario.context.annotations.Info;
import lorvario.sp2.ui.Sp2ViewInfo;
import lorvario.sp2.world.Cell;
import lorvario.sp2.world.Obj;
import lorvario.sp2.world.World;
import lorvario.sp2.world.WorldEvent;
import lorvario.util.lang.event.PayloadEvent;

public abstract class AbstractSoundAdapter extends SupaplexSoundAdapter {

    @Autowired
    public AudioApi audioApi;
    public AudioPreferences audioPrefs;

    @Autowired
    public GdxContextGame game;

    @Info
    public Sp2ViewInfo info;

    @Override
    public void init() {
        super.init();

        // Because sounds are not loaded on first play, preloadSounds below has to load each one up
        // front.
        audioApi.setLoadSoundsOnPlay(false);
        audioPrefs = audioApi.getPreferences();

        preloadSounds();
    }


    @BindMethodEvents(@Bind("events"))
    public void onEvent(PayloadEvent event) {
        onWorldEvent((WorldEvent) event.getPayload());
    }

    /**
     * Runs when time.paused changes and mirrors that state onto every sound currently playing.
     */
    @BindMethodHolder(@Bind("time.paused"))
    public void onWorldPausedChange() {
        World world = model;
        if (world.time.isPaused()) {
            audioApi.pauseSounds();
        } else {
            audioApi.resumeSounds();
        }
    }

    /**
     * Loudness falls linearly from 1 at Murphy's cell to 0 at soundFxMaxDistance. With a max of
     * 10, a distance of 4 gives 1 - 0.4 = 0.6, while 10 or more gives 0 and nothing plays. A null
     * cell, or a Murphy with no obj, counts as full loudness. The returned value lets callers see
     * whether the sound played.
     */
    protected float playSound(Enum<?> sound, Cell sourceCell) {
        float maxDistance = info.soundFxMaxDistance;
        float loudness = 1;
        if (sourceCell != null) {
            // -- nearness is multiplier of loudness
            final Obj murphyObj = sourceCell.world.getMurphy().obj;
            float distance = murphyObj != null ? sourceCell.distance(murphyObj.cell) : 0;
            if (distance < maxDistance) {
                final float x = distance / maxDistance;
                loudness = 1 - x;
            } else {
                loudness = 0;
            }
        }

        if (loudness > 0) {
            audioApi.playSound(sound.name(), loudness);
        }
        return loudness;
    }

    /**
     * Positions the sound at the event's cell, falling back to the event object's cell. If neither
     * exists, the sound plays at full loudness.
     */
    protected float playSound(Enum<?> wavWorldEvent, WorldEvent event) {
        Cell sourceCell = event.cell;
        if (sourceCell == null && event.obj != null) {
            sourceCell = event.obj.cell;
        }
        return playSound(wavWorldEvent, sourceCell);
    }

    @Override
    public final void preloadSounds() {
        final Class type = getSoundsType();
        // Loading runs on the async executor instead of the calling thread; the enum constants'
        // names are the sound keys passed to audioApi.
        game.getAsyncExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (Object sound: type.getEnumConstants()) {
                    audioApi.loadSound(((Enum)sound).name());
                }
            }
        });

    }


    protected abstract void onWorldEvent(WorldEvent event);

    protected abstract Class<? extends Enum<?>> getSoundsType();
}
