/*
 * Typed lookup of info beans by resource name, with a variant that returns a narrower subtype.
 */
package lorvario.common.api.info;

import lorvario.util.lang.Callable;

public interface InfoCache<T> extends Callable.CRP<T, String> {

    <X extends T> X getInfo(Class<X> infoType, String resource);

    T getInfo(String resource);
}
