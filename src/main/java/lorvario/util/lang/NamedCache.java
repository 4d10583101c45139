/*
 * Cache keyed by String names, optionally given a name-to-value function.
 */
package lorvario.util.lang;

public class NamedCache<V> extends Cache<V, String> {

    public NamedCache() {
    }

    public NamedCache(Callable.CRP<V, String> crp) {
        super(crp);
    }
}
