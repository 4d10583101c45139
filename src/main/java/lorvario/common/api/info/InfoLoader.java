package lorvario.common.api.info;

/**
 * Loads instances of info beans (structured data).
 */
public interface InfoLoader {
    /**
     * loads instance of filled info bean from a source identified by resource.
     *
     * @param resource resource name.
     * @return T instance, or null if this loader could not load it
     */
    <T> T load(Class<T> type, String resource);
}
