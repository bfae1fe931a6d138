// Stand-in for the Google Drive API (com.google.android.gms.drive.DriveFolder), which no registry
// serves: a Drive folder that files are created in.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface DriveFolder {
    interface DriveFileResult extends Result {
    }

    PendingResult createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents);
}
