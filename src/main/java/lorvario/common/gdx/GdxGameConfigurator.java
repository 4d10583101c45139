/*
 * Singleton bean bound to the game that keeps the game's assets once bound and collects debug
 * handlers, debug view types and debug preference types. Game events arrive through call, which
 * casts the event type and hands it with the event to onGameEvent. Creation, disposal and load
 * hooks are empty for subclasses, and two helpers add entries to the reflection generic type
 * caches.
 */
package lorvario.common.gdx;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Array;

import lorvario.common.api.view.View;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.common.gdx.assets.Assets;
import lorvario.context.annotations.Bean;
import lorvario.util.lang.AbstractPrefs;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.event.PayloadEvent;
import lorvario.util.reflect.ReflectHelper;

/**
 * Base class to encapsulate essential initialization routines, set of default
 * configurators
 * 
 */
@Bean(singleton = true)
public class GdxGameConfigurator
extends BindableImpl<GdxContextGame> 
implements Callable.CP<PayloadEvent> 
{

	public Assets assets;
	
	public final Array<Callable.CP<Button>> debugHandlers = LangHelper.array();

	public final Array<Class<? extends View<Actor>>> debugViewTypes = LangHelper.array();
	
	public final Array<Class<? extends AbstractPrefs>> debugPreferenceTypes = LangHelper.array();

	/** notify before configurator create/load content */
	public void onCreateBegin() {
		
	}
	
	/** notify after configurator create/load content */
	public void onCreateEnd() {
		
	}
	
	/** when screen or game destroy */
	public void onDispose() {
		
	}

	/** type of the dialog shown on exit */
	public Class<? extends ModelAwareGdxView<Holder<GdxGameExitingState>>> exitDialogType;
	
	protected void onGameEvent(GdxContextGameEventType type, PayloadEvent d) {
		
	}
	
	protected boolean initSystemScreen() {
		// When the ScreenApi.screen system property names a class, that class is resolved and set
		// as the current screen and true is returned; without the property nothing changes and
		// false is returned.
		String screen = System.getProperty("ScreenApi.screen");
		if (screen != null) {
			Class screenClass = ReflectHelper.getClass(screen);
			model.screenApi.setScreen(screenClass);
			return true;
		}
		return false;
	}
	
	public void load() {
		
	}

	public void registerFieldGenericType(int fieldKey, Class<?> type) {
		// Entries go into static caches on ReflectHelper, so they are shared by every user of that
		// class rather than kept per configurator.
		ReflectHelper.fieldGenericTypeCache.fieldKeyGenericTypeMap
				.put(fieldKey, type);
	}

	public void registerClassGenericType(Class<?> clazz, Class<?> genericType) {
		ReflectHelper.classGenericTypeCache.cache.put(clazz, genericType);
	}
	
	@Override
	public void call(PayloadEvent event) {
		GdxContextGameEventType type = (GdxContextGameEventType) event.getType();
		onGameEvent(type, event);
	}
	
	@Override
	protected void onBind(GdxContextGame model) {
		super.onBind(model);
		assets = model.assets;
	}
	
}
