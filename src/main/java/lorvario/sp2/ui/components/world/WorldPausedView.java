/*
 * Pause screen with load, menu, replay, resume and settings buttons, each forwarding its click to
 * the matching model handler. Resume is the dialog default, and load is enabled only while the
 * bound "worldStateLoadable" value allows it. A pause icon blinks for as long as the view exists.
 */
package lorvario.sp2.ui.components.world;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindEnabled;
import lorvario.sp2.ui.components.common.AbstractPlayerView;

@Layout
public class WorldPausedView extends AbstractPlayerView {

    @Click
    @GdxButton
    @BindEnabled(@lorvario.context.annotations.Bind("worldStateLoadable"))
    public Button load;

    @Click
    @GdxButton
    public Button menu;

    public Actor pauseIcon;

    @Click
    @GdxButton
    public Button replay;

    @Click
    @GdxButton(dialogDefault = true)
    public Button resume;

    @Click
    @GdxButton
    public Button settings;

    @Override
    public void init() {
        super.init();
        // One blink takes 1.2s: rise to full alpha over 0.3s, hold 0.3s, fall to 0 over 0.3s, hold
        // 0.3s. It is added in init, so it is set up once per view instead of on each bind, and it
        // repeats forever.
        SequenceAction blink =
                Actions.sequence(Actions.alpha(1f, 0.3f), Actions.delay(0.3f), Actions.alpha(0, 0.3f),
                        Actions.delay(0.3f));
        pauseIcon.addAction(Actions.forever(blink));
    }

    public void replayClick() {
        model.onWorldPaused_replay();
    }

    public void menuClick() {
        model.onWorldPaused_menu();
    }

    public void resumeClick() {
        model.onWorldPaused_resume();
    }

    public void loadClick() {
        model.onWorldPaused_load();
    }

    public void settingsClick() {
        model.onWorldPaused_settings();

    }

}
