package lorvario.util.lang.registry;

import lorvario.util.lang.IdAware;

/**
 * <p>
 * Extends map-like registry view with modification-related methods
 */
public interface RegistryMap<T extends IdAware<K>, K> extends Registry<T>, RegistryMapView<T, K>
{

	T removeKey(K key);

	T removeKeySafe(K key);

	/**
	 * Lets the map re-index an object whose id moved from prevId.
	 */
	void idChanged(T object, K prevId, boolean notify);

	/**
	 * Creates modifiable copy
	 */
	RegistryMap<T, K> getCopy();

}
