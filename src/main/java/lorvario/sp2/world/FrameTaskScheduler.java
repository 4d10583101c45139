/*
 * Runs deferred world actions at their due frame. scheduleAfter takes a pooled FrameTask and
 * inserts it so tasks stays sorted by frame. call, invoked with the world, pops due tasks off the
 * front, dispatches each to World and returns it to the pool. Callers may set createInfotrons on
 * the returned task, and clear returns all pending tasks to the pool.
 */
package lorvario.sp2.world;

import java.util.ArrayList;
import java.util.Collections;

import lorvario.common.api.pool.model.Pool;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.Callable;

public class FrameTaskScheduler extends WorldAdapter implements Callable.CP<World> {

    // beans

    @Autowired
    Pool<FrameTask> taskPool;

    // fields

    public final ArrayList<FrameTask> tasks = new ArrayList<FrameTask>();

    // methods

    public FrameTask scheduleAfter(FrameTaskType type, int delay, Cell cell) {
        FrameTask task = taskPool.get();
        task.type = type;
        task.frame = world.frame + delay;
        task.cell = cell;

        // keep tasks sorted by frame
        int index = Collections.binarySearch(tasks, task);
        // A negative result encodes the insertion point: at frame 100 with delay 5 and pending
        // frames [102, 110], binarySearch gives -2, so the task goes in at index 1.
        if (index < 0) {
            index = -1 - index;
        }

        tasks.add(index, task);

        return task;
    }

    boolean assertState() {
        for (int i = 0; i < tasks.size(); i++) {
            FrameTask task = tasks.get(i);
        }
        return true;
    }

    @Override
    public void call(World world) {
        // Stops at the first task not yet due; because the list is sorted, the rest are later.
        while (!tasks.isEmpty()) {
            FrameTask task = tasks.get(0);
            if (task.frame <= world.frame) {
                tasks.remove(0);

                switch (task.type) {
                case ACTIVATE_BUG:
                    world.activateBug(task.cell);
                    break;
                case EXPLODE:
                    world.explode(task.cell, 0, task.createInfotrons);
                    break;
                case ACTIVATE_SIBLING_CELLS:
                    world.activateSiblingCells(task.cell, false);
                    break;
                }

                // The task is recycled after dispatch, so callers must not keep references to it.
                taskPool.put(task);
            } else
                break;
        }
    }

    public void clear() {
        for (FrameTask task : tasks) {
            taskPool.put(task);
        }
        tasks.clear();
    }

    public FrameTask findTask(FrameTaskType type, Cell cell) {
        FrameTask found = null;
        // A null type or cell matches anything. The reverse scan keeps overwriting found, so the
        // lowest-index, earliest-frame match is returned.
        for (int i = tasks.size() - 1; i >= 0; i--) {
            FrameTask task = tasks.get(i);
            if (
            (type == null || task.type == type)
                    && (cell == null || task.cell == cell)
            ) {
                found = task;
            }
        }
        return found;
    }
}
