/*
 * Frame-timed state holder for pooled entities. applyState records a state, the frame it ends on
 * and its length, and the controllers end the state when the world frame reaches endFrame. reset
 * and resetState put all fields back to their empty values.
 */
package lorvario.sp2.world;

import lorvario.common.api.pool.model.Poolable;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.math.Dir;

public class Stateful<T> extends AbstractEntity implements Poolable {

    public T state = null;
    public int endFrame = -1, frameCount = -1;
    public Dir dir = null;

    // transient instance
    public transient World world = null;

    @Override
    public void reset() {
        resetState();
        world = null;
    }

    public void resetState() {
        state = null;
        endFrame = frameCount = -1;
        dir = null;
    }

    /**
     * Frames elapsed since the state began; e.g. endFrame 20, frameCount 5 and frame 17 give 2,
     * counted from the start at frame 15.
     */
    public int getStateFrame(int frame) {
        return frame - endFrame + frameCount;
    }

    public void applyState(T type, int delay, Dir dir) {
        this.state = type;
        // Needs world to be set; endFrame is measured from the current world frame.
        endFrame = world.frame + delay;
        frameCount = delay;
        this.dir = dir;
    }

    public void applyState(T type, int delay) {
        applyState(type, delay, null);
    }

}
