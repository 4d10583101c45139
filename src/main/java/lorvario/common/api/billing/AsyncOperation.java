/*
 * Tracks one restartable background task. begin runs the stored runnable unless an earlier run is
 * still pending, and the task must later call onResult to store its outcome and clear the
 * in-progress flag. Every method except toString synchronizes on the operation, so its flags are
 * read and written together.
 */
package lorvario.common.api.billing;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.StringHelper;

public class AsyncOperation<T> extends AbstractEntity {

	public T result;
	public transient Throwable error;
	
	public boolean finished;

	public boolean inProgress;
	
	public transient Runnable runnable;

	public static <X> AsyncOperation<X> create(Runnable runnable) {
		AsyncOperation<X> operation = new AsyncOperation<X>();
		operation.runnable = runnable;
		return operation;
	}
	
	public synchronized boolean isFinishedOk() {
		return finished && error == null;
	}

	public synchronized void onResult(T result, Throwable error) {
		this.result = result;
		this.error = error;
		this.finished = true;
		this.inProgress = false;
	}

	/**
	 * Returns false if the last run has not reported back yet. error keeps its old value until
	 * onResult replaces it.
	 */
	public synchronized boolean begin() {
		if (inProgress) {
			return false;
		}
		result = null;
		inProgress = true;
		finished = false;
		runnable.run();
		return true;
	}

	public synchronized boolean isInProgress() {
		return inProgress;
	}
	
	@Override
	public String toString() {
		String s = super.toString(); 
		return  error != null ? s + "\nerror:" + StringHelper.stackTrace(error) : s;
		
	}
	
	
}
