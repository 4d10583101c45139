/*
 * Variant of the set row used as the current-set header in LevelsView: the remove button is taken
 * off on bind, and a click opens the set list instead of selecting the set.
 */
package lorvario.sp2.ui.components.level;

import lorvario.sp2.level.LevelSet;

// without remove button and click_set action overriden
public class LevelSetCurrentButtonView extends LevelSetButtonView {

	@Override
	protected void onBind(LevelSet model) {
		super.onBind(model);
		// Done after super.onBind, and detaches the button from its parent instead of hiding it.
		removeButton.remove();
	}
	
	@Override
	public void buttonClick() {
		model.levelManager.showLevelSets();
	}
}
