/*
 * Saves settings off the UI thread, then posts a RefreshTask2 to the UI thread and closes the
 * progress dialog.
 */
package app.main;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class BackgroundLoadThread extends Thread {
    public final acc.app.accapp.SettingsActivity activity;
    public final ProgressDialog progress;

    public BackgroundLoadThread(acc.app.accapp.SettingsActivity outer, ProgressDialog pd) {
        activity = outer;
        progress = pd;
    }

    @Override
    public void run() {
        acc.app.accapp.SettingsActivity act = activity;
        try {
            Thread.sleep(1);
            // Both options are read before saving, so RefreshTask2 gets the values from before
            // onSettingsSaved ran.
            int runMode = acc.db.arbdatabase.AppOptions.lastRunMode;
            boolean accepting = acc.db.arbdatabase.AppOptions.isAccepting;
            act.onSettingsSaved();
            acc.app.accapp.SettingsActivity.saveUserSettings();
            act.runOnUiThread(new RefreshTask2(act, runMode, accepting));
            // Skipped when an earlier step throws, so the dialog then stays open.
            progress.cancel();
        } catch (Exception e) {
            ArbGlobal.addError("Acc526", e);
        }
    }
}
