/*
 * Shows one side of a comparison, with labels bound to its device name, saves, skips and time
 * text; the header uses it for both the local and remote sides.
 */
package lorvario.sp2.ui.components.compare;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Bind;
import lorvario.sp2.compare.CompareState;

public class CompareStateAdapter extends ModelAwareGdxView<CompareState> {
    @GdxLabel
    @Bind("deviceName")
    public Label device;

    @GdxLabel
    @Bind("saves")
    public Label saves;

    @GdxLabel
    @Bind("skips")
    public Label skips;

    @GdxLabel
    @Bind("timeText")
    public Label time;
}
