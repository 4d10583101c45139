/*
 * One-button dialog on the Player model. OK, which is also the dialog default, hands control back
 * to the level manager through onLevelSetNameConflictOk.
 */
package lorvario.sp2.ui.components.level;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.context.annotations.Autowired;
import lorvario.sp2.ui.components.common.AbstractPlayerView;
import lorvario.sp2.ui.components.common.PaneView;

@Layout
public class LevelSetNameConflictView extends AbstractPlayerView {
	@Autowired
	public PaneView pane;

	@Click
	@GdxButton(dialogDefault=true)
	public Button ok;

	public void okClick() {
		model.levelManager.onLevelSetNameConflictOk();
	}
}
