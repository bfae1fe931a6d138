// Stand-in for the Google Drive API (com.google.android.gms.drive.DriveApi), which no registry
// serves. No client is ever signed in (see GoogleApiClient), so every request answers with the
// failed status SIGN_IN_REQUIRED and no contents.
package com.google.android.gms.drive;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class DriveApi {
    public interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }

    private static final Status notSignedIn = new Status(ConnectionResult.SIGN_IN_REQUIRED);

    public PendingResult newDriveContents(GoogleApiClient client) {
        return new PendingResult(new DriveContentsResult() {
            @Override
            public Status getStatus() {
                return notSignedIn;
            }

            @Override
            public DriveContents getDriveContents() {
                return null;
            }
        });
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder() {
            @Override
            public PendingResult createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
                return new PendingResult(new DriveFolder.DriveFileResult() {
                    @Override
                    public Status getStatus() {
                        return notSignedIn;
                    }
                });
            }
        };
    }
}
