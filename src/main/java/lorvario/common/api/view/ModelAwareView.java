/*
 * Base view bound to a model that refreshes itself: init, binding and unbinding each call update,
 * which runs onUpdate(model) unless skipUpdate is set. The registerUpdate and unregisterUpdate
 * helpers forward to ViewApi so the view updates when a holder or registry changes, and the
 * getMessage helpers forward to LocalApi. Register and unregister calls must be paired with the
 * same holder or registry, since ViewApi finds its adapters by that object and this view.
 */
package lorvario.common.api.view;

import lorvario.common.api.local.LocalApi;
import lorvario.common.api.math.model.Randomizer;
import lorvario.common.api.pool.model.Poolable;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.IdAware;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.registry.RegistryView;

public class ModelAwareView<C, M> extends BindableImpl<M> implements Poolable,
		View<C>, IdAware<M> {

	/**
	 * Shared by all views and seeded from the clock, so random sequences differ between runs.
	 */
	protected static final Randomizer randomizer = new Randomizer(
			System.currentTimeMillis());

	@Autowired
	public LocalApi localApi;

	/**
	 * The root view object set through setView; destroy drops it before the superclass runs.
	 */
	protected transient C root;

	public boolean skipUpdate;

	@Autowired
	public ViewApi viewApi;

	@Override
	public void init() {
		super.init();
		update();
	}

	@Override
	public void destroy() {
		root = null;
		super.destroy();
	}

	@Override
	protected void onBind(M model) {
		// Cleared before the superclass bind so a view that suppressed updates earlier still
		// refreshes for its new model.
		skipUpdate = false;
		super.onBind(model);
		update();
	}

	@Override
	protected void afterUnbind() {
		super.afterUnbind();
		update();
	}

	protected void onUpdate() {
		onUpdate(model);
	}

	@Override
	public C getView() {
		return root;
	}

	@Override
	public void setView(C view) {
		this.root = view;
	}

	@Override
	public final void update() {
		if (skipUpdate) {
			return;
		}

		onUpdate();
	}

	@Override
	public void handle(Throwable e) {
		LangHelper.handleRuntime(e);
	}

	public static StringBuilder clearSB() {
		return StringHelper.clearSB();
	}

	public <T> void registerUpdate(HolderView<T> holder) {
		viewApi.registerUpdate(holder, this);
	}

	public void registerUpdate(HolderView<?> holder1, HolderView<?> holder2) {
		registerUpdate(holder1);
		registerUpdate(holder2);
	}

	public void registerUpdate(HolderView<?> holder1, HolderView<?> holder2,
			HolderView<?> holder3) {
		registerUpdate(holder1);
		registerUpdate(holder2);
		registerUpdate(holder3);
	}

	public <T> void unregisterUpdate(HolderView<T> holder) {
		viewApi.unregisterUpdate(holder, this);
	}

	public void unregisterUpdate(HolderView<?> holder1,
			HolderView<?> holder2) {
		unregisterUpdate(holder1);
		unregisterUpdate(holder2);
	}

	public void unregisterUpdate(HolderView<?> holder1,
			HolderView<?> holder2, HolderView<?> holder3) {
		unregisterUpdate(holder1);
		unregisterUpdate(holder2);
		unregisterUpdate(holder3);
	}

	
	public <T> void registerUpdate(RegistryView<T> registry) {
		viewApi.registerUpdate(registry, this);
	}

	public <T> void unregisterUpdate(RegistryView<T> registry) {
		viewApi.unregisterUpdate(registry, this);
	}

	public String getMessage(CharSequence key) {
		return localApi.getMessage(key);
	}

	public String getMessage(CharSequence prefix, CharSequence key) {
		return localApi.getMessage(prefix, key);
	}

	public String getMessage(Enum<?> enumeration) {
		return localApi.getMessage(enumeration);
	}

	public String getMessage(Enum<?> enumeration, CharSequence subkey) {
		return localApi.getMessage(enumeration, subkey);
	}
	
	@Override
	public M getId () {
		return model;
	}
	
	
	@Override
	public void reset() {
		
	}

	protected void onUpdate(M model) {

	}
	
}
