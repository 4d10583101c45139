/*
 * Caches values behind weak references so the garbage collector may reclaim them. Each value is
 * wrapped in an Entry that remembers its key and is registered with refQueue. get and put first
 * drain that queue through cleanQueue, deleting entries whose values were collected. The other
 * methods go straight to cacheMap, so size, keySet and containsKey can still count entries whose
 * value is already gone.
 */
package lorvario.util.lang.map;

import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lorvario.util.lang.LangHelper;

/**
 * Simple implementation of a map for cache maintenance
 * 
 * 
 */
public class WeakCacheMap<K, V> implements Serializable, Map<K, V>
{
	private static final long serialVersionUID = 7696600032674862797L;

	protected final Map<K, Reference<V>> cacheMap = new HashMap<K, Reference<V>>();

	protected final ReferenceQueue<V> refQueue = new ReferenceQueue<V>();

	/**
	 * Removes map entries whose values have been garbage collected
	 */
	@SuppressWarnings("unchecked")
	protected synchronized void cleanQueue()
	{
		Entry e;
		// The cast relies on newReference producing Entry objects; a subclass that overrides it
		// with another Reference type would fail here with a ClassCastException.
		while ((e = (Entry) refQueue.poll()) != null)
		{
			K key = e.getKey();
			cacheMap.remove(key);
		}
	}

	protected Reference<V> newReference(K key, V value, ReferenceQueue<V> refQueue)
	{
		return new Entry(key, value, refQueue);
	}

	public V get(Object key)
	{
		cleanQueue();
		Reference<V> entry = cacheMap.get(key);
		if (entry == null)
			return null;
		// A value that was collected but not yet queued comes back as null, just like a missing
		// key.
		return entry.get();
	}

	public V put(K key, V value)
	{
		cleanQueue();
		// The returned old value is null both for a new key and for a value that was already
		// collected.
		V oldValue = get(key);
		Reference<V> entry = newReference(key, value, refQueue);
		cacheMap.put(key, entry);
		return oldValue;
	}

	public int size()
	{
		return cacheMap.size();
	}

	public boolean isEmpty()
	{
		return cacheMap.isEmpty();
	}

	public boolean containsKey(Object key)
	{
		return cacheMap.containsKey(key);
	}

	public boolean containsValue(Object value)
	{
		for (Reference<V> ref : cacheMap.values())
		{
			if (LangHelper.equals(value, ref.get()))
			{
				return true;
			}
		}
		return false;
	}

	public V remove(Object key)
	{
		Reference<V> ref = cacheMap.remove(key);
		// May return null even though the key was present, if its value was already collected.
		return ref == null ? null : ref.get();
	}

	public void putAll(Map<? extends K, ? extends V> t)
	{
		for (K key : t.keySet())
		{
			put(key, t.get(key));
		}
	}

	public void clear()
	{
		cacheMap.clear();
	}

	public Set<K> keySet()
	{
		return cacheMap.keySet();
	}

	public Collection<V> values()
	{
		List<V> values = new ArrayList<V>(size());
		for (Reference<V> v : cacheMap.values())
		{
			// Collected values show up as null elements, so the list keeps one slot per map entry.
			values.add(v.get());
		}
		return values;
	}

	public Set<Map.Entry<K, V>> entrySet()
	{
		LangHelper.throwNotImplemented();
		return null;
	}

	/**
	 * Weak reference that carries its key, so cleanQueue can map a dequeued reference back to the
	 * entry it must delete.
	 */
	private class Entry extends WeakReference<V>
	{
		private K key;

		Entry(K key, V value, ReferenceQueue<? super V> refQueue)
		{
			super(value, refQueue);
			this.key = key;
		}

		K getKey()
		{
			return key;
		}
	}

}
