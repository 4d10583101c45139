/*
 * Task wrapper for time-based unit tasks: both schedule methods ask the owning unit to schedule
 * this wrapper itself after a delay, then store the returned task with the callback. The time and
 * progress getters read the held task only while it is pending and fall back to 0, NaN or null
 * otherwise.
 */
package lorvario.common.api.unit;

import lorvario.util.lang.Callable;
import lorvario.util.lang.value.ProgressFloat;

public final class UnitTimeTaskWrapper extends UnitTaskWrapper<UnitTimeTask> {

	public UnitTimeTaskWrapper(UnitData unitData) {
		super(unitData);
	}

	public final float getTimeOr0() {
		if (isPending())
			return task.get().getTask().getTime();
		return 0;
	}

	public final float getTimeLeftSec() {
		if (isPending())
			return task.get().getTask().getTimeLeftSec();
		// NaN, unlike the 0 from getTimeOr0, lets callers tell nothing pending apart from no time
		// left.
		return Float.NaN;
	}

	@Override
	public final String toString() {
		UnitTimeTask task = this.task.get();
		if (task == null) {
			return "empty";
		}

		if (isRunning()) {
			return "running";
		}

		return String.format("%.2f sec left", task.getTask().getTimeLeftSec());

	}

	public final void schedule(Callable.CP<Unit> callback, float delay) {
		schedule(unitData.getUnit().schedule(this, delay), callback);
	}

	public final void scheduleAfter(Callable.CP<Unit> callback, float delay) {
		schedule(unitData.getUnit().scheduleAfter(this, delay), callback);
	}

	public final ProgressFloat getProgress() {
		if (isPending()) {
			return task.get();
		}
		return null;
	}

}
