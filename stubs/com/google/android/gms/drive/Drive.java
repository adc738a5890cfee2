// Stand-in for Google Play services (not served here): the Drive API a client may add (saved
// games live in its app folder).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {

    public static final Api API = new Api("Drive.API");
    public static final Scope SCOPE_APPFOLDER = new Scope("drive.appdata");

    private Drive() {
    }
}
