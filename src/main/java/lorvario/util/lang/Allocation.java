/*
 * Records, when constructed, the current stack trace as a cached string, the thread name and the
 * wall-clock time, and prints them with the time shown as a date.
 */
package lorvario.util.lang;

import java.util.Date;

import lorvario.util.io.dataio.DataIO;

public class Allocation {

    public final String stack = DataIO.getCachedString(StringHelper.getStackTrace());

    public final String thread = Thread.currentThread().getName();

    public final long timestamp = System.currentTimeMillis();

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", time=" + new Date(timestamp) + ", stack=" + stack;
    }

    public static Allocation $() {
        return null;
    }
}
