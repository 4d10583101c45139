/*
 * Applies the same pooling to the keyed registry. On a removal by index, the base removed hook
 * drops the key mapping before the element goes back to the pool.
 */
package lorvario.util.lang.registry.impl;

import lorvario.common.api.pool.model.Pool;
import lorvario.util.lang.IdAware;

public class PooledRegistryMap<T extends IdAware<K>, K> extends RegistryMapImpl<T, K> {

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
        // Each removal passes through the overridden remove, so listeners see it and the pool
        // receives the element before the base clear runs.
        super.removeAll();
        super.clear();
    }
}
