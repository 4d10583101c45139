/*
 * Row for one level in a comparison, with labels bound to the level id, index text and local and
 * remote times. The two state images are styled by the UI API from the local and remote level
 * states on each bind.
 */
package lorvario.sp2.ui.components.compare;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.sp2.compare.Compare2Level;
import lorvario.sp2.ui.SupaplexUIApi;

@Layout
public class Compare2LevelView extends ModelAwareGdxView<Compare2Level> {
    @GdxLabel
    @Bind("id")
    public Label title;

    @GdxLabel
    @Bind(value = "indexText")
    public Label index;

    @GdxLabel
    @Bind("local.timeText")
    public Label timeLocal;

    @GdxLabel
    @Bind("remote.timeText")
    public Label timeRemote;

    public Image stateLocal;
    public Image stateRemote;

    @Autowired
    public SupaplexUIApi supaplexUIApi;

    @Override
    protected void onBind(Compare2Level model) {
        super.onBind(model);

        // The state images carry no @Bind, so they are updated here on each bind rather than by
        // the label bindings.
        supaplexUIApi.applyLevelState(model.local.state, stateLocal);
        supaplexUIApi.applyLevelState(model.remote.state, stateRemote);
    }
}
