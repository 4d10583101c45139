/*
 * An id-indexed set of info entities whose list comes from a constructor or, on first access, from
 * InfoApi under its name. Each read path goes through the synchronized getList, which loads once
 * and keeps the result; a set with no name gets an empty list. filtered builds a new, unnamed set
 * holding the matching elements.
 */
package lorvario.common.api.info.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import lorvario.common.api.info.InfoApi;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.lang.Filter;
import lorvario.util.lang.IdAware;
import lorvario.util.lang.IdAwareSet;
import lorvario.util.lang.LangHelper;

/**
 * Set of info entities.
 * The list is loaded lazily from {@link InfoApi} by name when it is not set explicitly.
 */
public class InfoSet<M extends IdAware<String>> extends IdAwareSet<M> implements Iterable<M> {

    /**
     * Must be injected before getList loads by name; sets built from a list or array never use it.
     */
    @Autowired
    public InfoApi infoApi;

    public String name;

    public boolean optional = false;

    public InfoSet() {
    }

    public InfoSet(List<M> list) {
        this.list = list;
    }

    @SuppressWarnings("unchecked")
    public InfoSet(M[] a) {
        // Copied into an ArrayList because Arrays.asList returns a fixed-size view, on which add
        // would throw.
        this.list = new ArrayList<M>(Arrays.asList(a));
    }

    /**
     * Loads list from info repository if it is not set explicitly
     */
    @Override
    public synchronized List<M> getList() {
        if (list == null) {
            if (name == null) {
                list = new ArrayList<M>();
            } else {
                try {
                    //noinspection unchecked
                    list = infoApi.loadInfo(List.class, name);
                } catch (RuntimeException e) {
                    // An optional set swallows the error only when a FileNotFoundException appears
                    // in its cause chain. The list then stays null and the load is retried on the
                    // next call.
                    if (optional) {
                        FileNotFoundException exc = LangHelper.findCause(FileNotFoundException.class, e);
                        if (exc == null) {
                            throw e;
                        }
                    } else {
                        throw e;
                    }
                }
            }
        }
        return list;
    }

    public Iterator<M> iterator() {
        List<M> list = getList();
        // An optional set whose resource is missing has no list, and iterates as empty.
        return list == null ? Collections.<M>emptyIterator() : list.iterator();
    }

    public <X extends M> void add(InfoSet<X> infoSet) {
        List<M> list = getList();
        IntMap<M> map = getMap();
        for (M aware : infoSet) {
            // Both the list and the IntMap from getMap are extended per element, the map keyed by
            // the String hashCode of the id.
            int hash = aware.getId().hashCode();
            list.add(aware);
            map.put(hash, aware);
        }
    }

    public InfoSet<M> filtered(Filter<M> filter) {
        List<M> list = new ArrayList<M>();
        // Iterating loads this set first if needed; the new set shares its elements but has no
        // name, so it never loads.
        for (M aware : this) {
            if (filter.accept(aware)) {
                list.add(aware);
            }
        }
        return new InfoSet<M>(list);
    }

    public void addTo(Array array) {
        List<M> list = getList();
        int n = list.size();
        // libGDX ensureCapacity takes the number of extra slots, so a single resize covers all n
        // additions.
        array.ensureCapacity(n);
        for (int i = 0; i < n; i++) {
            array.add(list.get(i));
        }
    }

    public List<M> getIdSortedList() {
        // Sorts a copy by id, ignoring case, so the set's own order is untouched.
        ArrayList<M> idSortedList = new ArrayList<M>(getList());
        idSortedList.sort(AbstractIdEntity.CASE_INSENSTIVIE_ID_COMPARATOR);
        return idSortedList;
    }

    @SuppressWarnings("unused")
    public boolean contains(M t) {
        return getList().contains(t);
    }

    public M findFirst() {
        return LangHelper.findFirstElement(getList());
    }

    public M findLast() {
        return LangHelper.findLastElement(getList());
    }

    public M findByIndex(int idx) {
        return LangHelper.findElement(getList(), idx);
    }
}
