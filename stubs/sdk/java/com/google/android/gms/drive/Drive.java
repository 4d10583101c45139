// Stand-in for Google Play services' com.google.android.gms.drive.Drive; not the SDK's code.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;

public class Drive {
    /** The app-data folder scope that saved games need. */
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
}
