/*
 * Creates and recycles views through PoolApi pools, wires holders and registries so their changes
 * call a view's update, and attaches event-script executors to event managers. Each update adapter
 * is stored under a key built from the hash codes of the observed object and the view, so
 * unregisterUpdate must get the same pair to find it, and registering a pair again overwrites the
 * stored adapter. Script executors come from a pool, are tracked by a combined hash of their four
 * registration arguments, and go back to that pool on unregisterScripts.
 */
package lorvario.common.api.view;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

import java.util.Map;

import lorvario.common.api.AbstractApi;
import lorvario.common.api.info.model.InfoSet;
import lorvario.common.api.pool.PoolApi;
import lorvario.common.api.pool.model.Pool;
import lorvario.common.api.time.model.TimeTaskManager;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.Bindable;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.lang.registry.RegistryListener;
import lorvario.util.lang.registry.RegistryView;
import lorvario.util.xpr.XprContext;

public class ViewApi extends AbstractApi {

	@Autowired
	public PoolApi poolApi;

	@Autowired
	public Pool<EventScriptExecutor> scriptExecutorsPool;

	public TimeTaskManager timeTaskManager;

	final Map<String, HolderViewUpdateAdapter> holderViewAdapters = LangHelper
			.createMap();

	final Map<String, ViewApi.RegistryViewUpdateAdapter> registryViewAdapters = LangHelper
			.createMap();

	IntMap<EventScriptExecutor> scriptExecutors = new IntMap<EventScriptExecutor>();

	String getKey(Object o1, Object o2) {
		// For example, hash codes 17 and 42 give the key "17.42".
		return o1.hashCode() + "." + o2.hashCode();
	}

	public void runInUiThread(Runnable runnable) {
		// timeTaskManager is not autowired, so it must be assigned before this is called.
		timeTaskManager.add(runnable);
	}

	public <T> void registerUpdate(HolderView<T> holder, View<?> view) {
		HolderViewUpdateAdapter<T> adapter = new HolderViewUpdateAdapter<T>();
		adapter.holder = holder;
		adapter.view = view;

		holder.getListeners().add(adapter);
		String key = getKey(holder, view);
		holderViewAdapters.put(key, adapter);
	}

	public <T> void unregisterUpdate(HolderView<T> holder, View<?> view) {
		String key = getKey(holder, view);
		HolderViewUpdateAdapter<T> adapter = LangHelper.cast(holderViewAdapters
				.remove(key));

		// The check covers a pair that was never registered, where the removed adapter is null.
		if (holder.getListeners().contains(adapter)) {
			holder.getListeners().remove(adapter);
		}
	}

	public <T> void registerUpdate(RegistryView<T> registry, View<?> view) {
		RegistryViewUpdateAdapter<T> adapter = new RegistryViewUpdateAdapter<T>();
		adapter.registry = registry;
		adapter.view = view;

		registry.addListener(adapter);
		String key = getKey(registry, view);
		registryViewAdapters.put(key, adapter);
	}

	public <T> void unregisterUpdate(RegistryView<T> registry, View<?> view) {
		String key = getKey(registry, view);
		registry.removeListener(LangHelper.<RegistryViewUpdateAdapter<T>> cast(
				registryViewAdapters.remove(key)));
	}

	public <M, T extends View<?> & Bindable<M>> T createView(Class<T> view,
			M model) {
		T view2 = createView(view);
		view2.bind(model);
		return view2;
	}

	public <T extends View<?>> T createView(Class<T> view) {
		return poolApi.getPool(view).get();
	}

	public <T extends View<?>> void disposeView(Class<T> viewType, T view) {
		// Bindable views are unbound before going back to the pool, so a reused view starts
		// without a model.
		if (view instanceof Bindable<?>) {
			((Bindable<?>) view).unbindSafe();
		}
		poolApi.getPool(viewType).put(view);
	}

	public <T extends View<?>> void disposeView(T view) {
		// The runtime class picks the pool, so a view returns to the pool of its own class.
		disposeView((Class<T>) view.getClass(), view);
	}

	public <T extends View<?>> void disposeViews(Array<T> views) {
		for (T view : views) {
			disposeView(view);
		}
		// Clearing afterwards leaves the caller holding no references to views that are now
		// pooled.
		views.clear();
	}

	public EventScriptExecutor registerScripts(
			GenericPayloadEventManager<?> eventManager,
			InfoSet<? extends ScriptInfo> scripts, XprContext xprContext,
			Object scope) {

		EventScriptExecutor executor = scriptExecutorsPool.get();

		executor.scripts = scripts;
		executor.xprContext = xprContext;
		executor.client = scope;
		eventManager.addListener(executor);

		int hash = LangHelper.hash(eventManager, scripts, xprContext, scope);
		// The combined hash is checked against existing executors before the new one is stored, so
		// the same four arguments cannot be registered twice.
		validate(!scriptExecutors.containsKey(hash));
		scriptExecutors.put(hash, executor);

		return executor;
	}

	public void unregisterScripts(GenericPayloadEventManager eventManager,
			InfoSet scripts,
			XprContext xprContext, Object scope) {
		int hash = LangHelper.hash(eventManager, scripts, xprContext, scope);
		EventScriptExecutor executor = scriptExecutors.remove(hash);
		// The executor must exist, so callers need the exact arguments given to registerScripts.
		validate(executor != null);
		eventManager.removeListener(executor);

		scriptExecutorsPool.put(executor);
	}

	class HolderViewUpdateAdapter<T> extends HolderListener.Adapter<T> {
		HolderView<T> holder;
		View<?> view;

		@Override
		public void afterSet(HolderView<T> holder, T newValue, T oldValue) {
			// Any set on the holder triggers a full update of the view, whatever the new value.
			view.update();
		}
	}

	class RegistryViewUpdateAdapter<T> extends RegistryListener.Adapter<T> {
		RegistryView<T> registry;
		View<?> view;

		@Override
		public void afterAdd(RegistryView<T> clients, T client, int index) {
			// Both adds and removes refresh the whole view rather than just the changed element.
			view.update();
		}

		@Override
		public void afterRemove(RegistryView<T> clients, T client, int index) {
			view.update();
		}
	}

}
