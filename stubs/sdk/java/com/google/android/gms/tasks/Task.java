// Stand-in for Google Play services' com.google.android.gms.tasks.Task; not the SDK's code.
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * The result of a call. The stand-in's tasks are complete when they are handed out (see Tasks),
 * so listeners run at once on the calling thread; an activity's complete listener runs on the main
 * thread.
 */
public abstract class Task<T> {

    /**
     * Only these methods exist here; Play services' Task also has isComplete, isCanceled,
     * continueWithTask and more.
     */
    public abstract boolean isSuccessful();

    public abstract T getResult();

    public abstract <X extends Throwable> T getResult(Class<X> exceptionType) throws X;

    public abstract Exception getException();

    public abstract Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener);

    public abstract Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener);

    public abstract Task<T> addOnFailureListener(OnFailureListener listener);

    public abstract <R> Task<R> continueWith(Continuation<T, R> continuation);
}
