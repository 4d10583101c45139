/*
 * Fades the whole stage in over one second while a full-screen image covers it, then swaps in a
 * main view. The view's actor goes in under the image, the view is shown, and the image fades out
 * over half a second and removes itself. Back presses go to the active view, if there is one.
 */
package lorvario.sp2.ui.screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.api.screen.Screen;
import lorvario.common.gdx.api.view.GdxViewApi;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.context.annotations.Autowired;
import lorvario.sp2.ui.components.MainView;

@Layout
public class SupaplexScreen extends Screen {

	@Autowired
	public GdxViewApi gdxViewApi;

	public Image img;

	MainView mainView;

	@Override
	protected void onShow() {
		super.onShow();
		img.setScaling(Scaling.fill);
		ActorHelper.fillScreen(img);

		Group root = getStage().getRoot();
		// Alpha is set to zero first so that fadeIn(1) starts from fully transparent.
		root.getColor().a = 0;
		root.addAction(Actions.fadeIn(1));
	}

	public void activateView(MainView view) {
		mainView = view;
		Actor actor = view.getView();

		// Inserting the view just below the image keeps the image on top until its fade ends, so
		// the view is revealed from underneath.
		img.getParent().addActorBefore(img, actor);
		gdxViewApi.showView(view, true);
		img.addAction(Actions.sequence(Actions.fadeOut(.5f), Actions
				.removeActor()));
	}

	@Override
	public void onBack() {
		if (mainView != null) {
			mainView.onBack();
		}
	}
}
