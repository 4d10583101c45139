/*
 * A mutable int point whose set returns this, so one instance can be refilled and calls chained.
 */
package lorvario.util.math;

/**
 * Point int, the int twin of PointFloat. Iterators hand out one reused instance.
 */
public class PointInt {

    public int x;
    public int y;

    public PointInt() {

    }

    public PointInt set(int x, int y) {
        this.x = x;
        this.y = y;
        return this;
    }
}
