/*
 * Orders rectangles by where the second one's corners lie relative to the first, as reported by
 * RectFloat.getQuadrant.
 */
package lorvario.util.math;

import java.util.Comparator;

public class IsometricBoundsComparator implements Comparator<RectFloat> {

    public static final IsometricBoundsComparator INSTANCE = new IsometricBoundsComparator();

    @Override
    public int compare(RectFloat r0, RectFloat r1) {
        int res = getResult(r0.getQuadrant(r1.x, r1.y, Dir.NE));
        if (res == 0) {
            // Only when the minimum corner gives no order is the maximum corner consulted, with SW
            // as the third argument.
            res = getResult(r0.getQuadrant(r1.getMaxX(), r1.getMaxY(), Dir.SW));
        }
        return res;
    }

    int getResult(Dir d) {
        switch (d) {
            case E:
            case N:
            case NE:
                return -1;
            case S:
            case SW:
            case W:
                return +1;
            default:
                return 0;
        }
    }
}
