/*
 * Map-backed cache that creates missing values through an optional factory function or an
 * overridden create method, and counts lookups and hits. The find, put and remove methods use the
 * map directly and are not counted.
 */
package lorvario.util.lang;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Comparator;

public class Cache<V, K> {

    public int getCount;
    public int hitCount;

    public final ObjectMap<K, V> cache = new ObjectMap<K, V>();

    public Callable.CRP<V, K> factory;

    public Cache() {
    }

    public Cache(Callable.CRP<V, K> factory) {
        this.factory = factory;
    }

    public V get(K key, boolean forceCreate) {
        getCount++;
        // forceCreate skips the lookup, so a fresh value replaces any cached one. A null value
        // counts as a miss, so a factory that returns null is called again on every get. For
        // example, three gets of one key give getCount 3 and hitCount 2.
        V value = forceCreate ? null : cache.get(key);
        if (value == null) {
            value = create(key);
            cache.put(key, value);
        } else {
            hitCount++;
        }
        return value;
    }

    protected V create(K key) {
        return factory != null ? factory.call(key) : null;
    }

    public V get(K key) {
        return get(key, false);
    }

    public V find(K key) {
        return cache.get(key);
    }

    public V remove(K key) {
        return cache.remove(key);
    }

    public void put(K key, V value) {
        cache.put(key, value);
    }

    public static <TV, TK> Cache<TV, TK> create(Callable.CRP<TV, TK> creator) {
        return new Cache<TV, TK>(creator);
    }

    /**
     * Searches the values by identity, scanning the map.
     */
    public K findKey(V value) {
        return cache.findKey(value, true);
    }

    public void clear() {
        cache.clear();
    }

    @Override
    public String toString() {
        return StringHelper.format("size=%d, getCount=%d, hitCount=%d", cache.size, getCount, hitCount);
    }

    public Array<K> getSortedKeys(Comparator<K> comparator) {
        Array<K> list = cache.keys().toArray();
        list.sort(comparator);
        return list;
    }

}
