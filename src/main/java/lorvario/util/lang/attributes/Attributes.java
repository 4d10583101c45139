package lorvario.util.lang.attributes;

import lorvario.common.api.pool.model.Poolable;

/**
 * Typed key/value bag. Class keys and arbitrary object keys share one map.
 */
public interface Attributes extends Poolable {

	void clear();

	<T> T get(Class<T> type);

	<T> T get(Object key);

	<T> T get(Object key, T defaultValue);

	/** puts with type */
	<T> void put(Class<T> type, T value);

	/** puts with value.getClass() */
	<T> void put(T value);

	<T> void put(Object key, T value);

	<T> T remove(Object key);

	/** removes all mappings with specified value */
	void removeValue(Object value);

}
