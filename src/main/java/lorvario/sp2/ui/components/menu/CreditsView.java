/*
 * Credits screen with two buttons whose clicks go to the player model's onCredits_close and
 * onCredits_yarmosh handlers. The view holds no state of its own beyond the injected buttons and
 * pane.
 */
package lorvario.sp2.ui.components.menu;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.context.annotations.Autowired;
import lorvario.sp2.ui.components.common.AbstractPlayerView;
import lorvario.sp2.ui.components.common.PaneView;

@Layout
public class CreditsView extends AbstractPlayerView {
    @Click
    @GdxButton
	public Button closeButton;

    @Autowired
	public PaneView pane;

    @Click
    @GdxButton
    public Button yarmoshButton;

    public void closeButtonClick() {
		model.onCredits_close();
	}

    public void yarmoshButtonClick() {
		model.onCredits_yarmosh();
	}
}
