/*
 * Audio settings tab with mute toggles, SP1/SP2 mode choices and volume sliders for both music and
 * sound, all bound to two preference objects. Each button's checked state is derived from the
 * preferences through its binding. Click handlers only write the preferences back, so the buttons
 * redraw from the stored values rather than keeping state of their own.
 */
package lorvario.sp2.ui.components.settings;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxSlider;
import lorvario.common.gdx.api.audio.model.preferences.AudioPreferences;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindChecked;
import lorvario.context.annotations.Preferences;
import lorvario.sp2.player.SupaplexMode;
import lorvario.sp2.player.WorldViewPreferences;
import lorvario.sp2.ui.components.common.AbstractPlayerView;

@Layout
public class SettingsAudioView extends AbstractPlayerView {

    @Preferences
	public AudioPreferences audioPreferences;
    
    /**
     * The binding is inverted, so the button shows checked while music is not muted. With
     * musicMute true, it appears unchecked.
     */
    @Click
    @GdxButton
    @BindChecked(@Bind(value = ".audioPreferences.musicMute" , inverse = true))
    public Button music;
    
    /**
     * musicNew and musicOld both read musicMode, each through its own transform. Clicking either
     * one writes SP2 or SP1 into musicMode.
     */
    @Click
    @GdxButton
    @BindChecked(@Bind(value = ".worldViewPreferences.musicMode", transform = ".worldViewPreferences.musicModeSP2"))
    public Button musicNew;
    
    @Click
    @GdxButton
    @BindChecked(@Bind(value = ".worldViewPreferences.musicMode", transform = ".worldViewPreferences.musicModeSP1"))
    public Button musicOld;

    /**
     * Moves in steps of 0.01 and writes directly into musicVol through the binding. soundVol below
     * works the same way.
     */
    @GdxSlider(step=0.01f)
    @Bind(".audioPreferences.musicVol")
    public Slider musicVol;

    @Click
    @GdxButton
    @BindChecked(@Bind(value = ".audioPreferences.soundMute", inverse = true))
    public Button sound;
    
    @Click
    @GdxButton
    @BindChecked(@Bind(value = ".worldViewPreferences.soundMode", transform = ".worldViewPreferences.soundModeSP2"))
    public Button soundNew;

    @Click
    @GdxButton
    @BindChecked(@Bind(value = ".worldViewPreferences.soundMode", transform = ".worldViewPreferences.soundModeSP1"))
    public Button soundOld;
    
    @GdxSlider(step=0.01f)
    @Bind(".audioPreferences.soundVol")
    public Slider soundVol;

    @Preferences
	public WorldViewPreferences worldViewPreferences;

    public void musicClick() {
		// Flips the stored flag. The music button's checked state then updates through its
		// inverted binding, not from the click itself.
		audioPreferences.musicMute.inverse();
	}

    public void soundClick() {
		audioPreferences.soundMute.inverse();
	}

    public void musicOldClick() {
		// Writes the mode only. The musicOld and musicNew checked states both follow from
		// musicMode afterwards.
		worldViewPreferences.musicMode.set(SupaplexMode.SP1);
	}

    public void musicNewClick() {
		worldViewPreferences.musicMode.set(SupaplexMode.SP2);
	}

    public void soundOldClick() {
		// Same pattern as music: soundOld and soundNew pick SP1 or SP2, and both buttons redraw
		// from soundMode.
		worldViewPreferences.soundMode.set(SupaplexMode.SP1);
	}

    public void soundNewClick() {
		worldViewPreferences.soundMode.set(SupaplexMode.SP2);
	}
}
