/*
 * Schedules pooled TimeTasks in due-time order on the bound clock and returns each one to taskPool
 * once it has run or been cancelled.
 */
package lorvario.common.api.time.model;

import lorvario.common.api.pool.model.FastPool;
import lorvario.common.api.pool.model.Pool;
import lorvario.util.lang.Callable;

public class TimeTaskManager extends TaskManager<TimeTask> {

    public Pool<TimeTask> taskPool = FastPool.create(TimeTask.class,
            new Callable.CR<TimeTask>() {
                @Override
                public TimeTask call() {
                    return new TimeTask();
                }
            });

    public TimeTask add(Runnable runnable, float time) {
        TimeTask t = taskPool.get();
        t.created = model.getTime();
        t.time = time;
        return add(t, runnable);
    }

    @Override
    public int compare(TimeTask t1, TimeTask t2) {
        // Orders tasks by due time; if either time is NaN, none of the tests match and the result
        // is 1.
        float diff = t1.time - t2.time;
        if (diff == 0) {
            return 0;
        }
        if (diff < 0) {
            return -1;
        }
        return 1;
    }

    @Override
    protected void dispose(TimeTask task) {
        // The task goes back to the pool and may be handed out again by a later add.
        taskPool.put(task);
    }

    @Override
    protected boolean isTimeToRun(TimeTask task, Time model) {
        return task.time <= model.getTime();
    }

    @Override
    protected void onPause(TimeTask task) {
        // Pausing stores the remaining seconds, and resuming rebases the due time on the current
        // clock: a task due at 10 paused at 7 keeps 3, and resumed at 20 it becomes due at 23.
        task.timeLeft = task.time - model.getTime();
    }

    @Override
    protected void onResume(TimeTask task) {
        task.time = model.getTime() + task.timeLeft;
        task.timeLeft = Float.NaN;
        tasks.sort(this);
    }

    @Override
    float getTimeLeftSec(TimeTask task) {
        if (Float.isNaN(task.timeLeft)) return task.time - model.getTime();
        return task.timeLeft;
    }

    public TimeTask add(Runnable runnable) {
        return addAfter(runnable, 0);
    }

    public TimeTask addAfter(Runnable runnable, float delay) {
        // The delay counts from the current clock; add(runnable) passes 0, so the task is due on
        // the next update.
        return add(runnable, model.getTime() + delay);
    }

    @Override
    public void addTime(TimeTask task, float delta) {
        // Shifts the due time, and the stored remainder if the task is paused, then re-sorts
        // because the order may change.
        task.time += delta;
        if (!Float.isNaN(task.timeLeft)) {
            task.timeLeft += delta;
        }
        tasks.sort(this);
    }
}
