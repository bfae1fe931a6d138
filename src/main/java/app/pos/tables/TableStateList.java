/*
 * Loads the table grid and, when refreshOnDraw is set, tints each table cell by the state of the
 * open bills on that table. loadRows gathers the guids of the loaded cells into a quoted SQL list
 * and hands it to loadStates. That call runs directly when the main database is SQLite2 and on a
 * TableUpdateThread otherwise. loadStates queries Pos, sets backgroundColor on matching items and
 * then asks the UI thread to redraw.
 */
package app.pos.tables;

import app.main.AppContext;
import app.main.QueryHelper;
import app.main.StringUtil;

import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.DbRowAdapter;

import android.app.Dialog;
import android.graphics.Color;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class TableStateList extends DbRowAdapter {
    public boolean refreshOnDraw;

    public TableStateList() {
        this.refreshOnDraw = false;
    }

    @Override
    public final void beforeLoad() {
        columnCount = SettingsActivity.tableCount2;
    }

    @Override
    public final void loadRows(ArbBaseActivity host, Dialog dialog, ArbDbSQL database, String sql, boolean confirm, String type, String orderBy, int selectLine, boolean updateView) {
        String tableGuids;
        // The base loader gets no host, an empty type and no selected line.
        super.loadRows(null, dialog, database, sql, confirm, "", orderBy, -1, updateView);
        emptyIconRes = R.drawable.tables;

        // Check if refresh is needed
        if (!refreshOnDraw) {
            return;
        }
        try {
            tableGuids = "";
            // Builds a list like 'g1', 'g2' from the filled cells for the SQL in clause; with no
            // filled cells nothing is queried.
            for (int index = 0; index < filledCount; index++) {
                if (tableGuids.equals("")) {
                    tableGuids = "'" + items[index].guid + "'";
                } else {
                    tableGuids = tableGuids + ", '" + items[index].guid + "'";
                }
            }
            if (tableGuids.equals("")) {
                return;
            }
            ArbDbSQL activeDb = AppDatabase.getMainSql();
            // For SQLite2 the states are read on the calling thread; for any other database type a
            // new TableUpdateThread reads them, so items then change off the calling thread.
            if (activeDb.typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                loadStates(tableGuids);
            } else {
                new TableUpdateThread(this, tableGuids).start();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc237", ex);
        }
    }

    public final void loadStates(String tableGuids) throws Exception {
        ArbDbCursor cursor;
        String query;
        query = "select StateBill, TypeBill, TableGUID, Printer from Pos where TableGUID in (";
        // Limits the query to bills on the listed tables that are not in the recycle bin and whose
        // StateBill is below the value QueryHelper.appendInt adds.
        query = QueryHelper.appendInt(2, StringUtil.newBuilder(query, tableGuids, ") and IsRecycleBin = 0 and StateBill < "));
        cursor = null;
        try {
            cursor = AppDatabase.getMainSql().rawQuery(query);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int state = cursor.getInt("StateBill");
                String tableGuid = cursor.getGuid("TableGUID");
                int type = cursor.getInt("TypeBill");
                int printer = cursor.getInt("Printer");
                // Each bill colors every filled cell whose guid equals its TableGUID; when a table
                // has several bills, the last one read wins.
                for (int row2 = 0; row2 < filledCount; row2++) {
                    if (tableGuid.equals(items[row2].guid)) {
                        // State 0 picks by TypeBill 3, then a positive Printer, then a third
                        // color; state 1 has its own color and other states get white.
                        if (state == 0) {
                            if (type == 3) {
                                items[row2].backgroundColor = -3430795;
                            } else if (printer > 0) {
                                items[row2].backgroundColor = -814592;
                            } else {
                                items[row2].backgroundColor = -1218694;
                            }
                        } else if (state == 1) {
                            items[row2].backgroundColor = -4730521;
                        } else {
                            items[row2].backgroundColor = Color.WHITE;
                        }
                    }
                }
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The redraw is posted to the main activity's UI thread because loadStates may be running
        // on a TableUpdateThread.
        AppContext.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    TableStateList.this.notifyDataSetChanged();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc018", ex);
                }
            }
        });
    }
}
