/*
 * Maps points between model and view coordinates, with subclasses supplying the four per-axis
 * functions. The point-returning overloads all reach m2vx/m2vy or v2mx/v2my through the
 * out-parameter form. Overloads without an out point write into the shared fields m or v and
 * return that same instance, so each call overwrites the previous result.
 */
package lorvario.util.math;

/**
 * abstract class for point and vector
 * projection between model and view
 */
public abstract class Projector {

    /**
     * Shared result for the v2m overloads that take no output point.
     */
    final PointFloat m = new PointFloat();

    /**
     * Shared result for the m2v overloads that take no output point.
     */
    final PointFloat v = new PointFloat();

    /**
     * maps model coordinates to view coordinates
     */
    public abstract float m2vx(float x, float y);

    public abstract float m2vy(float x, float y);

    public PointFloat m2v(float x, float y, PointFloat out) {
        out.x = m2vx(x, y);
        out.y = m2vy(x, y);
        return out;
    }

    public PointFloat v2m(float x, float y, PointFloat out) {
        out.x = v2mx(x, y);
        out.y = v2my(x, y);
        return out;
    }

    /**
     * maps view coordinates to model coordinates
     */
    public abstract float v2mx(float x, float y);

    public abstract float v2my(float x, float y);

    public AffineTransform m2v(float x, float y, AffineTransform out) {
        // Only a translation to the projected point is set, so scale or rotation of the projection
        // is not carried over.
        out.setToTranslation(m2vx(x, y), m2vy(x, y));
        return out;
    }

    public PointFloat v2m(float x, float y) {
        return v2m(x, y, m);
    }

    public PointFloat v2m(PointFloat p) {
        return v2m(p.x, p.y);
    }

    public PointFloat v2m(PointFloat p, PointFloat result) {
        return v2m(p.x, p.y, result);
    }

    public PointFloat m2v(float x, float y) {
        return m2v(x, y, v);
    }

    public PointFloat m2v(PointFloat p) {
        return m2v(p.x, p.y);
    }

    public PointFloat m2v(PointFloat p, PointFloat result) {
        return m2v(p.x, p.y, result);
    }
}
