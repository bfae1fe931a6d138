/*
 * Worker thread that waits one second, runs DbUpgrader.upgradeDatabase on the given updater, then
 * shows a success message through the activity. A failure is logged as DB320 instead, and the
 * progress dialog is cancelled in every case.
 */
package acc.db.arbdatabase;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class DatabaseUpdateThread extends Thread {
    public final DbUpgrader updater;
    public final ArbBaseActivity activity;
    public final ProgressDialog progressDialog;

    public DatabaseUpdateThread(DbUpgrader updater, ArbBaseActivity activity, ProgressDialog progressDialog) {
        this.updater = updater;
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000L);
            DbUpgrader.upgradeDatabase(this.updater);
            activity.showMesDialog(R.string.mes_database_updated_successfully);
        } catch (Exception e) {
            ArbGlobal.addError("DB320", e);
        } finally {
            this.progressDialog.cancel();
        }

    }
}
