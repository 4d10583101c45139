/*
 * A task due at the absolute system time time, in epoch ms. It also holds a duration, a creation
 * time and, while paused, the remaining milliseconds in timeLeft. VOID_TIME (-1) marks values that
 * are not set.
 */
package lorvario.common.api.time.model;

import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.value.ProgressFloat;

/**
 * Time+duration in system time
 */
public class SystemTimeTask extends Task {
	public long created = SystemTime.VOID_TIME;

	long duration = SystemTime.VOID_TIME;

	long time = SystemTime.VOID_TIME;

	long timeLeft = SystemTime.VOID_TIME;

	@Override
	public void reset() {
		timeLeft = time = duration = created = SystemTime.VOID_TIME;
		super.reset();
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getTime() {
		return time;
	}

	public long getTimeLeft() {
		return timeLeft;
	}

	@Override
	public float getProgressValue() {
		// With a duration, the value grows from 0 at time - duration up to duration at the due
		// time. Example: duration 5000, time 10000, now 8000 gives 3000. Without one, it is the
		// time elapsed since created.
		return duration > 0 ? systime() - time + duration : systime() - created;
	}

	@Override
	public float getProgressNormal() {
		return ProgressFloat.Stub.getProgressNormal(this);
	}

	@Override
	public float getProgressMin() {
		return 0;
	}

	@Override
	public float getProgressMax() {
		return duration > 0 ? duration : time - created;
	}

	public String toString() {
		// Seconds, or -1 without a manager; multiplied by 1000 to format it as milliseconds.
		float timeLeft = getManagedTimeLeft();
		return String.format("state=%s, time=%s, left=%s, p=%s",
				state.get(), StringHelper.formatDate(time), StringHelper.getTimeFormatted((long) (timeLeft * 1000)), getProgressNormal());
	}

    public final float getManagedTimeLeft() {
        if(manager == null){
            return -1;
        }else {
            return manager.getTimeLeftSec(this);
        }
	}


    public SystemTimeTaskManager getManager() {
        return (SystemTimeTaskManager) LangHelper.cast(manager);
    }
}
