/*
 * Keeps values tagged with an enum in ascending ordinal order and lets callers walk them while the
 * list changes. add wraps each value in a pooled element and re-sorts. remove drops an element by
 * identity. A walk runs through begin, get and end on a snapshot of the SnapshotArray. Elements
 * removed in between are held in removed and only pooled in end, so an element still visible in
 * the snapshot is not reused.
 */
package lorvario.util.lang.array;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;

import lorvario.common.api.pool.model.Pool;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.GenericBean;

public class EnumOrderedArray<V, E extends Enum<?>> extends GenericBean {

    /**
     * Supplies and takes back the element holders; it must be injected before add or remove is
     * called.
     */
    @Autowired
    public Pool<EnumOrderedElement<V, E>> elementPool;

    EnumOrderedElement<V, E>[] iterating;
    int iteratingSize;

    final SnapshotArray<EnumOrderedElement<V, E>> elements = new SnapshotArray<EnumOrderedElement<V, E>>(
            EnumOrderedElement.class);

    final Array<EnumOrderedElement<V, E>> removed = new Array<EnumOrderedElement<V, E>>(
            false, 2);

    public boolean removeSafe = true;

    public void add(V value, E order) {
        log.debugMethod("value", value, "order", order);
        EnumOrderedElement<V, E> element = elementPool.get();
        element.value = value;
        element.order = order;
        elements.add(element);
        elements.sort();
    }

    public void remove(V value) {
        log.debugMethod("value", value);
        // Scans from the end and compares by identity, so only the last element holding this exact
        // value is removed; an absent value changes nothing.
        for (int i = elements.size - 1; i >= 0; i--) {
            EnumOrderedElement<V, E> element = elements.get(i);
            if (element.value == value) {
                elements.removeIndex(i);
                // elements removed while iterating are pooled in end()
                if (iterating != null) {
                    removed.add(element);
                } else {
                    elementPool.put(element);
                }
                break;
            }

        }
    }

    public boolean contains(V value) {
        return findElement(value) != null;
    }

    EnumOrderedElement<V, E> findElement(V value) {
        for (int i = elements.size - 1; i >= 0; i--) {
            EnumOrderedElement<V, E> element = elements.get(i);
            if (element.value == value) {
                return element;
            }
        }
		return null;
    }

    @SuppressWarnings({"unchecked"})
    public int begin() {
        iterating = elements.begin();
        return iteratingSize = elements.size;
    }

    /**
     * Reads the snapshot taken by begin(); outside a begin/end pair iterating is null and this
     * throws NullPointerException.
     */
    public V get(int n) {
        return iterating[n].value;
    }

    public void end() {
        elements.end();
        iterating = null;

        elementPool.putAll(removed);
    }

    public int size() {
        return elements.size;
    }

}
