/*
 * A dialog offering two extra-skip purchases bound to inapps.skip1 and skip2. Closing it reports a
 * cancel to the player model, and the install-app handler passes that choice to the model instead.
 */
package lorvario.sp2.ui.components.inapps;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.sp2.ui.components.common.AbstractPlayerView;
import lorvario.sp2.ui.components.common.PaneView;
import lorvario.sp2.ui.components.common.SkuButtonView;

@Layout
public class ExtraSkipsView extends AbstractPlayerView {

    @Click
    @GdxButton(dialogDefault = true)
    public Button closeButton;

    @Autowired
    public PaneView pane;

    @Autowired
    @Bind("inapps.skip1")
    public SkuButtonView purchaseButton1;

    @Autowired
    @Bind("inapps.skip2")
    public SkuButtonView purchaseButton2;

    public void closeButtonClick() {
        model.onExtraSkips_cancel();
    }

    public void installAppButtonClick() {
        // Forwards the install-app choice to the player model.
        model.onExtraSkips_installApp();
    }
}
