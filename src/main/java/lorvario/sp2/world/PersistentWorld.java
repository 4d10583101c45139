/*
 * Stored preferences entry holding a world as level text.
 */
package lorvario.sp2.world;

import lorvario.util.lang.AbstractPrefs;

public class PersistentWorld extends AbstractPrefs {
    public String text;
}
