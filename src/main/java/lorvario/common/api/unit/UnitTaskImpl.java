/*
 * Pooled record of a scheduled unit task. The manager fills its fields in schedule, the underlying
 * Task calls run(), which goes to executeTask, and reset clears everything before the record is
 * reused.
 */
package lorvario.common.api.unit;

import lorvario.common.api.time.model.SystemTimeTask;
import lorvario.common.api.time.model.Task;
import lorvario.util.lang.Callable;

public class UnitTaskImpl<T extends Task> extends AbstractUnitData implements Runnable, UnitTask<T> {

	/**
	 * The event and message belong to the task until delivery; they are pooled if the task is
	 * cancelled first.
	 */
	AbstractUnitMessage message;
	AbstractUnitEvent event;
	Runnable runnable;
	Callable.CP callable;
	Object param;
	/**
	 * The underlying Task that the manager's time task manager is driving.
	 */
	T task;
	long totalDuration;

	@Override
	public void run() {
		unit.manager.executeTask(this);
	}

	@Override
	public void reset() {
		super.reset();

		this.task = null;
		this.message = null;
		this.event = null;
		this.runnable = null;
		this.callable = null;
		this.param = null;
		this.totalDuration = 0;
	}

	@Override
	public void cancel() {
		unit.manager.cancelTask(this);
	}

	public boolean isRunning(){
		return this.task.isRunning();
	}
	
	public boolean isPending(){
		return this.task.isPending();
	}

	// Convenience Setters/Getters
	// ---------------------------------------------

	public T getTask() {
		return task;
	}

	@Override
	public long getTotalDuration() {
		// For system-time tasks the duration lives on the SystemTimeTask; otherwise the local
		// field is used.
		if(task instanceof SystemTimeTask){
			return ((SystemTimeTask)task).getDuration();
		} else{
			return this.totalDuration;
		}
		
	}

	@Override
	public void setTotalDuration(long totalDuration) {
		// Also stored locally, so the value survives for tasks that are not system-time tasks.
		if(task instanceof SystemTimeTask){
			((SystemTimeTask)task).setDuration(totalDuration);
		} 

		this.totalDuration = totalDuration;
	}

}
