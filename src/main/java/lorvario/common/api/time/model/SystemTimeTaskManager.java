/*
 * Schedules SystemTimeTasks by epoch milliseconds and ignores the Time argument. Tasks come from
 * taskPool and go back there in dispose. The task list is kept ordered by due time through
 * compare. Pausing saves the remaining milliseconds and resuming rebuilds the due time from them,
 * so a task does not run down while it is paused.
 */
package lorvario.common.api.time.model;

import lorvario.common.api.pool.model.Pool;
import lorvario.context.annotations.Autowired;

/**
 * Relates to system time. Does not use Time.
 */
public class SystemTimeTaskManager extends TaskManager<SystemTimeTask> {
	public static final float MS_IN_SECOND = 1000f;
	public static final long VOID_TIME = -1l;

	@Autowired
	public Pool<SystemTimeTask> taskPool;

	public SystemTimeTask add(final Runnable runnable, final long duration, final long time) {
		SystemTimeTask task = taskPool.get();
		task.created = systime();
		task.duration = duration;
		task.time = time;
		return add(task, runnable);
	}

	/**
	 * @param time in epoch ms
	 */
	public SystemTimeTask add(Runnable r, long time) {
		long now = systime();
		// The duration is the time until the due moment, so progress runs from now up to it.
		return add(r, time - now, time);
	}

	/**
	 * @param delay in ms
	 */
	public SystemTimeTask addAfter(Runnable r, long duration, long delay) {
		long now = systime();
		return add(r, duration, now + delay);
	}

	/**
	 * @param delay in ms
	 */
	public SystemTimeTask addAfter(Runnable r, long delay) {
		long now = systime();
		// Example: delay 3000 at now 1000 gives due time 4000 and duration 3000.
		return add(r, delay, now + delay);
	}

	/**
	 * @param delay in seconds
	 */
	public SystemTimeTask addAfter(Runnable r, float delay) {
		// Seconds become milliseconds: 1.5 gives 1500; anything below a millisecond is cut off.
		return addAfter(r, (long) (delay * MS_IN_SECOND));
	}

	@Override
	protected boolean isTimeToRun(SystemTimeTask task, Time time) {
		return task.time <= systime();
	}


	@Override
	public int compare(SystemTimeTask o1, SystemTimeTask o2) {
		// The result comes from the sign of the long difference, because a cast to int could
		// overflow.
		long diff = o1.time - o2.time;
		if (diff == 0) {
			return 0;
		} else if (diff < 0) {
			return -1;
		} else {
			return 1;
		}
	}

	@Override
	protected void dispose(SystemTimeTask task) {
		taskPool.put(task);
	}

	@Override
	protected void onPause(SystemTimeTask task) {
		task.timeLeft = task.time - systime();
	}

	@Override
	protected void onResume(SystemTimeTask task) {
		task.time = task.timeLeft + systime();
		task.timeLeft = VOID_TIME;
	}

	@Override
	float getTimeLeftSec(SystemTimeTask task) {
		// While paused, the saved timeLeft is used; otherwise due time minus now. The result is in
		// seconds and negative once the task is overdue.
		return ((task.timeLeft != VOID_TIME ? task.timeLeft : task.time - systime()) / MS_IN_SECOND);
	}

	@Override
	public void addTime(SystemTimeTask task, float seconds) {
		long delta = (long) (seconds * MS_IN_SECOND);
		task.time += delta;
		// A paused task keeps the shift after it resumes. Re-sorting is needed because due times
		// changed.
		if (task.timeLeft != VOID_TIME) {
			task.timeLeft += delta;
		}
		tasks.sort(this);
	}
}
