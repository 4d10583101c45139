/*
 * Exposes a mutable boolean holder that tells whether the object is selected.
 */
package lorvario.util.lang;

import lorvario.util.lang.value.MBooleanHolder;

public interface Selectible {

    MBooleanHolder getSelected();
}
