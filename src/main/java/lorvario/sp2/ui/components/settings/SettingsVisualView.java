/*
 * Visual settings tab with SP1/SP2 view mode buttons, a world frame-rate slider and a zoom slider,
 * bound to player and world-view preferences. While the zoom slider is pressed and a world is
 * loaded, the enclosing SettingsView fades to alpha 0.3, and it fades back to full on release. The
 * default button resets zoom to 1 and the frame rate to 40.
 */
package lorvario.sp2.ui.components.settings;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxSlider;
import lorvario.common.gdx.api.screen.ScreenApi;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindChecked;
import lorvario.context.annotations.Preferences;
import lorvario.sp2.player.Player;
import lorvario.sp2.player.PlayerPreferences;
import lorvario.sp2.player.SupaplexMode;
import lorvario.sp2.player.WorldViewPreferences;
import lorvario.sp2.ui.components.common.AbstractPlayerView;

@Layout
public class SettingsVisualView extends AbstractPlayerView {

    @Click
    @GdxButton
	public Button defaultButton;

    @Preferences
    public PlayerPreferences playerPreferences;

    @Autowired
	public ScreenApi screenApi;

    /**
     * viewNew and viewOld both read viewMode through their own transforms. Clicks write SP2 or
     * SP1, and the checked states follow.
     */
    @Click
    @GdxButton(checkedUntouchable = true)
    @BindChecked(@Bind(value = ".worldViewPreferences.viewMode", transform = ".worldViewPreferences.viewModeSP2"))
    public Button viewNew;

    @Click
    @GdxButton(checkedUntouchable = true)
    @BindChecked(@Bind(value = ".worldViewPreferences.viewMode", transform = ".worldViewPreferences.viewModeSP1"))
    public Button viewOld;

    /**
     * Whole steps from 20 to 60. The default of 40 set in defaultButtonClick lies inside this
     * range.
     */
    @GdxSlider(min=20, max=60, step=1)
    @Bind(".playerPreferences.worldFps")
    public Slider worldFps;

    @Preferences
	public WorldViewPreferences worldViewPreferences;

    @GdxSlider(step=0.01f)
    @Bind(".worldViewPreferences.zoom")
    public Slider zoom;

    @Override
	public void init() {
		super.init();

		// A capture listener receives the touch before the slider itself. In libGDX, returning
		// true from touchDown is what makes touchUp reach this listener, so the view can fade
		// back.
		zoom.addCaptureListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				fadeView(true);
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				fadeView(false);
			}

		});
	}

    void fadeView(boolean visible) {

		// Nothing fades until the world is loaded.
		if (!model.world.isLoaded()) {
			return;
		}

		// If no SettingsView is found, findView returns null and nothing fades.
		SettingsView v = screenApi.findView(SettingsView.class);

		if (v != null) {
			Actor a = v.getView();
			// Clearing first stops any fade still running, so a quick press and release does not
			// leave two alpha actions on the same actor.
			a.clearActions();
			// Pressed: animate to alpha 0.3 over 0.3 seconds. Released: animate back to 1 over the
			// same time.
			a.addAction(Actions.alpha(visible ? 0.3f : 1f, 0.3f));
			// An alpha action reads its starting alpha when it first runs. Setting 0.5 here
			// therefore makes each fade begin from 0.5.
			Color c = a.getColor();
			c.a = 0.5f;
		}
	}

    public void viewOldClick() {
		worldViewPreferences.viewMode.set(SupaplexMode.SP1);
	}

    public void viewNewClick() {
		worldViewPreferences.viewMode.set(SupaplexMode.SP2);
	}

    public void defaultButtonClick() {
		// The sliders follow these values through their bindings. Zoom goes to 1, and worldFps
		// goes to 40, inside the 20 to 60 slider range.
		worldViewPreferences.zoom.setFloat(1f);
		playerPreferences.worldFps.setFloat(40f);
	}

}
