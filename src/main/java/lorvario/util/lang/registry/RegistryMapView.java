/*
 * Registry view whose elements carry their own key, adding lookups and membership tests by that
 * key.
 */
package lorvario.util.lang.registry;

import lorvario.util.lang.IdAware;

/**
 * <p>
 * Map-like registry view
 */
public interface RegistryMapView<T extends IdAware<K>, K> extends RegistryView<T>
{

	T findByKey(K key);

	T getByKey(K key);

	T get(K id);

	boolean containsKey(K id);

	boolean containsValue(T obj);

}
