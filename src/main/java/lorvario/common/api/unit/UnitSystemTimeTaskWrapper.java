/*
 * Wraps one system-time unit task with pause, resume and progress reporting. Scheduling goes
 * through the unit's scheduleOnSystemTime and then hands the task and callback to the base
 * wrapper. Pausing stores the milliseconds left, the total duration and the callback, then cancels
 * the task. resume schedules a new task from those saved values.
 */
package lorvario.common.api.unit;

import lorvario.util.lang.Callable;
import lorvario.util.lang.value.ProgressFloat;

public final class UnitSystemTimeTaskWrapper extends UnitTaskWrapper<UnitSystemTimeTask> implements ProgressFloat{
	private long totalDuration;
	private long remainingTime;
	private Callable.CP<Unit> pausedCallback;

	public UnitSystemTimeTaskWrapper(UnitData unitData) {
		super(unitData);
	}

	@Override
	public void reset() {
		this.remainingTime = 0;
		this.totalDuration = 0;
		this.pausedCallback = null;
		super.reset();
	}

	/**
	 * Fire time of the pending task in system milliseconds, or 0 when none is pending; pause
	 * subtracts systime() from it.
	 */
	public long getTimeOr0(){
		return isPending() ? this.task.get().getTask().getTime() : 0;
	}
	/**
	 * While paused, the stored milliseconds are reported in seconds; with no task paused or
	 * pending, the result is NaN.
	 */
	public float getTimeLeftSec() {
		return isPaused() ? this.remainingTime / 1000f : isPending() ? this.task.get().getTask().getTimeLeftSec() : Float.NaN;
	}
	
	@Override
	public String toString(){
		UnitSystemTimeTask t = this.task.get();
		if (t == null){
			return "empty";
		}		
		return String.format("%.2f sec left", t.getTask().getTimeLeftSec());
	}
	
	/**
	 * duration is the full length of the timer, and time is the absolute system time at which it
	 * fires.
	 */
	public UnitSystemTimeTask schedule(Callable.CP<Unit> callback, long duration, long time){
		final Unit u = this.unitData.getUnit();
		UnitSystemTimeTask task = u.scheduleOnSystemTime(this, duration, time);
		this.schedule(task, callback);
		return task;
	}
	

	/**
	 * Fires timeLeftSec from now while keeping a separate total duration. Example: 2.5 s left of a
	 * 10000 ms timer gives time = now + 2500 and duration 10000.
	 */
	public UnitSystemTimeTask scheduleAfterSec(Callable.CP<Unit> callback, long duration, float timeLeftSec) {
		long time = systime() + (long)(timeLeftSec * 1000);
		return schedule(callback, duration, time);
	}

	public UnitSystemTimeTask scheduleAfterSecWithTotalDuration(Callable.CP<Unit> callback, float totalDurationSec) {
		long duration = (long) (totalDurationSec * 1000);
		
		long time = systime() + duration;
		return schedule(callback, duration, time);
	}


	public void pause() {
		if (isPaused()) {
			return;
		}
		
		// Example: a task due at 10000 at systime 7000 leaves remainingTime 3000. If nothing is
		// pending this value is not positive, so the wrapper does not count as paused.
		this.remainingTime = getTimeOr0() - systime();
		UnitSystemTimeTask t = this.task.get();
		this.totalDuration = 0;
		if (t != null) {
			this.totalDuration = t.getTask().getDuration();
		}
		// The callback is saved before cancelTask, so resume can reschedule it.
		this.pausedCallback = this.callback;

		cancelTask();

	}

	public void resume() {
		final long systime = systime();
		final long timeLeft = this.remainingTime;
		final Callable.CP<Unit> callback = this.pausedCallback;
		
		// With no recorded total, the time left serves as the duration. Example: a total of 5000
		// and 3000 left at systime 20000 reschedules with duration 5000 to fire at 23000.
		final long duration = this.totalDuration == 0 ? timeLeft : this.totalDuration; 
		schedule(callback, duration, systime + timeLeft);

		this.remainingTime = 0;
		this.pausedCallback = null;
	}

	/**
	 * Paused is defined purely as a positive stored remainder.
	 */
	public boolean isPaused() {
		return this.remainingTime > 0;
	}

	public long getRemainingTime() {
		return remainingTime;
	}

	@Override
	public float getProgressValue() {
		// Reports 0 when there is no task or no underlying task, as the min and max getters below
		// do.
		return this.task.get() == null || this.task.get().getTask() == null ? 0 : this.task.get().getTask().getProgressValue();
	}

	@Override
	public float getProgressNormal() {
		return ProgressFloat.Stub.getProgressNormal(this);
	}

	@Override
	public float getProgressMin() {
		if (this.task.get() == null){
			return 0;
		}
		
		if (this.task.get().getTask() == null){
			return 0;
		}
		
		return this.task.get().getTask().getProgressMin();
	}

	@Override
	public float getProgressMax() {
		return this.task.get() == null || this.task.get().getTask() == null ? 0 : this.task.get().getTask().getProgressMax();
	}

}
