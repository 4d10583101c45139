/*
 * Dialog asking whether to skip the current level, showing its id and index. OK and Cancel forward
 * to the Player's onLevelSkip_ok and onLevelSkip_cancel, and Cancel is the dialog default.
 */
package lorvario.sp2.ui.components.level;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.context.annotations.Autowired;
import lorvario.sp2.level.Level;
import lorvario.sp2.player.Player;
import lorvario.sp2.ui.SupaplexUIApi;
import lorvario.sp2.ui.components.common.AbstractPlayerView;
import lorvario.sp2.ui.components.common.PaneView;

@Layout
public class LevelSkipView extends AbstractPlayerView {

	@Click
	@GdxButton(dialogDefault=true)
	public Button cancel;

	@Click
	@GdxButton
	public Button ok;

	public Label index;
	
	public Label title;

	@Autowired
	public SupaplexUIApi api;

	@Autowired
	public PaneView pane;
	
	@Override
	protected void onBind(Player model) {
		super.onBind(model);
		// Title and index are set once at bind time and are not bound, so they keep the level that
		// was current then. A current level is expected here.
		Level level = model.levelManager.currentLevel.get();
		title.setText(level.id);
		index.setText(level.getIndexText());
	}
	
	public void okClick() {
		model.onLevelSkip_ok();
	}

	public void cancelClick() {
		model.onLevelSkip_cancel();
	}

}
