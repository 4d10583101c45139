// Stand-in for Google Play services' com.google.android.gms.tasks.OnFailureListener; not the SDK's code.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
