/*
 * Exit confirmation dialog inside a PaneView: okClick and cancelClick forward the choice to the
 * Player's onExitApp_ok and onExitApp_cancel, and cancel is the dialog default.
 */
package lorvario.sp2.ui.components.common;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.context.annotations.Autowired;

@Layout
public class ExitAppView extends AbstractPlayerView {
	
	@GdxButton(dialogDefault = true)
	@Click
	public Button cancel;
	
	@GdxButton
	@Click
	public Button ok;
	
	@Autowired
	public PaneView pane;
	
	public void okClick() {
		model.onExitApp_ok();
	}
	
	public void cancelClick() {
		model.onExitApp_cancel();
	}
		
}
