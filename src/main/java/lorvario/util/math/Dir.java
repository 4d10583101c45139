/*
 * Enumerates the centre and the eight compass directions, each with an integer step vector where N
 * is +y, an angle counterclockwise from E, and a primary or diagonal flag. Rotation and inversion
 * use fixed case tables, and static helpers classify offsets into a direction.
 */
package lorvario.util.math;

public enum Dir {

    /**
     * C has no primary flag, so it is neither primary nor secondary, and it maps to itself under
     * every rotation and inversion.
     */
    C(0, 0, null, 0),
    N(0, 1, true, 90),
    E(1, 0, true, 0),
    S(0, -1, true, 270),
    W(-1, 0, true, 180),
    NE(1, 1, false, 45),
    SE(1, -1, false, 315),
    SW(-1, -1, false, 225),
    NW(-1, 1, false, 135);

    public final static int
            NEGATIVE = -1,
            POSITIVE = 1,
            ZERO = 0;

    public static final Dir[]
            PRIMARY = {N, E, S, W},
            SECONDARY = {NE, SE, SW, NW};

    public static final int PRIMARY_COUNT = PRIMARY.length;
    public static final int SECONDARY_COUNT = SECONDARY.length;

    public final int vx, vy;
    public final float angleRad;
    public final int angleDeg;


    private final Boolean primary;

    private Dir(int vx, int vy, Boolean primary, int angleDeg) {
        this.vx = vx;
        this.vy = vy;
        this.primary = primary;
        angleRad = (float) (Math.PI * angleDeg / 180);
        this.angleDeg = angleDeg;
    }

    public static int length() {
        return values().length;
    }

    /**
     * Indexes by declaration order, so 0 is C, 1 is N and 8 is NW; any other id throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Dir valueOf(int id) {
        return values()[id];
    }

    /**
     * Every constant has a case, so the throw below is reached only if a new constant is added
     * without one; the same holds for each rotation method.
     */
    public final Dir inverse() {
        switch (this) {
            case C:
                return C;
            case E:
                return W;
            case W:
                return E;
            case N:
                return S;
            case NE:
                return SW;
            case NW:
                return SE;
            case S:
                return N;
            case SE:
                return NW;
            case SW:
                return NE;
        }
        throw new IllegalArgumentException(toString());
    }

    /**
     * Turns 90 degrees clockwise with y pointing up: N to E to S to W, and NE to SE.
     */
    public final Dir rotateCw() {
        switch (this) {
            case C:
                return C;
            case E:
                return S;
            case W:
                return N;
            case N:
                return E;
            case NE:
                return SE;
            case NW:
                return NE;
            case S:
                return W;
            case SE:
                return SW;
            case SW:
                return NW;
        }
        throw new IllegalArgumentException(toString());
    }

    public final Dir rotateCcw() {
        switch (this) {
            case C:
                return C;
            case E:
                return N;
            case W:
                return S;
            case S:
                return E;
            case N:
                return W;
            case NE:
                return NW;
            case SE:
                return NE;
            case SW:
                return SE;
            case NW:
                return SW;
        }
        throw new IllegalArgumentException(toString());
    }

    /**
     * Takes one 45-degree step counterclockwise, so eight calls return to the starting direction.
     */
    public final Dir rotateCcw45() {
        switch (this) {
            case C:
                return C;
            case N:
                return NW;
            case NW:
                return W;
            case W:
                return SW;
            case SW:
                return S;
            case S:
                return SE;
            case SE:
                return E;
            case E:
                return NE;
            case NE:
                return N;
        }
        throw new IllegalArgumentException(toString());
    }

    public final Dir rotateCw45() {
        switch (this) {
            case C:
                return C;
            case N:
                return NE;
            case NW:
                return N;
            case W:
                return NW;
            case SW:
                return W;
            case S:
                return SW;
            case SE:
                return S;
            case E:
                return SE;
            case NE:
                return E;
        }
        throw new IllegalArgumentException(toString());
    }

    public final boolean isVert() {
        return N.equals(this) || S.equals(this);
    }

    public final boolean isHorz() {
        return W.equals(this) || E.equals(this);
    }

    /**
     * Compares only horizontality, so any two non-horizontal directions match, such as N with NE
     * or C with S.
     */
    public final boolean isSameAxis(Dir d) {
        boolean horz = isHorz();
        return !(horz ^ d.isHorz());
    }

    /**
     * Uses only the signs of the components; e.g. (3, -7) gives SE and (0, 2) gives N.
     */
    public static Dir valueOf(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return C;
        } else if (dx == 0) {
            return (dy < 0 ? S : N);
        } else if (dy == 0) {
            return (dx < 0 ? W : E);
        } else if (dx < 0) {
            return (dy < 0 ? SW : NW);
        } else {
            return (dy < 0 ? SE : NE);
        }
    }

    /**
     * Math.random is below 1, so the index runs from 0 to 8 and C is as likely as any compass
     * direction.
     */
    public static Dir random() {
        return values()[(int) (Math.random() * values().length)];
    }

    /**
     * Picks the straight direction along the larger component of the offset from the first point
     * to the second. E.g. (0, 0) to (5, 2) gives E, while equal magnitudes, including identical
     * points, give null.
     */
    public static Dir increaseDistanceDir(int x0, int y0, int x1, int y1) {
        int dx = x1 - x0;
        int dy = y1 - y0;
        int adx = Math.abs(dx);
        int ady = Math.abs(dy);
        if (adx > ady) {
            // по оси x
            return dx > 0 ? E : W;
        } else if (adx < ady) {
            // по оси y
            return dy > 0 ? N : S;
        }
        // диагональ
        return null;
    }

    public static Dir getClosestPrimaryDir(float dx, float dy) {
        if (dx == 0 && dy == 0) {
            return C;
        }
        float adx = Math.abs(dx);
        float ady = Math.abs(dy);
        // On a tie, the diagonal is turned 45 degrees counterclockwise, so (1, 1) gives N, (1, -1)
        // gives E, (-1, -1) gives S and (-1, 1) gives W.
        if (adx > ady) {
            // по оси x
            return dx > 0 ? E : W;
        } else if (adx < ady) {
            // по оси y
            return dy > 0 ? N : S;
        } else {
            // диагональ
            return valueOf(dx < 0 ? -1 : 1, dy < 0 ? -1 : 1).rotateCcw45();
        }

    }

    public final Dir rotate(boolean cw) {
        return cw ? rotateCw() : rotateCcw();
    }

    public final boolean isPrimary() {
        return primary != null && primary;
    }

    public final boolean isSecondary() {
        return primary != null && !primary;
    }

    /**
     * Identity comparison against either argument; null arguments never match.
     */
    public final boolean is(Dir d0, Dir d1) {
        return this == d0 || this == d1;
    }
}
