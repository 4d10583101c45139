/*
 * Answers queries on a cell mask over a bound Map2D; subclasses supply only isSetInternal. Most
 * queries go through isSet, which runs the optional filters before asking the subclass. Region
 * tests, counts, random picks and nearest searches scan the rectangles or bounds they are given
 * cell by cell. The map comes from the model field inherited from BindableImpl, so a map must be
 * bound before any query.
 */
package lorvario.util.math.map2d;

import com.badlogic.gdx.utils.Array;

import lorvario.common.api.math.model.Randomizer;
import lorvario.util.io.Writer2D;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Filter;
import lorvario.util.math.RectInt;

public abstract class BaseMap2DBitMask<T extends Cell2D> extends BindableImpl<Map2D<T>> implements Mask<T> {
	/**
	 * Null while no filter is registered, which lets isSet skip the filter loop entirely.
	 */
	Array<Filter<T>> filters;
	
	Map2DPerimeterIterator<T> pi;

	@Override
	public void addFilter(Filter<T> f) {
		// Created lazily; contains with true compares references, so the same filter object is
		// never added twice.
		if (filters == null) {
			filters = new Array<Filter<T>>();
		}
		if (!filters.contains(f, true)) {
			filters.add(f);
		}
	}

	final RectInt tmp = new RectInt();

	@Override
	public void removeFilter(Filter<T> f) {
		if (filters != null) {
			filters.removeValue(f, true);
			// Dropping the empty list restores the null fast path in isSet.
			if (filters.size == 0) {
				filters = null;
			}
		}
	}

	@Override
	public boolean isValidPos(short x, short y) {
		return x >= 0 && x < model.width && y >= 0 && y < model.height;
	}

	@Override
	public boolean isSet(T cell) {
		// A cell counts as set only if every filter accepts it and the subclass reports it set;
		// the first rejecting filter ends the check.
		if (filters != null) {
			for (int i = 0; i < filters.size; i++) {
				if (!filters.get(i).accept(cell)) {
					return false;
				}
			}
		}
		return isSetInternal(cell);

	}

	@Override
	public boolean isSet(short x, short y) {
		if (filters != null) {
			for (int i = 0, n = filters.size; i < n; i++) {
				if (!(filters.get(i)).accept(model.get(x, y))) {
					return false;
				}
			}
		}
		return isSetInternal(x, y);
	}

	@Override
	public boolean isAnySet(RectInt rc) {
		// Clipping to the map keeps get inside the array; a rectangle wholly outside the map
		// yields an empty range and false.
		tmp.set(rc).intersect(model.getBounds());
		for (int i = tmp.getMaxX(); --i >= tmp.x;) {
			for (int j = tmp.getMaxY(); --j >= tmp.y;) {
				if (isSet(model.get(i, j))) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean isAllSet(RectInt rc) {
		// Not clipped: find returns null off the map, which counts as unset, so a rectangle
		// reaching past the map gives false, while an empty one gives true.
		for (int i = rc.getMaxX(); --i >= rc.x;) {
			for (int j = rc.getMaxY(); --j >= rc.y;) {
				T c = model.find(i, j);
				if (c != null && isSet(c)) {
					continue;
				} else {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public boolean isCornersSet(RectInt rc) {
		int x1 = rc.x;
		int y1 = rc.y;
		// getMaxX and getMaxY are exclusive, so a 3x2 rectangle at (1,1) tests (1,1), (1,2), (3,1)
		// and (3,2).
		int x2 = rc.getMaxX() - 1;
		int y2 = rc.getMaxY() - 1;
		return isSet((short) x1, (short) y1) && isSet((short) x1, (short) y2) && isSet((short) x2, (short) y1)
				&& isSet((short) x2, (short) y2);
	}

	@Override
	public int writeCells(RectInt rc, boolean set, Array<T> cells) {
		int n = 0;
		// Cells come from get, so rc must lie inside the map; the return value is the number of
		// cells appended.
		for (int i = rc.getMaxX(); --i >= rc.x;) {
			for (int j = rc.getMaxY(); --j >= rc.y;) {
				T c = model.get(i, j);
				if (isSet(c) == set) {
					cells.add(c);
					n++;
				}
			}
		}
		return n;
	}

    @Override
	public String toString() {
		int w = model.getWidth();
		int h = model.getHeight();
        Writer2D writer2D = new Writer2D(w, h);
		for (short i = 0, j; i < w; i++) {
			for (j = 0; j < h; j++) {
                writer2D.write(i, j, isSet(model.get(i, j)) ? '□' : '·');
			}
		}
        return writer2D.toString();
	}

	@Override
	public T findClosest(float x, float y) {
		return findClosest(x, y, null);
	}

	@Override
	public T findClosest(float x, float y, RectInt bounds) {
		T closest = null;
		float closestR2 = 0;
		for (short i = 0; i < model.width; i++) {
			for (short j = 0; j < model.height; j++) {
				if (isSet(i, j) && (bounds == null || bounds.contains(i, j))) {
					T c = model.get(i, j);
					// Distance runs to each cell's centre, and the strict comparison keeps the
					// first cell found on ties.
					float r2 = c.r2(x, y);
					if (closest == null || r2 < closestR2) {
						closestR2 = r2;
						closest = c;
					}
				}
			}
		}
		return closest;
	}

	@Override
	public T getRandom(Randomizer r, boolean value, RectInt bounds) {
		T c = null;
		int count = getCount(value, bounds);
		if (count > 0) {
			// Picks the rand-th match in the same x-outer, y-inner scan order that getCount used;
			// with count 5 and rand 2 the third match is returned.
			int rand = r.randomInt(count);
			if (bounds == null) {
				bounds = model.bounds;
			}
			short x1 = (short) bounds.x;
			short y1 = (short) bounds.y;
			short x2 = (short) bounds.getMaxX();
			short y2 = (short) bounds.getMaxY();

			for (short i = x1; i < x2; i++) {
				for (short j = y1; j < y2; j++) {
					if (model.bounds.contains(i, j)) {
						if (isSet(i, j) == value) {
							if (rand-- == 0) {
								c = model.get(i, j);
								// break leaves only the inner loop, but rand is now below zero, so
								// later matches cannot replace c.
								break;
							}
						}
					}
				}
			}
		}

		return c;
	}

	@Override
	public T getRandom(Randomizer r, boolean value) {
		return getRandom(r, value, null);
	}

	@Override
	public int getCount(boolean value, RectInt bounds) {
		if (bounds == null) {
			bounds = model.bounds;
		}
		int x1 = (short) bounds.x;
		int y1 = (short) bounds.y;
		int x2 = (short) bounds.getMaxX();
		int y2 = (short) bounds.getMaxY();

        int count = 0;
		for (int i = x1; i < x2; i++) {
			for (int j = y1; j < y2; j++) {
				if (model.bounds.contains(i, j)) {
					if (isSet((short) i, (short) j) == value) {
						count++;
					}
				}
			}
		}
        return count;
    }

	@Override
	public int getCount(boolean value) {
		return getCount(value, null);
	}

	@Override
	public T findArea(int width, int height) {
		// Tries every top-left position, rows outer, and returns the top-left cell of the first
		// width x height window whose cells are all set, or null.
		for (int l = 0, m = model.height - height; l <= m; l++) {
			for (int k = 0, n = model.width - width; k <= n; k++) {
				// check area
				boolean found = true;
                for (short j = (short) l, n1 = (short) (l + height); j < n1; j++) {
                    for (short i = (short) k, m1 = (short) (k + width); i < m1; i++) {
						if (!isSet(i, j)) {
							found = false;
							break;
						}
					}
				}
				if (found) {
					return model.get(k, l);
				}
			}
		}
		return null;
	}

	@Override
	public T findArea(int cx, int cy, int width, int height) {
		if (pi == null) {
            pi = new Map2DPerimeterIterator<T>();

		}
		return null;
	}

	protected abstract boolean isSetInternal(T cell);

	protected abstract boolean isSetInternal(short x, short y);

}
