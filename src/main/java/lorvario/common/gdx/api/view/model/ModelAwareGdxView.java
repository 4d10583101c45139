/*
 * Binds a model-aware view to a scene2d Actor. setView stores the actor, applies any visibility
 * that was requested before the actor existed, and puts this view in the actor's user object;
 * destroy clears that link. Message lookups prefix their keys with a component key, which comes
 * from the class or its Layout annotation and is made relative to the game's appPackage. findView
 * walks an actor tree depth-first for a view that matches a class and a model. The remaining
 * methods delegate to the dialog, script and positioning helpers.
 */
package lorvario.common.gdx.api.view.model;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;

import lorvario.common.api.info.model.InfoSet;
import lorvario.common.api.view.EventScriptExecutor;
import lorvario.common.api.view.ModelAwareView;
import lorvario.common.api.view.ScriptInfo;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.api.screen.DialogEx;
import lorvario.common.gdx.api.screen.DialogState;
import lorvario.common.gdx.api.screen.DialogView;
import lorvario.common.gdx.api.view.GdxViewApi;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.reflect.ReflectHelper;

public class ModelAwareGdxView<M> extends ModelAwareView<Actor, M> {

	@Autowired
	public GdxContextGame game;
	
	@Autowired
	public GdxViewApi gdxViewApi;
	
	/**
	 * Stays null until setVisible is called while there is no view; setView then applies it.
	 */
	Boolean visible;
	
	public ModelAwareGdxView() {
	}

	@Override
	public void destroy() {
		if (root != null) {
			root.setUserObject(null);
		}
		super.destroy();
	}
	
	public void setVisible(boolean visible) {
		Actor actor = getView();
		if (actor != null) {
			actor.setVisible(visible);
		} else {
			this.visible = visible;
		}
	}
	
	public boolean isVisible() {
		return getView().isVisible();
	}

	@Override
	public void setView(Actor view) {
		super.setView(view);
		if (visible != null) {
			setVisible(visible);
		}
		if (view != null) {
			// Lets code that holds only the actor get back to this view.
			view.setUserObject(this);
		}
	}
	
	public Layout getLayout() {
		Actor actor = getView();
		return actor instanceof Layout ? (Layout) actor : null;
	}
	
	public DialogEx findDialog() {
		Object dialog = ActorHelper.findParentDialog(getView());
		return dialog instanceof DialogEx ? (DialogEx) dialog : null;
	}
	
	public DialogView<?, ?> findDialogView() {
		Dialog findDialog = findDialog();
		return findDialog instanceof DialogEx ? ((DialogEx) findDialog).dialogView : null;
	}
	
	public Dialog hideParentDialog() {
		return ActorHelper.hideParentDialog(getView());
	}
	
	public CharSequence getComponentMessageFormatted(CharSequence key, Object... args) {
		// Every message lookup here shares this prefix, so its keys are relative to the component.
		CharSequence prefix = getComponentKey(this, game);
		return localApi.getMessageFormatted(prefix, key, args);
	}
	
	@Override
	public String getComponentMessage(CharSequence key) {
		CharSequence prefix = getComponentKey(this, game);
		return localApi.getMessage(prefix, key);
	}
	
	public String getComponentMessage(Enum<?> key) {
		CharSequence prefix = getComponentKey(this, game);
		return localApi.getMessage(prefix, key.name());
	}
	
	public String getComponentMessage(String key, Enum<?> key2) {
		CharSequence prefix = getComponentKey(this, game);
		return localApi.getMessage(prefix, key, key2.name());
	}

	/**
	 * Picks the key in this order: a non-empty i18nKey from the nearest Layout annotation in the
	 * class hierarchy, then that annotation's i18nType unless it is Void, then the object's own
	 * class.
	 */
	public static CharSequence getComponentKey(Object obj, GdxContextGame app) {
		lorvario.common.api.layout.Layout layout = ReflectHelper
				.findAnnotationInHierarchy(lorvario.common.api.layout.Layout.class, obj.getClass());
		Class<?> clazz = null;
		
		if (layout != null) {
			if (!StringHelper.isEmpty(layout.i18nKey())) {
				return layout.i18nKey();
			}
			if (layout.i18nType() != Void.class) {
				clazz = layout.i18nType();
			}
		}
		
		if (clazz == null) {
			clazz = obj.getClass();
		}
		
		return getComponentKey(clazz, app);
	}
	
	public static CharSequence getComponentKey(Class<?> objType, GdxContextGame app) {
		String className = objType.getName();
		String packageName = app.info.appPackage;
		
		if (!StringHelper.isEmpty(packageName)) {
			// A class outside a declared appPackage has no relative name, so the lookup fails at
			// once.
			if (!className.startsWith(packageName)) {
				throw new RuntimeException(String.format("%s is not in declared appPackage %s", className, packageName));
			}
		} else {
			packageName = null;
		}
				
		// Drops the package and its dot: appPackage game with class game.ui.MenuView gives
		// ui.MenuView. With no appPackage the full name is kept.
		return packageName != null ? className.substring(packageName.length() + 1) : className;
	}
	
	public <T extends ScriptInfo<?>> EventScriptExecutor<T> registerScripts(
			GenericPayloadEventManager<?> eventManager, InfoSet<T> scripts) {
		return viewApi.registerScripts(eventManager, scripts, GdxHelper.getXprContext(), this);
	}

	public void unregisterScripts(GenericPayloadEventManager<?> eventManager, InfoSet<?> scripts) {
		viewApi.unregisterScripts(eventManager, scripts, GdxHelper.getXprContext(), this);
	}
	
	/**
	 * The message is forwarded only when a game was injected; otherwise it is dropped.
	 */
	public void onBadState(String msg) {
		if (game != null) {
			game.onBadState(msg);
		}
	}
	
	/**
	 * Returns the first view, in depth-first order from actor, whose class is viewClass or a
	 * subclass and whose model is the same instance as model, compared by identity. A null
	 * viewClass or a null model matches any view.
	 */
	@SuppressWarnings("unchecked")
	public <MX, V extends ModelAwareGdxView<MX>> V findView(Class<V> viewClass, MX model, Actor actor) {
		ModelAwareGdxView<?> view = gdxViewApi.findView(actor);
		if (view != null) {
			boolean ok = viewClass != null ? viewClass.isAssignableFrom(view.getClass()) : true;
			if (ok && model != null) {
				ok = view.getModel() == model;
			}
			if (!ok) {
				view = null;
			}
		}
		
		if (view == null) {
			// Children are searched only when the actor itself gave no match, and the loop stops
			// at the first hit.
			if (actor instanceof Group) {
				Group ga = (Group) actor;
				for (Actor a : ga.getChildren()) {
					view = findView(viewClass, model, a);
					if (view != null) {
						break;
					}
				}
			}
		}
		
		return (V) view;
	}
	
	public <MX, V extends ModelAwareGdxView<MX>> V findViewOnStage(Class<V> viewClass, MX model) {
		// Searches from the stage root, so this view must already be on a stage.
		return findView(viewClass, model, getView().getStage().getRoot());
	}
	
	public void positionTo(Actor target, Actor targetClick) {
		Actor actor = getView();
		// Places this view in its parent's coordinates at the point ActorHelper.translate gives
		// for target, shifted back by targetClick's own x and y.
		Vector2 pos = ActorHelper.translate(target, actor.getParent());
		actor.setPosition(pos.x - targetClick.getX(), pos.y - targetClick.getY());
	}
	
	/**
	 * The base version supplies no dialog action; the state-change hook below also does nothing.
	 */
	public Action createDialogAction(DialogEx dialog, boolean show) {
		return null;
	}
	
	public void onParentDialogStateChange(DialogView<M, ?> dialogView, DialogState state) {

	}
	
}
