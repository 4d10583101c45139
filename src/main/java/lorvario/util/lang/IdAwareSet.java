/*
 * Holds elements that carry String ids in a list and looks them up by the hashCode of the id
 * through an IntMap that is built lazily from that list. The list keeps insertion order and
 * answers index, size and position queries. Either set method replaces the list and drops the map,
 * so the next lookup rebuilds it. Ids with equal hash codes share one map slot, and the later
 * element in the list wins.
 */
package lorvario.util.lang;

import com.badlogic.gdx.utils.IntMap;

import java.util.ArrayList;
import java.util.List;

public class IdAwareSet<M extends IdAware<String>> extends GenericBean {

    protected List<M> list;

    protected IntMap<M> map;

    /**
     * Throws through LangHelper with the hash and message when nothing matches; message may be
     * null, as the one-argument overload passes it.
     */
    public M getByIdHash(int hash, String message) {
        M elem = findByIdHash(hash);
        if (elem == null) {
            LangHelper.throwRuntime("Element not found for hash %d, message=%s", hash, message);
        }
        return elem;
    }

    public M getByIdHash(int hash) {
        return getByIdHash(hash, null);
    }

    public M findByIdHash(int hash) {
        return getMap().get(hash);
    }

    /**
     * Linear scan over the map's values that compares each element's own hashCode, not the hash of
     * its id.
     */
    public M findByObjectHash(int hash) {
        for (M m : getMap().values()) {
            if (m.hashCode() == hash) {
                return m;
            }
        }
        return null;
    }

    public List<M> getList() {
        return list;
    }

    public IntMap<M> getMap() {
        if (map == null) {
            List<M> list = getList();
            map = new IntMap<M>();
            int n = list.size();
            for (int i = 0; i < n; i++) {
                M object = list.get(i);
                String name = object.getId();
                int nameHash = name.hashCode();
                map.put(nameHash, object);
            }
        }
        return map;
    }

    public void set(Iterable<M> iterable) {
        list = new ArrayList<M>();
        for (M s : iterable) {
            list.add(s);
        }
        // Dropping the map makes getMap rebuild it from the new list on the next lookup.
        map = null;
    }

    public void set(M[] array) {
        list = new ArrayList<M>(array.length);
        for (M s : array) {
            list.add(s);
        }
        map = null;
    }

    public M findById(String id) {
        if (id == null) {
            return null;
        }
        int nameHash = id.hashCode();
        return findByIdHash(nameHash);
    }

    public M getById(String id) {
        M obj = findById(id);
        if (obj == null) {
            LangHelper.throwRuntime("Element not found for id '%s'", id);
        }
        return obj;
    }

    public M removeById(String id) {
        M el = findById(id);
        if (el != null) {
            // Each structure is updated only if it exists, and the map entry is keyed by the id's
            // hashCode, the same way getMap filled it.
            if (list != null) {
                list.remove(el);
            }
            if (map != null) {
                int nameHash = id.hashCode();
                map.remove(nameHash);
            }
        }

        return el;
    }

    public int indexOf(M r) {
        return getList().indexOf(r);
    }

    public M getByIndex(int index) {
        return getList().get(index);
    }

    public int size() {
        return getList().size();
    }

    /**
     * Maps each hash to its element's id in the same order. An unknown hash throws through
     * getByIdHash, and null input returns null.
     */
    public String[] ids(int[] hashes) {
        if (hashes != null) {
            String[] filter = new String[hashes.length];
            for (int i = 0; i < filter.length; i++) {
                filter[i] = getByIdHash(hashes[i]).getId();
            }
            return filter;
        } else {
            return null;
        }
    }
}
