package lorvario.util.lang;

/**
 * Owner of a counting Lock that is called back when the lock is fully released.
 */
public interface Lockable {

    Lock getLock();

    /**
     * invoked when {@link #getLock()}'s counter <b>returns</b> to zero value
     */
    void onUnlock();
}
