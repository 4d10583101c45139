/*
 * Notice for a player model shown in a pane. Its default OK button passes the acknowledgement to
 * the model's googleAdapter through onRemoteMissingOk.
 */
package lorvario.sp2.ui.components.compare;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.context.annotations.Autowired;
import lorvario.sp2.player.Player;
import lorvario.sp2.ui.components.common.AbstractPlayerView;
import lorvario.sp2.ui.components.common.PaneView;

@Layout
public class RemoteMissingView extends AbstractPlayerView {

    @Autowired
    public PaneView pane;

    @GdxButton(
            dialogDefault = true
    )
    @Click
    public Button ok;

    public void okClick() {
        model.googleAdapter.onRemoteMissingOk();
    }


}
