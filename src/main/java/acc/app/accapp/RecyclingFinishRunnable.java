/*
 * Runs on the UI thread after the fiscal-year rebuild. It may log the target connection's SQL
 * messages, and it locks the fiscal year when the export succeeded and the form asked for it. It
 * then closes the current database, shows the management screen with the result message and closes
 * the form.
 */
package acc.app.accapp;

import app.main.AppContext;

import acc.db.arbdatabase.AppOptions;

import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;

public final class RecyclingFinishRunnable implements Runnable {
    public final RecyclingThread thread;

    public RecyclingFinishRunnable(RecyclingThread recyclingThread) {
        this.thread = recyclingThread;
    }

    @Override
    public final void run() {
        boolean isApp = ArbDeveloper.isApp;
        try {
			if (isApp) {
                ArbGlobal.addMes("RecyclingDatabase: Start------------------------------------------------------");
                ArbGlobal.addMes(this.thread.owner.sqlDb.mesSQL);
                ArbGlobal.addMes("RecyclingDatabase: End------------------------------------------------------");
            }
			RecyclingDatabase recyclingDatabase = this.thread.owner;
			if (recyclingDatabase.exportOk) {
				if(recyclingDatabase.lockFiscalYearCheck.isChecked()) {
					// The option is written with the zero user GUID, as rebuildDatabase does for
					// the date options.
					AppOptions.setBoolOptionForUser("isLockFiscalYear", Boolean.TRUE, "00000000-0000-0000-0000-000000000000");
				}

			}
			AppContext.current.closeDB();
			AppContext.current.showDatabaseManagement(false, RecyclingDatabase.getResultMessage(recyclingDatabase, recyclingDatabase.exportOk));
			this.thread.owner.finish();
        } catch (Exception e) {
            ArbGlobal.addError("Acc351", e);
        }
    }
}
