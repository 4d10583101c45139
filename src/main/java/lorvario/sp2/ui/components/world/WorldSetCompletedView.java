/*
 * Screen for a completed level set, offering only a menu button. Its click calls
 * onWorldPaused_menu, the same model handler the pause screen's menu button uses.
 */
package lorvario.sp2.ui.components.world;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.context.annotations.Autowired;
import lorvario.sp2.ui.components.common.AbstractPlayerView;
import lorvario.sp2.ui.components.common.PaneView;

@Layout
public class WorldSetCompletedView extends AbstractPlayerView {

    @lorvario.common.gdx.annotations.Click
    @GdxButton
    public Button menu;

    @Autowired
    PaneView pane;

    public void menuClick() {
        model.onWorldPaused_menu();
    }

}
