/*
 * Runs on the UI thread after a successful full export. It logs marker lines, closes the current
 * database and shows the database management screen with the success or error text chosen by the
 * owner's exportOk, then closes the form.
 */
package acc.app.accapp;

import app.main.AppContext;

import arb.mhm.arbstandard.ArbGlobal;

public final class RebuildFinishRunnable implements Runnable {
    public final RebuildThread thread;

    public RebuildFinishRunnable(RebuildThread rebuildThread) {
        this.thread = rebuildThread;
    }

    @Override
    public final void run() {
        RecyclingDatabase owner = this.thread.owner;
        try {
            ArbGlobal.addMes("ExportDatabase: Start------------------------------------------------------");
            ArbGlobal.addMes("ExportDatabase: End------------------------------------------------------");
            // The current database is closed before the screen switch and finish; an exception is
            // logged and skips the remaining steps.
            AppContext.current.closeDB();
			AppContext.current.showDatabaseManagementTime(false, RecyclingDatabase.getResultMessage(owner, owner.exportOk));
			owner.finish();
        } catch (Exception e) {
            ArbGlobal.addError("Acc351", e);
        }
    }
}
