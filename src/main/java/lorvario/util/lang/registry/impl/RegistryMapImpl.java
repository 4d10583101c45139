/*
 * Registry that also indexes each element by its id in a HashMap for key lookup and key removal.
 * The map is filled in the afterAdded hook and emptied in the removed hook, so it follows every
 * insertion and removal made through the base class. Clear has to empty it separately. When an
 * element's id changes, idChanged must be called to move its map entry.
 */
package lorvario.util.lang.registry.impl;

import java.util.HashMap;

import lorvario.util.lang.IdAware;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.registry.RegistryMap;

public class RegistryMapImpl<T extends IdAware<K>, K> extends RegistryImpl<T> implements RegistryMap<T, K> {
    /**
     * Maps each id to its element; add admits at most one element per id.
     */
    HashMap<K, T> map = new HashMap<K, T>();

    public RegistryMapImpl() {
        super();
    }

    @Override
    protected void removed(T element, int index) {
        // Uses the element's current id, so an id changed without calling idChanged leaves the old
        // entry behind.
        map.remove(element.getId());
    }

    @Override
    protected void afterAdded(T element, int index) {
        map.put(element.getId(), element);
    }

    /**
     * Throws NullPointerException for an unknown id, whereas findByKey returns null instead.
     */
    @Override
    public T getByKey(K id) {
        T t = map.get(id);
        if (t == null) {
            throw new NullPointerException("Element not found for id=" + id);
        }

        return t;
    }

    @Override
    public T get(K objectId) {
        return getByKey(objectId);
    }

    @Override
    public T findByKey(K id) {
        return map.get(id);
    }

    @Override
    public boolean containsKey(K id) {
        return map.containsKey(id);
    }

    @Override
    public T removeKey(K id) {
        // An unknown id throws in getByKey. Otherwise remove drops the map entry through the
        // removed hook.
        T t = getByKey(id);
        remove(t);
        return t;
    }

    @Override
    public T removeKeySafe(K id) {
        if (map.containsKey(id)) {
            return removeKey(id);
        }
        return null;
    }

    @Override
    public void clear() {
        // The base clear never calls removed, so the map is emptied here.
        super.clear();
        map.clear();
    }

    @Override
    public boolean containsValue(T object) {
        return super.contains(object);
    }

    /**
     * Move object from oldKey to own key.
     *
     * @param notifyListeners
     *            fire afterUpdate registry listener event
     * @throws IllegalArgumentException
     *             if object with same key registered in map, or object was not mapped by oldKey
     */
    @Override
    public void idChanged(T object, K oldKey, boolean notifyListeners) {
        // The object must already carry its new id. If the new id equals oldKey, the key is still
        // mapped and this reports a duplicate.
        if (map.containsKey(object.getId())) {
            throw new IllegalArgumentException("Duplicate key: " + object.getId());
        }
        if (map.remove(oldKey) != object) {
            throw new IllegalArgumentException("Entity was not mapped by key: " + oldKey);
        }
        map.put(object.getId(), object);
        if (notifyListeners) {
            updated(object);
        }
    }

    public static <GT extends IdAware<GK>, GK> RegistryMap<GT, GK> createMap() {
        return new RegistryMapImpl<GT, GK>();
    }

    public static <GT extends IdAware<GK>, GK> RegistryMap<GT, GK>[] createArray(int count) {
        // Generic arrays cannot be created, so a raw array is filled with one empty registry per
        // slot.
        RegistryMapImpl<GT, GK>[] r = new RegistryMapImpl[count];
        for (int i = 0; i < count; i++) {
            r[i] = new RegistryMapImpl<GT, GK>();
        }
        return r;
    }

    public static <E extends Enum<?>, GT extends IdAware<GK>, GK> RegistryMap<GT, GK>[] createArray(Class<E> k) {
        // Creates one registry per enum constant; an enum with three constants gives an array of
        // three.
        E[] enumConstants = k.getEnumConstants();
        return createArray(enumConstants.length);
    }

    @Override
    public RegistryMap<T, K> getCopy() {
        // The copy has no listeners and no comparator.
        RegistryMap<T, K> r = createMap();
        for (T e : this) {
            r.add(e);
        }
        return r;
    }

    @Override
    protected void beforeAdded(int index, T element) {
    }

    @Override
    public void add(T element, int index, boolean pCheckDuplicate) {
        K id = element.getId();
        // The key check runs before the base class's pCheckDuplicate test. An element already
        // present is therefore validated on its key here, before it could be skipped.
        LangHelper.validate(!containsKey(id), "Duplicate key: %s", id);
        super.add(element, index, pCheckDuplicate);
    }
}
