/*
 * Shows one level as a tile bound to a Level model, with labels for index, id and time, a star
 * visible when the level is starred, and buttons that start play or open the leaderboard. Each
 * state change is pushed to the levelState image through supaplexUIApi. flash blinks that image,
 * and LevelsView calls it on a levelLocked event.
 */
package lorvario.sp2.ui.components.level;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindEnabled;
import lorvario.context.annotations.BindMethodHolder;
import lorvario.context.annotations.BindVisible;
import lorvario.sp2.level.Level;
import lorvario.sp2.level.LevelState;
import lorvario.sp2.ui.SupaplexUIApi;

@Layout
public class LevelButtonView extends ModelAwareGdxView<Level> {
	@Click
	@GdxButton
	public Button buttonL;

	@Click
	@GdxButton
	@BindEnabled(@Bind(value="leaderboardId"))
	public Button buttonR;
	
	@GdxLabel
	@Bind("indexText")
	public Label index;

	@Autowired
	public SupaplexUIApi supaplexUIApi;

	@GdxLabel
	@Bind(value = "id")
	public Label title;

	@GdxLabel
	@Bind(value = "time", transform = "timeText")
	public Label time;

	@BindVisible(@Bind("starred"))
	public Image star = new Image();

	/**
	 * Runs on each change of the state holder and reads the current state from the model.
	 */
	@BindMethodHolder(@Bind("state"))
	public void onStateChange() {
		supaplexUIApi.applyLevelState(model.state.get(), levelState);
	}

	public Image levelState;
	
	public void flash() {
		// Pending actions are cleared so a second flash restarts the blink instead of stacking
		// with the first.
		levelState.clearActions();
		// Three cycles, each showing the false drawable for 0.05s and then the true one for 0.05s:
		// 0.3s in all, ending on the true variant. State is read on every run, so a change during
		// the blink is picked up.
		levelState.addAction(Actions.repeat(3, Actions.sequence(Actions.run(new Runnable() {
			@Override
			public void run() {
				LevelState state = model.state.get();
				Drawable levelStateDrawable = supaplexUIApi.getLevelStateDrawable(state, false);
				levelState.setDrawable(levelStateDrawable);
			}
		}), Actions.delay(0.05f), Actions.run(new Runnable() {
			@Override
			public void run() {
				LevelState state = model.state.get();
				Drawable levelStateDrawable = supaplexUIApi.getLevelStateDrawable(state, true);
				levelState.setDrawable(levelStateDrawable);
			}
		}), Actions.delay(0.05f))));
	}

	public void buttonLClick() {
		model.play();
	}

	public void buttonRClick() {
		model.showLeaderboard();
	}

}
