/*
 * A dialog offering three extra-save purchases, each SkuButtonView bound to inapps.save1, save2 or
 * save3. Closing it reports a cancel to the player model.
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
public class ExtraSavesView extends AbstractPlayerView {

    @Click
    @GdxButton(dialogDefault = true)
    public Button closeButton;

    @Autowired
    public PaneView pane;

    @Autowired
    @Bind("inapps.save1")
    public SkuButtonView purchaseButton1;

    @Autowired
    @Bind("inapps.save2")
    public SkuButtonView purchaseButton2;

    @Autowired
    @Bind("inapps.save3")
    public SkuButtonView purchaseButton3;

    public void closeButtonClick() {
        // Notifies the model that the extra-saves offer was declined.
        model.onExtraSaves_cancel();
    }

}
