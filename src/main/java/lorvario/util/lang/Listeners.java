/*
 * Keeps listeners in a libGDX Array compared by identity and offers one built-in cursor (begin,
 * hasNext, getNext, end) for walking them without allocating an iterator.
 */
package lorvario.util.lang;

import com.badlogic.gdx.utils.Array;

/**
 * array-based listeners implementation.
 */
public class Listeners<E> {

    public final Array<E> elements = new Array<E>(4);

    public void add(E element) {
        elements.add(element);
    }

    public void remove(E element) {
        // Identity search, so an equal but distinct object is not removed, and only the first
        // occurrence goes.
        int idx = elements.indexOf(element, true);
        if (idx >= 0 && idx < elements.size) {
            elements.removeIndex(idx);
        }
    }

    public void clear() {
        elements.clear();
    }

    public boolean isEmpty() {
        return elements.size == 0;
    }

    public boolean contains(E element) {
        return elements.contains(element, true);
    }

    public Listeners() {
    }

    public static <T> Listeners<T> create() {
        return new Listeners<T>();
    }

    // BEGIN array access

    int index = -1;

    /**
     * Starts the single shared cursor at the first element; starting a second walk meanwhile
     * resets the first.
     */
    public void begin() {
        index = 0;
    }

    public void end() {
        index = -1;
    }

    public boolean hasNext() {
        return index < elements.size;
    }

    public E getNext() {
        return elements.get(index++);
    }

    public int size() {
        return elements.size;
    }
    // END array access
}
