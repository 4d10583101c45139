package lorvario.util.lang;

/**
 * handle OutOfMemoryError.
 */
public interface OutOfMemoryErrorHandler {

    /**
     * Called to handle OutOfMemoryError.
     * 
     * @param error
     *            error to handle
     * @return whether error handled
     */
    boolean handleOutOfMemoryError(OutOfMemoryError error);
}
