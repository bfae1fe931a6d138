/*
 * Runs ActivationChecker.checkActivation for one activity on a separate thread and logs any
 * failure under DB055.
 */
package acc.db.arbdatabase;

import arb.mhm.arbstandard.ArbGlobal;

public final class BackgroundTask extends Thread {
    public final ActivationChecker manager;
    public final ArbBaseActivity item;

    public BackgroundTask(ActivationChecker manager, ArbBaseActivity activity) {
        this.manager = manager;
        this.item = activity;
    }

    @Override
    public void run() {
        ActivationChecker manager = this.manager;

        try {
            ArbBaseActivity activity = item;
            ActivationChecker.checkActivation(activity, false);
        } catch (Exception e) {
            ArbGlobal.addError("DB055", e);
        } finally {
            // Cleared in finally, so the checker's isChecked flag is reset even when the check
            // throws.
            manager.isChecked = false;
        }
    }
}
