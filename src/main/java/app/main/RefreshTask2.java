/*
 * Decides, for a settings change, whether to finish and apply settings at once or to show the
 * display-name change dialog first. Any exception is logged under Acc351.
 */
package app.main;

import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.AppOptions;

import arb.mhm.arbstandard.ArbGlobal;

public final class RefreshTask2 implements Runnable {
    public final int mode;
    public final boolean enabled;
    public final SettingsActivity target;

    public RefreshTask2(SettingsActivity target, int mode, boolean enabled) {
        this.target = target;
        this.mode = mode;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        try {
            // The dialog is shown only when sync is enabled, mode differs from lastRunMode,
            // enabled equals accepting, and either mode or lastRunMode is 1. Example: sync on,
            // lastRunMode 1, mode 2 and enabled equal to accepting shows the dialog; the same
            // values with lastRunMode 3 finish at once.
            if ((!AppOptions.syncEnabled || mode == AppOptions.lastRunMode
                    || enabled != AppOptions.accepting
                    || (AppOptions.lastRunMode != 1 && mode != 1))) {
                target.finishAndApplySettings();
                return;
            }
            SettingsActivity.showDisplayNameChangeDialog(target, enabled);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc351", ex);
        }
    }
}
