/*
 * Row for one LevelSet in the sets list, showing its name, play time and a progress text, with a
 * remove button visible only when the set is removable. Clicking the row selects the set, and the
 * remove button calls model.remove(false), while the confirm dialog's OK calls remove(true).
 */
package lorvario.sp2.ui.components.level;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindVisible;
import lorvario.sp2.level.LevelSet;
import lorvario.sp2.ui.SupaplexUIApi;

@Layout
public class LevelSetButtonView extends ModelAwareGdxView<LevelSet> {
	@Click
	@GdxButton
	public Button button;

	@Click
	@GdxButton
	@BindVisible(@Bind("removable"))
	public Button removeButton;

	@GdxLabel
	@Bind(value = "info.name")
	public Label title;
	
	@GdxLabel
	@Bind(value = "playTime", transform = "playTimeText")
	public Label time;

	@Autowired
	public SupaplexUIApi supaplexUIApi;
	
	@GdxLabel
	@Bind(value = "currentLevel", transform = ".sizeText")
	public Label size;

	/**
	 * Builds the "current / size" text from the zero-based currentLevel, where -1 counts as size.
	 * For size 20 and currentLevel 4 the text is "5 / 20". With no play time and position 1 only
	 * "20" is shown. For currentLevel -1 with play time it gives "20 / 20".
	 */
	public CharSequence getSizeText() {
		float playTime = model.playTime.getFloat();
		int size = model.info.size;
		int currentLevel = model.currentLevel.getInt();
		if (currentLevel == -1) {
			currentLevel = size;
		} else {
			currentLevel = currentLevel + 1;
		}
		StringBuilder builder = clearSB();
		if (playTime > 0 || currentLevel > 1) {
			builder.append(currentLevel).append(" / ");
		}
		builder.append(size);
		return builder;
	}

	public void buttonClick() {
		model.select();
	}

	public void removeButtonClick() {
		model.remove(false);
	}

}
