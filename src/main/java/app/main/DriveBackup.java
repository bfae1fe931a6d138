/*
 * Uploads one backup file to Google Drive through GoogleApiClient. The constructor stores the
 * activity and file, then builds the client with file scope on the UI thread and connects. On
 * connection, connectionCallbacks requests new Drive contents, and driveContentsCallback hands
 * successful contents to a DriveUploadThread. fileCallback reports the file result to the user and
 * posts DisconnectTask on the UI thread. Connection failures show a failure message and then start
 * Google's resolution flow or an error dialog.
 */
package app.main;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbBaseActivity;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;

import java.io.File;

public final class DriveBackup {
    /**
     * Created on the UI thread inside the constructor's runnable and used by the Drive calls in
     * the callbacks.
     */
    public GoogleApiClient driveClient;
    public ArbBaseActivity activity;
    public File backupFile;

    public final GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            ArbGlobal.addMes("Connected: Drive");
            DriveBackup driveBackup = DriveBackup.this;
            try {
                Drive.DriveApi.newDriveContents(driveClient).setResultCallback(driveBackup.driveContentsCallback);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc671", ex);
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            ArbGlobal.addMes("ConnectionSuspended: Drive");
        }
    };

    public final GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // The failure message is shown first in every case, before any resolution is
            // attempted.
            try {
                ArbGlobal.addMes("ConnectionFailed: Drive");
                AppDatabase.showMessage(R.string.mes_backup_operation_failed);

                DriveBackup driveBackup = DriveBackup.this;
                try {
                    // A resolvable failure starts the resolution activity with request code 15;
                    // otherwise Play services shows its error dialog with request code 0.
                    if (!connectionResult.hasResolution()) {
                        ArbBaseActivity activity = driveBackup.activity;
                        GoogleApiAvailability.getInstance().getErrorDialog(activity, connectionResult.getErrorCode(), 0).show();
                        ArbGlobal.addMes("connectionFailed:00");
                    } else {
                        ArbBaseActivity activity = driveBackup.activity;
                        connectionResult.startResolutionForResult(activity, 15);
                        ArbGlobal.addMes("connectionFailed:01");
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc679", ex);
                }
                ArbGlobal.addMes(connectionResult.toString());
            } catch (Exception ex) {
                ArbGlobal.addError("Acc679", ex);
            }
        }
    };

    public final ResultCallback driveContentsCallback = new ResultCallback() {
        @Override
        public void onResult(Result result) {
            // The result is cast to DriveContentsResult, matching the newDriveContents request; an
            // unsuccessful status ends the flow with nothing shown.
            DriveApi.DriveContentsResult contentsResult = (DriveApi.DriveContentsResult) result;
            try {
                if (contentsResult.getStatus().isSuccess()) {
                    DriveBackup driveBackup = DriveBackup.this;
                    DriveContents driveContents = contentsResult.getDriveContents();
                    // Writing the contents runs on a separate DriveUploadThread rather than in
                    // this callback.
                    new DriveUploadThread(driveBackup, driveContents).start();
                }
            } catch (Exception ex) {
                ArbGlobal.addError("Acc672", ex);
            }
        }
    };

    public final ResultCallback fileCallback = new ResultCallback() {
        @Override
        public void onResult(Result result) {
            // The result is cast to DriveFileResult; success and failure lead to the same close
            // step, and only the message differs.
            boolean backupSucceeded = ((DriveFolder.DriveFileResult) result).getStatus().isSuccess();
            AppDatabase.showMessage(
                    backupSucceeded
                            ? R.string.mes_take_backup_successfully_server
                            : R.string.mes_backup_operation_failed
            );

            DriveBackup driveBackup = DriveBackup.this;
            ArbGlobal.addMes("--------AppGoogleDrive: Close--------");
            DisconnectTask disconnectTask = new DisconnectTask(driveBackup);
            // DisconnectTask is posted to the UI thread, the same thread the client was built and
            // connected on.
            driveBackup.activity.runOnUiThread(disconnectTask);
        }
    };

    public DriveBackup(ArbBaseActivity activity, File file) {
        // On API levels above 30 the constructor returns before storing anything, so no upload
        // happens.
        if (Build.VERSION.SDK_INT > 30)
            return;
        try {
            this.activity = activity;
            backupFile = file;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DriveBackup driveBackup = DriveBackup.this;
                    Context context = driveBackup.activity;
                    try {
                        ArbGlobal.addMes("--------AppGoogleDrive: Open--------");
                        // The client is built once per instance and then connected; connecting is
                        // asynchronous and continues in the callbacks.
                        if (driveClient == null) {
                            driveClient = new GoogleApiClient.Builder(context)
                                    .addApi(Drive.API)
                                    .addScope(Drive.SCOPE_FILE)
                                    .addConnectionCallbacks(driveBackup.connectionCallbacks)
                                    .addOnConnectionFailedListener(driveBackup.connectionFailedListener)
                                    .build();
                        }
                        driveClient.connect();
                    } catch (Exception ex) {
                        ArbGlobal.addError("Acc670", ex);
                    }
                }
            });
        } catch (Exception ex) {
            ArbGlobal.addError("Acc674", ex);
        }
    }
}
