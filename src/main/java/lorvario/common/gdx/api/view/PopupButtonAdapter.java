/*
 * Turns a Button into a toggle for a popup actor. A click flips on; show then checks the button,
 * sets state to SHOWING or HIDING and starts a scale animation. run is queued at the animation's
 * end and sets SHOWN or HIDDEN from the popup's final visibility. popup must be set before bind,
 * since onBind applies on to its visibility.
 */
package lorvario.common.gdx.api.view;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import lorvario.common.gdx.api.screen.DialogState;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Holder;

public class PopupButtonAdapter extends BindableImpl<Button> implements Runnable {
	final ClickListener clickListener = new ClickListener() {

		@Override
		public void clicked(InputEvent event, float x, float y) {
			show(!on);
		}

	};
	public boolean on;
	public final Holder<DialogState> state = Holder.Impl.create(DialogState.HIDDEN);
	public Actor popup;

	float fadeTime = .2f;

	@Override
	protected void onBind(Button model) {
		super.onBind(model);
		model.addListener(clickListener);
		popup.setVisible(on);
	}

	@Override
	protected void onUnbind(Button model) {
		model.removeListener(clickListener);
		super.onUnbind(model);
	}

	public void show(boolean on) {
		// Requests for the current state are ignored, so state moves only on real changes.
		if (on == this.on) {
			return;
		}
		this.on = on;
		model.setChecked(on);
		state.set(on ? DialogState.SHOWING : DialogState.HIDING);
		showPopup(popup, on);
	}

	void showPopup(Actor popup, boolean on) {
		ActorHelper.centerOrigin(popup);
		// Cancelling the running animation lets a mid-animation toggle reverse at once, and drops
		// the earlier run callback with it.
		popup.clearActions();
		if (on) {
			popup.setScale(0f);
			popup.setVisible(true);
			popup.addAction(Actions.sequence(Actions.scaleTo(1f, 1f, fadeTime, Interpolation.swingOut), Actions.run(this)));
		} else {
			// Touch is off while hiding; run restores childrenOnly once the animation ends.
			popup.setTouchable(Touchable.disabled);
			popup.addAction(Actions.sequence(Actions.sequence(Actions.scaleTo(0f, 0f, fadeTime, Interpolation.swingIn), Actions
					.hide()), Actions.run(this)));
		}
	}

	public void hide() {
		show(false);
	}

	@Override
	public void run() {
		boolean visible = popup.isVisible();
		model.setChecked(visible);
		popup.setTouchable(Touchable.childrenOnly);
		state.set(visible ? DialogState.SHOWN : DialogState.HIDDEN);
	}

}
