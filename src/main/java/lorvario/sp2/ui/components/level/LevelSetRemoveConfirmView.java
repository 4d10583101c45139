/*
 * Confirmation dialog bound to the LevelSet being removed, showing its name. OK calls
 * remove(true), the same method the row's remove button calls with false. Cancel is the dialog
 * default, so the default action does not remove, and it calls removeCancel.
 */
package lorvario.sp2.ui.components.level;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.sp2.level.LevelSet;
import lorvario.sp2.ui.components.common.PaneView;

@Layout
public class LevelSetRemoveConfirmView extends ModelAwareGdxView<LevelSet> {
	@Autowired
	public PaneView pane;

	@Bind(value = "info.name")
	public Label title;

	@Click
	@GdxButton
	public Button ok;

	@GdxButton(dialogDefault=true)
	@Click
	public Button cancel;
	
	public void okClick() {
		model.remove(true);
	}

	public void cancelClick() {
		model.removeCancel();
	}

}
