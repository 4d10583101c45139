/*
 * Keeps the set of live units and their lifecycle. Units come from a pool, get a ref, run the
 * registered initializers and are indexed by ref once added. Removal is either immediate
 * (removeUnit) or deferred (setRemoved); deferred units are evicted before and after each unit
 * update pass, so the units list is never shrunk while it is being iterated. Units can schedule
 * tasks on game time (TimeTaskManager) or on system time (SystemTimeTaskManager), and every
 * scheduled task is tracked on its unit so removal can cancel it. init must run before any unit is
 * created, because it fetches the unit pool.
 */
package lorvario.common.api.unit;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lorvario.common.api.math.model.Randomizer;
import lorvario.common.api.pool.PoolApi;
import lorvario.common.api.pool.model.Pool;
import lorvario.common.api.time.model.SystemTimeTaskManager;
import lorvario.common.api.time.model.Task;
import lorvario.common.api.time.model.Time;
import lorvario.common.api.time.model.TimeTaskManager;
import lorvario.context.IContext;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.util.html.HtmlWriter;
import lorvario.util.html.easyui.EasyUI;
import lorvario.util.html.easyui.EasyUIDataGrid;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Filter;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.attributes.Attributes;
import lorvario.util.lang.attributes.impl.DefaultAttributes;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.impl.RegistryImpl;
import lorvario.util.net.http.HttpHandler;
import lorvario.util.net.http.HttpRequest;
import lorvario.util.net.http.HttpResponse;
import lorvario.util.reflect.ReflectHelper;

public final class UnitManager extends BindableImpl<Time> 
	implements Time.Listener, HttpHandler {

	/**
	 * Insertion-ordered list of added units; findUnit(String) scans it backwards, so the most
	 * recently added match wins.
	 */
	final Registry<Unit> units = new RegistryImpl<Unit>();
	/**
	 * Per-class component lists, created lazily by getComponents. After that, componentAdded and
	 * componentRemoved keep them in step, keyed by component.getId(), which must equal the class
	 * that was queried. Classes never queried have no entry and are skipped.
	 */
	final ObjectMap<Class<? extends AbstractUnitComponent>, Array<? extends AbstractUnitComponent>> componentMap = new ObjectMap<Class<? extends AbstractUnitComponent>, Array<? extends AbstractUnitComponent>>();
	List<UnitMessageListener> messageListeners = new ArrayList<UnitMessageListener>();
	final Registry<Callable.CP<Unit>> initializers = new RegistryImpl<Callable.CP<Unit>>();
	/**
	 * Maps ref to unit for every added unit, including units marked removed but not yet evicted.
	 */
	final IntMap<Unit> unitRefMap = new IntMap<Unit>();
	final Attributes attrs = new DefaultAttributes();
	final Randomizer randomizer = new Randomizer();
	/**
	 * Units flagged by setRemoved that wait for evictRemovedUnits; the array is unordered, so
	 * removeValue may reorder it.
	 */
	final Array<Unit> removedUnits = new Array<Unit>(false, 8);
	/**
	 * Per-unit lock id lists; each list is taken from poolApi and given back in clear.
	 */
	final ObjectMap<Unit, Array<Object>> locks = new ObjectMap<Unit, Array<Object>>();

	public Pool<Unit> unitPool;

	/**
	 * Next ref handed out automatically; createUnit and setRef raise it above any explicit ref
	 * they are given.
	 */
	int refSequence;

	/**
	 * Optional hook run by validate(), which getComponents calls before it reads the cache.
	 */
	public Callable.CP<UnitManager> validator;

	@Bind
	@Autowired
	public SystemTimeTaskManager systemTimeTaskManager;

	@Bind
	@Autowired
	public TimeTaskManager timeTaskManager;

	@Autowired
	public IContext context;

	@Autowired
	public GenericPayloadEventManager<UnitManagerEvent> events;

	@Autowired
	public PoolApi poolApi;

	boolean updating;

	@Override
	public void init() {
		super.init();
		// createUnit depends on this pool, so it fails if called before init.
		unitPool = poolApi.getPool(Unit.class, UNIT_FACTORY);
	}

	@Override
	public void destroy() {
		clear();
		super.destroy();
	}

	@Override
	protected void onBind(Time model) {
		super.onBind(model);
		// Registering as a listener is how the bound Time reaches update(Time); onUnbind removes
		// the listener before unbinding.
		model.addListener(this);
	}

	@Override
	protected void onUnbind(Time model) {
		model.removeListener(this);
		super.onUnbind(model);
	}

	/**
	 * Producer used by the unit pool to build a fresh Unit when it has none to reuse.
	 */
	final static Callable.CR<Unit> UNIT_FACTORY;

	static {
		UNIT_FACTORY = new Callable.CR<Unit>() {
			@Override
			public Unit call() {
				return new Unit();
			}
		};
	}

	public void validate() {
		if (validator != null) {
			validator.call(this);
		}
	}

	public Attributes attrs() {
		return attrs;
	}

	public Time getTime() {
		return getModel();
	}

	public TimeTaskManager getTimeTaskManager() {
		return timeTaskManager;
	}

	public Registry<Callable.CP<Unit>> initializers() {
		return initializers;
	}

	public Registry<Unit> getUnits() {
		return LangHelper.cast(units);
	}

	/**
	 * Builds a unit but does not add it. A ref of -1 takes refSequence; any other ref is used as
	 * given and bumps the sequence. Example: with refSequence 5, createUnit("a", 10) gets ref 10
	 * and sets the sequence to 11, so the next automatic ref is 11.
	 */
	public Unit createUnit(String id, int ref) {
		final Unit u = unitPool.get();
		u.id = id;
		if (ref == -1) {
			u.ref = refSequence++;
		} else {
			u.ref = ref;
			refSequence = Math.max(refSequence, ref + 1);
		}

		// Once the counter reaches Integer.MAX_VALUE, automatic refs start again from 0.
		if(refSequence == Integer.MAX_VALUE){
			// reset sequence on overflow
			refSequence = 0;
		}

		u.manager = this;
		u.created = true;

		// Initializers run in registry order, after manager and created are set, so they can
		// already reach the manager.
		for (Callable.CP<Unit> initializer : initializers) {
			initializer.call(u);
		}
		
		if(log.isDebugEnabled()){
			log.debug("Created unit: "+u.toShortString());
		}

		return u;
	}

	public Unit createUnit(String id) {
		return createUnit(id, -1);
	}

	public Unit addUnit(String id, int ref) {
		Unit u = createUnit(id, ref);
		// add() on the unit performs the registration; createUnit alone leaves the unit outside
		// the manager.
		u.add();
		return u;
	}

	public Unit addUnit(String id) {
		return addUnit(id, -1);
	}

	final Unit addUnit(Unit unit) {
		// added is set first so the componentAdded calls below index the unit's existing
		// components instead of skipping them.
		unit.added = true;
		unit.timeAdded = getTimeValue();

		int ref = unit.getRef();
		unitRefMap.put(ref, unit);
		units.add(unit);

		for (AbstractUnitComponent c : unit.components.values()) {
			componentAdded(unit, c);
		}

		// If the unit's ref changed while component-added events were being handled, it no longer
		// counts as the unit that was added: no unitAdded event fires and null is returned.
		if (unit.getRef() != ref) {
			unit = null;
		}
		
		if(unit != null){
			events.fireEvent(UnitManagerEvent.unitAdded, unit);	
		}
		return unit;
	}

	/**
	 * Tears a unit down completely and returns it to the pool, so any reference still held
	 * elsewhere points at an object a later createUnit may reuse.
	 */
	final void removeUnit(Unit unit) {
		final Array<Object> locks = this.locks.get(unit);
		
		// A unit flagged by setRemoved must leave the queue here, otherwise evictRemovedUnits
		// would pick it again forever.
		if (unit.isRemoved()) {
			removedUnits.removeValue(unit, true);
		} else {
			unit.removed = true;
		}

		// The event and remove listeners run before tasks, components and messages are cleared, so
		// they still see the unit intact.
		events.fireEvent(UnitManagerEvent.unitRemove, unit);

		if (!unit.removeListeners.isEmpty()) {
			for (Callable.CP<Unit> listener : unit.removeListeners) {
				listener.call(unit);
			}
		}
		
		// Walks backwards because each cancel goes through cancelTask, which removes the task from
		// unit.tasks.
		for (int i = unit.tasks.size - 1; i >= 0; i--) {
			unit.tasks.get(i).cancel();
		}

		this.units.remove(unit);

		int ref = unit.ref;
		unitRefMap.remove(ref);

		for (AbstractUnitComponent c : unit.components.values()) {
			componentRemoved(unit, c, false);
		}

		for (int i = unit.tasks.size - 1; i >= 0; i--) {
			unit.tasks.get(i).cancel();
		}

		// cleaning up all refs
		unit.removeListeners.clear();
		unit.eventListeners.clear();

		// Components and pending messages are returned to their pools along with the unit.
		if (unit.components.size > 0) {
			for (AbstractUnitComponent c : unit.components.values()) {
				poolPut(c);
			}
			unit.components.clear();
		}

		unit.controllers.clear();
		unit.handlers.clear();

		if (unit.messages.size > 0)	{
			for (AbstractUnitMessage m : unit.messages) {
				poolPut(m);
			}
			
			unit.messages.clear();
		}

		unitPool.put(unit);
	}

	/**
	 * Requires a bound Time model; addUnit uses it to stamp timeAdded.
	 */
	final float getTimeValue() {
		return getTime().getTime();
	}

	/**
	 * Removes matching units at once rather than deferring, including units already flagged by
	 * setRemoved.
	 */
	public void removeUnits(String id) {
		for (Unit u : this.units) {
			if (u.getId().equals(id)) {
				removeUnit(u);
			}
		}
	}

	public Unit getUnit(int ref) {
		return findUnit(ref);
	}

	/**
	 * Still returns units that are flagged removed until they are evicted, unlike
	 * findUnit(String).
	 */
	public Unit findUnit(int ref) {
		return unitRefMap.get(ref);
	}

	public boolean containsUnit(int ref) {
		return findUnit(ref) != null;
	}

	/**
	 * Scans from newest to oldest and skips units already flagged removed.
	 */
	public Unit findUnit(String id) {
		for (int i = units.size() - 1; i >= 0; i--) {
			Unit u = units.get(i);
			if (!u.isRemoved() && u.getId().equals(id)) {
				return u;
			}
		}
		return null;
	}

	/**
	 * Returns components from all units by component type
	 */
	@SuppressWarnings("unchecked")
	public <C extends AbstractUnitComponent> Array<C> getComponents(Class<C> componentClass) {
		validate();

		Array<C> list = LangHelper.cast(componentMap.get(componentClass));
		if (list == null) {
			list = new Array<C>();
			componentMap.put(componentClass, list);

			for (Unit u : units) {
				if (!u.removed) {
					C c = u.find(componentClass);
					if (c != null) {
						list.add(c);
					}
				}
			}
		}

		return list;
	}

	/**
	 * Counts only entries whose component is not flagged removed, since the cached list can still
	 * hold them.
	 */
	public <C extends AbstractUnitComponent> int countComponents(Class<C> componentClass) {
		Array<C> components = getComponents(componentClass);
		int count = 0;
		for (int i = components.size - 1; i >= 0; i--) {
			if (!components.get(i).isRemoved()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Removes from the end until the registry is empty, then restarts automatic refs at 0.
	 */
	public void clearUnits() {
		while (!units.isEmpty()) {
			removeUnit(units.getLast());
		}
		refSequence = 0;
	}

	public void clear(){
		// Each lock list is emptied before it goes back to the pool it came from in lockUnit.
		for(ObjectMap.Entry<Unit, Array<Object>> locks : locks){
			locks.value.clear();
			poolApi.put(locks.value);
		}
		
		locks.clear();

		// The registry is emptied directly, not through removeUnit, so no remove events fire and
		// no units are returned to the pool here.
		units.removeAll();
		messageListeners.clear();
		initializers.removeAll();
		timeTaskManager.clearTasks();
	}

	public void addMessageListener(UnitMessageListener listener) {
		this.messageListeners.add(listener);
	}

	public void removeMessageListener(UnitMessageListener listener) {
		this.messageListeners.remove(listener);
	}

	final void unitMessageArrived(Unit unit, AbstractUnitMessage msg) {
		// The size is read once, so listeners added during dispatch are not called for this
		// message.
		for (int i = 0, n = messageListeners.size(); i < n; i++) {
			UnitMessageListener listener = messageListeners.get(i);
			listener.unitMessageArrived(unit, msg);
		}
	}

	public Randomizer getRandomizer() {
		return randomizer;
	}

	public int getRefSequence() {
		return refSequence;
	}

	public void setRefSequence(int refSequence) {
		// Sets the counter exactly as given, without the max() that createUnit and setRef apply.
		this.refSequence = refSequence;
	}

	public void clearTasks() {
		systemTimeTaskManager.clearTasks();
		timeTaskManager.clearTasks();
	}

	/**
	 * Evicts before the pass to drop units flagged since the last tick, and again after it for
	 * units flagged during unit.update.
	 */
	@Override
	public void update(Time time) {
		updating = true;

		final float dt = time.getDt();

		evictRemovedUnits();
		for (Unit unit : units) {
			unit.update(dt);
		}
		evictRemovedUnits();

		updating = false;
	}

	/**
	 * Ignored until the unit is added; addUnit later reports the unit's existing components
	 * through this method.
	 */
	final void componentAdded(Unit unit, AbstractUnitComponent component) {
		if (unit.added) {
			Class<? extends AbstractUnitComponent> componentClass = component.getId();
			{
				Array<AbstractUnitComponent> list = LangHelper.cast(componentMap.get(componentClass));
				if (list != null) {
					list.add(component);
				}
			}
			events.fireEvent(UnitManagerEvent.unitComponentAdded, component);
		}
	}

	final void componentRemoved(Unit unit, AbstractUnitComponent component, boolean poolPut) {
		Class<? extends AbstractUnitComponent> componentClass = component.getId();
		{
			Array<AbstractUnitComponent> list = LangHelper.cast(componentMap.get(componentClass));
			if (list != null) {
				list.removeValue(component, true);
			}
		}
	}

	final void poolPut(UnitData data) {
		poolApi.put(data);
	}

	/**
	 * On first use of a type, registers a pool whose producer creates instances by reflection;
	 * every object returned is bound to the given unit.
	 */
	final <T extends AbstractUnitData> T poolGet(final Class<T> type, Unit unit) {
		if (poolApi.findPool(type) == null) {
			Callable.CR<T> producer = new Callable.CR<T>() {
				@Override
				public T call() {
					return ReflectHelper.newInstance(type);
				}
			};

			poolApi.getPool(type, producer);
		}

		T data = poolApi.get(type);
		data.unit = unit;
		return data;
	}

	/**
	 * A NaN time selects system time; dt is then an absolute system time turned into a delay.
	 * Example: dt 5000 at systime 3000 gives a 2000 ms delay. Otherwise time is game seconds, e.g.
	 * 1.5 becomes 1500 ms.
	 */
	final <T extends UnitTask<?>> T schedule(final Unit unit, float time, long dt, AbstractUnitMessage msg,
			AbstractUnitEvent evt, Runnable r, Callable.CP<?> f, Object param) {
		return schedule(unit, time, Float.isNaN(time) ? Math.max(0, dt - systime()) : (long) (1000 * time), dt, msg,
				evt, r, f, param);
	}

	final <T extends UnitTask<?>> T schedule(final Unit unit, float time, long timeSystem, long timeSystemAbs,
			AbstractUnitMessage msg, AbstractUnitEvent evt, Runnable r, Callable.CP<?> f, Object param) {

		// The pooled task class follows the clock: UnitSystemTimeTaskImpl for system time,
		// UnitTimeTaskImpl for game time.
		final UnitTaskImpl<Task> ut = LangHelper.cast(Float.isNaN(time) ? poolGet(UnitSystemTimeTaskImpl.class,
				unit) : poolGet(UnitTimeTaskImpl.class, unit));
		ut.unit = unit;
		ut.message = msg;
		ut.event = evt;
		ut.runnable = r;
		ut.callable = f;
		ut.param = param;

		// The pooled object is itself the Runnable the Task runs; its run() leads back to
		// executeTask.
		Task t = Float.isNaN(time) ? systemTimeTaskManager.add(ut, timeSystem, timeSystemAbs) : timeTaskManager.add(ut,
				time);

		ut.task = LangHelper.cast(t);
		// Tracking the task on its unit lets removeUnit cancel it.
		unit.tasks.add(ut);
		return LangHelper.cast(ut);
	}

	/**
	 * Detaches the task first and clears event and message once delivered, so diposeTask pools
	 * neither after ownership has passed on. The task itself is then pooled.
	 */
	final void executeTask(UnitTaskImpl<?> t) {
		final Unit unit = t.unit;
		unit.tasks.removeValue(t, true);
		if (t.event != null) {
			unit.fireEvent(t.event);
			t.event = null;
		}
		if (t.message != null) {
			unit.sendMessage(t.message);
			t.message = null;
		}
		if (t.runnable != null) {
			t.runnable.run();
		}
		if (t.callable != null) {
			t.callable.call(t.param);
		}

		diposeTask(t);
	}

	/**
	 * Only a cancelled task still owns its event or message, so only those are pooled here.
	 */
	final void diposeTask(UnitTaskImpl<?> t) {
		if (t.event != null) {
			poolPut(t.event);
		}
		if (t.message != null) {
			poolPut(t.message);
		}

		poolPut(t);
	}

	final void cancelTask(UnitTaskImpl<?> t) {
		final Unit unit = t.unit;
		t.task.cancel();
		unit.tasks.removeValue(t, true);

		diposeTask(t);
	}

	/**
	 * Re-keys the unit in unitRefMap. Example: moving a unit to ref 40 while refSequence is 12
	 * raises refSequence to 41.
	 */
	final void setRef(Unit unit, int ref) {
		if (unit.ref == ref) {
			return;
		}

		unitRefMap.remove(unit.ref);
		unit.ref = ref;
		unitRefMap.put(ref, unit);
		refSequence = Math.max(refSequence, ref + 1);
	}

	/**
	 * Deferred removal that can be called twice safely; the unit stays visible through its ref
	 * until the next evictRemovedUnits.
	 */
	final void setRemoved(Unit unit) {
		if (unit.isRemoved()) {
			return;
		}

		unit.removed = true;
		this.removedUnits.add(unit);
	}

	public int countUnits(String id) {
		int c = 0;
		for (int i = 0, n = units.size(); i < n; i++) {
			Unit u = units.get(i);
			if (!u.isRemoved() && u.getId().equals(id)) {
				c++;
			}
		}
		return c;
	}

	public int countUnits(Filter<Unit> f) {
		int c = 0;
		for (Unit u : this.units) {
			if (!u.isRemoved() && f.accept(u)) {
				c++;
			}
		}
		return c;
	}

	/**
	 * Matches the unit id against lockId and, unlike countUnits, includes units flagged removed;
	 * result is cleared first.
	 */
	public void getUnits(String lockId, Array<Unit> result) {
		result.clear();
		for (Unit u : this.units) {
			if (lockId.equals(u.getId())) {
				result.add(u);
			}
		}
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response) throws IOException {
		HtmlWriter wr = HtmlWriter.create(response.outputStream);
		EasyUI ui = new EasyUI(wr);
		EasyUIDataGrid dg = ui.dataGrid().title("units").fitColumns().rownumbers();

		dg.addColumn("id");
		dg.addColumn("ref");
		dg.addColumn("components").callback(new Callable.CRP<Object, Unit>() {
			@Override
			public Object call(Unit item) {
				StringBuilder sb = StringHelper.clearSB();
				for (ObjectMap.Values<AbstractUnitComponent> i = item.getComponents().values(); i.hasNext();) {
					AbstractUnitComponent c = i.next();
					if (sb.length() > 0) {
						sb.append(", ");
					}

					sb.append(c.getClass().getSimpleName());
				}

				return sb.toString();
			}
		});

		dg.render(wr);
		dg.renderDataScript(wr, this.units);

		wr.close();
	}

	/**
	 * The lock list is created lazily; the same lock id may be added more than once.
	 */
	public void lockUnit(Unit unit, Object lockId) {
		Array<Object> locks = this.locks.get(unit);
		if (locks == null) {
			locks = poolApi.get(Array.class);
			this.locks.put(unit, locks);
		}

		locks.add(lockId);
	}

	/**
	 * Requires an earlier lockUnit for this unit, since the list is used without a null check; ids
	 * are compared by identity.
	 */
	public void unlockUnit(Unit unit, Object lockId) {
		Array<Object> aLocks = this.locks.get(unit);
		aLocks.removeValue(lockId, true);
	}

	/**
	 * Always takes index 0; this ends only because removeUnit takes flagged units out of
	 * removedUnits.
	 */
	final void evictRemovedUnits() {
		while (removedUnits.size > 0) {
			final Unit unit = removedUnits.get(0);
			removeUnit(unit);
		}
	}

	// ------------------------------------------------------
	// Convenience methods
	// ------------------------------------------------------

	/**
	 * Finds component, which is expected to be unique for the given unit.<br/>
	 * If wasn't found, returns null
	 */
	public <T extends AbstractUnitComponent> T findComponent(Class<T> type, String unitId) {
		Unit u = findUnit(unitId);
		return u != null ? u.find(type) : null;
	}

	
}
