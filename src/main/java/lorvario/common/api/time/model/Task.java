/*
 * Base task with a state holder, an error, a runnable and its owning manager. Its state is
 * PENDING, PAUSED, RUNNING or FINISHED, or null after reset. cancel, pause, resume, force and
 * addTime hand the work to the manager. Only cancel and getTimeLeftSec check for a missing
 * manager; the others need an attached task.
 */
package lorvario.common.api.time.model;

import java.util.concurrent.ScheduledFuture;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.Allocation;
import lorvario.util.lang.Holder;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.value.ProgressFloat;

public abstract class Task extends AbstractEntity implements ProgressFloat {
	public transient Allocation alloc;

	public Exception error;

	public transient TaskManager<Task> manager;

	public transient Allocation resetAlloc;

	public transient Runnable runnable;

	public final Holder<TaskState> state = Holder.Impl.create();

	@Override
	public void reset() {
		// Stores where the reset happened, then detaches the task from its runnable, its state
		// listeners and its manager.
		resetAlloc = Allocation.$();

		runnable = null;
		state.getListeners().clear();
		state.set(null);
		error = null;
		manager = null;
	}

	/**
	 * Only pending or paused tasks are cancelled. It always returns null, so callers can write
	 * task = cancelSafe(task).
	 */
	public static <T extends Task> T cancelSafe(T task) {
		if (task != null) {
			if (task.isPending() || task.isPaused()) {
				task.cancel();
			}
		}
		return null;
	}

	public static <T> ScheduledFuture<T> cancelSafe(ScheduledFuture<T> t) {
		if (t != null && !t.isCancelled() && !t.isDone()) {
			// false lets a task that is already running finish without being interrupted.
			t.cancel(false);
		}
		return null;
	}

	@Deprecated
	public HolderView<TaskState> state() {
		return state;
	}

	public Exception getError() {
		return error;
	}

	public boolean statusEquals(TaskState state) {
		return this.state.get() == state;
	}

	public boolean isPending() {
		return statusEquals(TaskState.PENDING);
	}

	public boolean isPaused() {
		return statusEquals(TaskState.PAUSED);
	}

	public boolean isRunning() {
		return statusEquals(TaskState.RUNNING);
	}

	public boolean isFinished() {
		return statusEquals(TaskState.FINISHED);
	}

	/**
	 * Implementation depends on Task
	 */
	public void cancel() {
		if (manager != null) {
			manager.cancel(this);
		}
	}

	/**
	 * Implementation depends on Task
	 */
	public void pause() {
		manager.pause(this);
	}

	/**
	 * Implementation depends on Task
	 */
	public void resume() {
		manager.resume(this);
	}

	public float getTimeLeftSec() {
		if (manager == null) {
			return Float.NaN;
		}
		return manager.getTimeLeftSec(this);
	}

	public void force() {
		manager.run(this);
	}

	public void addTime(float sec) {
		manager.addTime(this, sec);
	}

	public void runAfter(float delay) {
		// Moves the due time to delay seconds from now: with 10 s left and a delay of 3, this
		// calls addTime(-7).
		float timeLeft = getTimeLeftSec();
		this.addTime(delay - timeLeft);
	}
}
