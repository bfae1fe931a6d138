/*
 * Runnable that calls setEndHistory on the activity it was built with; any exception is logged
 * under its error code, so whoever runs it never sees it.
 */
package app.main;

import acc.db.arbdatabase.ArbBaseActivity;

import arb.mhm.arbstandard.ArbGlobal;

public final class EndHistoryTask implements Runnable {
    public final ArbBaseActivity history;

    public EndHistoryTask(ArbBaseActivity history) {
        this.history = history;
    }

    @Override
    public void run() {
        try {
            history.setEndHistory();
        } catch (Exception e) {
            ArbGlobal.addError("Acc458", e);
        }
    }
}
