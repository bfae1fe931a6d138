// Stand-in for the Google Drive API of Google Play services (com.google.android.gms.drive.Drive),
// which no registry serves: the entry point of the Drive API.
package com.google.android.gms.drive;

public class Drive {
    /**
     * A plain string here; Play services exposes an Api object.
     */
    public static final String API = "Drive.API";
    public static final String SCOPE_FILE = "https://www.googleapis.com/auth/drive.file";
    public static final DriveApi DriveApi = new DriveApi();
}
