// Stand-in for Google Play services' com.google.android.gms.tasks.Continuation; not the SDK's code.
package com.google.android.gms.tasks;

public interface Continuation<T, R> {
    R then(Task<T> task) throws Exception;
}
