/*
 * Applies one ActivationThread result to the dialog on the UI thread. mode carries the device id,
 * with zero meaning none was obtained, and it decides which message the dialog shows and whether
 * manual activation is unlocked.
 */
package acc.db.arbdatabase;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class ActivationUiUpdater implements Runnable {
    public final ActivationThread thread;
    public final SyncFlags result;

    @Override
    public void run() {
        try
        {
            ActivationDialog ad = thread.owner;
            SyncFlags result = this.result;

            // Null when the dialog's constructor failed before reaching the device id field.
            if (ad.deviceIdView != null) {
                // Paused with no id shows the storage-access message; paused with an id falls
                // through to the next branch.
                if (result.paused && result.mode == 0) {
                    ad.messageView.setText(ad.activity.getLang(R.string.mes_you_not_access_memory));
                }
                else if (result.mode != 0) {
                    String displayId = Integer.toString(result.mode);
                    ad.deviceIdView.setText(displayId);

                    if (!AppSettings.displayLicensed.equals("")) {
                        ad.messageView.setText(AppDatabase.getLangText(R.string.this_program_licensed_to)
                                + "\n" + AppSettings.displayLicensed);
                    }

                    ArbGlobal.addMes("OLD :" + Integer.toString(AppSettings.activityID));
                    // A differing stored id overrides the licensed text: mode 1234 with stored 987
                    // shows 'OLD :987', while a stored 0 leaves the message alone.
                    if (result.mode != AppSettings.activityID
                            && AppSettings.activityID != 0) {
                        ad.messageView.setText("OLD :" + Integer.toString(AppSettings.activityID));
                    }
                }
                else {
                    // No id and not paused unlocks the long-press manual activation and asks the
                    // user to check the internet connection.
                    ad.canManualActivate = true;
                    ad.messageView.setText(ad.activity.getLang(R.string.mes_please_check_internet_connection));
                }
            }

            if (ad.registerButton != null && result.mode != 0) {
                ad.registerButton.setText(AppDatabase.getLangText(R.string.active));
            }

        } catch (Exception e)
        {
            ArbGlobal.addError("DB054", e);
        }
    }

    public ActivationUiUpdater(ActivationThread thread, SyncFlags result) {
        this.thread = thread;
        this.result = result;
    }
}
