/*
 * Unit-owned handle to a scheduled task, with cancellation, state queries and a total duration.
 */
package lorvario.common.api.unit;

import lorvario.common.api.time.model.Task;

public interface UnitTask<T extends Task> extends UnitData {

	class Helper {

		/**
		 * Cancels only a pending task and always returns null, so callers can write t =
		 * cancelSafe(t).
		 */
		public static <UT extends UnitTask<?>> UT cancelSafe(UT task) {
			if(task != null && task.isPending()){
				task.cancel();
			}
			
			return null;
		}
	}
	
	void cancel();

	boolean isRunning();
	
	boolean isPending();

	T getTask();
	
	long getTotalDuration();
	
	void setTotalDuration(long time);
}
