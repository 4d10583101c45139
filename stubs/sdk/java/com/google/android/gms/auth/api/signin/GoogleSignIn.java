// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignIn; not the SDK's code.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Sign-in of a local player. The signed-in account is kept in the app's shared preferences, so it
 * is still signed in at the next start, until signOut.
 *
 * The sign-in screen (GoogleSignInClient.getSignInIntent) is answered by the device (stubs/device): a
 * result intent carrying EXTRA_PLAYER_NAME signs that player in; any other answer (no data, or no
 * name) is a cancelled sign-in.
 */
public final class GoogleSignIn {

    /** Extra of the sign-in screen's answer: the display name of the player who signed in. */
    public static final String EXTRA_PLAYER_NAME = "com.google.android.gms.auth.api.signin.PLAYER_NAME";

    static final int SIGN_IN_REQUIRED = 4;
    static final int SIGN_IN_CANCELLED = 12501;

    private static final String PREFS = "com.google.android.gms.signin";
    private static final String KEY_NAME = "playerName";

    /**
     * getSignedInAccountFromIntent has no context of its own; it uses the one from the last call
     * that had one (getClient or getLastSignedInAccount, which come first in the sign-in flow).
     */
    private static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(appContext);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        appContext = context.getApplicationContext();
        String name = prefs(appContext).getString(KEY_NAME, null);
        return name == null ? null : new GoogleSignInAccount(name);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_PLAYER_NAME) == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "sign in cancelled"));
        }
        String name = data.getStringExtra(EXTRA_PLAYER_NAME);
        prefs(appContext).edit().putString(KEY_NAME, name).commit();
        return Tasks.forResult(new GoogleSignInAccount(name));
    }

    static void signOut(Context context) {
        prefs(context).edit().remove(KEY_NAME).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
