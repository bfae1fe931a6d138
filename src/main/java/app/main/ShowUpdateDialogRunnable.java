/*
 * Builds and shows a non-cancelable update prompt for the activity. When AppDatabase reports the
 * app as older than the server, it appends the login warning and both version numbers. OK is
 * handled by UpdateOkListener and Cancel by UpdateCancelListener. Android requires dialogs to be
 * shown from the UI thread, so post this runnable there.
 */
package app.main;

import acc.db.arbdatabase.AppDatabase;

import android.app.AlertDialog;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class ShowUpdateDialogRunnable implements Runnable {
    public final MainActivity activity;

    public ShowUpdateDialogRunnable(MainActivity owner) {
        activity = owner;
    }

    @Override
    public void run() {
        try {
            String message = activity.getLang(R.string.newer_version_is_available);

            // Only an app older than the server adds the extra lines. Otherwise the message is
            // just the newer-version notice.
            if (AppDatabase.isAppOlderThanServer) {
                message += "\n" + activity.getLang(arb.mhm.arbstandard.R.string.arb_mes_version_less_server_cannot_login);
                message += "\n" + activity.getLang(arb.mhm.arbstandard.R.string.arb_server_version) + ": " + AppDatabase.serverVersion;
                message += "\n" + activity.getLang(arb.mhm.arbstandard.R.string.arb_application_version) + ": " + ArbGlobal.getVersionCode(activity);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message);
            // Back-press and outside taps are disabled, so the user must pick one of the two
            // buttons.
            builder.setCancelable(false);
            builder.setPositiveButton(
                    activity.getLang(R.string.acc_ok), new UpdateOkListener(this)
            );
            builder.setNegativeButton(
                    activity.getLang(R.string.cancel), new UpdateCancelListener(this)
            );

            builder.create().show();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1008", e);
        }
    }
}
