/*
 * Dialog handler that deletes the BalanceReconciliation row whose GUID is in
 * host.rows[host.selectedIndex], then has the host activity reload its data.
 */
package app.main;

import acc.db.arbdatabase.AppDatabase;

import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Deletes the selected reconciliation row once the user confirms.
 */
public final class DeleteReconciliationListener implements DialogInterface.OnClickListener {

    public final ReconciliationBalanceAdapter host;

    public DeleteReconciliationListener(ReconciliationBalanceAdapter adapter) {
        host = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        try {

            // Delete the selected row
            String sql = " delete from BalanceReconciliation where GUID = '" + host.rows[host.selectedIndex].guid + "'";
            // selectedIndex must name a valid row; otherwise the exception is logged as Acc810 and
            // nothing is deleted or reloaded.
            AppDatabase.getDatabase().execSQL(sql);

            // Reload the reconciliation screen
            host.activity.loadData();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc810", ex);
        }
    }
}
