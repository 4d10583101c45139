// Stand-in for the IronSource mediation SDK's com.ironsource.mediationsdk.integration.IntegrationHelper; not the SDK's code.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {

    /**
     * Only logs that there is nothing to check: the stand-in has no ad network adapters.
     */
    public static void validateIntegration(Activity activity) {
        Log.i("IntegrationHelper", "IronSource stand-in: no ad network adapters to validate");
    }
}
