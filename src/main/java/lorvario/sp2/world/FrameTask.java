/*
 * Pooled record of one deferred world action: the frame it is due, its kind, the target cell and,
 * for explosions, whether infotrons result. Ordering compares frame only.
 */
package lorvario.sp2.world;

import lorvario.common.api.pool.model.Poolable;
import lorvario.util.lang.AbstractEntity;

public class FrameTask extends AbstractEntity implements Comparable<FrameTask>, Poolable {

    // fields

    public int frame;

    public FrameTaskType type;

    public Cell cell;

    public boolean createInfotrons;

    // methods

    @Override
    public int compareTo(FrameTask task) {
        return frame - task.frame;
    }

    @Override
    public void reset() {
        frame = -1;
        type = null;
        cell = null;
        createInfotrons = false;
    }

}
