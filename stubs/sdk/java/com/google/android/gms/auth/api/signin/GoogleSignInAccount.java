// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInAccount; not the SDK's code.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * A local player's account: it has a name and an id made from it, but no photo, and no server
 * issues it an ID token or a server auth code.
 */
public class GoogleSignInAccount {

    private final String displayName;

    GoogleSignInAccount(String displayName) {
        this.displayName = displayName;
    }

    public String getId() {
        return "local:" + displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return null;
    }

    public String getServerAuthCode() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
