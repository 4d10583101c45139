/*
 * Turns a Play services Task into a plain return value. Callbacks on the task store its outcome in
 * a shared ValueOrError holder, and the caller gets whatever that holder's getResult yields.
 */
package lorvario.supaplex.android;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import lorvario.util.lang.ValueOrError;

public class AndroidHelper {

    /**
     * On failure both the failure listener and the continuation record the exception in the same
     * holder, while on success only the continuation stores the value. The cast to X is unchecked,
     * so the caller's type must match the task's.
     */
    public static <X> X getTaskResult(Task<X> task) {
        final ValueOrError result = ValueOrError.create();
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public final void onFailure(Exception e) {
                result.setError(e);
            }
        });
        task.continueWith(new Continuation<X, Object>() {
            @Override
            public final Object then(Task<X> task) throws Exception {
                if (task.isSuccessful()) {
                    X value = task.getResult();
                    result.setValue(value);
                } else {
                    Exception error = task.getException();
                    result.setError(error);
                }
                return null;
            }
        });

        return (X) result.getResult();
    }


}
