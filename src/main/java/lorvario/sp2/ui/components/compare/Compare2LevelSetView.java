/*
 * Header row for one level set in a comparison, with labels bound to the set's name and size and
 * to its local and remote play times.
 */
package lorvario.sp2.ui.components.compare;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Bind;
import lorvario.sp2.compare.Compare2LevelSet;

@Layout
public class Compare2LevelSetView extends ModelAwareGdxView<Compare2LevelSet> {

    @Click
    @GdxButton
    public Button button;

    @GdxLabel
    @Bind("info.name")
    public Label title;

    @GdxLabel
    @Bind("info.size")
    public Label size;

    @GdxLabel
    @Bind("local.playTimeText")
    public Label timeLocal;

    @GdxLabel
    @Bind("remote.playTimeText")
    public Label timeRemote;

    /**
     * This only asks the model to toggle. DiffView shows or hides the set's level rows when it
     * receives an expandedToggled event.
     */
    public void buttonClick() {
        model.toggleExpanded();
    }

}
