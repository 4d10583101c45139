/*
 * Mutable integer rectangle stored as origin x, y and size w, h, with its far edges at x + w and y
 * + h. Most setters return the same instance so calls can be chained, and the add methods grow the
 * rectangle around points or other rectangles. Iteration walks every cell row by row through one
 * cached inner iterator that reuses a single PointInt. Kept points must be copied, and starting a
 * new iteration resets any iteration already in progress on the same rectangle.
 */
package lorvario.util.math;

import java.util.Iterator;
import java.util.Random;

import lorvario.util.lang.LangHelper;

/**
 * @see RectFloat
 */
public class RectInt implements Iterable<PointInt> {

	public int x;

	public int y;

	public int w;
	public int h;

	public RectInt() {
	}

	public RectInt(RectInt rect) {
		x = rect.x;
		y = rect.y;
		w = rect.w;
		h = rect.h;
	}

	public RectInt(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public float getCenterX() {
		return x + w / 2f;
	}

	public float getCenterY() {
		return y + h / 2f;
	}

	public int getMinX() {
		return x;
	}

	public int getMinY() {
		return y;
	}

	public int getMaxX() {
		return x + w;
	}

	public int getMaxY() {
		return y + h;
	}

	public boolean contains(int px, int py) {
		// Cell semantics with exclusive far edges: (0,0,2,2) contains (1,1) but not (2,1).
		return x <= px && y <= py && x + w > px && y + h > py;
	}

	public boolean contains(float px, float py) {
		// Unlike the int overload, the far edges are inclusive here: (0,0,2,2) contains (2.0,
		// 1.0).
		return x <= px && y <= py && x + w >= px && y + h >= py;
	}

	public String toString() {
		return "(" + x + ", " + y + ", " + w + ", " + h + ")";
	}

	public RectInt set(RectInt rect) {
		x = rect.x;
		y = rect.y;
		w = rect.w;
		h = rect.h;
		return this;
	}

	/**
	 * Calculate bounds from diagonal points
	 * 
	 * @return itself
	 */
	public RectInt setDiagonal(int x1, int y1, int x2, int y2) {
		// The corners may come in either order: (5,1) and (2,4) give (2,1,3,3).
		x = Math.min(x1, x2);
		y = Math.min(y1, y2);
		w = Math.abs(x1 - x2);
		h = Math.abs(y1 - y2);
		return this;
	}

	public RectInt set(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		return this;
	}

	public RectInt setSize(int w, int h) {
		this.w = w;
		this.h = h;
		return this;
	}

	/**
	 * Resize bounds to incorporate point
	 * 
	 * @return <code>true</code> if bounds has changed
	 */
	public boolean add(int px, int py) {
		// A point left of x keeps the right edge and moves x; a point past the right edge sets w
		// so the point's cell is covered. For (0,0,2,2) and point (5,1), w becomes 5 - 0 + 1 = 6
		// and the y checks leave h at 2.
		boolean r = true;
		if (x > px) {
			w += x - px;
			x = px;
		} else if (x + w > px)
			r = false;
		else
			w = px - x + 1;

		// The y checks can only set r back to true, so the result is true when either axis grew.
		if (y > py) {
			h += y - py;
			y = py;
			r = true;
		} else if (y + h <= py) {
			h = py - y + 1;
			r = true;
		}
		return r;
	}

	/**
	 * Resize bounds to incorporate rect
	 * 
	 * @return <code>true</code> if bounds has changed
	 */
	public boolean add(RectInt rect) {
		boolean r = add(rect.x, rect.y);
		// The far corner is the last covered cell, so (0,0,2,2) plus (3,3,2,2) adds (3,3) and then
		// (4,4), giving (0,0,5,5).
		return add(rect.x + rect.w - 1, rect.y + rect.h - 1) | r;
	}

	public boolean contains(PointInt p) {
		return contains(p.x, p.y);
	}

	public void setPos(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * The inner iterable is created once and reused, and each call rewinds its cursor.
	 */
	public java.util.Iterator<PointInt> iterator() {
		if (iterable == null)
			iterable = new RectIntIterable();
		return iterable.iterator();
	}

	RectIntIterable iterable;

	class RectIntIterable implements Iterable<PointInt>, Iterator<PointInt> {

		int cx;
		int cy;
		boolean hasNext;

		final PointInt p = new PointInt();

		public Iterator<PointInt> iterator() {
			cx = 0;
			cy = 0;
			// A zero or negative size yields no points at all.
			hasNext = w > 0 && h > 0;
			return this;
		}

		public boolean hasNext() {
			return hasNext;
		}

		public PointInt next() {
			// The same p object is returned on every call. For (3,5,2,1), the calls yield (3,5)
			// and then (4,5), after which hasNext is false.
			p.set(cx + x, cy + y);
			cx++;
			if (cx >= w) {
				cx = 0;
				cy++;
				if (cy >= h)
					hasNext = false;
			}
			return p;
		}

		public void remove() {
			LangHelper.throwNotAllowed();
		}

	}

	public boolean contains(PointFloat p) {
		// Floored, so -0.5 maps to column -1.
		return contains((int) Math.floor(p.x), (int) Math.floor(p.y));
	}

	public void setPos(PointFloat p) {
		// The casts truncate toward zero, so -0.5 becomes 0, unlike the floor in
		// contains(PointFloat).
		setPos((int) p.x, (int) p.y);
	}

	public RectInt reset() {
		x = y = w = h = 0;
		return this;
	}

	public RectInt expand(int delta) {
		x -= delta;
		y -= delta;
		// Grows each side by delta, or shrinks it when delta is negative: (0,0,4,4) with 1 becomes
		// (-1,-1,6,6).
		w += delta * 2;
		h += delta * 2;
		return this;
	}

	public boolean isEmpty() {
		return w <= 0 || h <= 0;
	}

	public RectInt intersect(RectInt r) {
		int x = Math.max(getMinX(), r.getMinX());
		int y = Math.max(getMinY(), r.getMinY());
		set(x, y, Math.min(getMaxX(), r.getMaxX()) - x, Math.min(getMaxY(), r.getMaxY()) - y);
		return this;
	}

	public int randomX(Random rnd) {
		// Random.nextInt needs a positive bound, so w must be above zero. The result lies in [x, x
		// + w).
		return x + rnd.nextInt(w);
	}

	public int randomY(Random rnd) {
		return y + rnd.nextInt(h);
	}

	public boolean overlaps(RectInt r) {
		// True only when r lies entirely inside this rectangle, edges included.
		return x <= r.x && y <= r.y && getMaxX() >= r.getMaxX() && getMaxY() >= r.getMaxY();
	}

	public RectInt moveBy(int delta, Dir dir) {
		x += delta * dir.vx;
		y += delta * dir.vy;
		return this;
	}
	public void swapSize() {
		int sz = w;
		w = h;
		h = sz;
	}
	
	public void moveBy(int dx, int dy) {
		x += dx;
		y += dy;
	}
	
	public void moveInside(RectInt bounds) {
		// The min edges are clamped before the max edges. A rectangle wider than bounds therefore
		// ends up with its right edge on bounds and x left of bounds.x: w=12 in (0,0,10,10) gives
		// x=-2.
		if (x < bounds.x)
			x = bounds.x;
		if (y < bounds.y)
			y = bounds.y;
		if (getMaxX() > bounds.getMaxX())
			x = bounds.getMaxX() - w;
		if (getMaxY() > bounds.getMaxY())
			y = bounds.getMaxY() - h;
	}

	public boolean contains(RectInt r) {
		return x <= r.x && y <= r.y && x + w >= r.x + r.w && y + h >= r.y + r.h;
	}

	public boolean contains(int rx, int ry, int rw, int rh) {
		return x <= rx && y <= ry && x + w >= rx + rw && y + h >= ry + rh;
	}

	public RectInt set(RectFloat r) {
		x = LangHelper.floor(r.x);
		y = LangHelper.floor(r.y);
		// w and h are measured from the already converted x and y to the converted far edges of r,
		// not taken from r.w and r.h.
		w = LangHelper.ceil(r.getMaxX()) - x;
		h = LangHelper.ceil(r.getMaxY()) - y;
		return this;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RectInt))
			return false;

		RectInt r = (RectInt) obj;
		return x == r.x && y == r.y && w == r.w && h == r.h;
	}
	
	public void setPos(float x, float y) {
		this.x = (int) x;
		this.y = (int) y;
	}
	
	public int getEdgeX(Dir dir) {
		// NE, E and SE select the max x, and every other direction selects the min x.
		switch (dir) {
		case NE:
		case E:
		case SE:
			return getMaxX();
		default:
		}
		return getMinX();
	}
	
	public int getEdgeY(Dir dir) {
		// NE, N and NW select the max y, so north is the larger y here.
		switch (dir) {
		case NE:
		case N:
		case NW:
			return getMaxY();
		default:
		}
		return getMinY();
	}
	
	public Dir getClosestCorner(float x, float y) {
		Dir rd = null;
		float fd = 0;
		// Uses the sum of the x and y distances to each corner of Dir.SECONDARY. A strict
		// less-than keeps the earlier corner on ties.
		for (Dir dir : Dir.SECONDARY) {
			float tx = getEdgeX(dir);
			float ty = getEdgeY(dir);
			float td = Math.abs(x - tx) + Math.abs(y - ty);
			if (rd == null || td < fd) {
				rd = dir;
				fd = td;
			}
		}
		return rd;
	}
}
