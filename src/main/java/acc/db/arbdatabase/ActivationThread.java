/*
 * Runs one activation check off the UI thread for an ActivationDialog and posts the result to
 * ActivationUiUpdater. When the returned code is neither active nor enabled, it validates that
 * code against the encrypted device id. Only a manual run shows user messages, posts
 * ActivationRestartTask when the key is valid, and cancels the dialog's progress spinner, which
 * startRegistration creates only for that case.
 */
package acc.db.arbdatabase;


import app.main.AppContext;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class ActivationThread extends Thread {
    public final ActivationDialog owner;
    public final boolean manual;

    public ActivationThread(ActivationDialog owner, boolean manual) {
        this.owner = owner;
        this.manual = manual;
    }

    @Override
    public void run() {
        ActivationDialog owner = this.owner;
        boolean manual = this.manual;
        try {
            AppContext activity = owner.activity;
            try {
                SyncFlags result = ActivationChecker.checkActivation(activity, manual);
                activity.runOnUiThread(new ActivationUiUpdater(this, result));
                // A manual run that got no code but did get a device id (non-zero mode) asks the
                // user to contact support.
                if (manual && result.text.equals("") && result.mode != 0) {
                    AppDatabase.showMessage(R.string.meg_please_contact_activate_version);
                }

                if (manual && (result.active || result.enabled)) {
                    AppDatabase.showMessage(R.string.meg_error_occurred_activation);
                }

                // Example: text non-empty with active and enabled both false reaches validation;
                // if either flag is set, validation is skipped.
                if (!result.text.equals("")
                        && !result.active
                        && !result.enabled)
                {
                    boolean licenseValid = false;
                    try {
                        String deviceId = LicenseManager.getEncryptedDeviceId(activity);
                        licenseValid = LicenseManager.validateLicenseKey(result.text, deviceId);
                    } catch (Exception le) {
                        ArbGlobal.addError("DB419", le);
                    }
                    // A valid key clears the stored activation flag on automatic and manual runs
                    // alike; only a manual run goes on to restart the app.
                    if (licenseValid) {
                        LicenseManager.saveActivationFlag(false);
                        if (manual) {
                            activity.runOnUiThread(
                                    new ActivationRestartTask(this, result));
                        }
                    }
                }

                // Runs after every check, but the dialog's firstLoad flag lets it query only once.
                ActivationDialog.showActiveIds(owner);

            } catch (Exception ex) {
                ArbGlobal.addError("DB054", ex);
                if (manual) AppDatabase.showMessage(R.string.meg_please_check_connection_settings);
            }
        } finally {
            // Pairs with startRegistration(true), the shown path that creates progressDialog
            // before starting a manual thread.
            if (manual) owner.progressDialog.cancel();
        }
    }
}
