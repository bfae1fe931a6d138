package app.main;

import acc.db.arbdatabase.AppDatabase;

import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * مستمع حذف لصف التسوية — يمسح السجل المحدد بعد التأكيد.
 */
public final class DeleteReconciliationListener implements DialogInterface.OnClickListener {

    public final ReconciliationBalanceAdapter host;

    public DeleteReconciliationListener(ReconciliationBalanceAdapter adapter) {
        host = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        try {

            // تنفيذ الأمر الحذف للصف المحدد
            String sql = " delete from BalanceReconciliation where GUID = '" + host.rows[host.selectedIndex].guid + "'";
            AppDatabase.getDatabase().execSQL(sql);

            // تحديث شاشات التسوية
            host.activity.refresh();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc810", ex);
        }
    }
}
