/*
 * Mutable top, left, bottom and right float margins with value equality.
 */
package lorvario.util.math;

/**
 * Insets
 */
public class InsetsFloat {

    public float top;
    public float left;
    public float bottom;
    public float right;

    public InsetsFloat() {

    }

    public InsetsFloat(float top, float left, float bottom, float right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    /**
     * Reads the first four elements in top, left, bottom, right order; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public InsetsFloat(int[] ints) {
        this(ints[0], ints[1], ints[2], ints[3]);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof InsetsFloat)) {
            return false;
        }
        InsetsFloat insets = (InsetsFloat) obj;
        return insets.top == top
                && insets.left == left
                && insets.bottom == bottom
                && insets.right == right;
    }

    /**
     * Gives all four sides the same value.
     */
    public void set(float v) {
        top = right = left = bottom = v;
    }
}
