/*
 * List registry backed by a pool. createElement takes elements from the pool, and each removal by
 * index puts the removed element back into it. Because of that, clear first removes every element
 * one by one and only then runs the base clear.
 */
package lorvario.util.lang.registry.impl;

import lorvario.common.api.pool.model.Pool;

public class PooledRegistry<T> extends RegistryImpl<T> {
    /**
     * Must be assigned before createElement or any removal is called.
     */
    public Pool<T> pool;

    public T createElement() {
        return pool.get();
    }

    @Override
    public T remove(int index) {
        T element = super.remove(index);
        pool.put(element);
        return element;
    }

    @Override
    public void clear() {
        removeAll();
        super.clear();
    }
}
