/*
 * Walks the border cells of a rectangle on a bound Map2D clockwise, starting at the bounds origin
 * with direction N. iterator() works out how many cells each of the four sides contributes, so
 * every corner is visited once. next() steps along the current side, then rotates clockwise to the
 * next side with a nonzero count. When find is true, cells are looked up with model.find instead
 * of model.get, and getPerimeterCells collects one full walk.
 */
package lorvario.util.math.map2d;

import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.LangHelper;
import lorvario.util.math.Dir;
import lorvario.util.math.RectInt;

public class Map2DPerimeterIterator<T extends Cell2D> extends BindableImpl<Map2D<T>> implements Iterable<T>, Iterator<T> {
    public final RectInt bounds = new RectInt();
    final int[] steps = new int[Dir.PRIMARY.length];
    /**
     * Reused by every getPerimeterCells call, so an array returned earlier is cleared and refilled
     * by the next call.
     */
    final Array<T> perimeterCells = new Array<T>();

    // iteration
    int x;
    int y;

    int step;
    int stepsIndex;
    Dir dir;

    boolean hasNext;
    public boolean find;

    @Override
    public Iterator<T> iterator() {
        // The first side covers all h cells including both corners; the next takes w-1, then h-1
        // if there is a second column, then w-2 if there is a second row. E.g. a 3x2 rect gives
        // 2,2,1,1 = 6 cells, its whole border. A 1-wide rect gives only the first side.
        steps[0] = bounds.h;
        steps[1] = bounds.w - 1;
        steps[2] = bounds.w > 1 ? bounds.h - 1 : 0;
        steps[3] = bounds.h > 1 ? Math.max(bounds.w - 2, 0) : 0;

        stepsIndex = 0;
        step = 0;
        x = bounds.x;
        y = bounds.y;
        hasNext = !bounds.isEmpty();

        dir = Dir.N;

        return this;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public T next() {
        if (!hasNext)
            throw new IllegalStateException();

        T cell = find ? model.find(x, y) : model.get(x, y);

        // When the last side is used up, nextSteps() returns false and hasNext turns false,
        // leaving the position on the final cell.
        step++;
        // advance within current side, or switch to the next non-empty side
        if (step < steps[stepsIndex] || (hasNext = nextSteps())) {
            // next pos
            x += dir.vx;
            y += dir.vy;
        }

        return cell;
    }

    /**
     * Skips sides whose count is zero, rotating dir once per side so the heading stays in step
     * with stepsIndex. It returns false after the fourth side.
     */
    private boolean nextSteps() {
        do {
            stepsIndex++;
            if (stepsIndex > 3) {
                // end
                return false;
            }
            step = 0;
            dir = dir.rotateCw();
        } while (steps[stepsIndex] == 0) ;
        return true;
    }

    @Override
    public void remove() {
        LangHelper.throwNotImplemented();
    }

    public Iterable<T> iterate(Map2D<T> map, RectInt bounds) {
        bind(map);
        this.bounds.set(bounds);
        return this;
    }

    public Iterable<T> iterate(Map2D<T> map) {
        bind(map);
        return this;
    }

    public Array<T> getPerimeterCells(Map2D<T> map) {
        perimeterCells.clear();
        for (T cell : iterate(map)) {
            perimeterCells.add(cell);
        }
        return perimeterCells;
    }
}
