/*
 * Stores attributes in one HashMap keyed by any object, with Class objects as keys for the typed
 * get and put. put(value) keys by the value's runtime class, so a subclass instance is not found
 * under its parent type. Reads pass through cast, which subclasses may override, and reset clears
 * the map along with the entity state.
 */
package lorvario.util.lang.attributes.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.attributes.Attributes;

public class DefaultAttributes extends AbstractEntity implements Attributes {

	final Map<Object, Object> map = new HashMap<Object, Object>();

	protected <T> T cast(Object value) {
		return LangHelper.cast(value);
	}

	@SuppressWarnings("unchecked")
	public <T> T get(Object key) {
		return (T) cast(map.get(key));
	}

	@SuppressWarnings("unchecked")
	public <T> T get(Object key, T def) {
		// A stored null and a missing key both yield def.
		T v = cast(map.get(key));
		return v == null ? def : v;
	}

	@SuppressWarnings("unchecked")
	public <T> void put(Object key, T value) {
		map.put(key, value);
	}

	@SuppressWarnings("unchecked")
	public <T> T remove(Object key) {
		return (T) cast(map.remove(key));
	}

	@Override
	public void clear() {
		map.clear();
	}

	@Override
	public <T> T get(Class<T> type) {
		//noinspection unchecked
		return (T) map.get(type);
	}

	@Override
	public <T> void put(T t) {
		map.put(t.getClass(), t);
	}

	@Override
	public <T> void put(Class<T> type, T value) {
		map.put(type, value);
	}

	@Override
	public void removeValue(Object value) {
		Iterator<Object> it = map.values().iterator();
		while (it.hasNext()) {
			Object v = it.next();
			if (value == v) {
				it.remove();
			}
		}
	}

	@Override
	public void reset() {
		super.reset();
		map.clear();
	}
}
