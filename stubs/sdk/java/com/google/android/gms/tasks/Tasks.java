// Stand-in for Google Play services' com.google.android.gms.tasks.Tasks; not the SDK's code.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Makes tasks that are already complete, with a result or with a failure.
 */
public final class Tasks {

    private Tasks() {
    }

    public static <T> Task<T> forResult(T result) {
        return new CompletedTask<T>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new CompletedTask<T>(null, exception);
    }

    static final class CompletedTask<T> extends Task<T> {
        final T result;
        final Exception exception;

        CompletedTask(T result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public T getResult() {
            if (exception != null) {
                // A plain RuntimeException here; Play services throws RuntimeExecutionException,
                // its subclass.
                throw new RuntimeException(exception);
            }
            return result;
        }

        @Override
        public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            return getResult();
        }

        @Override
        public Exception getException() {
            return exception;
        }

        @Override
        public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
            // as Play services does, the activity's listener runs on the main thread, after the caller
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
            return this;
        }

        @Override
        public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
            // Called at once on the calling thread; Play services calls it on the main thread.
            if (exception == null) {
                listener.onSuccess(result);
            }
            return this;
        }

        @Override
        public Task<T> addOnFailureListener(OnFailureListener listener) {
            if (exception != null) {
                listener.onFailure(exception);
            }
            return this;
        }

        @Override
        public <R> Task<R> continueWith(Continuation<T, R> continuation) {
            try {
                // Runs on the calling thread; Play services runs it on the main thread.
                return forResult(continuation.then(this));
            } catch (Exception e) {
                return forException(e);
            }
        }
    }
}
