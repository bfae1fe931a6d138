/*
 * Opens an indeterminate progress dialog with the sync wait message on the given activity. It then
 * starts a SyncThread with a new DatabaseRepair, the activity, the sync mode and that dialog.
 * Creating the dialog needs the UI thread, so the sync work itself goes to a separate thread. Any
 * failure is logged as Acc247.
 */
package app.main;

import android.app.ProgressDialog;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.DatabaseRepair;
import acc.db.arbdatabase.SyncMode;
import acc.db.arbdatabase.SyncThread;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class StartSyncRunnable implements Runnable
{
    public final ArbBaseActivity activity;
    public final SyncMode mode;

    public StartSyncRunnable(ArbBaseActivity activity, SyncMode mode)
    {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run()
    {
        try
        {
            DatabaseRepair databaseRepair = new DatabaseRepair();
            SyncMode syncMode = this.mode;
            ProgressDialog progressdialog = ProgressDialog.show(activity, "", AppDatabase.getString(R.string.sync_please_wait), true);
            new SyncThread(databaseRepair, activity, syncMode, progressdialog).start();
        } catch (Exception error)
        {
            ArbGlobal.addError("Acc247", error);
        }
    }
}
