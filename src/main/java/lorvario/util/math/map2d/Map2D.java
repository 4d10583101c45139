/*
 * Owns a rectangular grid of cells stored as cells[x][y], created by reflection from the
 * subclass's cell type, and keeps width, height and bounds in step with it. create fills the grid
 * once; extend and resize then move, dispose or add cells, and every cell's own x and y stay equal
 * to its array position. find returns null outside the grid, while get indexes the array directly.
 * It also offers random picks, sibling lookups, row-major indexing and a search for a free
 * rectangle driven by an AreaChecker.
 */
package lorvario.util.math.map2d;

import java.lang.reflect.Array;
import java.util.Iterator;

import lorvario.common.api.math.model.Randomizer;
import lorvario.util.lang.Callable;
import lorvario.util.math.Dir;
import lorvario.util.math.PointFloat;
import lorvario.util.math.PointInt;
import lorvario.util.math.RectFloat;
import lorvario.util.math.RectInt;
import lorvario.util.reflect.ReflectHelper;

public abstract class Map2D<T extends Cell2D> implements Iterable<T> {

	public T[][] cells;
	/**
	 * Per-column counters for findFreeArea, grown to the map width and reused between calls.
	 */
	private int[] freeAreaColumns;

	public int height;

	public int width;

	public final RectInt bounds = new RectInt();

	final RectInt tmpRectInt = new RectInt();

	public Randomizer randomizer = new Randomizer();

	public void create(int w, int h) {
		height = h;
		width = w;
		bounds.set(0, 0, width, height);
		cells = createCells(w, h);
		for (short i = 0; i < w; i++) {
			for (short j = 0; j < h; j++) {
				T c = createCell();
				cells[i][j] = c;
				c.setXY(i, j);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private T[][] createCells(int w, int h) {
		return (T[][]) Array.newInstance(getCellType(), w, h);
	}

    public void extend(int left, int bottom, int right, int top) {
		int newWidth = width + left + right;
		int newHeight = height + bottom + top;
		T[][] newCells = createCells(newWidth, newHeight);
        // Old cell (i1,j1) lands at (i1 + left, j1 + bottom). Cells that fall outside the new size
        // are disposed, and the remaining gaps are filled with new cells below.
        for (short i = (short) left, i1 = 0; i1 < width; i++, i1++) {
            for (short j = (short) bottom, j1 = 0; j1 < height; j++, j1++) {
				T c = cells[i1][j1];
				if (i >= 0 && i < newWidth && j >= 0 && j < newHeight) {
					c.setXY(i, j);
					newCells[i][j] = c;
				} else {
					disposeCell(c);
				}
			}
		}

        for (short x = 0; x < newWidth; x++) {
            for (short y = 0; y < newHeight; y++) {
				if (newCells[x][y] == null) {
					T c = createCell();
					newCells[x][y] = c;
					c.setXY(x, y);
				}
			}
		}

		width = newWidth;
		height = newHeight;
		cells = newCells;
		bounds.set(0, 0, width, height);
	}

	@SuppressWarnings("unchecked")
	protected T createCell() {
		return (T) ReflectHelper.newInstance(getCellType());
	}

	/**
	 * Returns null for positions off the grid or, when limit is given, outside limit.
	 */
	public T find(int x, int y, RectInt limit) {
		T result = x >= 0 && y >= 0 && x < width && y < height ? cells[x][y] : null;
		if (result != null && limit != null && !limit.contains(x, y)) {
			result = null;
		}
		return result;
	}

	public T find(int x, int y) {
		return find(x, y, null);
	}

	public T find(float x, float y, RectInt limit) {
		return find((int) x, (int) y, limit);
	}

	public T find(float x, float y) {
		return find(x, y, null);
	}

	public T find(PointInt p) {
		return find(p.x, p.y);
	}

	public T find(PointFloat p) {
		return find((int) p.x, (int) p.y);
	}

	/**
	 * No range check: a position off the grid throws ArrayIndexOutOfBoundsException.
	 */
	public T get(int x, int y) {
		return cells[x][y];
	}

	public T get(RectInt r) {
		return get(r.x, r.y);
	}

	public T get(PointInt p) {
		return get(p.x, p.y);
	}

	public T get(float x, float y) {
		return get((int) x, (int) y);
	}

	@SuppressWarnings("SuspiciousNameCombination")
    public boolean isValid(int x, int y) {
		return x >= 0 && y >= 0 && x < width && y < height;
	}

	/**
	 * Row-major: with width 10, (3,2) maps to 23, and getIndexX and getIndexY recover 3 and 2.
	 */
	public int getLinearIndex(int x, int y) {
		return y * width + x;
	}

	public int getIndexX(int index) {
		return index % width;
	}

	public int getIndexY(int index) {
		return index / width;
	}

	public T randomCell() {
		return get(randomizer.randomInt(bounds.w), randomizer.randomInt(bounds.h));
	}

	public T randomCell(int Cx, int Cy, int w, int h) {
		if (Cx < 0)
			Cx = 0;
		if (Cy < 0)
			Cy = 0;
		// Clamps the start to zero and the size to the map edge; with Cx 8, w 5 and width 10, x is
		// drawn from 8 and 9.
		int w1 = Cx + w > bounds.w ? bounds.w - Cx : w;
		int h1 = Cy + h > bounds.h ? bounds.h - Cy : h;
		return get(randomizer.randomInt(w1) + Cx, randomizer.randomInt(h1) + Cy);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public RectInt getBounds() {
		return bounds;
	}

	public T getCenter(RectFloat r) {
		return get(r.getCenterX(), r.getCenterY());
	}

	protected void disposeCell(T c) {
		// subclasses
	}

	public void clear() {
		height = width = 0;
		cells = null;
		bounds.reset();
	}

	final Map2DIterator<T> iterator = new Map2DIterator<T>();


	public Iterable<T> iterate(RectInt r) {
		return iterator.iterate(this, r);
	}

	public Iterable<T> iterate(RectFloat r) {
		return iterator.iterate(this, r);
	}

	public Iterable<T> iterate(int x, int y, int w, int h) {
		return iterator.iterate(this, x, y, w, h);
	}

	@Override
	public Iterator<T> iterator() {
		iterator.iterateAll(this);
		return iterator.iterator();
	}

	public boolean hasSibling(T c, Dir dir) {
		return findSibling(c, dir) != null;
	}

	public T findSibling(T c, Dir dir) {
		return find(c.getX() + dir.vx, c.getY() + dir.vy);
	}

	public T findSibling(T c, Dir dir, int distance) {
		return find(c.getX() + dir.vx * distance, c.getY() + dir.vy * distance);
	}

	public void resize(int newWidth, int newHeight) {
		// Only the right and top edges change; a negative amount makes extend dispose the cells
		// that no longer fit.
		extend(0, 0, newWidth - width, newHeight - height);
	}

	public interface AreaChecker extends Callable.CRP<Boolean, RectInt> {

		boolean checkSingleCell(Cell2D c);

		void getBoundsToSearchIn(RectInt out);
	}

	/**
	 * Returns the top-left cell of a minWidth x minHeight rectangle whose cells pass
	 * checkSingleCell and which checker.call accepts; with near null the first one wins, otherwise
	 * the one closest to near, earlier ones kept on ties.
	 */
	public Cell2D findFreeArea(int minWidth, int minHeight, Cell2D near, AreaChecker checker) {
		RectInt in = new RectInt();
		RectInt local = new RectInt();
		checker.getBoundsToSearchIn(in);
		if (freeAreaColumns == null || freeAreaColumns.length < getBounds().w) {
			freeAreaColumns = new int[getBounds().w];
		}
		for (int i = 0; i < freeAreaColumns.length; i++) {
			freeAreaColumns[i] = 0;
		}
		int minR2 = 0;
        Cell2D result = null;
        // freeAreaColumns[c] counts consecutive rows in which the minWidth-wide run starting at
        // column c was free; zeroColumn is the start column of the run ending at i.
        for (int j = in.y, j1 = in.getMaxY(); j < j1; j++) {
			int freeCount = 0;
			int zeroColumn = in.x;
            for (int i = in.x, i1 = in.getMaxX(); i < i1; i++) {
                Cell2D cell = get(i, j);
				if (checker.checkSingleCell(cell)) {
					freeCount++;
					if (freeCount < minWidth) {
						continue;
					}
					// Holding freeCount at minWidth - 1 lets each further free cell complete the
					// next run one column to the right.
					freeCount--;
					freeAreaColumns[zeroColumn]++;
					if (freeAreaColumns[zeroColumn++] < minHeight) {
						continue;
					}
					// With minWidth 2, minHeight 2 and x 0 to 2 free in rows 0 and 1, row 0 sets
					// columns 0 and 1 to 1, and row 1 raises column 0 to 2, giving (0,0,2,2).
					local.set(i - minWidth + 1, j - minHeight + 1, minWidth, minHeight);
					Boolean ok = checker.call(local);
					if (ok) {
						Cell2D c = get(local.x, local.y);
						if (near == null) {
							return c;
						}
						int dx = near.getX() - c.getX();
						int dy = near.getY() - c.getY();
						int r2 = dx * dx + dy * dy;
						if (result == null || minR2 > r2) {
							result = c;
							minR2 = r2;
						}
					}
				} else {
					freeCount = 0;
					// A blocked cell ends every run covering it, so all start columns up to i
					// reset and the next run starts at i + 1.
					for (; zeroColumn <= i; zeroColumn++) {
						freeAreaColumns[zeroColumn] = 0;
					}
				}
			}
		}
        return result;
    }

	protected abstract Class<T> getCellType();

    public int getCellsCount() {
		return width * height;
	}

    public static int getLinearIndex(int x, int y, int width) {
		return (y * width + x);
	}



}
