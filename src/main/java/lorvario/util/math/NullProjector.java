/*
 * Projector whose model-to-view and view-to-model mappings all return the given coordinate
 * unchanged.
 */
package lorvario.util.math;

public class NullProjector extends Projector {

    @Override
    public float m2vx(float mx, float my) {
        return mx;
    }

    @Override
    public float m2vy(float mx, float my) {
        return my;
    }

    @Override
    public float v2mx(float vx, float vy) {
        return vx;
    }

    @Override
    public float v2my(float vx, float vy) {
        return vy;
    }
}
