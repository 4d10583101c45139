// Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability; not the SDK's code.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;

/**
 * The stand-ins in this tree are the Play services of this machine, so they are always there:
 * there is no error to resolve and no error dialog to show.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * Returns false: no dialog is shown.
     */
    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
        return false;
    }
}
