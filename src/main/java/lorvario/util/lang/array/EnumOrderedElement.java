/*
 * Value with its enum tag; compareTo subtracts ordinals, so ordinal 1 sorts before ordinal 3.
 */
package lorvario.util.lang.array;

import lorvario.util.lang.AbstractEntity;

public class EnumOrderedElement<V, E extends Enum<?>> extends
        AbstractEntity implements Comparable<EnumOrderedElement<V, E>> {
    public E order;

    public transient V value;

    @Override
    public int compareTo(EnumOrderedElement<V, E> o) {
        return this.order.ordinal() - o.order.ordinal();
    }
}
