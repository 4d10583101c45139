/*
 * Declares queries over a grid of cells that are either set or not. They count and collect cells,
 * test set state by position or by cell, and find the closest cell or a cell with room for an
 * area. They also pick random cells and test whether a rectangle has any, all or its corner cells
 * set. Filters added through addFilter take part in selecting cells, and several queries take a
 * RectInt that limits the search.
 */
package lorvario.util.math.map2d;

import com.badlogic.gdx.utils.Array;

import lorvario.common.api.math.model.Randomizer;
import lorvario.util.lang.Filter;
import lorvario.util.math.RectInt;

public interface Mask<T extends Cell2D> {

    /**
     * Adds cell selection-filter
     */
    void addFilter(Filter<T> filter);

    void removeFilter(Filter<T> filter);

    /**
     * Returns total cell count greater than 0
     */
    int getCount(boolean processUnset, RectInt bounds);

    int getCount(boolean processUnset);

    /**
     * Writes ALL cells to output array
     *
     * @return total cell count greater than 0
     */
    int writeCells(RectInt bounds, boolean processUnset, Array<T> out);

    /**
     * Returns cell in units (not pixels)
     */
    T findClosest(float x, float y);

    /**
     * Returns first encountered cell
     * in units (not pixels)
     */
    T findClosest(float x, float y, RectInt bounds);

    boolean isSet(short x, short y);

    boolean isValidPos(short x, short y);

    boolean isSet(T cell);

    T findArea(int cellX, int cellY, int units, int radius);

    T findArea(int width, int height);

    /**
     * Returns random cell value
     */
    T getRandom(Randomizer randomizer, boolean value);

    T getRandom(Randomizer randomizer, boolean value, RectInt bounds);

    boolean isAnySet(RectInt bounds);

    boolean isAllSet(RectInt bounds);

    boolean isCornersSet(RectInt bounds);

}
