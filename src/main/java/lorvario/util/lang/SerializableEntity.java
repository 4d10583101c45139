/*
 * Restores state from a persisted form of type T and produces that form.
 */
package lorvario.util.lang;

public interface SerializableEntity<T> {

    void load(T p);
    
    T save();
}
