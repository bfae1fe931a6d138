/*
 * Runs on a worker thread while a progress dialog is showing. The saves run in order on that
 * thread, and only the final close is posted back to the UI thread.
 */
package app.main;

import android.app.ProgressDialog;

import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.AppOptions;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Saves a settings screen off the UI thread: the screen writes its own values (onSettingsSaved),
 * the user's settings and the options are stored, then the screen closes and the app applies them.
 */
public final class SaveSettingsThread extends Thread {
    public final SettingsActivity activity;
    public final ProgressDialog progress;

    public SaveSettingsThread(SettingsActivity activity, ProgressDialog progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public void run() {
        try {
            activity.onSettingsSaved();
            SettingsActivity.saveUserSettings();
            AppOptions.saveSettingsNow();
            // Posted only after all three saves succeed. If any of them throws, the screen stays
            // open and the error is logged.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        activity.finishAndApplySettings();
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc1182", e);
                    }
                }
            });
        } catch (Exception e) {
            ArbGlobal.addError("Acc1181", e);
        } finally {
            // Dismisses the dialog on both success and failure, and can run before the posted
            // close has run.
            progress.cancel();
        }
    }
}
