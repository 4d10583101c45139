/*
 * Keeps a cell's grid coordinates and measures squared distances, using the cell centre
 * (coordinate plus 0.5) for float queries and the raw coordinates for int ones.
 */
package lorvario.util.math.map2d;

import lorvario.util.lang.AbstractEntity;

public  class Cell2D extends AbstractEntity {
	public short x;
    public short y;

	@Override
	public void reset() {
		// After reset the cell holds -1, -1, a position outside any map.
		x = -1;
		y = -1;
	}

    public float r2(float xx, float yy) {
        float dx = xx - getCx();
        float dy = yy - getCy();
        return dx * dx + dy * dy;
	}

    public int r2(int xx, int yy) {
        int dx = xx - getX();
        int dy = yy - getY();
        return dx * dx + dy * dy;
	}

	public float r2(Cell2D c) {
		return r2(c.getCx(), c.getCy());
	}

	public float getCx() {
		return (float) getX() + 0.5f;
	}

	public float getCy() {
		return (float) getY() + 0.5f;
	}

	public short getX() {
		return x;
	}

	public short getY() {
		return y;
	}

	public void setXY(short x, short y) {
		this.x = x;
		this.y = y;
	}
}
