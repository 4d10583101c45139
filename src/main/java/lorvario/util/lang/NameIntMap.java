/*
 * IntMap that can key entries by a name's hashCode and can create missing values on demand through
 * a factory.
 */
package lorvario.util.lang;

import com.badlogic.gdx.utils.IntMap;

import java.util.ArrayList;
import java.util.Iterator;

public class NameIntMap<V> extends IntMap<V> {

    public Callable.CR<V> factory;

    public int key;

    public String name;

    /**
     * A non-null name replaces key with name.hashCode(). On a miss, the key and name are stored in
     * the public fields before the factory runs, so the factory can read which entry it is
     * building; the result is then put under that key.
     */
    public V get(String name, int key) {
        if(name!=null){
            key = name.hashCode();
        }
        V result = super.get(key);
        if (result == null && factory != null) {
            this.key = key;
            this.name = name;
            result = factory.call();
            put(key, result);
        }

        return result;
    }
    
    @Override
    public V get(int key) {
        return get(null, key);
    }

    public V get(String name) {
        return get(name, 0);
    }
    
    public V get(NameIntMap map) {
        return get(map.name, map.key);
    }

    @Override
    public V get(int key, V defaultValue) {
        LangHelper.throwNotAllowed();
        return null;
    }

    /**
     * A zero hash counts as absent, so the name is used instead.
     */
    public V get(NameHash h) {
        if (h.hash != 0) {
            return get(h.hash);
        } else {
            return get(h.name);
        }
    }

    public static <X> NameIntMap<X> create(Callable.CR<X> factory) {
        NameIntMap result = new NameIntMap();
        result.factory = factory;
        return result;
    }

    public static <X> NameIntMap<X> create() {
        return new NameIntMap();
    }

    public ArrayList<V> toList() {
        ArrayList result = new ArrayList<V>(size);
        Iterator<V> it = values();
        while (it.hasNext()) {
            result.add(it.next());
        }
        return result;
    }
}
