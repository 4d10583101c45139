package lorvario.common.gdx.api.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Collection;

import lorvario.common.api.time.model.Command;
import lorvario.common.api.time.model.CommandManager;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.context.annotations.Bean;
import lorvario.util.html.HtmlWriter;
import lorvario.util.lang.Cache;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Filter;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.Holder;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.event.PayloadEventManager;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryListener;
import lorvario.util.lang.registry.RegistryView;
import lorvario.util.lang.registry.impl.RegistryImpl;
import lorvario.util.net.http.HttpResponse;

/**
 * factory for dialog view instances
 */
@Bean(singleton = true)
public class DialogManager extends GenericBean {

	/**
	 * Factory for window show/hide {@link Action}: fades the dialog in on show and out on hide.
	 * This behaviour can be customized.
	 */
	public static final Callable.CRP2<Action, DialogView, Boolean> 
	DEFAULT_DIALOG_ACTION_FACTORY = new Callable.CRP2<Action, DialogView, Boolean>() {
		
		// True selects the fade-in, false the fade-out. Both fades last the dialog's fadeTime.
		@Override
		public final Action call(DialogView dialogView, Boolean showOrHide) {
			DialogEx dialog = dialogView.dialog;
			AlphaAction action;
			if (showOrHide) {
				// AlphaAction starts from the actor's current alpha, so alpha is zeroed first.
				// Otherwise a dialog left opaque would appear at once instead of fading in.
				dialog.getColor().a = 0;
				action = Actions.fadeIn(dialog.fadeTime, Interpolation.fade);
			} else {
				action = Actions.fadeOut(dialog.fadeTime, Interpolation.fade);
			}

			return action;
		}
	};
	
	/**
	 * property for internal filter
	 */
	public static class DialogWithModel {
		public DialogView<?, ?> dialogView;

		/**
		 * model of the dialog (taken from its view when available)
		 */
		public Object dialogModel;
	}

	/**
	 * Replace this to change the show/hide animation. It receives the DialogView and true for
	 * show, false for hide.
	 */
	public Callable.CRP2<Action, DialogView, Boolean> dialogActionFactory = DEFAULT_DIALOG_ACTION_FACTORY;

	/**
	 * list of exclusive dialog commands. The commands stay in this list until {@link #checkExclusiveDialogs()}
	 * allows them, then they get removed from the list and added to the command manager
	 */
	final Array<DialogShowCommand> exclusives = new Array<DialogShowCommand>();

	/**
	 * cache of dialog views by view type
	 */
	final Cache<DialogView, Class<? extends ModelAwareGdxView<?>>> dialogCache 
	= Cache.create(new Callable.CRP<DialogView, Class<? extends ModelAwareGdxView<?>>>() {
		
		@Override
		public DialogView call(Class<? extends ModelAwareGdxView<?>> viewType) {
			// Runs only on a cache miss, so each view type gets one DialogView that every later
			// request for that type shares.
			return createDialogView(viewType);
		}
	});

	final Runnable checkExclusiveRunnable = new Runnable() {
		@Override
		public void run() {
			checkExclusiveDialogs();
		}
	};

	final RegistryListener<DialogView<?, ?>> screenDialogsListener = new RegistryListener.Adapter<DialogView<?,?>>() {
		@Override
		public void afterRemove(RegistryView<DialogView<?, ?>> registry,
				DialogView<?, ?> listener, int index) {
			// Posted to the render thread so that waiting exclusives are rechecked after the
			// registry change, not from inside its callback.
			Gdx.app.postRunnable(checkExclusiveRunnable);
		}
	};

	final HolderListener<Screen> screenListener = new HolderListener.Adapter<Screen>() {
		@Override
		public void afterSet(HolderView<Screen> holderView, Screen newScreen, Screen oldScreen) {
			// Only the current screen's dialog registry is watched. Dropping the old screen's
			// listener stops its removals from triggering rechecks.
			if (oldScreen != null) {
				oldScreen.dialogViews.removeListener(screenDialogsListener);
			}
			if (newScreen != null) {
				newScreen.dialogViews.addListener(screenDialogsListener);
			}
			
			// A new screen, or the first one, may let waiting exclusive dialogs go.
			checkExclusiveDialogs();
		}
	};
	
	/**
	 * notify about dialog commands removing from queue
	 */
	final RegistryListener<Command> commandsListener = new RegistryListener.Adapter<Command>() {
		@Override
		public void afterRemove(RegistryView<Command> registry, Command listener, int index) {
			// A removed or finished command may free the queue for an exclusive dialog. The
			// recheck is posted, as for screen dialog removals.
			Gdx.app.postRunnable(checkExclusiveRunnable);
		};
	};
	
	public final ScreenApi screenApi;
	final CommandManager commandManager;

	/**
	 * dialog instance currently being updated
	 */
	public final Holder<DialogView<?, ?>> updatingDialog = new Holder.Impl<DialogView<?,?>>();

	/**
	 * Filter for dialog commands running in <i>exclusive</i> mode. Black filters are checked first and a command
	 * rejected by any of them is not shown in <i>exclusive</i> mode for now.
	 */
	public final Registry<Filter<DialogShowCommand>> exclusiveBlackFilters = RegistryImpl.create();
	
	/**
	 * Filter for dialog commands running in <i>exclusive</i> mode. White filters are checked when no black filter rejected the command.
	 * If white filter returns <code>true</code> for found dialog then the found dialog will be show in <i>exclusive</i> mode.
	 */
	public final Registry<Filter<DialogShowCommand>> exclusiveWhiteFilters = RegistryImpl.create();

	/**
	 * dialog events, see {@link DialogManagerEventType}
	 */
	public PayloadEventManager events = new PayloadEventManager();
	
	/**
	 * filter for dialogs
	 */
	public final Array<Filter<DialogShowCommand>> dialogFilters = LangHelper.array();
	
	/**
	 * called by {@link ScreenApi}
	 * @param screenApi
	 */
	public DialogManager(ScreenApi screenApi) {
		this.screenApi = screenApi;
		this.commandManager = screenApi.commandManager;
		
		// Screen changes and command removals are what trigger rechecks of waiting exclusive
		// dialogs.
		this.screenApi.screenHolder.addListener(screenListener);
		this.commandManager.getCommands().addListener(commandsListener);
		
		// The debug API is optional. When it is present, processResponse serves this manager's
		// debug page.
		if (this.screenApi.debugApi != null) {
			this.screenApi.debugApi.addProcessor(this);
		}
	}

	/**
	 * show a dialog by means of a dialog show command
	 * @param model
	 *            model to bind to the dialog view
	 * @param viewType
	 *            view type that represents its model
	 * @param exclusive
	 *            whether the dialog waits in the exclusive queue before being shown
	 * @param dialogGroup
	 *            group to show the dialog in, or <code>null</code> for the screen default
	 * @param styleName
	 *            window style name, or <code>null</code> for the default style
	 * @return dialog view
	 */
	public <M, V extends ModelAwareGdxView<M>> DialogView<M, V> showDialogWithStyle (M model, Class<V> viewType, 
			boolean exclusive, Group dialogGroup, String styleName) {
		
		if (log.isDebugEnabled()) {
			log.debugMethod("viewType", viewType, "exclusive", exclusive);
		}
		
		// A null style name selects the skin's default WindowStyle.
		Skin skin = screenApi.graphicsApi.getDefaultSkin();
		Window.WindowStyle windowStyle = styleName == null 
				? skin.get(Window.WindowStyle.class) : skin.get(styleName, Window.WindowStyle.class);

		// try get cached view first
		if (!exclusive) {
			// This reads the cache without creating a view.
			DialogView dialogView = dialogCache.cache.get(viewType);
			if (dialogView != null && hasDialog(true, true, false, viewType)) {
				// means the view for the viewType is already visible
				dialogView.dialog.setStyle(windowStyle);
				return dialogView;
			}
		}
		
		// Creates the view on first use. Exclusive and non-exclusive requests for one type share
		// this instance.
		DialogView dialogView = (DialogView<M, V>) dialogCache.get(viewType);
		dialogView.dialog.setStyle(windowStyle);
		
		// The manager reference lets the command call accept and showDialogView during its update.
		DialogShowCommand command = commandManager.createCommand(DialogShowCommand.class);
		command.dialogManager = this;
		command.dialogView = dialogView;
		command.model = model;
		command.group = dialogGroup;

		if (exclusive) {
			// Exclusive commands wait here and are checked at once in case they may go now.
			exclusives.add(command);
			checkExclusiveDialogs();
		} else {			
			commandManager.addCommand(command);
		}
		
		return (DialogView<M, V>)dialogView;
	}

	public <M, V extends ModelAwareGdxView<M>> DialogView<M, V> showDialog(M model, Class<V> viewType, Group group) 
	{
		return showDialogWithStyle(model, viewType, false, group, null);
	}
	
	public <M, V extends ModelAwareGdxView<M>> DialogView<M, V> showDialog(M model, Class<V> viewType, 
			boolean exclusive, Group group) {
		return showDialogWithStyle(model, viewType, exclusive, group, null);
	}
	
	public <M, V extends ModelAwareGdxView<M>> DialogView<M, V> showDialog(M model, Class<V> viewType) {
		return showDialogWithStyle(model, viewType, false, null, null);
	}
	
	public <M, V extends ModelAwareGdxView<M>> DialogView<M, V> showDialog(M model, Class<V> viewType, 
			boolean exclusive) {
		return showDialogWithStyle(model, viewType, exclusive, null, null);
	}

	public <M, V extends ModelAwareGdxView<M>> DialogView<M, V> showDialogWithStyle(M model, Class<V> viewType, String styleName) {
		return showDialogWithStyle(model, viewType, false, null, styleName);
	}
	
	// ### search methods
	
	public boolean isDialogVisibleAndNotHiding(final Class viewType) {
		return hasDialogs(true, false, false, new Filter<DialogView<?,?>>(){
			@Override
			public boolean accept(DialogView<?, ?> entity) {
				// Unlike hasDialog, viewType is compared by identity, not as a superclass. A null
				// viewType matches any on-screen dialog.
				return entity != null 
						&& (viewType == null || entity.viewType == viewType) 
						&& !entity.state.is(DialogState.HIDING)
						&& !entity.state.is(DialogState.HIDDEN)
						;
			}
		});
	}
	
	/**
	 * Checks whether the dialog or the dialog with provided view type visible on a screen or not.
	 * 
	 * @param viewType view type (if <code>null</code> then any dialog will do it, else view type 
	 * 	and all its subclasses will be checked)
	 * @return <code>true</code> if the dialog or the dialog is on a screen, <code>false</code> otherwise
	 */
	public boolean hasDialog(boolean onScreen, boolean inCommands, boolean inExclusives, final Class viewType) {
		return hasDialogs(onScreen, inCommands, inExclusives, new Filter<DialogView<?,?>>(){
			@Override
			public boolean accept(DialogView<?, ?> entity) {
				// A null viewType matches everything; otherwise the view type or any subclass of
				// it matches.
				return viewType == null || entity != null && viewType.isAssignableFrom(entity.viewType);
			}
		});
	}

	/**
	 * Collects dialogs from the selected registries ( screen, command, exclusive ) into the result array
	 */
	public void findDialogs(boolean onScreen, boolean inCommands, boolean inExclusives, 
			Array<DialogView<?, ?>> resultArray, final Class viewType) {
		
		findDialogs(onScreen, inCommands, inExclusives, resultArray, new Filter<DialogView<?,?>>(){
			@Override
			public boolean accept(DialogView<?, ?> entity) {
				return viewType == null || entity != null && viewType.isAssignableFrom(entity.viewType);
			}
		});
	}
	
	/**
	 * See {@link #findDialogs(boolean, boolean, boolean, Array, Class)} for details
	 */
	public void findDialogs(boolean screenDialogs, boolean commandDialogs, boolean exclusiveDialogs, 
			Array<DialogView<?, ?>> result, Filter<DialogView<?, ?>> filter) {
		
		// The result is cleared first. Order is screen dialogs, then queued commands, then
		// exclusives, each walked from last entry to first.
		result.clear();
		if (screenDialogs) {
			Screen screen = screenApi.getScreen();
			if (screen != null) {
				RegistryView<DialogView<?, ?>> dialogs = screen.dialogViews;
				for (int i = dialogs.size() - 1; i >= 0; --i) {
					DialogView<?, ?> dialogView = dialogs.get(i);
					if (filter == null ||filter.accept(dialogView)) {
						result.add(dialogView);
					}
				}
			}			
		}
		
		if (commandDialogs) {
			RegistryView<Command> commands = commandManager.getCommands();
			// The loop starts at size and pre-decrements, so it visits size-1 down to 0; for size
			// 3 that is 2, 1, 0.
			for (int i = commands.size(); --i >=0;) {
				Command command = commands.get(i);
				if (command instanceof DialogShowCommand) {
					DialogShowCommand dialogCommand = (DialogShowCommand) command;
					if (filter == null || filter.accept(dialogCommand.dialogView)) {					
						result.add(dialogCommand.dialogView);
					}					
				}
			}
		}
		
		if (exclusiveDialogs) {
			for (int i = exclusives.size; --i >= 0;) {
				DialogShowCommand dialogCommand = exclusives.get(i);
				if (filter == null || filter.accept(dialogCommand.dialogView)) {
					result.add(dialogCommand.dialogView);
				}					
			}
		}
	}

	/**
	 * See {@link #hasDialog(boolean, boolean, boolean, Class)} for details
	 */
	public boolean hasDialogs(boolean onScreen, boolean inCommands, boolean inExclusives, Filter<DialogView<?, ?>> filter) {
		
		// Returns at the first match, checking in the same order as findDialogs.
		if (onScreen) {
			Screen screen = screenApi.getScreen();
			if (screen != null) {
				RegistryView<DialogView<?, ?>> dialogs = screen.dialogViews;
				for (int i = dialogs.size() - 1; i >= 0; --i) {
					DialogView<?, ?> dialogView = dialogs.get(i);
					if (filter == null || filter.accept(dialogView)) {
						return true;
					}
				}
			}			
		}
		
		if (inCommands) {
			RegistryView<Command> commands = commandManager.getCommands();
			for (int i = commands.size(); --i >=0;) {
				Command command = commands.get(i);
				if (command instanceof DialogShowCommand) {
					DialogShowCommand dialogCommand = (DialogShowCommand) command;
					if (filter == null || filter.accept(dialogCommand.dialogView)) {					
						return true;
					}					
				}
			}
		}
		
		if (inExclusives) {
			for (int i = exclusives.size; --i >= 0;) {
				DialogShowCommand dialogCommand = exclusives.get(i);
				if (filter == null || filter.accept(dialogCommand.dialogView)) {
					return true;
				}					
			}
		}
		
		return false;
	}

	/**
	 * same as {@link #removeDialogsByViewType(boolean, boolean, boolean, Class)} for all registries
	 */
	public int removeDialogs(final Class<? extends ModelAwareGdxView> viewType) {
		return removeDialogsByViewType(true, true, true, viewType);
	}

	public int removeDialogsByViewType(boolean removeScreenDialogs, boolean removeCommands, boolean removeExclusiveCommands,
			final Class<? extends ModelAwareGdxView> viewType) {
		
		return removeDialogs(removeScreenDialogs, removeCommands, removeExclusiveCommands, 
				new Filter<DialogWithModel>() {@Override public boolean accept(DialogWithModel entity) {
					// Exact type match only, subclasses excluded. A null viewType or an entry
					// without a view is always accepted.
					return entity.dialogView == null || viewType == null || entity.dialogView.viewType == viewType;
				}});
	}

	/**
	 * A null filter accepts everything. Each check wraps the view and model in a fresh
	 * DialogWithModel.
	 */
	private boolean acceptedByFilter(final DialogView<?, ?> dialogViewParam, 
			final Object dialogModelParam, Filter<DialogWithModel> filter) {
		
		if (filter == null) {
			return true;
		}
		DialogWithModel dialogWithModel = new DialogWithModel();
		dialogWithModel.dialogView = dialogViewParam;
		dialogWithModel.dialogModel = dialogModelParam;
		return filter.accept(dialogWithModel);
	}

	/**
	 * @param filter
	 *            if DialogWithModel filter field passed then dialog will be closed if filter return <code>true</code>.
	 *            
	 * @return number of removed dialogs
	 */
	public int removeDialogs(boolean removeScreenDialogs, boolean removeCommands, boolean removeExclusiveCommands, 
			Filter<DialogWithModel> filter) {
		
		int n = 0; 
		
		if (removeScreenDialogs) {
			Screen screen = screenApi.getScreen();
			if (screen != null) {
				RegistryView<DialogView<?,?>> dialogViews = screen.dialogViews;
				// Every registry is walked from the end so that entries removed during the walk do
				// not shift ones still to visit.
				for (int i = dialogViews.size(); --i >=0;) {
					DialogView<?, ?> dialogView = dialogViews.get(i);
					DialogState state = dialogView.state.get();
					// Only SHOWING or SHOWN dialogs are hidden and counted. Ones already HIDING or
					// HIDDEN are skipped, so they are not counted again.
					if (state == DialogState.SHOWING || state == DialogState.SHOWN) {
						// The model comes from the bound view. The DialogView's own model field is
						// used only when it has no view.
						if (acceptedByFilter(dialogView, dialogView.view == null ? dialogView.model : dialogView.view.getModel(), filter)) {
							dialogView.hide();
							++n;
						}
					}
				}
			}
		}	

		if (removeCommands) {
			RegistryView<Command> commands = commandManager.getCommands();
			for (int i = commands.size(); --i >=0;) {
				Command command = commands.get(i);
				if (command instanceof DialogShowCommand) {
					DialogShowCommand dialogCommand = (DialogShowCommand) command;
					if (acceptedByFilter(dialogCommand.dialogView, dialogCommand.model, filter)) {					
						commandManager.removeCommand(command);
						++n;
					}					
				}
			}
		}
		
		if (removeExclusiveCommands) {
			for (int i = exclusives.size; --i >= 0;) {
				DialogShowCommand dialogCommand = exclusives.get(i);
				if (acceptedByFilter(dialogCommand.dialogView, dialogCommand.model, filter)) {					
					exclusives.removeIndex(i);
					++n;
				}					
			}
		}
		
		// The running command is checked regardless of the three flags.
		Command command = commandManager.getRunningCommand().get();
		if (command instanceof DialogShowCommand) {
			DialogShowCommand dialogCommand = (DialogShowCommand) command;
			if (acceptedByFilter(dialogCommand.dialogView, dialogCommand.model, filter)) {					
				commandManager.removeCommand(command);
				++n;
			}					
		}
		
		return n;
	}
	
	/**
	 * @return whether modal dialog view type exists in cache or not
	 */
	public <M, V extends ModelAwareGdxView<M>> boolean isDialogCached(Class<V> viewType) {
		// This only looks up; unlike showDialog it never creates the view.
		return dialogCache.cache.containsKey(viewType);
	}

	/**
	 * Moves waiting exclusive commands to the command manager in queue order. A command is
	 * considered only when its view is HIDDEN and no queued command exists for its view type or a
	 * subclass. A rejecting black filter keeps it waiting; otherwise an accepting white filter
	 * lets it go. With neither, it goes only when the screen has no dialogs and no command is
	 * queued or running.
	 */
	public void checkExclusiveDialogs() {
		if (exclusives.size == 0) {
			return;
		}
		
		Screen screen = screenApi.getScreen();
		// screen not set yet!
		if (screen == null) {
			return;
		}
		
		for (int i = 0; i < exclusives.size; ++i) {
			DialogShowCommand dialogCommand = exclusives.get(i);
			if (dialogCommand.dialogView.state.is(DialogState.HIDDEN)
					&& !hasDialog(false, true, false, dialogCommand.dialogView.viewType)) {
				
				// first check black filter
				Boolean result = null;
				for (int j = 0; j < exclusiveBlackFilters.size(); ++j) {
					if (!exclusiveBlackFilters.get(j).accept(dialogCommand)) {
						result = false;
						break;
					}
				}
				
				// if not blocked by black filter then check white filter
				if (result == null) {
					for (int j = 0; j < exclusiveWhiteFilters.size(); ++j) {
						if (exclusiveWhiteFilters.get(j).accept(dialogCommand)) {
							result = true;
							break;
						}
					}	
				}
				
				if (result == null) {
					result = screen.dialogViews.size() == 0 
							&& commandManager.getCommands().size() == 0
							&& commandManager.getRunningCommand().get() == null;
				}				
				
				if (result) {
					exclusives.removeIndex(i);
					commandManager.addCommand(dialogCommand);
					
					// removeIndex shifted the next command into slot i, so step back to avoid
					// skipping it.
					--i;
				}
			}
		}
	}
	
	public int removeExclusives(Object model) {
		int n = 0;
		for (int i = exclusives.size - 1; i >=0; --i) {
			DialogShowCommand dialogCommand = exclusives.get(i);
			// Matches by identity, not equals. Returns how many commands were dropped.
			if (dialogCommand.model == model) {
				n++;
				exclusives.removeIndex(i);
			}				
		}
		return n;
	}
	
	/**
	 * cleans cache with dialogs. Note that if some dialogs are visible they becomes invalid after cache clearing.
	 * Do make sure you have removed all dialogs from user interface. See {@link #removeDialogs(Class)}
	 */
	public void clearCache() {
		// The next request for any type builds a new DialogView. Commands already queued still
		// refer to the old ones.
		dialogCache.cache.clear();
	}

	// ### package methods ### 
	
	/**
	 * @param command
	 * @param viewType
	 *            optional parameter that also check that the command is equals to viewType or subclass of it
	 */
	DialogShowCommand checkCommandFor(Command command, 
			Class<?> viewType) {
		
		// Returns null for non-dialog commands, or when viewType is neither the view's type nor a
		// superclass of it.
		if (command instanceof DialogShowCommand) {
			DialogShowCommand dialogCommand = (DialogShowCommand) command;
			DialogView<?, ?> dialogView = dialogCommand.dialogView;
			
			if (viewType == null || viewType.isAssignableFrom(dialogView.viewType)) {
				return dialogCommand;
			}
		}
		
		return null;
	}

	void showDialogView(DialogShowCommand command) {
		log.debugMethod("viewType", command.dialogView.viewType);
		
		DialogView<?, ?> dialogView = command.dialogView;
		Object model = command.model;
		
		ModelAwareGdxView view = dialogView.view;
		DialogEx dialog = dialogView.dialog;

		// create gdx view if needed 
		if (view.destroyed) {
			view = createView(dialogView);
		}
		
		// Binds only when the model instance differs, so reshowing the same model keeps the
		// current binding.
		if (view.getModel() != model) {
			view.bind(model);
		}

		// find dialog group
		Group group = command.group;
		// An explicit group wins; otherwise the screen picks one. With no group at all, the stage
		// of screenApi is used.
		if (group == null) {
			Screen screen = screenApi.getScreen();
			if (screen != null) {
				group = screen.getDialogGroup(dialogView);
			}
		}
		dialog.group = group;
		
		// get stage to show dialog
		Stage stage = group == null ? screenApi.getStage() : group.getStage();		

		dialog.show(stage);

		screenApi.gdxViewApi.showView(view, true);
	}

	/**
	 * create dialog view instance
	 * 
	 * @param viewClass
	 */
	DialogView createDialogView(Class<? extends ModelAwareGdxView<?>> viewClass) {
		final DialogView dialogView = new DialogView();
		dialogView.viewType = viewClass; 
		
		final DialogEx dialog = new DialogEx(this, dialogView);
		// DEFAULT_DIALOG_ACTION_FACTORY reads this fadeTime for both fades.
		dialog.fadeTime = this.screenApi.game.info.dialogFadeTime;
		
		dialogView.dialog = dialog;
		
		createView(dialogView);
		for (DialogShowCommand command: exclusives) {
			if (command.dialogView == dialogView) {
				// an exclusive command waits for this view, recheck exclusives
				checkExclusiveDialogs();
				break;
			}
		}

		return dialogView;
	}
	
	ModelAwareGdxView createView(final DialogView dialogView) {
		final DialogEx dialog = dialogView.dialog;
		final ModelAwareGdxView view = screenApi.gdxViewApi.createView(dialogView.viewType);
		dialogView.view = view;
		dialog.setUserObject(view);

		// The scene graph is changed only on the render thread. Off that thread the actor attach
		// is posted, so dialogView.view is set before its actor is in the dialog.
		if (GdxHelper.isGdxThread()) {
			Actor actor = (Actor) view.getView();
			// Clears the previous view's actor so the dialog holds only the current view.
			dialog.clearChildren();
			dialog.addActor(actor);
			dialogView.findDefaultButton();
		} else {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					Actor actor = (Actor) view.getView();
					dialog.clearChildren();
					dialog.addActor(actor);
					dialogView.findDefaultButton();
				}
			});
		}

		return view;
	}

	// ### package methods ###

	/**
	 * call by {@link DialogShowCommand}
	 * 
	 * @param dialog
	 */
	void setUpdatingDialog(DialogView<?, ?> dialog) {
		// The holder is set only on change, but the update event fires on every non-null call.
		if (updatingDialog.get() != dialog) {
			updatingDialog.set(dialog);
		}
		if (dialog != null) {
			events.fireEvent(DialogManagerEventType.DialogUpdate, dialog);
		}
	}

	/**
	 * called by {@link DialogView} on dialog hide
	 * @param dialogView 
	 */
	public void dialogViewHidden(DialogView dialogView) {
		events.fireEvent(DialogManagerEventType.DialogHidden, dialogView);
	}
	
	/**
	 * Every filter must accept, and checking stops at the first rejection. An empty filter list
	 * accepts every command.
	 */
	public boolean accept(DialogShowCommand command) {
		boolean result = true;
		for (Filter<DialogShowCommand> filter: dialogFilters) {
			result = filter.accept(command);
			if (!result) {
				break;
			}
		}
		return result;
	}

	/**
	 * call unbindSafe() on the views of all the dialogs from cache. This method can be used for game session cleaning.
	 * 
	 * @param keptDialogs
	 *            list of dialog view classes that will be not cleaned
	 */
	@Deprecated
	public void unbindAllDialogs(Collection<Class<? extends ModelAwareGdxView<?>>> keptDialogs) {
		// A null keptDialogs unbinds every cached view. Actions are cleared on every cached
		// dialog, kept or not.
		ObjectMap.Entries entries = dialogCache.cache.entries();
		while (entries.hasNext) {
			DialogView dialogView = (DialogView) entries.next().value;
			
			ModelAwareGdxView view = dialogView.view;
			Class<?> viewType = dialogView.viewType;
			
			if (view != null && (keptDialogs == null || !keptDialogs.contains(viewType))) {
				view.unbindSafe();
			}
			
			// the window may be in transient state for now, we need eliminate such state 
			dialogView.dialog.clearActions();
		}
	}
	
	@Override
	public void processResponse(HttpResponse request, HtmlWriter writer) {
		writer.commandsForm("refresh");
	
		writer.h3("exclusives");
		
		writer.tableHeader("#", "type");
		for (DialogShowCommand dsc: exclusives) {
			DialogView<?, ?> dialogView = dsc.dialogView;
			writer
				.tr()
					.tdRowNum()
					.td(dialogView.viewType)
				.endTr()
				;	
		}
		
		writer.endTable();
		
		writer.h3("dialogs");
		
		RegistryView<DialogView<?, ?>> registry = screenApi.getScreen().dialogViews;
		
		writer.tableHeader("#", "type");
		for (DialogView<?, ?> dialogView: registry) {
			writer
				.tr()
					.tdRowNum()
					.td(dialogView.viewType)
				.endTr()
				;	
		}
		writer.endTable();
		
		writer.h3("commands");
		
		RegistryView<Command> commands = commandManager.getCommands();

		writer.tableHeader("#", "viewType", "modelType");
		for (Command command: commands) {
			DialogShowCommand dialogCommand = (DialogShowCommand) command;
			DialogView<?, ?> dialogView = dialogCommand.dialogView;
			writer
				.tr()
					.tdRowNum()
					.td(dialogView.viewType)
					.td(dialogView.model == null ? null : dialogView.model.getClass())
				.endTr()
				;	
		}
		writer.endTable();

		writer.h3("filters");
		
		writer.tableHeader("#", "type");
		for (Filter<DialogShowCommand> filter : dialogFilters) {
			writer
				.tr()
					.tdRowNum()
					.td(filter.getClass().getSimpleName())
				.endTr()
				;	
		}
		writer.endTable();
	}

}
