/*
 * Mirrors a ViewStateManager onto the screen through its events. A show event opens the dialog
 * class registered for the value and shows the registered view. A hide event asks the dialog
 * manager to remove dialogs of that class and hides the view. onBind brings views and dialogs in
 * line with the state already present, skipping dialogs that already exist. Each opened dialog is
 * announced with a showDialog event.
 */
package lorvario.common.gdx.api.view.state;

import com.badlogic.gdx.scenes.scene2d.Group;

import java.util.Map;

import lorvario.common.gdx.api.screen.DialogManager;
import lorvario.common.gdx.api.view.GdxViewApi;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodEvents;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.lang.event.PayloadEvent;

/**
 * Manages displaying views/dialogs.
 */
public class ViewStateManagerAdapter<T extends Enum<?>> extends BindableImpl<ViewStateManager<T>> {

	/**
	 * dialogs maps a state value to a view class that is instantiated on each show; views maps
	 * values to prebuilt views that are only toggled.
	 */
	public final Map<T, Class<? extends ModelAwareGdxView>> dialogs = LangHelper.createMap();
	public final Map<T, ModelAwareGdxView> views = LangHelper.createMap();

	@Autowired
	public GdxViewApi gdxViewApi;

	@Autowired
	public DialogManager dialogManager;

	public Group dialogsGroup;
	/**
	 * When set, chooses the parent group per view state and overrides dialogsGroup.
	 */
	public Callable.CRP<Group, ViewState<T>> dialogGroupFactory;

	@Autowired
	public GenericPayloadEventManager<ViewStateManagerAdapterEvent> events;

	@Override
	protected void onBind(ViewStateManager<T> model) {
		super.onBind(model);

		// Each registered view is shown exactly when its value is currently visible in the
		// manager.
		for (Map.Entry<T, ModelAwareGdxView> e : views.entrySet()) {
			T v = e.getKey();
			ModelAwareGdxView view = e.getValue();
			boolean visible = model.isVisible(v);
			gdxViewApi.showView(view, visible);
		}

		// avoidRecreate is true here, so a dialog class that is already present is not opened
		// again.
		for (int i = 0; i < model.visible.size; i++) {
			showDialog(model.visible.get(i), true);
		}
	}

	public void registerDialog(T value, Class<? extends ModelAwareGdxView> dialog) {
		dialogs.put(value, dialog);
	}

	public void registerDialogs(Map<T, Class<? extends ModelAwareGdxView<?>>> dialogs) {
		for (Map.Entry<T, Class<? extends ModelAwareGdxView<?>>> e : dialogs.entrySet()) {
			registerDialog(e.getKey(), e.getValue());
		}
	}

	@BindMethodEvents(@Bind("events"))
	public void onEvent(PayloadEvent e) {
		switch ((ViewStateManagerEvent) e.getType()) {
		case show:
			@SuppressWarnings("unchecked")
			ViewState<T> vs = (ViewState<T>) e.getPayload();

			// Passes avoidRecreate false, so every show event opens a new dialog, even for a value
			// already shown.
			showDialog(vs, false);
			showView(vs, true);
			break;
		case hide:
			@SuppressWarnings("unchecked")
			ViewState<T> vs2 = (ViewState<T>) e.getPayload();

			Class<? extends ModelAwareGdxView> dialogType = getDialogType(vs2.value);
			if (dialogType != null) {
				// The dialog class is looked up from the value, so the removal covers dialogs of
				// that class regardless of which entry opened them.
				dialogManager.removeDialogsByViewType(true, false, false, dialogType);
			}

			showView(vs2, false);
			break;
		}
	}

	void showView(ViewState<T> vs, boolean show) {
		ModelAwareGdxView view = views.get(vs.value);
		if (view != null) {
			gdxViewApi.showView(view, show);
		}
	}

	@SuppressWarnings("unchecked")
	void showDialog(ViewState<T> vs, boolean avoidRecreate) {
		Class<? extends ModelAwareGdxView> dialogClass = getDialogType(vs.value);
		if (dialogClass == null) {
			return;
		}

		if (avoidRecreate && dialogManager.hasDialog(true, true, true, dialogClass)) {
			return;
		}

		// Uses dialogsGroup unless dialogGroupFactory is set.
		Group g = dialogsGroup;
		if (dialogGroupFactory != null) {
			g = dialogGroupFactory.call(vs);
		}
		ViewStateDialog<T> vsd = new ViewStateDialog<T>();
		vsd.viewState = vs;
		// The entry's model and exclusive flag are passed to the dialog manager, and the returned
		// dialog view is kept for listeners.
		vsd.dialogView = dialogManager.showDialog(vs.model, dialogClass, vs.exclusive, g);
		events.fireEvent(ViewStateManagerAdapterEvent.showDialog, vsd);
	}

	Class<? extends ModelAwareGdxView> getDialogType(T vs) {
		return dialogs.get(vs);
	}

	public void registerView(T value, ModelAwareGdxView view) {
		views.put(value, view);
	}
}
