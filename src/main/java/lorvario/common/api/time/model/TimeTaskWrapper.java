/*
 * Wraps a repeatable scheduled action around a TimeTaskManager: binding schedules exec after
 * delay, and unbinding cancels the pending task. The current task is mirrored in taskHolder, and
 * the progress methods delegate to it or return 0 when nothing is scheduled.
 */
package lorvario.common.api.time.model;

import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.value.ProgressFloat;

public class TimeTaskWrapper extends BindableImpl<TimeTaskManager> implements
        Runnable, ProgressFloat {

    public TimeTask task;
    public final Holder<TimeTask> taskHolder = LangHelper.holder();

    @Override
    protected void onBind(TimeTaskManager model) {
        super.onBind(model);
        schedule();
    }

    @Override
    protected void onUnbind(TimeTaskManager model) {
        cancel();
        super.onUnbind(model);
    }

    /**
     * NaN makes schedule() do nothing, so binding schedules only when a delay has been set.
     */
    public float delay = Float.NaN;

    @Override
    public final void run() {
        // The saved task lets run tell whether exec rescheduled: if exec calls schedule(1), the
        // field changes and the new task is kept.
        TimeTask task = this.task;
        exec();
        // clear only if exec() did not reschedule
        if (task == this.task) {
            this.task = null;
            taskHolder.set(null);
        }
    }

    public void cancel() {
        taskHolder.set(task = TimeTask.cancelSafe(task));
    }

    public void schedule() {
        schedule(delay);
    }

    public void schedule(float delay) {
        if (!Float.isNaN(delay)) {
            // The previous task is cancelled first, so each wrapper has at most one task scheduled
            // through schedule.
            cancel();
            taskHolder.set(task = model.addAfter(this, delay));
        }
    }

    /**
     * Hook run when the task fires; it does nothing here.
     */
    public void exec() {

    }

    @Override
    public float getProgressValue() {
        if (task == null) return 0;
        return task.getProgressValue();
    }

    @Override
    public float getProgressNormal() {
        if (task == null) return 0;
        return task.getProgressNormal();
    }

    @Override
    public float getProgressMin() {
        if (task == null) return 0;
        return task.getProgressMin();
    }

    @Override
    public float getProgressMax() {
        if (task == null) return 0;
        return task.getProgressMax();
    }

    ProgressFloat inverseProgress;

    /**
     * Created on first use and reused after that.
     */
    public ProgressFloat getInverseProgress() {
        if (inverseProgress == null) inverseProgress = new Inverse(this);
        return inverseProgress;
    }

    @Override
    public String toString() {
        StringBuilder sb = StringHelper.clearSB();
        sb.append("task=");
        sb.append(task);
        return sb.toString();
    }
}
