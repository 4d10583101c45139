/*
 * Mutable integer width and height pair with containment tests, area and value equality.
 */
package lorvario.util.math;

public class DimensionInt {

    public int width;
    public int height;

    public DimensionInt() {

    }

    public DimensionInt(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public String toString() {
        return "w=" + width + " h=" + height;
    }

    public boolean equals(int w, int h) {
        return width == w && height == h;
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void reset() {
        width = height = 0;
    }

    /**
     * Treats the size as a grid starting at (0, 0) with exclusive upper bounds, so (width, height)
     * itself lies outside.
     */
    public boolean contains(int x, int y) {
        return x >= 0 && y >= 0 && x < width && y < height;
    }

    /**
     * Returns the area, which wraps around silently when the product exceeds the int range.
     */
    public int getSquare() {
        return width * height;
    }

    /**
     * Unlike DimensionFloat.set, a null argument here throws NullPointerException.
     */
    public void set(DimensionInt dimension) {
        width = dimension.width;
        height = dimension.height;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DimensionInt)) {
            return false;
        }
        DimensionInt d = (DimensionInt) o;
        return d.width == width && d.height == height;
    }
}
