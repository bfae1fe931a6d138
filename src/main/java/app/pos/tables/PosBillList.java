/*
 * Backs many list screens with one DbRowAdapter, the screen chosen by the integer kind fixed at
 * construction; every override switches on kind. beforeLoad sets the cells-per-row width for some
 * kinds. loadRows calls the base loader with a kind-specific sort, a cleared selected line and an
 * empty-list icon, while getDatabase picks which store a kind reads. For kind 14 the base load is
 * followed by a second query that rebuilds items as a grid of nonzero price cells. Row picks go to
 * recordListener, a long press on a kind 19 row opens PosWaiter, and kinds 16 and 10 tint rows by
 * bill state.
 */
package app.pos.tables;

import app.main.SyncActivity;
import app.main.BillingUtils;

import acc.app.accapp.PosWaiter;
import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.DbRowAdapter;
import acc.db.arbdatabase.ItemSelectionAdapter;
import acc.db.arbdatabase.RowData;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;

import java.util.Arrays;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class PosBillList extends DbRowAdapter {
    /**
     * Read by every switch in this class and final, so one adapter serves one screen for its whole
     * life.
     */
    public final int kind;

    public PosBillList(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onRowLongPress(RowData row) {
        switch (kind) {
            case 19: {
                try {
                    // Only kind 19 reacts: the row's guid and patternsGuid go to PosWaiter as the
                    // GUID and PatternsGUID extras, and any failure is logged as Acc465 instead of
                    // thrown.
                    String GUID = row.guid;
                    String patternsGUID = row.patternsGuid;
                    ArbGlobal.addMes("patternsGUID: " + patternsGUID);
                    Intent intent = new Intent(host, PosWaiter.class);
                    intent.putExtra("GUID", GUID);
                    intent.putExtra("PatternsGUID", patternsGUID);
                    host.startActivity(intent);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc465", ex);
                }
                return;
            }
            default:
                return;
        }
    }

    /** Told of every row the user picks (the delivery map opens the bill's dialog). */
    public ItemSelectionAdapter.OnItemSelectedListener recordListener;

    /** Rows the last load filled; the delivery map compares it with the bills now waiting. */
    public int rowCount = 0;

    @Override
    public void onRowSelected(RowData row) {
        super.onRowSelected(row);
        // The base handling runs first; the listener is then called only when one is set and the
        // row is not null.
        if (recordListener != null && row != null) recordListener.onItemSelected(row);
    }

    @Override
    public final void loadRows(ArbBaseActivity host, Dialog dialog, ArbDbSQL database, String sql, boolean confirm, String type, String orderBy, int selectLine, boolean updateView) {
        // Zeroed before loading so a value left by the previous load cannot reach rowCount.
        filledCount = 0;
        loadKindRows(host, dialog, database, sql, confirm, type, orderBy, selectLine, updateView);
        // rowCount copies filledCount only when the load produced at least one grid row; a count
        // of zero or less gives 0.
        rowCount = count > 0 ? filledCount : 0;
    }

    private void loadKindRows(ArbBaseActivity host, Dialog dialog, ArbDbSQL database, String sql, boolean confirm, String type, String orderBy, int selectLine, boolean updateView) {
        // Every kind calls the base loader with selectLine forced to -1, so the caller's
        // selectLine is ignored. Kinds 10 and 16 also replace orderBy with Name, and the rest pass
        // it through. The emptyIconRes set after the call picks the drawable for an empty list;
        // kinds 10, 16 and 19 leave it as it was.
        switch (kind) {
            case 10: {
                super.loadRows(host, dialog, database, sql, confirm, type, "Name", -1, updateView);
                return;
            }
            case 13: {
                super.loadRows(host, dialog, database, sql, confirm, type, orderBy, -1, updateView);
                emptyIconRes = R.drawable.pospatterns;
                return;
            }
            case 16: {
                super.loadRows(host, dialog, database, sql, confirm, type, "Name", -1, updateView);
                return;
            }
            case 4: {
                super.loadRows(host, dialog, database, sql, confirm, type, orderBy, -1, updateView);
                emptyIconRes = R.drawable.group;
                return;
            }
            case 19: {
                super.loadRows(host, dialog, database, sql, confirm, type, orderBy, -1, updateView);
                return;
            }
            case 23: {
                super.loadRows(host, dialog, database, sql, confirm, type, orderBy, -1, updateView);
                emptyIconRes = R.drawable.user;
                return;
            }
            case 17: {
                super.loadRows(host, dialog, database, sql, confirm, type, orderBy, -1, updateView);
                emptyIconRes = R.drawable.group;
                return;
            }
            case 2: {
                super.loadRows(host, dialog, database, sql, confirm, type, orderBy, -1, updateView);
                emptyIconRes = R.drawable.customers;
                return;
            }
            case 22: {
                super.loadRows(host, dialog, database, sql, confirm, type, orderBy, -1, updateView);
                emptyIconRes = R.drawable.tax;
                return;
            }
            case 5: {
                super.loadRows(host, dialog, database, sql, confirm, type, orderBy, -1, updateView);
                emptyIconRes = R.drawable.material;
                return;
            }
            case 0: {
                super.loadRows(host, dialog, database, sql, confirm, type, orderBy, -1, updateView);
                emptyIconRes = R.drawable.accounts;
                return;
            }
            case 18: {
                super.loadRows(host, dialog, database, sql, confirm, type, orderBy, -1, updateView);
                emptyIconRes = R.drawable.printers;
                return;
            }
            case 1: {
                super.loadRows(host, dialog, database, sql, confirm, type, orderBy, -1, updateView);
                emptyIconRes = R.drawable.stores;
                return;
            }
            case 21: {
                super.loadRows(host, dialog, database, sql, confirm, type, orderBy, -1, updateView);
                emptyIconRes = R.drawable.stores;
                return;
            }
            case 3: {
                super.loadRows(host, dialog, database, sql, confirm, type, orderBy, -1, updateView);
                emptyIconRes = R.drawable.employees;
                return;
            }
            case 7: {
                super.loadRows(host, dialog, database, sql, confirm, type, orderBy, -1, updateView);
                emptyIconRes = R.drawable.patients;
                return;
            }
            case 20: {
                super.loadRows(host, dialog, database, sql, confirm, type, orderBy, -1, updateView);
                emptyIconRes = R.drawable.showrooms;
                return;
            }
            case 6: {
                super.loadRows(host, dialog, database, sql, confirm, type, orderBy, -1, updateView);
                emptyIconRes = R.drawable.part;
                return;
            }
            case 12:
            case 9: {
                super.loadRows(host, dialog, database, sql, confirm, type, orderBy, -1, updateView);
                emptyIconRes = R.drawable.bills;
                return;
            }
            case 8: {
                super.loadRows(host, dialog, database, sql, confirm, type, orderBy, -1, updateView);
                emptyIconRes = R.drawable.bills;
                return;
            }
            case 14: {
                // Kind 14 lets the base loader run, then replaces its items from its own query:
                // each cursor row adds one cell per nonzero Price0 to Price14 column, packed
                // without gaps.
                super.loadRows(host, dialog, database, sql, confirm, type, orderBy, -1, updateView);
                emptyIconRes = R.drawable.bills;
                // index is the last written cell; starting at -1 makes the first increment yield
                // 0.
                int index = -1;
                int itemCount;
                int pageCount;

                try {
                    int priceColumnCount = 15; // columns Price0 to Price14
                    // Cleared so no cell stays selected from the previous grid.
                    selectedIndex2 = -1; // Reset selection
                    ArbDbCursor cursor = null;
                    try {
                        cursor = database.rawQuery(sql);
                        // The array starts with columnCount + 12 cells and grows as needed.
                        count = columnCount + 12;
                        this.items = new RowData[count];

                        // Process cursor data
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            for (int columnIndex = 0; columnIndex < priceColumnCount; columnIndex++) {
                                index++;
                                if (index >= this.items.length) {
                                    // Growth example: with columnCount 4, reaching index 16 in a
                                    // 16-cell array copies to 16 + 15 + 4 = 35 cells, room for at
                                    // least one more full cursor row.
                                    this.items = Arrays.copyOf(this.items, index + priceColumnCount + columnCount);
                                }
                                boolean hasPrice = addPriceRow(cursor, index, columnIndex);
                                // A zero price wrote nothing, so index steps back and the next
                                // price reuses the same cell; prices 5, 0, 7 fill cells 0 and 1.
                                if (!hasPrice) {
                                    index--;
                                }
                                // Updated after every column, so it matches the cells written up
                                // to any failure.
                                filledCount = index + 1;
                            }
                            cursor.moveToNext();
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (Exception ex) {
                    // Any query or read failure is logged and leaves count 0, which also makes
                    // rowCount 0.
                    ArbGlobal.addError("Acc664", ex);
                    count = 0;
                    return;
                }
                try {
                    // Number of rows of columnCount cells
                    itemCount = index + 1;
                    int firstEmpty = itemCount;
                    // count becomes the rows rounded up: 10 cells with columnCount 4 give
                    // pageCount 2, and since 8 < 10 count becomes 3, a 12-cell grid.
                    pageCount = itemCount / columnCount;
                    count = pageCount;
                    if (columnCount * pageCount < itemCount) {
                        count = pageCount + 1;
                    }

                    // Fill remaining cells with null
                    if (this.items.length < count * columnCount) {
                        this.items = Arrays.copyOf(this.items, count * columnCount);
                    }
                    // The cells after the last price are set to null as blank padding, so every
                    // grid row is exactly columnCount cells wide; in the example above cells 10
                    // and 11 are cleared.
                    for (int i = firstEmpty; i < count * columnCount; i++) {
                        this.items[i] = null;
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc666", ex);
                }

                // Keeps count from going below 0.
                if (count < 1) {
                    count = 0;
                }
                return;
            }
            case 15: {
                super.loadRows(host, dialog, database, sql, confirm, type, orderBy, -1, updateView);
                emptyIconRes = R.drawable.arb_db_none;
                return;
            }
            case 11: {
                super.loadRows(host, dialog, database, sql, confirm, type, orderBy, -1, updateView);
                emptyIconRes = R.drawable.material;
                return;
            }
            default: {
                super.loadRows(host, dialog, database, sql, confirm, type, orderBy, -1, updateView);
                emptyIconRes = R.drawable.waiter;
                return;
            }
        }
    }

    @Override
    public final ArbDbSQL getDatabase() {
        // Kinds 11, 12 and 14 read getDataSql, 15 reads getAuxSql and 9 reads getMainSql; every
        // other kind keeps the inherited database field.
        switch (kind) {
            case 11:
            case 12:
            case 14:
                return AppDatabase.getDataSql();
            case 15:
                return AppDatabase.getAuxSql();
            case 9:
                return AppDatabase.getMainSql();
            default:
                return database;
        }
    }

    @Override
    public final void beforeLoad() {
        // Only kinds 20, 19 and 14 set columnCount, the cells per grid row; other kinds keep
        // whatever value it already has.
        switch (kind) {
            case 20: {
                highlightSelected = true;
                try {
                    // Kind 20 also highlights the selection and sizes rows by the number of
                    // Showrooms rows with IsView = 1; a failed count is ignored and leaves
                    // columnCount unchanged.
                    columnCount = AppDatabase.getDataSql().getCount("Showrooms", "IsView = 1");
                } catch (Exception ex) {
                }
                return;
            }
            case 19: {
                columnCount = SettingsActivity.tableCount2;
                return;
            }
            case 14: {
                columnCount = SettingsActivity.priceCount2;
                return;
            }
        }
    }

    /**
     * Writes items[index] only for a nonzero price and returns whether it did, so the caller can
     * reuse index for the next price. The cell's guid is the price column number as text, e.g. "3"
     * for Price3.
     */
    public final boolean addPriceRow(ArbDbCursor cursor, int index, int priceIndex) throws Exception {
        String itemGuid;
        String priceColumnName;
        String formattedPrice;
        double priceValue;
        boolean hasPrice;

        // Builds the column name from priceIndex, e.g. Price3; a cursor exception propagates to
        // the caller.
        priceColumnName = "Price" + Integer.toString(priceIndex);
        priceValue = cursor.getDouble(priceColumnName);
        hasPrice = false;
        if (priceValue != 0) {
            items[index] = new RowData();
            // The label stays empty and the background white, so the cell shows only the formatted
            // price.
            formattedPrice = BillingUtils.formatAmount(priceValue, false);
            itemGuid = Integer.toString(priceIndex);
            items[index].columnIndex = priceIndex;
            items[index].label = "";
            items[index].priceText = formattedPrice;
            items[index].guid = itemGuid;
            items[index].backgroundColor = Color.WHITE;
            hasPrice = true;
        }
        return hasPrice;
    }

    @Override
    public final boolean usesSpecialRows() {
        // Kinds 15, 12, 11, 9 and 4 always answer true; any other kind answers whether this
        // adapter is also a SyncActivity.
        switch (kind) {
            case 15:
            case 12:
            case 11:
            case 9:
            case 4:
                return true;
            default:
                return (Object) this instanceof SyncActivity;
        }
    }

    @Override
    public final void bindExtraColumns(ArbDbCursor cursor, int index) {
        // Called with the cursor on the row for items[index]; only kinds 16 and 10 use it, setting
        // that cell's backgroundColor, and read errors are logged instead of thrown.
        switch (kind) {
            case 16: {
                try {
                    int stateBill = cursor.getInt("StateBill");
                    int type = cursor.getInt("TypeBill");
                    int printer = cursor.getInt("Printer");
                    // For StateBill 0, TypeBill 3 takes precedence over a positive Printer, which
                    // takes precedence over white; StateBill 1 and 2 get their own colors and any
                    // other state gets white.
                    if (stateBill == 0) {
                        if (type == 3) {
                            items[index].backgroundColor = -3430795;
                        } else if (printer > 0) {
                            items[index].backgroundColor = -814592;
                        } else {
                            items[index].backgroundColor = Color.WHITE;
                        }
                    } else if (stateBill == 1) {
                        items[index].backgroundColor = -4730521;
                    } else if (stateBill == 2) {
                        items[index].backgroundColor = -5453599;
                    } else {
                        items[index].backgroundColor = Color.WHITE;
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc356", ex);
                }
                return;
            }
            case 10: {
                try {
                    int stateBill = cursor.getInt("StateBill");
                    // Kind 10 colors only StateBill 2; every other state is white.
                    if (stateBill == 2) {
                        items[index].backgroundColor = -5453599;
                    } else {
                        items[index].backgroundColor = Color.WHITE;
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc508", ex);
                }
                return;
            }
        }
    }
}
