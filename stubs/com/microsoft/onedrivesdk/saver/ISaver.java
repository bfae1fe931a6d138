// Stand-in for the OneDrive SDK (com.microsoft.onedrivesdk.saver.ISaver), which no registry
// serves: saves a file to the user's OneDrive through the OneDrive app.
package com.microsoft.onedrivesdk.saver;

import android.app.Activity;
import android.net.Uri;

public interface ISaver {
    void startSaving(Activity activity, String filename, Uri fileUri);
}
