package lorvario.util.lang;

/**
 * Lifecycle callbacks for objects whose creation and destruction are driven by a holder.
 */
public interface Initializing {

    /**
     * Invoked after object creation
     */
    void init();

    /**
     * Is called when holding object is destroyed
     */
    void destroy();
}
