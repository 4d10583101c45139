/*
 * Maps between model and view coordinates by adding an offset in model space and then scaling each
 * axis. The rectangle variants convert the position through the point maps and the size by scale
 * alone.
 */
package lorvario.util.math;

public class OrthoProjector extends Projector {

    public final PointFloat offset = new PointFloat();
    /**
     * Starts at (0, 0), so it must be set before use; a zero component makes the view-to-model
     * maps divide by zero.
     */
    public final PointFloat scale = new PointFloat();

    @Override
    public float m2vx(float mx, float my) {
        return (offset.x + mx) * scale.x;
    }

    @Override
    public float m2vy(float mx, float my) {
        return (offset.y + my) * scale.y;
    }

    @Override
    public float v2mx(float vx, float vy) {
        return vx / scale.x - offset.x;
    }

    @Override
    public float v2my(float vx, float vy) {
        return vy / scale.y - offset.y;
    }

    public void m2v(RectFloat m, RectFloat dst) {
        dst.x = m2vx(m.x, m.y);
        dst.y = m2vy(m.x, m.y);
        dst.w = m.w * scale.x;
        dst.h = m.h * scale.y;
    }

    public void v2m(RectFloat v, RectFloat dst) {
        dst.x = v2mx(v.x, v.y);
        dst.y = v2my(v.x, v.y);
        dst.w = v.w / scale.x;
        dst.h = v.h / scale.y;
    }
}
