/*
 * Handles confirmation of deleting a reconciliation entry: onClick takes the adapter's
 * selectedIndex, deletes the matching BalanceReconciliation row by its GUID, then has the
 * adapter's activity reload so the list matches the table.
 */
package app.main;

import android.content.DialogInterface;

import acc.db.arbdatabase.AppDatabase;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * OK of the delete question: deletes the selected reconciliation row and loads the list again.
 */
public final class DeleteRecordClickListener implements DialogInterface.OnClickListener {
    public final ReconciliationBalanceAdapter adapter;

    public DeleteRecordClickListener(ReconciliationBalanceAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            int i = adapter.selectedIndex;
            // A stale or unset selection, such as -1, or 5 when rows holds 3 entries, returns
            // without touching the database.
            if (i < 0 || adapter.rows == null || i >= adapter.rows.length || adapter.rows[i] == null) return;
            ArbDbStatement st = AppDatabase.getDb().compileStatement(" delete from BalanceReconciliation where GUID = ? ");
            st.bindGuid(1, adapter.rows[i].guid);
            st.executeUpdate();
            adapter.activity.loadData();
        } catch (Exception e) {
            // Failures are logged rather than rethrown, and the list is not reloaded.
            ArbGlobal.addError("Acc1165", e);
        }
    }
}
