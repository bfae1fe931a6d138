// Stand-in for the Google Drive API (com.google.android.gms.drive.DriveContents), which no
// registry serves: the contents of a Drive file being written.
package com.google.android.gms.drive;

import java.io.OutputStream;

public interface DriveContents {
    OutputStream getOutputStream();
}
