/*
 * Shows and hides a bound view as a popup with 0.3 s fades, and binding hides it at once. While it
 * is shown, a capture listener on the stage hides it on key code 131. The same listener hides it
 * on a touch outside both the popup and every registered trigger. shown mirrors the state and
 * drives toggle.
 */
package lorvario.sp2.ui.components.common;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.value.MBooleanHolder;

public class PopupAdapter extends BindableImpl<ModelAwareGdxView<?>> {
	
	/**
	 * Observable flag read by toggle.
	 */
	public final MBooleanHolder shown = LangHelper.booleanHolder();
	
	public final Array<Actor> triggers = LangHelper.array();
	
	@Override
	protected void onBind(ModelAwareGdxView<?> model) {
		super.onBind(model);
		hideInstant();
	}
	
	public void show() {				
		Actor popup = model.getView();
		popup.clearActions();
		popup.setVisible(true);
		// Alpha starts at 0 so the fade-in runs from transparent even after an interrupted
		// fade-out.
		popup.getColor().a = 0;
		popup.addAction(Actions.sequence(Actions.fadeIn(.3f)));		
		Stage stage = popup.getStage();
		// The popup must be on a stage, since the listener is attached to the stage.
		validate(stage != null);
		// A capture listener sees touches before the target's own listeners.
		stage.addCaptureListener(hideListener);
		shown.setTrue();
	}
	
	public void hide() {
		Actor popup = model.getView();
		popup.clearActions();
		popup.getColor().a = 1;
		popup.addAction(Actions.sequence(Actions.fadeOut(.3f), Actions.hide()));
		Stage stage = popup.getStage();
		// The listener can only be removed while on a stage; on bind, hide may run before the view
		// is added.
		if (stage != null) {
			stage.removeCaptureListener(hideListener);
		}
		shown.setFalse();		
	}
	
	/**
	 * hides instantly, without animation
	 */
	void hideInstant() {
		hide();	
		Actor popup = model.getView();
		// Runs the queued fade and hide to completion now, so the popup ends hidden without
		// waiting frames.
		ActorHelper.actWhileHasActions(popup);
	}
		
	public void toggle() {
		if (shown.getBoolean()) {
			hide();
		} else {
			show();
		}
	}
	
	/**
	 * Touches inside a trigger are ignored by the hide listener, leaving that trigger's own
	 * handler to act.
	 */
	public void addTrigger(Actor actor) {
		triggers.add(actor);
	}
	
	/** if user clicks anywhere except actor or popup itself, popup hides */
	final InputListener hideListener = new InputListener() {
			
		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			Actor target = event.getTarget();
			Actor popup = model.getView();			
			Actor trigger = event.getTarget();
			for (Actor t : triggers) {
				if (t.isAscendantOf(trigger)) {
					return false;
				}
			}
			if (!popup.isAscendantOf(target)) { // click truly outside popup
				hide();
			}
			// Never consumes the event, so the touch still reaches its target.
			return false;
		}
		
		@Override
		public boolean keyDown(InputEvent event, int keycode) {
			if (keycode == 131) {
				hide();
			}
			return false;
		}
	};
	
}
