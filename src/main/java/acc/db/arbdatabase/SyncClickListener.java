/*
 * On a dialog button press, shows an indeterminate progress dialog. It passes that dialog with the
 * DatabaseRepair owner to a new DbCleanupThread, so the cleanup runs off the UI thread.
 */
package acc.db.arbdatabase;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import app.main.MainActivity;

import com.taldavik.delivery.R;

public final class SyncClickListener implements DialogInterface.OnClickListener {
    public final DatabaseRepair owner;
    public final ArbBaseActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        String message = AppDatabase.getText(R.string.sync_please_wait);
        ProgressDialog pDialog = ProgressDialog.show(activity, "", message, true);
        // The progress dialog is not dismissed here; the handler returns as soon as the thread
        // starts.
        DbCleanupThread th = new DbCleanupThread(owner, pDialog);
        th.start();
    }

    public SyncClickListener(DatabaseRepair owner, MainActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }
}
