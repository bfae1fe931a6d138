/*
 * Waits one second, then runs a SyncService over the main database connection on this worker
 * thread. The progress dialog is cancelled in the finally block, so it closes whether the sync
 * succeeds or fails with a logged Acc624.
 */
package app.main;

import android.app.Dialog;
import android.app.ProgressDialog;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.SyncService;

import arb.mhm.arbstandard.ArbGlobal;

public final class DelayedSyncThread extends Thread
{
    public final ProgressDialog progressDialog;

    public DelayedSyncThread(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run()
    {
        final Dialog dialog = progressDialog;
        try {
            Thread.sleep(1000L);
            new SyncService(AppDatabase.getConnection()).runSync(false);
        } catch (Exception error)
        {
            ArbGlobal.addError("Acc624", error);
        } finally
        {
            dialog.cancel();
        }
    }
}
