/*
 * Loads level info for id "00" with argument 0 into the injected world editor. It then binds the
 * editor view to that editor and makes the view's world group the screen's view.
 */
package lorvario.sp2.ui.screens.test;

import lorvario.common.gdx.api.screen.Screen;
import lorvario.context.annotations.Autowired;
import lorvario.sp2.edit.WorldEditor;
import lorvario.sp2.level.LevelApi;
import lorvario.sp2.ui.components.edit.WorldEditorView;
import lorvario.sp2.world.LevelInfo;

public class WorldEditorTestScreen extends Screen {

	@Autowired
	WorldEditor editor;

	@Autowired
	LevelApi levelApi;

	@Autowired
	WorldEditorView view;

	@Override
	public void init() {
		super.init();

		LevelInfo li;
		li = levelApi.loadLevelInfo("00", 0);
		editor.world.load(li);
        
		view.bind(editor);
		setView(view.world.worldViewGroup);
	}
}
