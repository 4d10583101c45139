/*
 * A game entity made of components keyed by class, a controller list, message handlers keyed by
 * message type, a queue of posted messages, event listeners and scheduled tasks. Its UnitManager
 * does most lifecycle work: pooling, adding and removing the unit, refs, locks, scheduling and
 * time. Components, messages and events come from the manager's pool through poolGet, which binds
 * them to this unit. They go back through poolPut once they are removed, handled or fired. update
 * first drains the posted messages in order, then runs the controllers, and stops as soon as the
 * unit is no longer created.
 */
package lorvario.common.api.unit;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.impl.RegistryImpl;

public final class Unit extends AbstractIdEntity {

    /**
     * Marks a unit with no assigned ref; isVoid compares against it and reset restores it.
     */
    public static final int VOID_REF = -1;

    /**
     * These flags are package-visible. added backs managed(), created is checked by update to stop
     * processing, and reset clears both.
     */
    boolean added;
    boolean created;

    transient UnitManager manager;
    int ref = VOID_REF;
    boolean removed;

    /**
     * Stays NaN until the unit is added; reset sets it back to NaN.
     */
    float timeAdded = Float.NaN;

    /**
     * An unordered libGDX Array, so removing an element may reorder the remaining tasks.
     */
    public final transient Array<UnitTaskImpl<?>> tasks = new Array<UnitTaskImpl<?>>(false, 4);

    public final transient Registry<UnitEventListener> eventListeners = new RegistryImpl<UnitEventListener>();

    /**
     * Keys are the exact component classes returned by getId; the map starts with capacity 8 and
     * load factor 0.81.
     */
    public final transient ObjectMap<Class<? extends AbstractUnitComponent>, AbstractUnitComponent> components
            = new ObjectMap<Class<? extends AbstractUnitComponent>, AbstractUnitComponent>(8, 0.81f);

    final transient Array<UnitController> controllers = new Array<UnitController>(4);

    final transient Registry<Callable.CP<Unit>> removeListeners = LangHelper.registry();

    /**
     * Maps a message class to its handler list. The maps are raw, so the handler types are not
     * checked.
     */
    final transient Map<Class, List> handlers = new HashMap<Class, List>();
    /**
     * An ordered array, so removeIndex(0) in update yields messages first in, first out.
     */
    final transient Array<AbstractUnitMessage> messages = new Array<AbstractUnitMessage>(true, 4);

    @Override
    public final String toShortString() {
        return String.format("Unit{id=%s, ref=%s}", id, ref);
    }

    public final Registry<Callable.CP<Unit>> removeListeners() {
        return removeListeners;
    }

    public final UnitManager getManager() {
        return manager;
    }

    public final int getRef() {
        return ref;
    }

    public final float getTimeAdded() {
        return timeAdded;
    }

    // shortcut
    public final float getTime() {
        return manager.getTimeValue();
    }

    // COMPONENT
    public final <T extends AbstractUnitComponent> T createComponent(Class<T> componentClass) {
        // Does not register the component; the caller must pass it to addComponent.
        return poolGet(componentClass);
    }

    final <T extends AbstractUnitData> T poolGet(Class<T> cls) {
        AbstractUnitData data = manager.poolGet(cls, this);
        // Binds the data to this unit whatever the manager's pool did with it.
        data.unit = this;
        return (T) data;
    }

    public final <T extends AbstractUnitComponent> T find(Class<T> componentClass) {
        // Looks up by exact class and returns null when absent; get below behaves the same.
        return (T) components.get(componentClass);
    }

    public final <T extends AbstractUnitComponent> boolean containsComponent(Class<T> componentType) {
        return components.containsKey(componentType);
    }

    public final <T extends AbstractUnitComponent> T get(Class<T> componentClass) {
        return (T) components.get(componentClass);
    }

    /**
     * @return find or create
     */
    public final <T extends AbstractUnitComponent> T getOrCreate(Class<T> componentClass) {
        // Creates and registers a component only when none is stored under that exact class.
        T component = find(componentClass);
        if (component == null) {
            component = createComponent(componentClass);
            addComponent(component);
        }
        return component;
    }

    public final <T extends AbstractUnitComponent> T addComponent(Class<T> componentClass) {
        T component = createComponent(componentClass);
        addComponent(component);
        return component;
    }

    public final void addComponent(AbstractUnitComponent component) {
        Class<AbstractUnitComponent> key = (Class<AbstractUnitComponent>) component.getId();

        // Stored under the component's runtime class, replacing any earlier entry for that class.
        components.put(key, component);

        // The manager is notified after the component is already in the map.
        manager.componentAdded(this, component);
    }

    public final void removeComponent(AbstractUnitComponent component) {
        Class<AbstractUnitComponent> type = (Class) component.getId();

        // fire event first then poolPut
        manager.events.fireEvent(UnitManagerEvent.unitComponentRemove, component);

        components.remove(type);
        manager.componentRemoved(this, component, true);

        poolPut(component);
    }

    public final void removeComponent(Class<? extends AbstractUnitComponent> componentType) {
        // If no component of that type exists, find returns null and removeComponent throws
        // NullPointerException on getId.
        removeComponent(find(componentType));
    }

    /**
     * CONTROLLER
     */

    public final <T extends UnitController> T addController(Class<T> controllerType) {
        // Controllers are obtained from the manager's context rather than built here.
        T unitController = manager.context.getBean(controllerType);
        addController(unitController);
        return unitController;
    }


    public final <T extends UnitController> T getController(Class<T> c) {
        UnitController controller = null;
        // Searches from newest to oldest, so the most recently added controller assignable to c is
        // returned; subclasses also match.
        for (int i = controllers.size - 1; controller == null && i >= 0; --i) {
            UnitController aController = controllers.get(i);
            if (c.isAssignableFrom(aController.getClass())) {
                controller = aController;
            }
        }

        if (controller == null) {
            throw new NullPointerException("No controller of type " + c);
        }

        return (T) controller;
    }

    public final void addController(UnitController controller) {
        // Duplicates are allowed, so a controller added twice runs twice per update.
        controllers.add(controller);
    }

    public final void removeController(UnitController controller) {
        // Matches by identity and removes only the first occurrence.
        controllers.removeValue(controller, true);
    }

    public final void removeController(Class<? extends UnitController> controllerType) {
        // getController throws NullPointerException when no controller matches.
        removeController(getController(controllerType));
    }

    public final boolean containsController(UnitController controller) {
        return controllers.contains(controller, true);
    }

    public final boolean containsController(Class<? extends UnitController> controllerType) {
        for (int i = controllers.size - 1; i >= 0; i--) {
            if (controllerType.isAssignableFrom(controllers.get(i).getClass())) {
                return true;
            }
        }

        return false;
    }

    /**
     * END CONTROLLER
     */

    /**
     * HANDLER
     */

    public final <T extends AbstractUnitMessage> void addHandler(UnitMessageHandler<T> handler) {
        // Appends the handler to the list for its message type, creating that list on first use;
        // order of addition is dispatch order.
        List<UnitMessageHandler<T>> unitMessageHandlers = getMessageHandlers(handler);
        unitMessageHandlers.add(handler);
    }

    public final <T extends UnitMessageHandler<?>> T addHandler(Class<T> handlerType) {
        T handler = manager.context.getBean(handlerType);
        addHandler((UnitMessageHandler) handler);
        return handler;
    }

    public final <T extends AbstractUnitMessage> void removeHandler(UnitMessageHandler<T> handler) {
        // If no handler was ever registered for that message type, the list is null and this
        // throws NullPointerException.
        List<UnitMessageHandler<T>> messageHandlers = handlers.get(handler.getMessageType());
        messageHandlers.remove(handler);
    }

    public final boolean containsHandler(Class<? extends AbstractUnitMessage> messageType) {
        List messageHandlers = getMessageHandlers(messageType);
        // Looks up by exact message class; a missing list or an empty one both give false.
        return messageHandlers != null && !messageHandlers.isEmpty();
    }

    public final boolean containsHandlerOfType(Class<? extends UnitMessageHandler<?>> handlerType) {
        for (List handlerList : handlers.values()) {
            for (Object o : handlerList) {
                // Unlike containsHandler, this matches handler subclasses across every message
                // type.
                if (handlerType.isAssignableFrom(o.getClass())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * END HANDLER
     */

    /**
     * MESSAGE
     */

    public final <T extends AbstractUnitMessage> T createMessage(Class<T> messageType) {
        return poolGet(messageType);
    }

    final void handleMessage(AbstractUnitMessage message) {
        // The manager is told about the message before any handler runs, even when the dispatch
        // then fails.
        manager.unitMessageArrived(this, message);
        // Looks up by the exact runtime class, so handlers registered for a superclass do not
        // receive subclass messages.
        List list = this.handlers.get(message.getClass());
        if (list == null || list.size() == 0) {
            throw new IllegalArgumentException(
                    String.format("No handlers installed to handle message of type '%s' for unit id '%s'",
                            message.getClass(), getId())
            );
        }

        for (int i = 0, size = list.size(); i < size; i++) {
            ((UnitMessageHandler<AbstractUnitMessage>) list.get(i)).handleUnitMessage(this, message);
            // Remaining handlers are skipped once a handler marks the unit removed.
            if (removed) {
                break;
            }
        }

        // The message is pooled after dispatch, so handlers must not keep a reference to it.
        poolPut(message);
    }

    public final void sendMessage(AbstractUnitMessage message) {
        // Dispatches immediately on the caller's thread, unlike postMessage, which waits for the
        // next update.
        handleMessage(message);
    }

    public final <T extends AbstractUnitMessage> void sendMessage(Class<T> messageType) {
        T message = createMessage(messageType);
        sendMessage(message);
    }

    public final void postMessage(AbstractUnitMessage message) {
        messages.add(message);
    }

    public final <T extends AbstractUnitMessage> T postMessage(Class<T> messageType) {
        T message = createMessage(messageType);
        // The message is returned so the caller can fill its fields before update processes it.
        postMessage(message);
        return message;
    }

    public final <T extends AbstractUnitMessage> boolean containsMessage(Class<T> messageType) {
        return findMessage(messageType) != null;
    }

    public final <T extends AbstractUnitMessage> T findMessage(Class<T> messageType) {
        // Searches only queued messages, newest first, and matches subclasses of messageType.
        for (int i = messages.size - 1; i >= 0; i--) {
            if (messageType.isAssignableFrom(messages.get(i).getClass())) {
                return (T) messages.get(i);
            }
        }

        return null;
    }

    /**
     * END MESSAGE
     */

    /**
     * EVENT
     */
    public final <T extends AbstractUnitEvent> T createEvent(Class<T> eventType) {
        return poolGet(eventType);
    }

    public final void fireEvent(AbstractUnitEvent event) {
        for (UnitEventListener listener : eventListeners) {
            // Every listener sees the event before it is pooled, so listeners must not keep it.
            listener.unitEvent(this, event);
        }

        poolPut(event);
    }

    public final void fireEvent(Class<? extends AbstractUnitEvent> eventType) {
        fireEvent(poolGet(eventType));
    }

    public final void addEventListener(UnitEventListener listener) {
        eventListeners.add(listener);
    }

    public final void removeEventListener(UnitEventListener listener) {
        eventListeners.remove(listener);
    }

    public final boolean containsEventListener(UnitEventListener listener) {
        return eventListeners.contains(listener);
    }

    /**
     * END EVENT
     */

    public final void remove() {
        manager.removeUnit(this);
    }

    /**
     * TASK
     */
    public final UnitTimeTask schedule(Runnable r, float timeValue) {
        return (UnitTimeTask) manager.schedule(this, timeValue, 0L, null, null, r, null, null);
    }

    public final UnitTimeTask scheduleAfter(Runnable r, float delayOffset) {
        // The delay is added to the unit's current time; for example, time 10 plus offset 2.5
        // schedules at 12.5.
        return schedule(r, getTime() + delayOffset);
    }

    public final UnitTimeTask schedule(Callable.CP<Unit> cp, float timeValue) {
        return (UnitTimeTask) manager.schedule(this, timeValue, 0L, null, null, null, cp, this);
    }

    public final UnitTimeTask scheduleAfter(Callable.CP<Unit> cp, float delayOffset) {
        return (UnitTimeTask) manager.schedule(this, getTime() + delayOffset, 0L, null, null, null, cp, this);
    }

    public final UnitSystemTimeTask scheduleOnSystemTime(Callable.CP<Unit> cp, long delayDelta, long period) {
        // Float.NaN takes the unit-time slot, because this task is timed by delayDelta and period
        // instead.
        return (UnitSystemTimeTask) manager.schedule(this, Float.NaN,
                delayDelta, period, null, null, null, cp, this);
    }

    /**
     * END TASK
     */

    public final boolean managed() {
        // Reports the added flag, not whether a ref is assigned.
        return added;
    }

    public final Unit getUnit(int ref) {
        return manager.getUnit(ref);
    }

    public final Unit findUnit(int ref) {
        return manager.findUnit(ref);
    }

    public final boolean isVoid() {
        // Based only on ref, so a unit can be added yet still void if no ref was set.
        return ref == VOID_REF;
    }


    final <T extends AbstractUnitMessage> List<UnitMessageHandler<T>> getMessageHandlers(UnitMessageHandler<T> handler) {
        List<UnitMessageHandler<T>> unitMessageHandlers = handlers.get(handler.getMessageType());
        // Creates the list lazily and files it under the handler's message type.
        if (unitMessageHandlers == null) {
            unitMessageHandlers = new ArrayList(4);
            handlers.put(handler.getMessageType(), unitMessageHandlers);
        }
        return unitMessageHandlers;
    }

    public final <T extends AbstractUnitMessage> List<UnitMessageHandler<T>> getMessageHandlers(Class<T> messageType) {
        // Returns null when nothing has been registered for that exact type.
        return handlers.get(messageType);
    }

    public final boolean assertState() {
        // Problems are signalled by the components' own assertState; the result is always true, so
        // the call fits inside an assert statement.
        for (AbstractUnitComponent component : components.values()) {
            assertState(component);
        }

        return true;
    }

    public final Unit add() {
        return manager.addUnit(this);
    }

    public final boolean isRemoved() {
        return removed;
    }

    public final void setRemoved() {
        manager.setRemoved(this);
    }

    public final Array<UnitController> getControllers() {
        return controllers;
    }

    public final ObjectMap<Class<? extends AbstractUnitComponent>, AbstractUnitComponent> getComponents() {
        return components;
    }

    final String createdError() {
        return "Not created " + this;
    }

    public final void setRef(int value) {
        manager.setRef(this, value);
    }

    final boolean isCreated() {
        return created;
    }

    final boolean assertState(UnitData data) {
        data.assertState(this);
        return true;
    }

    final void update(float step) {
        // messages
        while (messages.size > 0) {
            AbstractUnitMessage message = messages.removeIndex(0);
            handleMessage(message);
            // Once the unit is no longer created, the rest of the queue stays untouched and the
            // controllers are skipped.
            if (!isCreated()) {
                return;
            }
        }

        // Controllers run after all queued messages, in the order they were added.
        for (UnitController controller : controllers) {
            controller.update(this, step);
            if (!isCreated()) {
                break;
            }
        }
    }

    public final void lock(Object lock) {
        manager.lockUnit(this, lock);
    }

    public final void unlock(Object lock) {
        manager.unlockUnit(this, lock);
    }

    @Override
    public final void reset() {
        super.reset();

        // Returns the unit to unattached defaults; ref goes back to VOID_REF, so isVoid() reports
        // true.
        manager = null;
        ref = VOID_REF;

        created = false;
        added = false;
        timeAdded = Float.NaN;
        removed = false;
    }

    final void poolPut(AbstractUnitData data) {
        manager.poolPut(data);
    }
}
