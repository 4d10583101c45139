/*
 * Dialog that lists level sets on the Player model. The sets adapter binds to levelManager.sets
 * and builds one LevelSetButtonView per set. The buttons import a level, show the help dialog, or
 * close through model.onLevelSets_close, and close is the dialog default.
 */
package lorvario.sp2.ui.components.level;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.api.view.model.RegistryScrollAdapter;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.sp2.level.LevelSet;
import lorvario.sp2.player.SupaplexView;
import lorvario.sp2.ui.SupaplexUIApi;
import lorvario.sp2.ui.components.common.AbstractPlayerView;
import lorvario.sp2.ui.components.common.PaneView;

@Layout
public class LevelSetsView extends AbstractPlayerView {
	@Autowired
	public PaneView pane;

	@Autowired
	public SupaplexUIApi supaplexUIApi;

	@Autowired
	@Bind("levelManager.sets")
	public RegistryScrollAdapter<LevelSet, LevelSetButtonView> sets;

	@GdxButton
	@Click
	public Button importLevel;

	@GdxButton
	@Click
	public Button helpButton;
	
	@GdxButton(dialogDefault=true)
	@Click
	public Button closeButton;

	@Override
	public void init() {
		super.init();

		// The adapter is set up after super.init: one column of LevelSetButtonView rows, with the
		// scroll style from supaplexUIApi.
		sets.viewType = LevelSetButtonView.class;
		sets.columns = 1;
		ScrollPane.ScrollPaneStyle scrollPaneStyle = supaplexUIApi.getScrollPaneStyle();
		sets.scroll.setStyle(scrollPaneStyle);
	}
	
	public void closeButtonClick() {
		model.onLevelSets_close();
	}

	public void helpButtonClick() {
		// The help dialog hides itself with its own OK button.
		model.views.show(SupaplexView.levelManagerHelp);
	}

	public void importLevelClick() {
		model.levelImport();
	}
}
