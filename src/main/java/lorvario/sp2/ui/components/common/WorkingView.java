/*
 * Busy screen for a player model that shows a pane and a spinner. The spinner is started once in
 * init, and the cancel button asks the model's worker to cancel the current work.
 */
package lorvario.sp2.ui.components.common;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.context.annotations.Autowired;
import lorvario.sp2.player.Player;

@Layout
public class WorkingView extends AbstractPlayerView {

    @Autowired
    public PaneView pane;

    @Autowired
    public Spinner spinner;

    @GdxButton
    @Click
    public Button cancelButton;

    @Override
    public void init() {
        super.init();

        spinner.start();
    }

    public void cancelButtonClick() {
        model.worker.workCancel();
    }
}
