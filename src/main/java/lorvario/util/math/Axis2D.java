/*
 * Lists the two 2D axes, each holding its unit vector as integer components.
 */
package lorvario.util.math;

/**
 * 2D axis
 *
 */
public enum Axis2D {

    X(1, 0),
    Y(0, 1);

    private Axis2D(int vx, int vy) {
        this.vx = vx;
        this.vy = vy;
    }

    public final int vx;
    public final int vy;

}
