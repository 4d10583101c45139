/*
 * Help dialog for the level manager. OK, the dialog default, hides the levelManagerHelp view on
 * the player, and editorsButton asks PlatformApi.openFile to open an external page about level
 * editors.
 */
package lorvario.sp2.ui.components.level;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

import lorvario.common.api.layout.Layout;
import lorvario.common.api.platform.PlatformApi;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.context.annotations.Autowired;
import lorvario.sp2.player.SupaplexView;
import lorvario.sp2.ui.components.common.AbstractPlayerView;
import lorvario.sp2.ui.components.common.PaneView;

@Layout
public class LevelManagerHelpView extends AbstractPlayerView {
	@Autowired
	public PaneView pane;
	@Click
	@GdxButton(dialogDefault=true)
	public Button ok;

	@Autowired
	public PlatformApi platformApi;
	
	@GdxButton
	@Click
	public Button editorsButton;

	public void editorsButtonClick() {
		platformApi.openFile("http://www.editors.example/sp/software.html#cc_editsoftware");
	}
	
	public void okClick() {
		// LevelSetsView shows this dialog under the same SupaplexView key.
		model.views.hide(SupaplexView.levelManagerHelp);
	}

}
