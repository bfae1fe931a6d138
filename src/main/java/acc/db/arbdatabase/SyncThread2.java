/*
 * Background thread that, if the database connection check passes, runs DatabaseRepair.syncTable
 * on four tables in order and then a SyncService sync, and closes the progress dialog however the
 * work ends.
 */
package acc.db.arbdatabase;

import android.app.Dialog;
import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Processes several tables and runs a sync, then dismisses the progress dialog.
 *
 */
public final class SyncThread2 extends Thread {
	public final DatabaseRepair screen;
	public final ProgressDialog dialog;

	public SyncThread2(DatabaseRepair screen, ProgressDialog dialog) {
		this.screen = screen;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		Dialog progress = this.dialog;
		try {
			if (AppDatabase.getDatabase().checkConnect()) {
				DatabaseRepair.syncTable("Groups", "", "", "", "");
				DatabaseRepair.syncTable("Materials", "", "", "", "");
				DatabaseRepair.syncTable("Notes", "", "", "", "");
				DatabaseRepair.syncTable("Branchs", "ScreenGUID",
						"Photo00GUID", "Photo01GUID", "Photo02GUID");
				SyncService sync = new SyncService(AppDatabase.getDatabase());
				sync.sync();
			}

		} catch (Exception e) {
			ArbGlobal.addError("DB316", e);
		} finally {
			// In finally so the dialog also closes after an exception or a failed connection
			// check.
			progress.dismiss();
		}
	}

}
