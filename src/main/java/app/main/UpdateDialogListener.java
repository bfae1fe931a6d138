/*
 * Handles the answer to the update question. Only a yes answer with tag 100 does anything. On
 * Android 8 and later, if the app may not install packages, the user is first sent to the
 * unknown-sources settings screen for this package. The download starts only when both the
 * download URL and the web version are non-empty. A progress dialog is stored on the
 * UpdateChecker, and an UpdateDownloadThread is started with that checker and the activity.
 * Failures are logged as Acc1154.
 */
package app.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class UpdateDialogListener implements acc.db.arbdatabase.DialogActivity.QuestionListener {

    public final UpdateChecker update;
    public final MainActivity activity;

    public UpdateDialogListener(UpdateChecker update, MainActivity activity) {
        this.update = update;
        this.activity = activity;
    }

    @Override
    public final void onAnswer(int tag, boolean question) {
        if (!question) return;
        if (tag == 100) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!activity.getPackageManager().canRequestPackageInstalls()) {
                        // startActivity does not wait for the user to return, so the download
                        // below starts whether or not the permission is granted.
                        activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).
                                setData(Uri.parse(String.format("package:%s", activity.getPackageName()))));
                    }
                }
                UpdateChecker target = update;
                if (!target._urlDownWeb.equals("") && !target._versionWeb.equals("")) {
                    // The progress dialog is kept on the checker because UpdateDownloadThread
                    // dismisses it in its finally block.
                    target.progressDialog = ProgressDialog.show(activity, "",
                            acc.db.arbdatabase.AppDatabase.getLocalizedText(R.string.loading_please_wait), true);
                    new UpdateDownloadThread(target, activity).start();
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc1154", e);
            }
        }
    }
}
