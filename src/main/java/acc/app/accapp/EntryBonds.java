/*
 * Edits a single journal entry from the EntryBonds table on top of the shared JournalEntryEdit
 * screen. loadRecordById reads the entry header together with any bill or bond whose EntryGUID
 * points at it, opens a cursor on its lines for detailsAdapter, and then fills the widgets on the
 * UI thread. bindOrigin stores the linked document's GUID, pattern and bond type in fields that
 * clickOrigin later uses to open that bill or bond. postBond marks the entry posted on a worker
 * thread and reloads it. onCreate chooses the layout and runs startSetting before the base screen
 * loads its extras.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.BondMenu2;
import app.main.EntryBondsViewUpdater;
import app.main.JournalEntryEdit;
import app.main.QueryHelper;

import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.PreviewLabels;
import acc.db.arbdatabase.ReportStorage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Entry screen whose origin button leads back to the bill or bond that produced the entry, and
 * whose menu can post it.
 */
public class EntryBonds extends JournalEntryEdit {

    /** The loaded entry is posted (IsPosted): the menu then hides its post option. */
    public boolean posted = false;
    /** The detail view chosen when the screen opens; -1 keeps the layout's. */
    public int defaultViewType = -1;
    /** The entry is locked against edits (copied from the pattern's lock option). */
    public boolean locked = false;

    /**
     * Handles taps on the menu image: shows BondMenu2 anchored to the tapped view, with its post
     * option hidden once the loaded entry is posted. Failures are logged instead of being thrown.
     */
    public final class OriginClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View view) {
            try {
                BondMenu2 menu = new BondMenu2();
                menu.hidePost = posted;
                menu.show(EntryBonds.this, view);
            } catch (Exception e00) {
                ArbGlobal.addError("Acc955", e00);
            }
        }
    }

    /**
     * GUID of the bill behind the loaded entry, taken from the BillGUID column by bindOrigin; it
     * is the zero GUID when no bill joined.
     */
    public String billGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * GUID of the bond behind the loaded entry, set the same way from BondGUID.
     */
    public String bondGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * Pattern of whichever origin bindOrigin picked, bill first and then bond; clickOrigin checks
     * view permission on it and passes it to the opened screen.
     */
    public String patternsGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * BondsPatterns.Type, read only when the origin is a bond; clickOrigin maps 0 and 3 to
     * BondsSmart, 1 to Bonds, and opens nothing for 2.
     */
    public int bondType;

    @Override
    public final void clear() {
        super.clear();
        // With no record loaded there is no origin, so the updater is posted with false.
        runOnUiThread(new EntryBondsViewUpdater(this, false));
    }

    @Override
    public final String getReportFileName(boolean archive) {
        return ReportStorage.getFileName(AppOptions.getReportFolder(archive), "EntryBonds", AppDatabase.getReportSuffix());
    }

    @Override
    public final void loadRecordById(String guid, int id) throws Exception {
        // The base class loads first, then the view type is reset so that the layout's own choice
        // applies again.
        super.loadRecordById(guid, id);
        defaultViewType = -1;
        // The left joins keep one row for an entry with no bill or bond, and Coalesce turns the
        // missing GUIDs into the zero GUID so bindOrigin can test them with a plain string
        // compare.
        String query = QueryHelper.concat3(
                " select EntryBonds.GUID, EntryBonds.Number, EntryBonds.Date, EntryBonds.CurrencyGUID, EntryBonds.CurrencyVal, EntryBonds.Notes, EntryBonds.SecurityID, EntryBonds.IsRecycleBin, EntryBonds.ModifiedDate, EntryBonds.UserGUID "
                        + ", EntryBonds.IsPosted, " +
                        " Coalesce(Bills.GUID, '00000000-0000-0000-0000-000000000000') as BillGUID," +
                        " Bills.Number as BillNumber," +
                        " BillsPatternsGUID, BillsPatterns.Name as BillName, " +
                        " Coalesce(Bonds.GUID, '00000000-0000-0000-0000-000000000000') as BondGUID," +
                        " Bonds.Number as BondNumber," +
                        " BondsPatternsGUID, BondsPatterns.Name as BondName, BondsPatterns.Type as BondType " +
                        " from EntryBonds " +
                        " left join Bonds on Bonds.EntryGUID = EntryBonds.GUID " +
                        " left join Bills on Bills.EntryGUID = EntryBonds.GUID " +
                        " left join BillsPatterns on BillsPatterns.GUID = BillsPatternsGUID " +
                        " left join BondsPatterns on BondsPatterns.GUID = BondsPatternsGUID " +
                        " where EntryBonds.GUID = '", guid, "' ");
        final ArbDbCursor record = AppDatabase.getDb().rawQuery(query);
        record.moveToFirst();
        // When no entry has this GUID, the method returns before it reads fields, queries lines or
        // touches widgets.
        if (record.isAfterLast())
            return;
        readRecordFields(record);
        // Load the detail lines of the entry
        String recordGuid = record.getGuid("GUID");
        // Lines are queried only for a real GUID. The inner joins drop any line whose account or
        // currency row is absent, and ordering by Number keeps the saved line order.
        if (!recordGuid.equals("00000000-0000-0000-0000-000000000000")) {
            String itemsQuery = " select it.Number as Number, it.GUID as GUID, it.AccountGUID as AccountGUID, Accounts.Code as AccountCode, Accounts."
                    + AppDatabase.nameField() + " as AccountName, Accounts.Type as AccType, Currency.Code as CurrencyCode, Currency."
                    + AppDatabase.nameField() + " as CurrencyName, Coalesce(Cost.Code, '') as CostCode, Coalesce(Cost." + AppDatabase.nameField()
                    + ", '') as CostName, it.Debit as Debit, it.Credit as Credit, it.CostGUID, it.CurrencyGUID, it.CurrencyVal, it.Notes as Notes"
                    + " from EntryBondsItems as it "
                    + " inner join Accounts on Accounts.GUID = it.AccountGUID "
                    + " inner join Currency on Currency.GUID = it.CurrencyGUID "
                    + " left join Cost on Cost.GUID = it.CostGUID "
                    + " where it.ParentGUID = '" + recordGuid + "' order by it.Number ";
            detailsAdapter.cursor = AppDatabase.getDb().rawQuery(itemsQuery);
        }
        AppDatabase.getDb().addMesSQL("getRecordEntry:02");
        // Widgets are filled on the UI thread because this method also runs on postBond's worker
        // thread. The record cursor stays open until this task has read it.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                boolean failed = false;
                try {
                    dateEdit.setDate(record.getDate("Date"));
                    posted = record.getBool("IsPosted");
                    notesEdit.setText(record.getStr("Notes"));
                    currencySpinner.selectByGuid(record.getGuid("CurrencyGUID"));
                    currencyIndex = currencySpinner
                            .getIndex();
                    conversionFactorTotal.setPrice(record
                            .getDouble("CurrencyVal"));
                    // Details are refreshed before the report and views are rebuilt. bindOrigin
                    // runs last in the try because it still reads origin columns from record,
                    // which the finally block closes.
                    refreshDetails(true);
                    onPrepareReport();
                    refreshViews();
                    bindOrigin(record);
                } catch (Exception e00) {
                    failed = true;
                    ArbGlobal.addError("Acc566", e00);
                    showMesDialog(R.string.mes_there_error_with_transition,
                            e00.getMessage());
                } finally {
                    try {
                        // Both cursors are closed whether or not filling succeeded, and only after
                        // refreshDetails has used the lines cursor.
                        record.close();
                        detailsAdapter.closeCursor();
                    } catch (Exception e00) {
                        ArbGlobal.addError("Acc566", e00);
                    }
                    // After a failed load the record is reset
                    if (failed) {
                        // The reset is posted as a separate UI task, so it runs after this task
                        // ends.
                        runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                resetRecord();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * A null record means the entry has no origin, as after regenerateDetailGuids, so only the
     * button is hidden. When a bill and a bond both link to the entry, the bill wins and the
     * bond's pattern and type are not read.
     */
    public final void bindOrigin(ArbDbCursor record) throws Exception {
        if (record == null)
            runOnUiThread(new EntryBondsViewUpdater(this, false));
        else {
            String sourceText = "";
            // Clears any long-press action left from an earlier record.
            originButton.setOnLongClickListener(null);
            billGuid = record.getGuid("BillGUID");
            bondGuid = record.getGuid("BondGUID");

            if (!billGuid.equals("00000000-0000-0000-0000-000000000000")) {
                patternsGuid = record.getGuid("BillsPatternsGUID");
                sourceText = record.getStr("BillName") + ": "
                        + record.getStr("BillNumber");
            } else if (!bondGuid.equals("00000000-0000-0000-0000-000000000000")) {
                patternsGuid = record.getGuid("BondsPatternsGUID");
                bondType = record.getInt("BondType");
                sourceText = record.getStr("BondName") + ": "
                        + record.getStr("BondNumber");
            }
            // With neither GUID set, patternsGuid and bondType keep their old values, but
            // clickOrigin tests the GUIDs first and so never uses them.
            if (billGuid.equals("00000000-0000-0000-0000-000000000000") && bondGuid.equals("00000000-0000-0000-0000-000000000000"))
                runOnUiThread(new EntryBondsViewUpdater(this, false));
            else {
                Button button = (Button) findViewById(R.id.butOrigin);
                // The caption is the pattern name and number joined by ": ", so a bill named X
                // with number 15 shows "X: 15".
                button.setText(sourceText);
                runOnUiThread(new EntryBondsViewUpdater(this, true));
            }
        }
    }

    /**
     * Posts the current entry: shows a wait dialog and does the update on a new thread. An unsaved
     * entry (zero GUID) changes nothing, and the dialog is closed in the finally block on every
     * path.
     */
    public void postBond(final View view) {
        try {
            disableViewAndShowWait(view, R.string.save_please_wait, false);
            new Thread() {
                @Override
                public final void run() {
                    // Copied when the thread starts, so the update and the reload use the same
                    // record.
                    String guid = currentGuid;
                    int id = currentId;
                    try {
                        if (!AppDatabase.canSave(EntryBonds.this)) {
                            closeDialogWait(view);
                            AppDatabase
                                    .showMessage(R.string.meg_error_saving);
                        } else if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
                            // Marks the entry posted and stamps it with the current time and user.
                            String query = " update EntryBonds set " +
                                    " IsPosted = ?, " +
                                    " ModifiedDate = ?, " +
                                    " UserGUID = ? " +
                                    " where GUID = ? ";
                            ArbDbStatement statement = AppDatabase.getDb().compileStatement(query);
                            statement.bindBool(1, true);
                            statement.bindDateTime(2, AppDatabase.getDateTimeNow());
                            statement.bindGuid(3, AppDatabase.userGuid);
                            statement.bindGuid(4, guid);

                            statement.executeUpdate();
                            // Reloading refreshes posted, so the menu hides its post option
                            // afterwards.
                            loadRecordById(guid, id);
                            showMes(R.string.mes_post_successfully);
                        }
                    } catch (Exception e00) {
                        ArbGlobal.addError("Acc419", e00);
                    } finally {
                        closeDialogWait(view);
                    }
                }
            }.start();
        } catch (Exception e00) {
            ArbGlobal.addError("Acc799", e00);
        }
    }

    @Override
    public final void startSetting() {
        // These values are set before super.startSetting, so the base setup runs with them.
        // recycleFilter keeps entries that are in the recycle bin out of searches.
        tableName = "EntryBonds";
        hasSearch = true;
        useRecycleBin = true;
        defaultFilter = " (1 = 1) ";
        recycleFilter = " (IsRecycleBin = 0) ";
        setupPermissions("entry_bonds", true, false);
        // An entry has no pattern and no main account (isReadOnly: the EntryBonds columns, balanced
        // lines); each line names its account with its debit or credit and notes.
        isReadOnly = true;
        recycleState.isFieldDebit = true;
        recycleState.isFieldCredit = true;
        recycleState.isFieldNotes = true;
        // The extended header and item fields are enabled only when the app-wide option is on.
        if (AppOptions.extendedEntries) {
            recycleState.extendedHeader = true;
            recycleState.extendedItems = true;
        }
        super.startSetting();
    }

    @Override
    public final String buildSearchQuery(String text) {
        // The base call's result is discarded. Quotes in the text are doubled, so O'Neil becomes
        // O''Neil.
        super.buildSearchQuery(text);
        String query = "";
        try {
            String additional = recycleFilter;
            String search = "";
            if (!text.equals("")) {
                String safeText = text.replace("'", "''");
                search = " ((Notes LIKE '%" + safeText + "%') ";
                // Number is compared as text. MSSQL needs an explicit CONVERT to varchar for that.
                if (AppDatabase.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
                    search = search + " or (CONVERT(varchar, Number) = '" + safeText + "') ";
                else
                    search = search + " or (Number = '" + safeText + "') ";
                search = search + ") ";
            }
            query = " select ";
            // The row limit goes after select as "top N" on MSSQL and at the very end as "LIMIT N"
            // on other engines.
            if (AppDatabase.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
                query = " select  top " + Integer.toString(AppOptions.searchLimit);
            // The result columns match the search list: Code is empty and Name shows the entry
            // number.
            query = query
                    + " Number, GUID, '' as Code, Number as Name, Date as Date, Notes as Notes from " + tableName;
            if (!search.equals("")) {
                // For "12" with a limit of 50 on a non-MSSQL engine: select Number, GUID, '' as
                // Code, Number as Name, Date as Date, Notes as Notes from EntryBonds where ((Notes
                // LIKE '%12%') or (Number = '12')) and (IsRecycleBin = 0) order by Date DESC,
                // Number DESC LIMIT 50.
                query = query + " where " + search;
                if (!additional.equals(""))
                    query = query + " and " + additional;
            } else if (!additional.equals(""))
                query = query + " where " + additional;
            query = query + " order by Date DESC, Number DESC";
            if (AppDatabase.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
                query = query + " LIMIT " + Integer.toString(AppOptions.searchLimit);
        } catch (Exception e00) {
            ArbGlobal.addError("Acc259", e00);
            // On failure the partly built query is logged and still returned.
            ArbGlobal.addMes(query);
        }
        return query;
    }

    @Override
    public void clickOrigin(View view) {
        // The bill is tested first, which matches bindOrigin's choice when both exist.
        if (!billGuid.equals("00000000-0000-0000-0000-000000000000")) {
            if (!BillingUtils.canView(patternsGuid))
                AppDatabase.showMessage(R.string.mes_you_permission_access);
            else {
                Intent intent = new Intent(this, Bills.class);
                intent.putExtra("PatternsGUID", patternsGuid);
                intent.putExtra("GUID", billGuid);

                startActivity(intent);
            }
        } else if (!bondGuid.equals("00000000-0000-0000-0000-000000000000"))
            if (!BillingUtils.canView(patternsGuid))
                AppDatabase.showMessage(R.string.mes_you_permission_access);
            else {
                Intent intent = null;
                // A type outside 0 to 3 leaves intent null, so nothing opens.
                switch (bondType) {
                    case 0:
                    case 3:
                        intent = new Intent(this, BondsSmart.class);
                        break;
                    case 1:
                        intent = new Intent(this, Bonds.class);
                        break;
                    case 2:
                        break;
                }
                if (intent != null) {
                    intent.putExtra("PatternsGUID", patternsGuid);
                    intent.putExtra("GUID", bondGuid);
                    startActivity(intent);
                }
            }
    }

    @Override
    public final void regenerateDetailGuids() throws Exception {
        super.regenerateDetailGuids();
        // New line GUIDs cut the link to the origin, so the button is hidden. billGuid and
        // bondGuid are not reset here.
        bindOrigin(null);
    }

    @Override
    public final void addDetailItem(boolean copy) {
        super.addDetailItem(copy);
    }

    @Override
    public final PreviewLabels buildPrintInfo() {
        // Print preview labelled with the localized "entry bonds" title.
        PreviewLabels label = new PreviewLabels(0);
        label.label = getLang(R.string.entry_bonds);
        return label;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Stops the base class from loading extras on its own; loadExtras is called at the
            // end, once the layout and settings exist.
            super.loadExtrasOnStart = false;
            if (AppOptions.screenLandscape)
                setContentView(R.layout.bonds_landscape);
            else
                setContentView(R.layout.bonds_portrait);
            boolean supervisor = AppOptions.isSupervisor();
            // Only supervisors keep the lock option, and locked copies the result.
            if (!supervisor)
                recycleState.lockEnabled = false;
            locked = recycleState.lockEnabled;
            titleText2 = getLang(R.string.entry_bonds);
            recycleState.entryOption = AppOptions.getEntryOption();
            startSetting();
            refreshViews();
            gravityLayoutView(R.id.layoutTitleMain);
            gravityLayoutView(R.id.layoutTitleItems);
            ImageView image = (ImageView) findViewById(R.id.imageMenu);
            image.setImageResource(R.drawable.arb_db_menu);
            image.setOnClickListener(new OriginClickListener());
            // The line-entry area is hidden when the cash drawer is open, when the user can
            // neither add nor modify for accountGuid, or when accountMode is 10.
            if (AppOptions.isCashDrawerOpen
                    || !(BillingUtils.canAdd(accountGuid) || BillingUtils.canModify(accountGuid))
                    || BillingUtils.accountMode == 10) {
                View layout = findViewById(R.id.layout_entry_details_items);
                layout.setVisibility(View.GONE);
            }
            loadExtras();
        } catch (Exception e00) {
            // Any setup failure is logged and errorSettingClose is called.
            ArbGlobal.addError("Acc224", e00);
            errorSettingClose();
        }
    }
}
