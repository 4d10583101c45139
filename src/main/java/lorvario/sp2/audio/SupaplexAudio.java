/*
 * Bound to a Player, this reacts to preference changes. musicMode picks which music tag to loop.
 * soundMode selects the SP1 or SP2 sound adapter and binds it to the player's world. soundMute
 * plays an infotron sample as feedback. Adapters are fetched from the context once per mode,
 * preloaded and cached by mode ordinal. A switch unbinds the current adapter first, so only one
 * adapter listens to world events at a time.
 */
package lorvario.sp2.audio;

import lorvario.common.gdx.api.audio.AudioApi;
import lorvario.common.gdx.api.audio.model.preferences.AudioPreferences;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodHolder;
import lorvario.context.annotations.Preferences;
import lorvario.sp2.audio.sp1.Sp1SoundAdapter;
import lorvario.sp2.audio.sp1.Sp1Sounds;
import lorvario.sp2.audio.sp2.Sp2SoundAdapter;
import lorvario.sp2.audio.sp2.Sp2Sounds;
import lorvario.sp2.player.Player;
import lorvario.sp2.player.SupaplexMode;
import lorvario.sp2.player.WorldViewPreferences;
import lorvario.util.lang.BindableImpl;

public class SupaplexAudio extends BindableImpl<Player> {

    SupaplexSoundAdapter adapter;

    @Autowired
    public AudioApi audioApi;

    @Preferences
    public AudioPreferences audioPreferences;

    @Preferences
    WorldViewPreferences preferences;

    /**
     * Sized to the number of SupaplexMode constants, so a mode's ordinal is always a valid index.
     */
    final SupaplexSoundAdapter[] adapters = new SupaplexSoundAdapter[SupaplexMode.values().length];

    @BindMethodHolder(@Bind(".preferences.musicMode"))
    public void onMusicModeChange() {
        SupaplexMode mode = preferences.musicMode.get();
        String tag;
        switch (mode) {
            case SP1:
                tag = "music";
                break;
            case SP2:
                tag = "music2";
                break;
            // Any mode besides SP1 and SP2 passes a null tag to loopMusic.
            default:
                tag = null;
        }

        // Runs on every musicMode change and on bind, so the chosen track restarts from the stop
        // each time.
        audioApi.stopMusic();
        audioApi.loopMusic(tag);
    }

    /**
     * invokeOnBind is false, so the sample plays only on a real mute change and not when this
     * object is first bound.
     */
    @BindMethodHolder(invokeOnBind = false, value = @Bind(".audioPreferences.soundMute"))
    public void onSoundMuteChange() {

        // -- play infotron sound
        SupaplexMode mode = preferences.soundMode.get();
        audioApi.playSound(mode == SupaplexMode.SP1 ?
                Sp1Sounds.sp1_infotron.name() : Sp2Sounds.infotron.name());

    }


    @BindMethodHolder(@Bind(".preferences.soundMode"))
    public void onSoundModeChange() {
        SupaplexMode mode = preferences.soundMode.get();

        // isBinding is true during the initial bind; the preview sample is skipped then and plays
        // only on a later mode change.
        if (!isBinding()) {
            // -- play infotron sound
            audioApi.playSound(mode == SupaplexMode.SP1 ?
                    Sp1Sounds.sp1_infotron.name() : Sp2Sounds.infotron.name());
        }


        // The old adapter is unbound before the swap so it stops reacting to the world's events.
        if (adapter != null) {
            adapter.unbindSafe();
            adapter = null;
        }

        int index = mode.ordinal();
        adapter = adapters[index];
        if (adapter == null) {
            Class type = null;
            switch (mode) {
                case SP1:
                    type = Sp1SoundAdapter.class;
                    break;
                case SP2:
                    type = Sp2SoundAdapter.class;
                    break;
            }
            adapter = (SupaplexSoundAdapter) context.getBean(type);
            adapters[index] = adapter;

            adapter.preloadSounds();

        }
        // Even a cached adapter is rebound here, so it always follows the world the player holds
        // at the moment of the switch.
        adapter.bind(model.world);

    }


}
