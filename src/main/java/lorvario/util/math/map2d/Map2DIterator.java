/*
 * Walks the cells of a bound Map2D row by row inside the rectangle bounds. One of the iterate
 * methods binds the map and sets bounds, then iterator() captures the start position and the last
 * column and row. next() reads cells until it passes the last row, at which point it unbinds the
 * map. The same instance serves as both Iterable and Iterator, so only one traversal can run at a
 * time, and calling iterator() again restarts it.
 */
package lorvario.util.math.map2d;

import java.util.Iterator;

import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.LangHelper;
import lorvario.util.math.RectFloat;
import lorvario.util.math.RectInt;

public class Map2DIterator<T extends Cell2D> extends BindableImpl<Map2D<T>> implements Iterable<T>, Iterator<T> {
    boolean hasNext;
    int maxX;
    int maxY;
    int x;
    int y;

    public final RectInt bounds = new RectInt();

    @Override
    public Iterator<T> iterator() {
        x = bounds.x;
        y = bounds.y;
        // Subtracting one makes maxX and maxY the last column and row actually visited, which
        // next() tests with a strict greater-than.
        maxX = bounds.getMaxX() - 1;
        maxY = bounds.getMaxY() - 1;
        hasNext = !bounds.isEmpty();

        return this;
    }

    public void resetIterator() {
        hasNext = false;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public T next() {
        if (!hasNext)
            throw new IllegalStateException();

        Cell2D cell = model.get(x, y);

        // The column advances first. Past maxX it wraps to bounds.x on the next row, and passing
        // maxY ends the walk. E.g. a 2x2 rect at 0,0 yields (0,0), (1,0), (0,1), (1,1).
        if (++x > maxX) {
            y++;
            x = bounds.x;
            if (y > maxY) {
                hasNext = false;
                unbind();
            }
        }

        return (T) cell;
    }

    @Override
    public void remove() {
        LangHelper.throwNotImplemented();
    }

    public Iterable<T> iterate(Map2D<T> _map) {
        bind(_map);
        return this;
    }

    public Iterable<T> iterateAll(Map2D<T> _map) {
        bind(_map);
        bounds.set(_map.getBounds());
        return this;
    }

    public Iterable<T> iterate(Map2D<T> _map, RectInt r) {
        bounds.set(r);
        return iterate(_map);
    }

    public Iterable<T> iterate(Map2D<T> _map, RectFloat r) {
        // The float rect is clipped to the map bounds, whereas the RectInt overload above stores
        // its rect without clipping.
        bounds.set(r).intersect(_map.bounds);
        return iterate(_map);
    }

    public Iterable<T> iterate(Map2D<T> _map, int x, int y, int w, int h) {
        bounds.set(x, y, w, h).intersect(_map.bounds);
        return iterate(_map);
    }
}
