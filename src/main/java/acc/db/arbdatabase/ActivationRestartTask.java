/*
 * Runs on the UI thread after a manual activation passes key validation: it stores the returned
 * code as the activation code, saves settings at once, shows the success message and restarts the
 * app, logging any failure.
 */
package acc.db.arbdatabase;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class ActivationRestartTask implements Runnable {
    public final ActivationThread thread;
    public final SyncFlags result;

    @Override
    public void run() {
        ActivationDialog owner = thread.owner;
        String code = result.text;
        try {
            AppSettings.activationCode = code;
            AppSettings.saveSettingsNow();
            AppDatabase.showMessage(R.string.meg_successfully_activated_version);
            owner.activity.restartApp();
        } catch (Exception e) {
            ArbGlobal.addError("DB053", e);
        }
    }

    public ActivationRestartTask(ActivationThread thread, SyncFlags result) {
        this.thread = thread;
        this.result = result;
    }
}
