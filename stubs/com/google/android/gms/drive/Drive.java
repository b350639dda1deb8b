/*
 * Stand-in for the cloud-drive client's constants: only the scope of the app's own hidden
 * folder, which the app requests at sign-in for its saved games.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;

public final class Drive {

    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

    private Drive() {
    }
}
