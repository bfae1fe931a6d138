/*
 * Calls the entry screen's onPrepareReport once, from the UI thread. Failures are logged here, so
 * they never reach the thread that posted the task.
 */
package app.main;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Recomputes the entry's totals on the UI thread while it is checked for balance, so the screen
 * shows the sums the check uses.
 */
public final class ValidationUiTask implements Runnable {
    public final JournalEntryEdit activity;

    public ValidationUiTask(JournalEntryEdit activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.onPrepareReport();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1161", e);
        }
    }
}
