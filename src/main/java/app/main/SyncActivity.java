/*
 * Group picker adapter. beforeLoad counts the groups visible in this mode and sets columnCount,
 * capped at groupLimit. onRowSelected passes the chosen row to onResult, which calls the printer's
 * onReady or onAllSelected. When isShowProcesses is set and the server is not connected, onResult
 * runs on a new thread behind a progress dialog; otherwise it runs directly.
 */
package app.main;

import android.app.ProgressDialog;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

// فئة اختيار مجموعة.
public final class SyncActivity extends acc.db.arbdatabase.DbRowAdapter {

    /**
     * Read once when the adapter is created, so later changes to groupCount do not affect an
     * existing adapter.
     */
    public int groupLimit = acc.app.accapp.SettingsActivity.groupCount;
    public ProgressDialog progressDialog2;
    public BaseScreen printer;
    public boolean showAll = false;

    @Override
    public void onRowSelected(final acc.db.arbdatabase.RowData row) {
        try {
            // If this check throws, the error is logged and execution falls through to the
            // threaded path.
            if (!acc.db.arbdatabase.AppOptions.isShowProcesses || acc.db.arbdatabase.AppOptions.isServerConnected()) {
                onResult(row);
                return;
            }
        } catch (Exception c) {
            ArbGlobal.addError("Acc235", c);
        }
        if (acc.db.arbdatabase.AppOptions.isShowProcesses) {
            progressDialog2 = ProgressDialog.show(host, "", acc.db.arbdatabase.AppDatabase.getText(R.string.meg_get_please_wait), true);
        }
        Thread thread = new Thread() {
            public void run() {
                try {
                    Thread.sleep(1);
                    onResult(row);
                } catch (Exception c) {
                    ArbGlobal.addError("Acc254", c);
                } finally {
                    if (acc.db.arbdatabase.AppOptions.isShowProcesses) {
                        // Cancelled in finally so the dialog closes even when onResult throws.
                        progressDialog2.cancel();
                    }
                }
            }
        };
        thread.start();
    }

    @Override
    public ArbDbSQL getDatabase() {
        return acc.db.arbdatabase.AppDatabase.getSql();
    }

    @Override
    public void beforeLoad() {
        try {
            // فلترة لائحة المجموعات.
            String sql;
            // accountMode 2 additionally requires IsViewWaiters = 1.
            if (BillingUtils.accountMode == 2) {
            	sql = " (IsView = 1) and (IsViewPos = 1) "
            			+ " and (IsViewWaiters = 1) ";
            }
            else {
            	sql = " (IsView = 1) and (IsViewPos = 1) ";
            }
            int items = acc.db.arbdatabase.AppDatabase.getSql().getCount("Groups", sql);
            // Example: 12 matching groups with groupLimit 8 gives columnCount 8; 5 groups gives 5.
            columnCount = (items > groupLimit) ? groupLimit : items;
            emptyIconRes = R.drawable.group;
        } catch (Exception c) {
            ArbGlobal.addError("Acc234", c);
        }
    }

    public void onResult(acc.db.arbdatabase.RowData row) {
        // With showAll set, the row whose guid equals the fixed GUID literal goes to
        // onAllSelected; any other row goes to onReady, and only when printer is set.
        if (showAll && row.guid.equals("00000000-0000-0000-0000-000000000000")) {
            printer.onAllSelected(row.name);
        } else {
            if (printer != null) printer.onReady(row.name);
        }
    }
}
