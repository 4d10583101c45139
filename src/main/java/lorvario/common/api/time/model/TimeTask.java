/*
 * A task due at an absolute clock time, whose progress runs from its creation time to that due
 * time on the manager's clock.
 */
package lorvario.common.api.time.model;

import lorvario.util.lang.StringHelper;
import lorvario.util.lang.value.ProgressFloat;

public class TimeTask extends Task {

    /**
     * Absolute clock time at which the task becomes due.
     */
    public float time;
    public float created;
    /**
     * Remaining seconds, which hold a number only while the task is paused and are NaN otherwise.
     */
    public float timeLeft = Float.NaN;

    @Override
    public void reset() {
        super.reset();
        timeLeft = Float.NaN;
        time = Float.NaN;
        created = Float.NaN;
    }

    public float getCreated() {
        return created;
    }

    public float getTime() {
        return time;
    }

    @Override
    public float getProgressValue() {
        return manager.getModel().getTime();
    }

    @Override
    public float getProgressNormal() {
        return ProgressFloat.Stub.getProgressNormal(this);
    }

    @Override
    public float getProgressMin() {
        return created;
    }

    @Override
    public float getProgressMax() {
        return time;
    }

    @Override
    public String toString() {
        return StringHelper.format(
                "state=%s, created=%.2f, time=%.2f, timeLeft=%.2f",
                state, created, time, getTimeLeftSec());
    }

}
