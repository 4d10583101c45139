/*
 * Shows the world-failed screen with load, menu and replay buttons, each forwarding its click to
 * the matching model handler. The load button is enabled only while the bound "worldStateLoadable"
 * value allows it.
 */
package lorvario.sp2.ui.components.world;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindEnabled;
import lorvario.sp2.ui.components.common.AbstractPlayerView;

@Layout
public class WorldFailedView extends AbstractPlayerView {
    @Click
    @GdxButton
    @BindEnabled(@Bind("worldStateLoadable"))
    public Button load;

    @Click
    @GdxButton
    public Button menu;

    @Click
    @GdxButton
    public Button replay;

    public void replayClick() {
        model.onWorldFailed_replay();
    }

    public void menuClick() {
        model.onWorldFailed_menu();
    }

    public void loadClick() {
        model.onWorldFailed_load();
    }

}
