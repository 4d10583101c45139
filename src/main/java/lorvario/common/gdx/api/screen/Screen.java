/*
 * Gives one game screen its own scene2d Stage, puts the view actor in it sized to fill the stage,
 * and advances the stage from the time updates it receives. show binds the screen's own time to
 * the game's time and hide unbinds it, and each then calls an overridable hook. Dialogs open on
 * the screen are kept in a registry whose last entry counts as the top dialog.
 */
package lorvario.common.gdx.api.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.FitViewportAsync;

import lorvario.common.api.time.impl.TimeImpl;
import lorvario.common.api.time.model.Time;
import lorvario.common.gdx.api.graphics.GraphicsApi;
import lorvario.common.gdx.api.view.model.GdxView;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.impl.RegistryImpl;

public class Screen extends GdxView implements Time.Listener {

	@Autowired
	public GraphicsApi graphicsApi;

	@Autowired
	public ScreenApi screenApi;

	public Stage stage;

	public Color clearColor;

    public final Registry<DialogView<?, ?>> dialogViews = RegistryImpl.create();

    public final TimeImpl time = new TimeImpl();

    boolean shown;

    @Override
	public void init() {
		super.init();

		// Without screenApi the stage falls back to an async fit viewport sized to the window and
		// the shared batch.
		if (screenApi != null) {
			stage = screenApi.createStage();
		} else {
			Graphics graphics = Gdx.graphics;
			FitViewportAsync viewport = new FitViewportAsync(graphics.getWidth(), graphics.getHeight());
			stage = new Stage(viewport, GdxHelper.batch);
		}

		// A view set before init is added here, because setView only adds to a stage that already
		// exists.
		Actor view = getView();
		if (view != null) {
			view.setSize(stage.getWidth(), stage.getHeight());
			stage.addActor(view);
		}
	}

	@Override
	public void destroy() {
		if (stage != null) {
			stage.dispose();
			stage = null;
		}
		super.destroy();
	}

	@Override
	public void update(Time t) {
		stage.act(t.getDt());
	}

	@Override
	public void setView(Actor view) {
		Actor oldView = getView();
		if (oldView != null) {
			// The old view is removed from its parent so that only one view actor sits in the
			// stage.
			oldView.remove();
		}
		super.setView(view);

		if (view != null) {
			if (stage != null) {
				view.setSize(stage.getWidth(), stage.getHeight());
				stage.addActor(view);
			}

		}
	}

	public Stage getStage() {
		return stage;
	}

	public final void show() {
		shown = true;

		if (game != null) {
			time.bind(game.time);
		}

		onShow();

		// Under-mouse table debugging is turned on only when the game and its debug settings exist
		// and drawDebug is set.
		if (game != null && game.debugSettings != null && game.debugSettings.drawDebug) {
			stage.setDebugTableUnderMouse(true);
		}
	}
	
	protected void onShow() {
	}

	public final void hide() {
		shown = false;
		
		time.unbind();
		
		onHide();
	}
	
	protected void onHide() {
	}

	public void onBack() {
		if (screenApi != null) {
			screenApi.quit();
		}
	}

	public void draw() {
		// The screen is cleared only when clearColor is set; otherwise the stage draws over
		// whatever is already in the frame.
		if (clearColor != null) {
			GdxHelper.clearGraphics(clearColor);
		}

		stage.draw();
	}

	public DialogView<?, ?> findTopDialog() {
        // The most recently registered dialog counts as the top one.
        if (dialogViews.isEmpty()) {
            return null;
        }
        return dialogViews.getLast();
	}

	public Group getDialogGroup(DialogView<?,?> dialogView) {
		// Returns null in this class, whatever dialog it is given.
		return null;
	}
}
