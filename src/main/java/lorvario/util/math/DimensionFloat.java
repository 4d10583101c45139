/*
 * Mutable float width and height pair with value equality and a width-to-height ratio.
 */
package lorvario.util.math;

public class DimensionFloat {

    public float width;
    public float height;

    public DimensionFloat() {

    }

    public DimensionFloat(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public String toString() {
        return "w=" + width + " h=" + height;
    }

    public DimensionFloat set(float width, float height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * A null argument resets both sides to zero instead of throwing.
     */
    public DimensionFloat set(DimensionFloat  d) {
        if (d != null) {
            width = d.width;
            height = d.height;
        } else {
            width = height = 0;
        }
        return this;
    }

    public void reset() {
        width = height = 0;
    }

    /**
     * Compares exact float values, so a NaN side never matches, even against the same object.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DimensionFloat)) {
            return false;
        }
        DimensionFloat d = (DimensionFloat) o;
        return d.width == width && d.height == height;
    }

    /**
     * A height of zero yields infinity, or NaN when width is also zero; 16 by 9 gives about 1.778.
     */
    public float getRatio() {
        return width / height;
    }
}
