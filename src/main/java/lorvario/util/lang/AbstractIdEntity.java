/*
 * Entity identified by a String id. It orders by id and offers static lookups by id in lists and
 * arrays; the get variants throw when nothing is found. It also builds an id-keyed map and extends
 * the inherited messages with the id as an extra key part. Reset clears the id, so pooled
 * instances come back without one.
 */
package lorvario.util.lang;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorvario.common.api.local.LocalApi;

public abstract class AbstractIdEntity extends AbstractEntity implements Comparable<AbstractIdEntity>,
        IdAware<String> {

    /**
     * Shared comparator that orders IdAware items by id, ignoring case, through StringHelper's
     * case-insensitive comparator.
     */
    public static final Comparator<IdAware<String>> CASE_INSENSTIVIE_ID_COMPARATOR = new Comparator<IdAware<String>>() {
        @Override
        public final int compare(IdAware<String> o1, IdAware<String> o2) {
            return StringHelper.CASE_INSENSITIVE_STRING_COMPARATOR.compare(o1.getId(), o2.getId());
        };
    };

    /**
     * Returns the one shared comparator cast to the caller's element type, so no new instance is
     * created.
     */
    @SuppressWarnings("unchecked")
    public static <T extends IdAware<String>> Comparator<T> getCaseInsensitiveIdComparator() {
        return (Comparator<T>) CASE_INSENSTIVIE_ID_COMPARATOR;
    }

    @SuppressWarnings("unchecked")
    public static <T extends IdAware<String>> Comparator<T> getCaseInsensitiveIdComparator(Class<T> type) {
        return (Comparator<T>) CASE_INSENSTIVIE_ID_COMPARATOR;
    }

    public String id;

    @Override
    public String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    @Override
    public int compareTo(AbstractIdEntity o) {
        // Natural order delegates to StringHelper.compare on the two ids.
        return StringHelper.compare(id, o.id);
    }

    public static <T extends AbstractIdEntity> T findEntity(List<T> where, String id) {
        return IdAware.Impl.find(where, id);
    }

    /**
     * Same lookup as findEntity, but absence is signalled by a NullPointerException naming the id.
     */
    public static <T extends AbstractIdEntity> T getEntity(List<T> where, String id) {
        T result = findEntity(where, id);
        if (result == null) {
            throw new NullPointerException("Not found: " + id);
        }
        return result;
    }

    public static <T extends AbstractIdEntity> T findEntity(T[] where, String id) {
        if (where != null) {
            for (T w : where) {
                // The id argument is dereferenced here, so a null id throws as soon as the array
                // is non-empty; a null array just returns null.
                if (id.equals(w.id)) {
                    return w;
                }
            }
        }
        return null;
    }

    public static <T extends AbstractIdEntity> T getEntity(T[] where, String id) {
        T result = findEntity(where, id);
        if (result == null) {
            throw new NullPointerException("Not found: " + id);
        }
        return result;
    }

    /**
     * Later entities with the same id replace earlier ones. For example, ids a, b, a yield two
     * entries, and the second a wins.
     */
    public static <T extends AbstractIdEntity> Map<String, T> createMap(Iterable<T> entities) {
        Map<String, T> result = new HashMap<String, T>();
        for (T t : entities) {
            result.put(t.id, t);
        }
        return result;
    }

    /**
     * False whenever this entity has no id, even if the argument is null too.
     */
    public boolean is(String id) {
        return this.id != null && this.id.equals(id);
    }

    @Override
    public void reset() {
        super.reset();
        this.id = null;
    }

    public String getIdAwareMessage(String key) {
        String result;
        String component = getClass().getSimpleName();
        // Without a LocalApi, the key is the class name, the id and the key joined by the
        // separator, for example Foo, x1, title.
        if (localApi == null) {
            result = component + LocalApi.KEY_SEPARATOR + id + LocalApi.KEY_SEPARATOR + key;
        } else {
            result = localApi.getMessage(component, id, key);
        }
        return result;
    }

    /**
     * Falls back to the same joined key when the LocalApi returns null for the message.
     */
    public String getIdAwareMessageOrKey(String key) {
        String result = getIdAwareMessage(key);
        if (result == null) {
            result = getClass().getSimpleName() + LocalApi.KEY_SEPARATOR + id + LocalApi.KEY_SEPARATOR + key;
        }
        return result;
    }

    @Override
    public String toShortString() {
        return getClass().getSimpleName() + ":" + StringHelper.toShortString(getId());
    }

    /**
     * Compares ids through LangHelper.equals; other must be non-null.
     */
    public boolean idEquals(IdAware<String> other) {
        return LangHelper.equals(id, other.getId());
    }

}
