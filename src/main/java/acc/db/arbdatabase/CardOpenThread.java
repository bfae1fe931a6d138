/*
 * A worker thread that first checks AppDatabase.isReady and, when the database is ready, opens a
 * card in the owning SearchDialog on the UI thread; otherwise it shows the connection-error
 * message. The card is always opened with the fixed guid set in the constructor, together with the
 * given table name and entity class.
 */
package acc.db.arbdatabase;

import android.app.Dialog;
import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class CardOpenThread extends Thread {
    public final SearchDialog owner;
    public final String guid;
    public final String tableName;
    public final Class entityClass;
    public final ProgressDialog progressDialog;

    public CardOpenThread(SearchDialog util, String tableName, Class entityClass, ProgressDialog progressDialog) {
        this.owner = util;
        this.guid = "00000000-0000-0000-0000-000000000000";
        this.tableName = tableName;
        this.entityClass = entityClass;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        SearchDialog util = owner;
        Dialog progressDialog = this.progressDialog;

        try {
            if (AppDatabase.isReady(util.context)) {
                util.context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            owner.openCard(guid, tableName, entityClass);
                        } catch (Exception e) {
                            ArbGlobal.addError("DB358", e);
                        }
                    }
                });
            } else {
                AppDatabase.showErrorMessage(R.string.meg_error_connecting_database);
            }

        } catch (Exception e) {
            ArbGlobal.addError("DB357", e);
        } finally {
            // The progress dialog is cancelled in finally on this worker thread, so it can close
            // before the posted openCard has run.
            progressDialog.cancel();
        }
    }
}
