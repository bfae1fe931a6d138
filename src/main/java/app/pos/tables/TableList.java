/*
 * Loads the table grid with SettingsActivity.tableCount2 cells per row, sorted by Name, and keeps
 * the first row's TotalNet in total when stored procedures are enabled.
 */
package app.pos.tables;

import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.DbRowAdapter;

import android.app.Dialog;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;

import com.taldavik.delivery.R;

public final class TableList extends DbRowAdapter {
    public double total;

    public TableList() {
        this.total = 0;
    }

    @Override
    public final void beforeLoad() {
        highlightSelected = false;
        columnCount = SettingsActivity.tableCount2;
    }

    @Override
    public final void bindExtraColumns(ArbDbCursor cursor, int index) throws Exception {
        // Only the row at index 0 is read; otherwise total keeps its last value, 0 at first.
        if (index == 0 && AppOptions.usesStoredProcs()) {
            this.total = cursor.getDouble("TotalNet");
        }
    }

    @Override
    public final void loadRows(ArbBaseActivity host, Dialog dialog, ArbDbSQL database, String sql, boolean confirm, String type, String orderBy, int selectLine, boolean updateView) {
        // The caller's confirm, dialog, orderBy and selectLine are overridden: confirm true, no
        // dialog, Name order, no selected line.
        confirm = true;
        super.loadRows(host, null, database, sql, confirm, type, "Name", -1, updateView);
        emptyIconRes = R.drawable.tables;
    }
}
