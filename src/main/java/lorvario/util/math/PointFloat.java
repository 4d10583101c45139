/*
 * Mutable 2D float point used both as a position and as a vector, with in-place arithmetic,
 * distance and angle helpers, an x-ordering comparator and a NaN state. Mutators change this
 * instance, and some return it for chaining.
 */
package lorvario.util.math;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.Comparator;

/**
 * Point float
 */
public class PointFloat {

    public float x;
    public float y;

    public static final Comparator<PointFloat>
            COMPARATOR_X = new Comparator<PointFloat>() {

        @Override
        public final int compare(PointFloat o1, PointFloat o2) {
            // Truncates the difference to int and falls back to its sign when its magnitude is
            // under 1, e.g. 2.7 gives 2, 0.3 gives 1 and -0.3 gives -1.
            float diff = o1.x - o2.x;
            int idiff = (int) diff;
            return idiff == 0 ? (int) Math.signum(diff) : idiff;
        }
    };

    public PointFloat() {

    }

    public PointFloat(PointFloat p) {
        this.x = p.x;
        this.y = p.y;
    }

    public PointFloat(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Null resets the point to the origin instead of throwing.
     */
    public PointFloat set(PointFloat p) {
        if (p == null) {
            x = y = 0;
        } else {
            this.x = p.x;
            this.y = p.y;
        }
        return this;
    }

    public PointFloat set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }

    public void set(double x, double y) {
        set((float) x, (float) y);
    }

    public void mul(float mul) {
        x *= mul;
        y *= mul;
    }

    public void div(PointFloat div) {
        x /= div.x;
        y /= div.y;
    }

    public void reset() {
        x = y = 0;
    }

    public float distance(PointFloat p) {
        float dx = x - p.x;
        float dy = y - p.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public float distance(float x, float y) {
        float dx = this.x - x;
        float dy = this.y - y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public float distance2(float x, float y) {
        float dx = this.x - x;
        float dy = this.y - y;
        return (dx * dx + dy * dy);
    }

    /**
     * Fills each slot with a fresh point, so callers can write into the slots directly.
     */
    public static PointFloat[] createPoints(int count) {
        PointFloat[] src = new PointFloat[count];
        for (int i = 0; i < count; i++) {
            src[i] = new PointFloat();
        }
        return src;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PointFloat)) {
            return false;
        }
        PointFloat p = (PointFloat) obj;
        return p.x == x && p.y == y;
    }

    public void moveBy(float dx, float dy) {
        x += dx;
        y += dy;
    }

    public float len() {
        return (float) Math.sqrt(x * x + y * y);
    }

    public boolean isZero() {
        return x == 0 && y == 0;
    }

    public PointFloat sub(PointFloat p) {
        this.x -= p.x;
        this.y -= p.y;
        return this;
    }

    /**
     * Copies this point into v; v is the target, not the source.
     */
    public void setTo(Vector2 v) {
        v.x = x;
        v.y = y;
    }

    /**
     * Places this point at distance from p along an angle in radians; e.g. angle 0 and distance 2
     * from (1, 1) give (3, 1).
     */
    public void set(PointFloat p, float angle, float distance) {
        this.x = p.x + distance * MathUtils.cos(angle);
        this.y = p.y + distance * MathUtils.sin(angle);
    }

    /**
     * Moves the given fraction of the way to target: 0 stays put, 1 lands on target and 0.5 goes
     * halfway.
     */
    public void moveTo(PointFloat target, float factor) {
        this.x += factor * (target.x - this.x);
        this.y += factor * (target.y - this.y);
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * Either NaN coordinate makes isNaN true and makes equals return false, even against the same
     * point.
     */
    public void setNaN() {
        x = y = Float.NaN;
    }

    public boolean isNaN() {
        return Float.isNaN(x) || Float.isNaN(y);
    }

    // signed angle in degrees between this vector and (dx, dy)
    public float angle(float dx, float dy) {
        // Takes atan2 of the cross and dot products and converts radians to degrees; this (1, 0)
        // with (0, 1) gives 90, and with (0, -1) gives -90.
        return MathUtils.atan2(x * dy - y * dx, x * dx + y * dy) * 57.295776F;
    }
}
