/*
 * Wraps one scene2d dialog together with its view, model, view class and a visibility state, and
 * decides what a back press or an outside click does. A back press goes first to backHandler, then
 * to a default button whose click listeners are fired directly, and only then to hiding the
 * dialog; an outside click takes the same path when hideOnClickOutside is set. The default button
 * is found by searching the view's actor tree, and reset clears the fields so the same object can
 * be set up again.
 */
package lorvario.common.gdx.api.screen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonEx;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;

import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Holder;

public class DialogView<M, V extends ModelAwareGdxView<M>> extends AbstractEntity {

	public transient DialogEx dialog;

	public transient Screen screen;

	public transient V view;

	public transient M model;

	public transient Class<V> viewType;

    public final Holder<DialogState> state = new Holder.Impl<>(DialogState.HIDDEN);

    public float stateUpdateTime = Float.NaN;

    public boolean unbindOnClose = true;

    public boolean hideOnClickOutside = true;

    public Button defaultButton = null;

	public Callable.CR<Boolean> backHandler;

	public boolean hideOnBack = true;

	@Override
	public String toString() {
		// Needs non-null dialog and viewType; only screen may be null here.
		return String.format("Dialog hash=%d, viewType=%s, screen=%s", dialog.hashCode(), viewType.getName(), screen == null ? null : screen.getClass()
				.getName());
	}

	public void close() {
        // A dialog that is already hiding or hidden is left alone; otherwise its running actions
        // are cleared first so none of them keep running once hide is called.
        if (!state.is(DialogState.HIDING) && !state.is(DialogState.HIDDEN)) {
        	dialog.clearActions();
        	dialog.hide();
		}
	}

	@Override
	public void reset() {
    	super.reset();

		screen = null;
    	dialog = null;
    	view = null;
    	viewType = null;
        state.reset();
        unbindOnClose = true;
        hideOnClickOutside = true;
        defaultButton = null;
        backHandler = null;
        hideOnBack = true;
        stateUpdateTime = Float.NaN;
	}

	public void onBack() {

		if (backHandler != null) {
			Boolean b = backHandler.call();
			// Only Boolean.TRUE consumes the press; null or false falls through to the default
			// button or hiding.
			if (b != null && b) {
				return;
			}
		}

		// A default button stands in for the back press: each ClickListener gets a pooled event at
		// (0, 0) and the event is returned to the pool afterwards. The method then returns without
		// hiding, so whether the dialog closes is up to the button's own listeners.
		if (defaultButton != null) {
			Array<EventListener> listeners = defaultButton.getListeners();
			InputEvent event = Pools.obtain(InputEvent.class);
			event.setListenerActor(defaultButton);
			for (EventListener eventListener : listeners) {
				if (eventListener instanceof ClickListener) {
					((ClickListener) eventListener).clicked(event, 0, 0);
				}
			}
			Pools.free(event);
			return;
		}

		if (hideOnBack) {
			dialog.hide();
		}
	}

	public void onClickOutside() {
		if (hideOnClickOutside) {
			onBack();
		}
	}

	/**
	 * Requires a non-null view; if its actor is not a Group, a defaultButton found earlier is kept
	 * as it is.
	 */
	public void findDefaultButton() {
		Actor actor = view.getView();
		if (actor instanceof Group) {
			defaultButton = findDefaultButton((Group) actor);
		}
	}

	/**
	 * Depth-first and pre-order, so the actor itself is tested before its children and the first
	 * dialogDefault ButtonEx in child order wins.
	 */
	private Button findDefaultButton(Actor actor) {
		if (actor instanceof ButtonEx) {
			ButtonEx button = (ButtonEx) actor;
			if (button.dialogDefault) {
				return button;
			}
		}
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				Button button = findDefaultButton(child);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}

	public void hide() {
		dialog.hide();
		
	}
}
