/*
 * Click handler that starts a database update. It refuses with a message when the upgrader's
 * version is zero or below; otherwise it shows an indeterminate progress dialog, hands it to a
 * DatabaseUpdateThread, and closes the calling dialog at once without waiting for the thread.
 */
package acc.db.arbdatabase;

import android.app.ProgressDialog;
import android.view.View;

import com.taldavik.delivery.R;

public final class UpdateDatabaseClickListener implements View.OnClickListener {

    public final DbUpgrader database;
    public final ArbBaseActivity context;
    public final TitledDialog dialog;

    public UpdateDatabaseClickListener(DbUpgrader database, ArbBaseActivity context, TitledDialog dialog) {
        this.database = database;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (database.version <= 0) {
            // The message goes through the app-wide context, not the activity passed in.
            AppDatabase.appContext.showMesDialog(R.string.mes_database_too_old_update);
            return;
        }
        final ProgressDialog progress = ProgressDialog.show(context, "",
                context.getLang(R.string.loading_please_wait), true);
        new DatabaseUpdateThread(database, context, progress).start();

        dialog.dismiss();
    }
}
