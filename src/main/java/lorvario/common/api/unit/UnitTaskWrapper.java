/*
 * Keeps at most one unit task together with the callback to run when the wrapper itself is
 * invoked. schedule cancels whatever was held before storing the new task and callback, and call
 * runs the callback and then clears the task only if it is still running, so a callback that
 * schedules a follow-up task keeps it.
 */
package lorvario.common.api.unit;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Holder;

public abstract  class UnitTaskWrapper<T extends UnitTask<?>> extends AbstractEntity implements
		Callable.CP<Unit> {

	protected transient Callable.CP<Unit> callback;

	public final transient Holder<T> task = Holder.Impl.create();

	public final transient UnitData unitData;

	public UnitTaskWrapper(UnitData unitData) {
		super();
		this.unitData = unitData;
	}
	
	/**
	 * A task is cancelled only while still pending, but the reference and the callback are dropped
	 * in every case.
	 */
	public void cancelTask() {
		UnitTask task = this.task.get();
		
		if (task != null) {
			if (task.isPending()) {
				task.cancel();
			}
			this.task.setNull();
		}

		callback = null;
	}

	@Override
	public void reset() {
		task.setNull();
		callback = null;
	}

	@Override
	public final void call(Unit unit) {
		UnitTask task = this.task.get();
		// The callback is read into a local before running it because the callback may call
		// schedule or cancelTask, which replace or null the field.
		Callable.CP<Unit> callback = this.callback;
		if (callback != null) {
			callback.call(unit);
		}
		// clear the task unless the callback scheduled a new one
		if (isRunning()) {
			cancelTask();
		}
	}

	public T getTask() {
		return task.get();
	}

	protected void schedule(T task, Callable.CP<Unit> callback) {
		// Cancelling first means a previous pending task can never fire into the new callback.
		cancelTask();		
		this.callback = callback;
		this.task.set(task);
	}

	public boolean isPending() {
		UnitTask task = this.task.get();
		if (task == null) {
			return false;
		}

		return task.isPending();
	}

	public boolean isRunning() {
		UnitTask task = this.task.get();
		if (task == null) {
			return false;
		}
		return task.isRunning();
	}
	
	public boolean isEmpty() {
		return task.isNull();
	}
	
}
