/*
 * Wraps a DialogView in a scene2d Dialog and moves it through SHOWING, SHOWN, HIDING and HIDDEN.
 * show() attaches the dialog and starts an enter action, and hide() starts an exit action;
 * runnables appended to those actions advance the state when they finish. Each state change
 * toggles input, stamps the game time and notifies every ModelAwareGdxView in the view's actor
 * tree. The stage background fades from that timestamp over fadeTime, and the bg actor catches
 * clicks outside the content while hideOnClickOutside is set.
 */
package lorvario.common.gdx.api.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import lorvario.common.api.math.MathHelper;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.util.math.RectFloat;

public class DialogEx extends Dialog {

	/**
	 * Scratch objects shared by all instances, so their values hold only within a single call.
	 */
	final static Vector2 _V = new Vector2();
	final static RectFloat _RC = new RectFloat();

	public final Actor bg = new Actor();

	public final DialogManager manager;
	public Group group;
	public DialogView<?, ?> dialogView;

	public float fadeTime;

	public DialogEx(DialogManager manager, DialogView dialogView) {
		super("", manager.screenApi.graphicsApi.getDefaultSkin());
		this.manager = manager;
		this.dialogView = dialogView;

		// Drops the first capture listener that the superclass constructors install.
		getCaptureListeners().removeIndex(0);
		setName(dialogView.viewType.getSimpleName() + "Dialog");
		setClip(false);

		// Removes the stock title, content and button tables, so the dialog draws none of the
		// default layout.
		getContentTable().remove();
		getButtonTable().remove();
		getTitleTable().remove();

		bg.setName("bg");
		addActor(bg);
		bg.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				dialogView.onClickOutside();
			}
		});

		setKeepWithinStage(false);
	}

	void updateState(DialogState state) {
		// Input to the dialog is turned off while the state is temporal.
		manager.screenApi.inputApi.enableInput(this, !state.temporal);

		dialogView.stateUpdateTime = manager.screenApi.game.time.getTime();
		dialogView.state.set(state);

		Actor view = dialogView.view.getView();
		onParentDialogStateChange(dialogView, state, view);

		manager.setUpdatingDialog(dialogView);
		manager.setUpdatingDialog(null);
	}

	/**
	 * Walks the actor tree depth first, so children are notified before their parent.
	 */
	void onParentDialogStateChange(DialogView dialogView, DialogState state,
			Actor actor) {
		if (actor == null) {
			return;
		}
		if (actor instanceof Group) {// notify children
			for (Actor child : ((Group) actor).getChildren()) {
				onParentDialogStateChange(dialogView, state, child);
			}
		}
		Object userObject = actor.getUserObject();
		if (userObject instanceof ModelAwareGdxView) {
			((ModelAwareGdxView) userObject).onParentDialogStateChange(
					dialogView, state);
		}
	}

	@Override
	public Dialog show(final Stage stage) {

		if (group != null) {
			group.addActor(this);
		} else {
			stage.addActor(this);
		}

		// Dialog.show(stage, action) adds the dialog to the stage, so it is added to the group
		// again afterwards.
		show(stage, createShowAction(true));

		if (group != null) {
			group.addActor(this);
		}

		Screen screen = manager.screenApi.screenHolder.get();
		dialogView.screen = screen;

		updateState(DialogState.SHOWING);
		screen.dialogViews.add(dialogView);
		return this;
	}

	Action createShowAction(boolean show) {
		clearActions();
		Action action = dialogView.view.createDialogAction(this, show);
		// Uses the manager's factory when the view supplies no action; the end runnable runs only
		// after the animation completes.
		return Actions.sequence(action == null ? manager.dialogActionFactory
				.call(dialogView, Boolean.valueOf(show)) : action, Actions.run(show ? showEndRunnable
				: hideEndRunnable));
	}

	/** выключить окошко мгновенно */
	public void hideImmediately() {
		// Clears pending actions and runs the end runnable at once, so the state goes straight
		// from HIDING to HIDDEN.
		updateState(DialogState.HIDING);
		clearActions();
		hideEndRunnable.run();
		hide(null);
	}

	@Override
	public void hide() {
		// Only shown or showing dialogs start an exit, so repeated hide() calls do not restart it.
		if (dialogView.state.is(DialogState.SHOWN)
				|| dialogView.state.is(DialogState.SHOWING)) {
			ModelAwareGdxView view = dialogView.view;

			// close view if dialog is closing
			manager.screenApi.gdxViewApi.showView(view, false);

			Action action = createShowAction(false);
			updateState(DialogState.HIDING);
			hide(action);
		}
	}

	final Runnable hideEndRunnable = new Runnable() {
		@Override
		public void run() {
			remove();
			// Resets the scale that an exit action may have changed, so the next show starts at
			// full size.
			setScale(1f);
			ModelAwareGdxView view = dialogView.view;
			Screen screen = dialogView.screen;
			if (screen != null) {
				screen.dialogViews.remove(dialogView);
			}
			dialogView.screen = null;
			updateState(DialogState.HIDDEN);

			// unbind on close
			if (dialogView.unbindOnClose) {
				view.unbindSafe();
			}

			manager.dialogViewHidden(dialogView);
		}
	};

	final Runnable showEndRunnable = new Runnable() {
		@Override
		public void run() {
			updateState(DialogState.SHOWN);
		}
	};

	@Override
	protected void drawStageBackground(Batch batch, float parentAlpha, float x,
			float y, float width, float height) {

		Color color = getColor();
		DialogState state = dialogView.state.get();
		float a = 0f;
		switch (state) {
		case SHOWN:
			a = 1f;
			break;
		case HIDING:
		case SHOWING:
			// With fadeTime 0.5 and 0.2 elapsed, f is 0.4, giving alpha 0.4 while SHOWING and 0.6
			// while HIDING.
			float f = (manager.screenApi.game.time.getTime() - dialogView.stateUpdateTime)
					/ fadeTime;
			a = MathHelper.limit(state == DialogState.HIDING ? (1f - f) : f,
					0f, 1f);
			break;
		default:
			break;
		}

		batch.setColor(color.r, color.g, color.b, a);
		Window.WindowStyle style = getStyle();

		// стэйдж бэкграунд в реальных размерах экрана
		ActorHelper.getScreenBounds(getStage(), _RC);
		style.stageBackground.draw(batch, _RC.x, _RC.y, _RC.w, _RC.h);
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		if (dialogView.hideOnClickOutside) {
			if (bg.getParent() == null) {
				// Z-index 0 keeps bg behind the content, so only clicks outside reach it.
				addActor(bg);
				bg.setZIndex(0);
			}
			// The stage origin converted to local coordinates puts bg at the stage corner wherever
			// the dialog sits.
			_V.setZero();
			stageToLocalCoordinates(_V);
			bg.setPosition(_V.x, _V.y);
			if (getStage() != null) {
				ActorHelper.fillScreen(bg);
			}
		} else {
			if (bg.getParent() != null) {
				bg.remove();
			}
		}
	}
}
