/*
 * Shows the tables of a showroom together with the open bill on each, and lets the user open a
 * table's bill or print it. onCreate finds the views and calls loadShowrooms. That method either
 * fills the showroom list or loads the default showroom's tables directly. Resuming, refreshing,
 * choosing a showroom and printing all go through reloadTablesAsync. reloadTablesAsync runs
 * loadTables on a worker thread behind a progress dialog. loadTables builds a stored-procedure
 * call or an inline SELECT, fills the shared loader and posts the running total back to the UI
 * thread.
 */
package acc.app.accapp;

import app.main.AppContext;
import app.main.BillingUtils;
import app.main.StringUtil;
import app.main.MapTableListener;
import app.main.MapTableRef;
import app.main.StringUtil;
import app.main.TableStateUpdater;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.DbPaths;
import acc.db.arbdatabase.ItemSelectionAdapter;
import acc.db.arbdatabase.PreviewLabels;
import acc.db.arbdatabase.RowData;
import acc.db.arbdatabase.SizeLevel;
import acc.db.arbdatabase.SqlText;

import app.pos.tables.PosBillList;
import app.pos.tables.TableList;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class MapTable extends ArbBaseActivity {
    public static final int zeroValue = 0;
    public final boolean editable = true;
    /**
     * Showroom whose tables are currently shown. While it holds its initial value, loadTables adds
     * no showroom condition to the inline query.
     */
    public String showroomGuid = "00000000-0000-0000-0000-000000000000";
    public TextView titleView;
    public ListView tableList;
    public ListView showroomList;
    /**
     * One loader is reused for every reload. Its monitor is what reloadTablesAsync locks, so only
     * one loadTables call fills it at a time.
     */
    public final TableList loader = new TableList();
    /**
     * Cleared after the first successful load, so the loader's listener and callback are attached
     * only once.
     */
    public boolean firstLoad = true;

    /**
     * Runs on a worker thread and throws on database errors, which reloadTablesAsync logs. It
     * records the showroom, builds the query for the current account mode and loads the rows into
     * the shared loader. It then posts the total to the UI thread.
     */
    public static void loadTables(
            final MapTable t,
            final String showroomGuid) throws Exception {
        t.showroomGuid = showroomGuid;
        String hostGuid = "00000000-0000-0000-0000-000000000000";
        double totalSum = 0.0;
        String sql;
        // The stored procedure receives, in order: the showroom, the host, the accepting flag,
        // whether to check host ownership and whether the mode is not 5. The last argument is a
        // string of extra column aliases, and the Notes alias is added only when customer names
        // are shown on the map.
        if (AppOptions.usesStoredProcs()) {
            int mode = BillingUtils.accountMode;
            boolean checkHostOwnership = true;
            boolean isNotItemsMode = mode != 5;
            String noteString = SettingsActivity.showCustomerTablesMap ? " as Notes " : "";
            // Modes 2, 3 and 5 pass the current host's GUID and switch the ownership check off.
            // All other modes keep the initial host value and the check on.
            if (mode == 2 || mode == 3 || mode == 5) {
                hostGuid = AppDatabase.hostGuid;
                checkHostOwnership = false;
            }
            sql = " exec proTableMap " +
                    SqlText.quoteGuid(showroomGuid) + ", " +
                    SqlText.quoteGuid(hostGuid) + ", " +
                    SqlText.booleanToSql(AppOptions.isAccepting) + ", " +
                    SqlText.booleanToSql(checkHostOwnership) + ", " +
                    SqlText.booleanToSql(isNotItemsMode) +
                    ", ' as Color as Code as Time as Extra0GUID as Extra1GUID " + noteString + " '";
        } else {
            int mode = BillingUtils.accountMode;
            // Only outside modes 2, 3 and 5 is a grand total queried separately. It sums TotalNet
            // over bills that sit on a table, are not in the recycle bin and have StateBill below
            // 2. In the other modes totalSum stays 0.
            if (mode != 2 && mode != 3 && mode != 5) {
                String totalSql = StringUtil.appendInt(2,
                        new StringBuilder(" select sum(Pos.TotalNet) as Total from Pos where TableGUID <> '00000000-0000-0000-0000-000000000000' and IsRecycleBin = 0 and StateBill < "));
                totalSum = AppDatabase.getConnection().getDoubleSQL(totalSql, "Total", 0.0);
            }
            // Tables is left-joined to its bill with StateBill below 2, and then to that bill's
            // host and customer. A table without such a bill still returns a row, with the
            // coalesce defaults filling the bill columns.
            sql = StringUtil.builderOf(" select Tables.Number,  Tables.GUID,  Tables." + AppDatabase.nameColumn() + " as Name, ",
                    " coalesce(Hosts.").append(AppDatabase.nameColumn()).append(", '') as Code, ").toString();
            if (SettingsActivity.showCustomerTablesMap) {
                sql = StringUtil.builderOf(sql, " coalesce(Customers.").append(AppDatabase.nameColumn())
                        .append(", '') as Notes, ").toString();
            }
            sql = StringUtil.concat(sql, " coalesce(Pos.DateTime, '') as Time, ");
            StringBuilder builder;
            String priceColumn;
            // Both branches create the same builder. Only the price column differs: mode 5 reports
            // 0 for every table instead of the bill's TotalNet.
            if (BillingUtils.accountMode == 5) {
                builder = StringUtil.newBuilder(sql);
                priceColumn = " 0 as Price, ";
            } else {
                builder = StringUtil.newBuilder(sql);
                priceColumn = " coalesce(Pos.TotalNet, 0) as Price, ";
            }
            sql = StringUtil.concat(builder.append(priceColumn).toString(),
                    " coalesce(Pos.GUID, '00000000-0000-0000-0000-000000000000') as Extra0GUID, ");
            sql = StringUtil.concat(sql,
                    " coalesce(Pos.PosPatternsGUID, '00000000-0000-0000-0000-000000000000') as Extra1GUID, ");
            // The colour constant is chosen from the bill's state, type and printer flag. For
            // example, StateBill 0 with TypeBill 3 gives the first constant. StateBill 0 with
            // another type and Printer 0 gives the second. StateBill 1 gives 12046695, and a table
            // with no joined bill (StateBill coalesced to -1) falls to the last else.
            sql = StringUtil.concat(sql,
                    " Case coalesce(Pos.StateBill, -1)    When 0 then      Case coalesce(Pos.TypeBill, -1)      When 3 then 13346421        else        Case coalesce(Pos.Printer, 0)        When 0 then 16358569          else 15962624       end         end    When 1 then 12046695    else 16777215   end as Color ");
            sql = StringUtil.concat(sql, " from Tables ");
            sql = StringUtil.appendInt(2, StringUtil.builderOf(sql,
                    " left join Pos on Pos.TableGUID = Tables.GUID and IsRecycleBin = 0 and StateBill < "));
            sql = StringUtil.concat(sql, " left join Hosts on Pos.HostGUID = Hosts.GUID ");
            sql = StringUtil.concat(sql, " left join Customers on Pos.CustomerGUID = Customers.GUID ");
            sql = StringUtil.concat(sql, " where Tables.IsView = 1 ");
            // Keeps tables of the chosen showroom, tables whose ShowroomGUID equals the default
            // GUID, and tables of showrooms whose ParentGUID is the chosen one. Only direct
            // children are matched, not deeper levels.
            if (!showroomGuid.equals("00000000-0000-0000-0000-000000000000")) {
                sql = StringUtil.concat(sql, " and (");
                sql = StringUtil.concatAll(sql, " ShowroomGUID = '", showroomGuid, "'");
                sql = StringUtil.concat(sql, " or ShowroomGUID = '00000000-0000-0000-0000-000000000000'");
                sql = StringUtil.concatAll(sql,
                        " or ShowroomGUID in (select sh.GUID from Showrooms as sh where sh.ParentGUID = '",
                        showroomGuid, "')");
                sql = StringUtil.concat(sql, " )");
            }
            int hostMode = BillingUtils.accountMode;
            // In modes 2, 3 and 5 a table is listed only if it has no host assigned or is assigned
            // to the current host.
            if (hostMode == 2 || hostMode == 3 || hostMode == 5) {
                sql = StringUtil.appendInto(StringUtil.builderOf(sql,
                        " and ((Tables.HostGUID = '00000000-0000-0000-0000-000000000000') or (Tables.HostGUID = '"),
                        AppDatabase.hostGuid, "'))");
            }
            sql = StringUtil.concat(sql, " order by Tables.Ord, Tables.Name ");
        }
        // The total comes from the loader after a stored-procedure load, and from the separate sum
        // query otherwise.
        t.loader.loadRows(
                t, null,
                AppDatabase.getConnection(), sql,
                true, DbPaths.getDbFolder(), "Name", -1, AppOptions.isShowImageCard);
        double total = (AppOptions.usesStoredProcs() ? t.loader.total : totalSum);
        // Views may only be touched on the UI thread, so the total and the list state are handed
        // to TableStateUpdater through runOnUiThread.
        t.runOnUiThread(new TableStateUpdater(t, total));
        if (t.firstLoad) {
            t.firstLoad = false;
            t.loader.listener = new MapTableListener(t);
            // Mode 10 receives the listener but never the MapTableRef callback.
            if (BillingUtils.accountMode != 10)
                t.loader.callback = new MapTableRef(t);
        }
    }

    /**
     * Opens the bill screen for one table and logs any failure under Acc465. The target screen
     * depends on the mode: mode 5 opens PosMenu with TypeMenu 0, modes 2 and 3 open PosWaiter, and
     * every other mode opens PosTouchBase.
     */
    public static void openTable(
            final MapTable t,
            final String posGuid,
            final String patternsGuid,
            final String tableGuid) {
        try {
            int mode = BillingUtils.accountMode;
            Intent intent;
            if (mode == 5) {
                intent = new Intent(t, PosMenu.class);
                intent.putExtra("TypeMenu", 0);
            } else if (mode == 2 || mode == 3) {
                intent = new Intent(t, PosWaiter.class);
            } else {
                intent = new Intent(t, PosTouchBase.class);
            }

            // A table with no open bill passes the table and a patterns GUID, taken from the
            // database in modes 2, 3 and 5 and from settings otherwise. A table with a bill passes
            // the bill GUID and the bill's own patterns instead.
            if (posGuid.equals("00000000-0000-0000-0000-000000000000")) {
                String patGuid;
                int patternsMode = BillingUtils.accountMode;
                if (patternsMode == 2 || patternsMode == 3 || patternsMode == 5)
                    patGuid = AppDatabase.posPatternsGuid;
                else
                    patGuid = SettingsActivity.posPatternsDefault;

                intent.putExtra("PatternsGUID", patGuid);
                intent.putExtra("TableGUID", tableGuid);
            } else {
                intent.putExtra("GUID", posGuid);
                intent.putExtra("PatternsGUID", patternsGuid);
            }
            t.startActivity(intent);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc465", ex);
        }
    }

    /**
     * Prints a table's bill and then reloads the map. It does nothing in modes 2, 3 and 10. Errors
     * are logged under Acc466 and shown to the user.
     */
    public static void printTableBill(
            final MapTable t,
            final String posGuid,
            final String patternsGuid) {
        try {
            int mode = BillingUtils.accountMode;
            if (mode == 2 || mode == 3 || mode == 10)
                return;

            String sql = " select IsCloseAfterPrint from PosPatterns " +
                    " where GUID = '" + patternsGuid + "' ";
            // If the pattern has no row, isClose stays false. The cursor is closed in finally even
            // when the read throws.
            boolean isClose = false;
            ArbDbCursor c = null;
            try {
                c = AppDatabase.getDatabase().rawQuery(sql);
                c.moveToFirst();
                if (!c.isAfterLast())
                    isClose = c.getBool("IsCloseAfterPrint");
            } finally {
                if (c != null)
                    c.close();
            }
            // The close-after-print flag is applied before printing starts.
            AppContext.applyCloseAfterPrint(t, posGuid, isClose);

            PreviewLabels s = new PreviewLabels(0);
            s.title = AppDatabase.getText(R.string.pos);
            AppContext.printer.printPOS(
                    t, posGuid,
                    "00000000-0000-0000-0000-000000000000",
                    true, false,
                    AppDatabase.userGuid,
                    SettingsActivity.printRemoteSystem,
                    SettingsActivity.printPreview,
                    false,
                    t.editable,
                    s);
            // Reloading the current showroom re-reads every table's colour and price after the
            // print.
            t.reloadTablesAsync(t.showroomGuid);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc466", ex);
            t.showMes(ex.getMessage());
        }
    }

    /**
     * When a default showroom is set and has no visible child showrooms, the showroom list is
     * hidden and its tables load directly. Otherwise the visible showrooms are listed, limited to
     * children of the default when one is set. Choosing one reloads the tables.
     */
    public final void loadShowrooms() {
        try {
            if (!SettingsActivity.showroomsDefault.equals("00000000-0000-0000-0000-000000000000")) {
                int count = AppDatabase.getDatabase().getCount(
                        "Showrooms", "(IsView = 1) and ParentGUID = '" +
                                SettingsActivity.showroomsDefault + "'");
                if (count == 0) {
                    showroomList.setVisibility(View.GONE);
                    reloadTablesAsync(SettingsActivity.showroomsDefault);
                    return;
                }
            }

            String sql = " select Number, GUID, '' as Code, " + AppDatabase.nameColumn() + " as Name, Color as Color" +
                    " from Showrooms ";
            sql = sql + " where IsView = 1 ";
            if (!SettingsActivity.showroomsDefault.equals("00000000-0000-0000-0000-000000000000"))
                sql = sql + " and ParentGUID = '" + SettingsActivity.showroomsDefault + "'";
            sql = sql + " order by Ord, Name ";

            final PosBillList list = new PosBillList(20);
            list.loadRows(this, null, AppDatabase.getDatabase(), sql, false, DbPaths.getDbFolder(), "Name", -1, AppOptions.isShowImageCard);
            list.listener = new ItemSelectionAdapter.OnItemSelectedListener() {
                @Override
                public final void onItemSelected(RowData u) {
                    reloadTablesAsync(u.guid);
                }
            };
            // The rows are loaded on the calling thread, but the adapter is attached inside
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        showroomList.setAdapter(list);
                        // A selectedIndex of 0 hides the list. Any other value selects the first
                        // row.
                        if (list.selectedIndex == 0)
                            showroomList.setVisibility(View.GONE);
                        else
                            list.selectRow(0);
                    } catch (Exception ex) {
                        ArbGlobal.addError("Acc464", ex);
                    }
                }
            });
        } catch (Exception ex) {
            ArbGlobal.addError("Acc464", ex);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads every time the screen comes to the foreground, for example after returning from
        // a bill screen.
        reloadTablesAsync(showroomGuid);
    }

    /**
     * setTextAppearance also replaces the text colour, so the current colours are saved first and
     * restored afterwards. Only the size follows the Small setting.
     */
    public final void applyTitleStyle() {
        try {
            titleView = (TextView) findViewById(R.id.textTitle);
            ColorStateList csl = titleView.getTextColors();
            if (AppOptions.typeSize == SizeLevel.Small) {
                titleView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            } else {
                titleView.setTextAppearance(this, android.R.style.TextAppearance_Large);
            }
            titleView.setTextColor(csl);
            titleView.setText(AppDatabase.getText(R.string.state_tables));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc961", ex);
        }
    }

    /**
     * Records the showroom, shows a modal progress dialog and starts a worker thread. Locking the
     * loader keeps overlapping reloads from filling it together. On failure the error is logged
     * and the connection re-checked. The dialog is cancelled in finally whether or not the load
     * succeeds.
     */
    public final void reloadTablesAsync(final String showroomGuid) {
        try {
            this.showroomGuid = showroomGuid;
            final Dialog progress = ProgressDialog.show(
                    this, "", AppDatabase.getText(R.string.loading_please_wait), true);
            Thread t = new Thread() {
                @Override
                public final void run() {
                    try {
                        synchronized (MapTable.this.loader) {
                            loadTables(MapTable.this, showroomGuid);
                        }
                    } catch (Exception ex) {
                        ArbGlobal.addError("Acc526", ex);
                        AppDatabase.getConnection().checkConnect();
                    } finally {
                        progress.cancel();
                    }
                }
            };
            t.start();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1209", ex);
        }
    }

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        // The layout must be set before any findViewById call below.
        this.setContentView(R.layout.state_table);
        try {
            setLayoutColorAndLang();
            ImageView closeButton = (ImageView) findViewById(R.id.imageMenu);
            closeButton.setOnClickListener(new CloseClickListener());

            ImageView refreshButton = (ImageView) findViewById(R.id.imageRefresh);
            refreshButton.setOnClickListener(new RefreshClickListener());

            ImageView favButton = (ImageView) findViewById(R.id.imageFavorites);
            favButton.setOnClickListener(new FavLoadClickListener());
            favButton.setOnLongClickListener(new FavDeleteLongClickListener());
            int am = BillingUtils.accountMode;
            // The favourites area is shown only in modes 1 and 12.
            if (am == 1 || am == 12)
                findViewById(R.id.layoutFavorites).setVisibility(View.VISIBLE);

            // Both lists must be found before loadShowrooms, which hides or fills showroomList.
            tableList = (ListView) findViewById(R.id.listTable);
            showroomList = (ListView) findViewById(R.id.listShowrooms);
            applyTitleStyle();
            loadShowrooms();

            TextView tvTitle = (TextView) findViewById(R.id.textTitle);
            tvTitle.setOnClickListener(new ProcessorClickListener());
            tvTitle.setOnLongClickListener(new ProcessorLongClickListener());
        } catch (Exception ex) {
            ArbGlobal.addError("Acc960", ex);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Reloads the balance with the "quit" key before closing. If that call throws, the error is
     * logged under DB202 and super.finish is not reached.
     */
    @Override
    public final void finish() {
        try {
            AppDatabase.balanceProvider.reloadBalance("quit");
            super.finish();
        } catch (Exception ex) {
            ArbGlobal.addError("DB202", ex);
        }
    }

    /**
     * Reloads the tables of the showroom currently shown.
     */
    public final class RefreshClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            reloadTablesAsync(showroomGuid);
        }
    }
}
