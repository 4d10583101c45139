/*
 * Base for pooled entities. It gives a pluggable toString through a shared static function. It
 * also builds messages keyed by the runtime class's simple name through a shared static LocalApi.
 * When no LocalApi is set, the message falls back to the raw key parts joined with
 * LocalApi.KEY_SEPARATOR. Subclasses extend reset so instances can be cleared for reuse.
 */
package lorvario.util.lang;

import lorvario.common.api.local.LocalApi;
import lorvario.common.api.pool.model.Poolable;
import lorvario.context.annotations.Bean;

@Bean
public abstract class AbstractEntity implements Poolable {

    public static final String KEY_ID = "id";

    public static final String KEY_NAME = "name";

    /**
     * Shared hook used by every entity's toString; while it is null, Object's default toString is
     * used.
     */
    public static Callable.CRP<String, Object> TO_STRING;

    /**
     * Shared by all entities; while null, message lookups return the joined key instead of a
     * resolved text.
     */
    public static transient LocalApi localApi;

    @Override
    public String toString() {
        // The static hook is read once into a local, so a reassignment to null between the check
        // and the call cannot cause a NullPointerException.
        Callable.CRP<String, Object> toString = TO_STRING;
        if (toString == null) {
            return super.toString();
        } else {
            return toString.call(this);
        }
    }

    public String toShortString() {
        return getClass().getSimpleName() + ":" + hashCode();
    }

    public static long systime() {
        return GenericBean.systime();
    }

    public String getComponentMessage(final CharSequence key) {
        return getComponentMessage(key, (Class<?>) null);
    }

    public String getComponentMessage(final CharSequence key, Class<?> componentType) {
        // A null type falls back to the runtime class, so the key is scoped to the concrete
        // subclass. For example, with no LocalApi set, class Foo and key title give Foo,
        // separator, title.
        componentType = componentType == null ? getClass() : componentType;
        String comp = componentType.getSimpleName();
        String result;
        if (localApi == null) {
            result = comp + LocalApi.KEY_SEPARATOR + key;
        } else {
            result = localApi.getMessage(comp, key);
        }
        return result;
    }

    public String getComponentMessage(final CharSequence key, CharSequence key2) {
        String comp = getClass().getSimpleName();
        String result;
        if (localApi == null) {
            result = comp + LocalApi.KEY_SEPARATOR + key + LocalApi.KEY_SEPARATOR + key2;
        } else {
            result = localApi.getMessage(comp, key, key2);
        }
        return result;
    }

    // static helper
    public static final void out(Object obj) {
        System.out.println(obj);
    }

    public static final void out(String fmt, Object... args) {
        out(String.format(fmt, args));
    }

    /**
     * Empty here; subclasses clear their own fields and call super.
     */
    @Override
    public void reset() {
    }

}
