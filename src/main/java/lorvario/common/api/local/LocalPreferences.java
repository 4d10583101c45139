/*
 * Persisted settings read by LocalApi; language stores the chosen language code.
 */
package lorvario.common.api.local;

import lorvario.util.lang.AbstractPrefs;
import lorvario.util.lang.Holder;

public class LocalPreferences extends AbstractPrefs {

    public final Holder<String> language = Holder.Impl.create();

}
