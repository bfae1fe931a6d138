/*
 * Runs a screen that records a stock transfer between two stores as a pair of bills: an out bill
 * against the source store and an in bill against the target store, linked by one
 * TransferOperation row. onCreate sets the layout, then calls loadTransferPattern, which merges
 * the out and in bill patterns into the shared settings before startSetting binds the views.
 * Saving runs through insertTransfer or updateTransfer into saveTransfer. saveTransfer flips
 * settings.isInBill and the adapter's store between the two bill writes, and getStoreGuid reads
 * that flag. loadRecordById reloads a saved transfer, taking its items from the out bill.
 */
package acc.app.accapp;

import app.main.ButtonTextSetter;
import app.main.TransferThread;
import app.main.TransferSaveThread;
import app.main.QueryHelper;
import app.main.StringUtil;
import app.main.BillItemsAdapter;
import app.main.BillScreen;
import app.main.BillingUtils;

import acc.app.acclib.CalendarEdit;
import acc.app.acclib.StoresEdit;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.ConnectionInfo;
import acc.db.arbdatabase.DbRecordEditor;
import acc.db.arbdatabase.DbPaths;
import acc.db.arbdatabase.InvoiceTotals;
import acc.db.arbdatabase.BillSettings;
import acc.db.arbdatabase.TableNames;
import acc.db.arbdatabase.AppUtil;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.PreviewLabels;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class TransferOperation extends BillScreen {
    /**
     * Display name of the transfer pattern. It becomes the screen title and the label of the title
     * preview.
     */
    public String titleText = "";
    /**
     * GUIDs of the two bills behind the current transfer. resetForm replaces them with fresh
     * GUIDs, and loadRecordById with the saved ones. The zero GUID is treated as having no bill.
     */
    public String billOutGuid = "00000000-0000-0000-0000-000000000000";
    public String billInGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Pattern GUIDs start from the transfer pattern in loadTransferPattern. loadRecordById
     * overwrites them with the patterns of the loaded bills.
     */
    public String billInPatternGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Default stores from the in and out bill patterns. resetForm restores them, and startSetting
     * may lock them.
     */
    public String defStoreInGuid = "00000000-0000-0000-0000-000000000000";
    public String billOutPatternGuid = "00000000-0000-0000-0000-000000000000";
    public String defStoreOutGuid = "00000000-0000-0000-0000-000000000000";
    public LinearLayout layoutBillOut;
    public LinearLayout layoutBillIn;
    public ArbDbButton billOutButton;
    public ArbDbButton billInButton;
    public StoresEdit storesInEdit;
    public StoresEdit storesOutEdit;
    /**
     * Read from the transfer pattern. When false, a store that has a pattern default cannot be
     * edited.
     */
    public boolean isChangeStores = true;

    /**
     * Looks up the pattern of the bill with the given GUID and returns its GUID, or the zero GUID
     * if no bill matches or the query fails (the error is logged as Acc788). On a match it also
     * sets the button text to "pattern name: bill number" on the UI thread, for example "Transfer
     * Out: 17".
     */
    public static String loadBillPattern(TransferOperation operation, final ArbDbButton button, String billGuid) {
        String patternGuid = "00000000-0000-0000-0000-000000000000";
        try {
            ArbDbCursor cursor = null;
            try {
                String query = "select Bills.Number, BillsPatternsGUID, BillsPatterns." + AppUtil.getNameColumn() + " as Name from Bills "
                    + " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID "
                    + " where Bills.GUID = '" + quoteText(billGuid) + "' ";
                cursor = AppUtil.getDatabase().rawQuery(query);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    patternGuid = cursor.getGuid("BillsPatternsGUID");
                    final String label = cursor.getStr("Name") + ": " + cursor.getStr("Number");
                    operation.runOnUiThread(new ButtonTextSetter(button, label));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc788", ex);
        }
        return patternGuid;
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal. For example,
     * O'Neil becomes O''Neil. Null passes through as null.
     */
    private static String quoteText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds the preview shown for a transfer. The label is the pattern title and the value is
     * "<source store> <localized 'to'> <target store>". For example, stores Main and Branch give
     * "Main to Branch" in English. Both parts are also written to the message log.
     */
    public static PreviewLabels buildTitlePreview(TransferOperation operation) {
        PreviewLabels previewLabels = new PreviewLabels(0);
        previewLabels.label = operation.titleText;
        previewLabels.value =
            operation.storesOutEdit.getName()
                + " "
                + operation.getLang(R.string.to)
                + " "
                + operation.storesInEdit.getName();
        ArbGlobal.addMes("TitlePreview title: " + previewLabels.label);
        ArbGlobal.addMes("TitlePreview search: " + previewLabels.value);
        return previewLabels;
    }

    /**
     * Must run after setContentView, because startSetting near the end looks up views. Either
     * query returning no row calls errorSettingClose and returns before startSetting, so the
     * screen is never bound.
     */
    public final void loadTransferPattern() throws Exception {
        BillSettings billsPatterns = this.settings;
        // The transfer pattern GUID comes from the launching intent. Both queries and every later
        // filter depend on it.
        this.offerPatternGuid = this.getExtrasGUID("PatternsGUID");
        String query =
            StringUtil.appendInto(new StringBuilder(" select TransferPatterns.").append(AppUtil.getNameColumn()).append(" as TransferName,  TransferPatterns.IsShowSuppliers, TransferPatterns.IsChangeStores, BillsPatterns.* from TransferPatterns  inner join BillsPatterns on BillsPatterns.GUID = TransferPatterns.PatternsOutGUID where TransferPatterns.GUID = '"),
                quoteText(this.offerPatternGuid), "' ");
        ArbDbCursor cursor = null;
        // out pattern: the bill that takes the items from the source store
        try {
            cursor = AppUtil.getReadDatabase().rawQuery(query);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                this.titleText = cursor.getStr("TransferName");
                this.billOutPatternGuid = cursor.getGuid("GUID");
                billsPatterns.name = cursor.getStr("TransferName");
                billsPatterns.isPrice = cursor.getBool("IsPrice");
                billsPatterns.isUnity = cursor.getBool("IsUnity");
                billsPatterns.isNotes = cursor.getBool("IsNotes");
                billsPatterns.isAutoEntry = cursor.getBool("IsAutoEntry");
                billsPatterns.isNotGenerateEntry = cursor.getBool("IsNotGenerateEntry");
                billsPatterns.defBillAccGuid = cursor.getGuid("DefBillAccGUID");
                billsPatterns.defCashAccGuid = cursor.getGuid("DefCashAccGUID");
                this.isChangeStores = cursor.getBool("IsChangeStores");
                int defPrice = cursor.getInt("DefPrice");
                // DefPrice is used directly as an index into the price-level table. A value
                // outside that table throws, and onCreate's handler then closes the screen.
                billsPatterns.defPrice = DbPaths.PRICE_LEVELS_EXTENDED[defPrice];
                this.defStoreOutGuid = cursor.getGuid("DefStoreGUID");
                billsPatterns.isDeleteFinal = cursor.getBool("IsDeleteFinal");
                // The bills post to the warehouses (BillScreen's isEnabled) when both patterns do, read as Bills reads it.
                billsPatterns.isAutoWarehouses = cursor.getBool("IsAutoWarehouses") && !cursor.getBool("IsNotPostWarehouses");
            } else {
                this.errorSettingClose();
                return;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        query =
            StringUtil.appendInto(new StringBuilder(" select BillsPatterns.* from TransferPatterns  inner join BillsPatterns on BillsPatterns.GUID = TransferPatterns.PatternsInGUID  where TransferPatterns.GUID = '"),
                quoteText(this.offerPatternGuid), "' ");
        cursor = null;
        // in pattern: the bill that puts the items into the target store
        try {
            cursor = AppUtil.getReadDatabase().rawQuery(query);
            cursor.moveToFirst();
            // The in pattern's values replace most of the out pattern's flags and accounts read
            // above. The name, defPrice, isDeleteFinal and isChangeStores keep the out pattern's
            // values, and isAutoWarehouses is combined with AND.
            if (!cursor.isAfterLast()) {
                this.billInPatternGuid = cursor.getGuid("GUID");
                billsPatterns.isPrice = cursor.getBool("IsPrice");
                billsPatterns.isUnity = cursor.getBool("IsUnity");
                billsPatterns.isNotes = cursor.getBool("IsNotes");
                billsPatterns.isAutoEntry = cursor.getBool("IsAutoEntry");
                billsPatterns.isNotGenerateEntry = cursor.getBool("IsNotGenerateEntry");
                billsPatterns.defBillAccGuid = cursor.getGuid("DefBillAccGUID");
                billsPatterns.defCashAccGuid = cursor.getGuid("DefCashAccGUID");
                this.defStoreInGuid = cursor.getGuid("DefStoreGUID");
                billsPatterns.isAutoWarehouses &= cursor.getBool("IsAutoWarehouses") && !cursor.getBool("IsNotPostWarehouses");
            } else {
                this.errorSettingClose();
                return;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Order matters: isNotGenerateEntry clears isAutoEntry before the check below, so a
        // pattern with both flags still opens. Only auto entry without its bill or cash account
        // closes the screen (the test Bills makes).
        if (!AppSettings.canPrintReceipt())  { billsPatterns.isDeleteFinal = false; }
        if (billsPatterns.isNotGenerateEntry) { billsPatterns.isAutoEntry = false; }
        // Starts on the out side. saveTransfer switches to the in side only while it writes the in
        // bill.
        billsPatterns.isInBill = false;
        if (billsPatterns.isAutoEntry && (billsPatterns.defBillAccGuid.equals("00000000-0000-0000-0000-000000000000")
                || billsPatterns.defCashAccGuid.equals("00000000-0000-0000-0000-000000000000"))) { ArbGlobal.addMes("isAutoEntry=true"); this.errorSettingClose(); return; }
        // The title must be set and the stores' defaults read before startSetting, which uses
        // isChangeStores and the default store GUIDs to lock the store editors.
        this.title = this.titleText;
        this.startSetting();
        this.gravityTextView(R.id.layoutCards2);
        // The item details panel is hidden when the cash drawer is open, when the pattern allows
        // neither adding nor modifying, or when accountMode is 10.
        if (AppSettings.isCashDrawerOpen
                || !BillingUtils.canAdd(this.offerPatternGuid) && !BillingUtils.canModify(this.offerPatternGuid)
                || BillingUtils.accountMode == 10) {
            findViewById(R.id.layout_bill_details_items).setVisibility(View.GONE);
        }
    }

    /**
     * isAddTransfer picks the path: true inserts both bills and a new transfer row, false updates
     * both bills and the row at currentGuid. isAddNew is not read. It returns true whenever no
     * exception is thrown, and any failure propagates to the caller.
     */
    public final boolean saveTransfer(boolean isAddNew, boolean isDraft, boolean isAddTransfer) throws Exception {
        int newNumber;
        String currencyGuid;
        String storeOutGuid = this.storesOutEdit.getGUID();
        String storeInGuid = this.storesInEdit.getGUID();
        String dateString = this.dateEdit.getDate();
        String dateTime = this.dateEdit.getDateTime();
        String notes = this.notesEdit.getStr();
        BillItemsAdapter billItemsAdapter = this.itemsAdapter;
        BillSettings billsPatterns = this.settings;
        if (isAddTransfer) {
            String billOutGuid = this.billOutGuid;
            String billInGuid2 = this.billInGuid;
            ConnectionInfo connectionInfo = AppUtil.connection;
            String securityId = connectionInfo.host;
            // Totals are computed once, at rate 1.0, and passed to both bills.
            InvoiceTotals invoiceTotals = this.calcTotals(1.0);
            String extraFields = StringUtil.appendInto(new StringBuilder(" (BillsPatternsGUID = '"), this.billOutPatternGuid, "') ");
            String filter = StringUtil.appendInto(new StringBuilder(" (BillsPatternsGUID = '"), this.billInPatternGuid, "') ");
            billsPatterns.isInBill = billsPatterns.isInput = false;
            // Before each bill is written, isInBill, isInput and the adapter's store are switched to
            // that bill's side, so getStoreGuid and the item rows point at the matching store and
            // the out bill takes the quantities out of it while the in bill puts them in. Both
            // bills get the same totals object, so the two sides carry equal amounts.
            billItemsAdapter.setStoreGuid(storeOutGuid);
            // The out bill is written with the out pattern and the source store. The final
            // argument is false here and true for the in bill.
            this.insertBill(
                false,
                isDraft,
                billOutGuid,
                dateString,
                dateTime,
                this.billOutPatternGuid,
                0,
                notes,
                "00000000-0000-0000-0000-000000000000",
                "00000000-0000-0000-0000-000000000000",
                storeOutGuid,
                "00000000-0000-0000-0000-000000000000",
                invoiceTotals,
                securityId,
                1.0,
                "",
                extraFields,
                false);
            billsPatterns.isInBill = billsPatterns.isInput = true;
            billItemsAdapter.setStoreGuid(storeInGuid);
            this.insertBill(
                false,
                isDraft,
                billInGuid2,
                dateString,
                dateTime,
                this.billInPatternGuid,
                0,
                notes,
                "00000000-0000-0000-0000-000000000000",
                "00000000-0000-0000-0000-000000000000",
                storeInGuid,
                "00000000-0000-0000-0000-000000000000",
                invoiceTotals,
                securityId,
                1.0,
                "",
                filter,
                true);
            // Resets the flag so that getStoreGuid returns the source store again after saving.
            this.settings.isInBill = false;
            // The number is one past the highest number among this pattern's transfers that are
            // not in the recycle bin, because extraWhere carries both filters. For example, a
            // highest number of 41 gives 42.
            newNumber = AppUtil.getMaxNumber(this.tableName, this.extraWhere) + 1;
            String newGuid = ArbSQLGlobal.newGuid();
            String query =
                QueryHelper.join(QueryHelper.join(StringUtil.appendInto(new StringBuilder(" insert into "), this.tableName,
                    "  (Number, GUID, Date, DateTime, Notes, BillInGUID, BillOutGUID, TransferPatternsGUID, DeviceSave, DeviceID, SecurityID, IsOffline, ModifiedDate, UserGUID) "),
                    " values "), " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
            ArbDbStatement statement = AppUtil.getDatabase().compileStatement(query);
            statement.bindInt(1, newNumber);
            statement.bindGuid(2, newGuid);
            statement.bindDate(3, dateString);
            statement.bindDateTime(4, dateTime);
            statement.bindStr(5, notes);
            statement.bindGuid(6, billInGuid2);
            statement.bindGuid(7, billOutGuid);
            statement.bindGuid(8, this.offerPatternGuid);
            statement.bindInt(9, AppUtil.getDeviceSave());
            statement.bindInt(10, AppSettings.activityID);
            statement.bindInt(11, this.securityId);
            statement.bindBool(12, connectionInfo.trusted);
            statement.bindDateTime(13, AppUtil.getDateTimeNow());
            statement.bindGuid(14, AppUtil.userGuid);
            statement.executeInsert();
            // The new row becomes the current record, so a later update writes to this GUID.
            this.currentGuid = newGuid;
            this.currentNumber = newNumber;
            showMes(R.string.meg_added_successfully);
        } else {
            String billOutGuid = this.billOutGuid;
            String billInGuid3 = this.billInGuid;
            // The update path looks up the default currency (IsDef = 1) and passes it to both bill
            // updates.
            currencyGuid = AppUtil.getReadDatabase().getValueGuid("Currency", "GUID", "IsDef = 1");
            InvoiceTotals invoiceTotals2 = this.calcTotals(1.0);
            // Same side switching as the insert path: out bill with the source store first, then
            // in bill with the target store.
            billsPatterns.isInBill = billsPatterns.isInput = false;
            billItemsAdapter.setStoreGuid(storeOutGuid);
            updateBill(
                billOutGuid,
                dateString,
                dateTime,
                this.billOutPatternGuid,
                0,
                notes,
                "00000000-0000-0000-0000-000000000000",
                "00000000-0000-0000-0000-000000000000",
                storeOutGuid,
                "00000000-0000-0000-0000-000000000000",
                invoiceTotals2,
                currencyGuid,
                1.0,
                "",
                false);
            billsPatterns.isInBill = billsPatterns.isInput = true;
            billItemsAdapter.setStoreGuid(storeInGuid);
            updateBill(
                billInGuid3,
                dateString,
                dateTime,
                this.billInPatternGuid,
                0,
                notes,
                "00000000-0000-0000-0000-000000000000",
                "00000000-0000-0000-0000-000000000000",
                storeInGuid,
                "00000000-0000-0000-0000-000000000000",
                invoiceTotals2,
                currencyGuid,
                1.0,
                "",
                true);
            this.settings.isInBill = false;
            // Only the row's header fields and bill links are rewritten. Number and
            // TransferPatternsGUID stay as they were inserted.
            String query2 =
                StringUtil.appendInto(new StringBuilder(" update "), this.tableName,
                    " set  Date = ?, DateTime = ?, Notes = ?, BillOutGUID = ?, BillInGUID = ?, SecurityID = ?, IsOffline = ?, DeviceSave = ?, DeviceID = ?, ModifiedDate = ?, UserGUID = ?  where GUID = ? ");
            ArbDbStatement statement2 = AppUtil.getDatabase().compileStatement(query2);
            statement2.bindDate(1, dateString);
            statement2.bindDateTime(2, dateTime);
            statement2.bindStr(3, notes);
            statement2.bindGuid(4, billOutGuid);
            statement2.bindGuid(5, billInGuid3);
            statement2.bindInt(6, this.securityId);
            statement2.bindBool(7, AppUtil.connection.trusted);
            statement2.bindInt(8, AppUtil.getDeviceSave());
            statement2.bindInt(9, AppSettings.activityID);
            statement2.bindDateTime(10, AppUtil.getDateTimeNow());
            statement2.bindGuid(11, AppUtil.userGuid);
            statement2.bindGuid(12, this.currentGuid);
            statement2.executeUpdate();
            showMes(R.string.meg_update_successfully);
        }
        return true;
    }

    @Override
    public final void releaseBills() throws Exception {
        // When final delete is off, the transfer goes to the recycle bin. Its bills and entries
        // are removed here only when stored procedures are not in use. The current GUID is then
        // cleared. When final delete is on, the base release runs first and then both bills are
        // deleted.
        if (!settings.isDeleteFinal) {
            String billInGuid = this.billInGuid;
            String billOutGuid = this.billOutGuid;
            TableNames.moveToRecycleBin("TransferOperation", this.currentGuid);
            if (!AppSettings.usesStoredProcs()) {
                // The in bill is passed true and the out bill false, matching their sides.
                BillingUtils.deleteBillAndEntry(billInGuid, this.defStoreInGuid, true);
                BillingUtils.deleteBillAndEntry(billOutGuid, this.defStoreOutGuid, false);
            }
            DbRecordEditor.setCurrentGuid("");
        } else {
            super.releaseBills();
            BillingUtils.deleteBill(this.billInGuid, this.defStoreInGuid, true);
            BillingUtils.deleteBill(this.billOutGuid, this.defStoreOutGuid, false);
        }
    }

    /**
     * A record that isn't ready to print is validated first and handed to TransferSaveThread. The
     * early return makes sure only one thread starts. A ready record goes straight to
     * TransferThread. Both receive the preview setting.
     */
    @Override
    public void clickPrint(View target) {
        boolean showPreview = SettingsActivity.printPreview;
        if (!isPrintReady()) {
            if (validateBeforeSave()) {
                try {
                    disableViewAndShowWait(target, R.string.print_please_wait, false);
                    TransferSaveThread saveThread = new TransferSaveThread(this, target, showPreview);
                    saveThread.start();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc906", ex);
                }
            }
            return;
        }
        disableViewAndShowWait(target, R.string.print_please_wait, false);
        TransferThread transferThread = new TransferThread(this, target, showPreview);
        transferThread.start();
    }

    @Override
    public final void loadRecordById(String guid, int direction) throws Exception {
        super.loadRecordById(guid, direction);
        String query =
            StringUtil.concat(
              "  select TransferOperation.Number, TransferOperation.Date, TransferOperation.Notes, BillOutGUID, BillInGUID , BillsOut.StoreGUID as StoreOutGUID , BillsIn.StoreGUID as StoreInGUID, TransferOperation.SecurityID, TransferOperation.ModifiedDate, TransferOperation.UserGUID from TransferOperation   inner join Bills as BillsOut on BillsOut.GUID = TransferOperation.BillOutGUID   inner join Bills as BillsIn on BillsIn.GUID = TransferOperation.BillInGUID ",
              QueryHelper.concat3(" where TransferOperation.GUID = '", quoteText(guid), "'"));
        ArbDbCursor cursor = AppUtil.getDatabase().rawQuery(query);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            this.readRecordFields(cursor);
            String billOutGuid = cursor.getGuid("BillOutGUID");
            this.itemsAdapter.queryBillItems(billOutGuid);
            // The cursor is read and closed inside this UI-thread runnable, together with the
            // adapter's cursor, in the finally block below.
            this.runOnUiThread(
                new Runnable() {

                    @Override
                    public void run() {
                        try {
                            TransferOperation.this.dateEdit.setDate(cursor.getDate("Date"));
                            TransferOperation.this.notesEdit.setText(cursor.getStr("Notes"));
                            TransferOperation.this.storesOutEdit.setGUID(cursor.getGuid("StoreOutGUID"));
                            TransferOperation.this.storesInEdit.setGUID(cursor.getGuid("StoreInGUID"));
                            TransferOperation.this.billOutGuid = cursor.getGuid("BillOutGUID");
                            TransferOperation.this.billInGuid = cursor.getGuid("BillInGUID");
                            String billOutGuid = TransferOperation.this.billOutGuid;
                            // Each bill's own pattern replaces the pattern GUID, and the bill link
                            // button gets its label. updateSourceVisibility must come after this
                            // so the layouts reflect the loaded patterns.
                            TransferOperation.this.billOutPatternGuid =
                                    TransferOperation.loadBillPattern(TransferOperation.this, TransferOperation.this.billOutButton, billOutGuid);
                            String billInGuid = TransferOperation.this.billInGuid;
                            TransferOperation.this.billInPatternGuid =
                                    TransferOperation.loadBillPattern(TransferOperation.this, TransferOperation.this.billInButton, billInGuid);
                            TransferOperation.this.updateSourceVisibility();
                            TransferOperation.this.clearItemEditor();
                            TransferOperation.this.refreshItemsList(true);
                            TransferOperation.this.updateTotals();
                            TransferOperation.this.refreshLayout();
                        } catch (Exception ex) { ArbGlobal.addError("Acc787", ex);
                        } finally {
                            try {
                                ArbDbCursor activeCursor = cursor;
                                if (activeCursor != null) {
                                    activeCursor.close();
                                }
                                TransferOperation.this.itemsAdapter.closeCursor();
                            } catch (Exception ex) {
                                ArbGlobal.addError("Acc777", ex);
                            }
                        }
                    }
                });
        }
    }

    @Override
    public final boolean validateBeforeSave() {
        try {
            this.addItem(false);
            String storeOutGuid = this.storesOutEdit.getGUID();
            String storeInGuid = this.storesInEdit.getGUID();
            if (this.itemsAdapter.countPricedRows() == 0) {
                this.showMes(R.string.meg_no_details); return false;
            }
            if (storeOutGuid.equals("00000000-0000-0000-0000-000000000000")) {
                this.showMes(R.string.meg_check_store);
                return false;
            }
            if (storeInGuid.equals("00000000-0000-0000-0000-000000000000")) {
                this.showMes(R.string.meg_check_store);
                return false;
            }
            if (storeInGuid.equals(storeOutGuid)) {
                this.showMes(R.string.meg_check_store);
                return false;
            }
            return super.validateBeforeSave();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1127", ex);
            return false;
        }
    }

    @Override
    public final void startSetting() {
        tableName = "TransferOperation";
        numberField = "Number";
        dateField = "Date";
        sortField = "Date";
        defaultFilter = StringUtil.appendInto(new StringBuilder(" (TransferPatternsGUID = '"), quoteText(offerPatternGuid), "') ");
        extraWhere = StringUtil.appendInto(new StringBuilder(" (TransferPatternsGUID = '"), quoteText(offerPatternGuid), "') ");
        extraWhere = StringUtil.appendInto(new StringBuilder(), extraWhere, " and (IsRecycleBin = 0) ");
        hideSearchBox = true;
        showAddButton = false;
        showDeleteButton = false;
        setupPermissions(offerPatternGuid, true, false);
        setupActionButtons(false);
        dateEdit = (CalendarEdit) findViewById(R.id.editDate);
        dateEdit.setDataSource(this);
        storesOutEdit = (StoresEdit) findViewById(R.id.editStoresOut);
        storesOutEdit.infoLabel = (TextView) findViewById(R.id.textStoresOut);
        storesOutEdit.loadStores(this);
        storesInEdit = (StoresEdit) findViewById(R.id.editStoresIn);
        storesInEdit.infoLabel = (TextView) findViewById(R.id.textStoresIn);
        storesInEdit.loadStores(this);
        // Source00 is the in bill's link and Source01 is the out bill's link, matching
        // clickSource00 and clickSource01.
        this.billInButton = (ArbDbButton) findViewById(R.id.butSource00);
        this.billOutButton = (ArbDbButton) findViewById(R.id.butSource01);
        this.layoutBillIn = (LinearLayout) findViewById(R.id.layoutSource00);
        this.layoutBillOut = (LinearLayout) findViewById(R.id.layoutSource01);
        // stores with a default in the pattern stay fixed unless the pattern allows changing them
        if (!this.isChangeStores && !this.defStoreInGuid.equals("00000000-0000-0000-0000-000000000000")) {
            storesInEdit.setEnabled(false);
        }
        if (!this.isChangeStores && !this.defStoreOutGuid.equals("00000000-0000-0000-0000-000000000000")) {
            storesOutEdit.setEnabled(false);
        }
        super.startSetting();
        this.updateLayoutVisibility();
    }

    @Override
    public final String buildSearchQuery(String filterText) {
        // The base query is built but its result is not used.
        super.buildSearchQuery(filterText);
        String queryWhere = "";
        String query = "";
        try {
            String fullTextMask = this.extraWhere;
            if (!filterText.equals("")) {
                String safeText = filterText.replace("'", "''");
                queryWhere = AppUtil.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL
                    ? " (CONVERT(varchar, Number) = '" + safeText + "') "
                    : " (Number = '" + safeText + "') ";
            }
            query = " select ";
            if (AppUtil.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                query = " select  top " + Integer.toString(AppSettings.showMaxSearch);
            }
            query = query
                + " Number, GUID, '' as Code, Number as Name, Date as Date from "
                + this.tableName;
            if (!queryWhere.equals("")) {
                query = query + " where " + queryWhere;
                if (!fullTextMask.equals("")) { query = query + " and " + fullTextMask; }
            } else if (!fullTextMask.equals("")) {
                query = query + " where " + fullTextMask;
            }
            query = query + " order by Date DESC, Number DESC ";
            if (AppUtil.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                query = query + " LIMIT " + Integer.toString(AppSettings.showMaxSearch);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc259", ex);
            ArbGlobal.addMes(query);
        }
        return query;
    }

    @Override
    public final boolean insertTransfer(boolean skipLocalUi, boolean autoGenerateNumber) throws Exception {
        if (super.insertTransfer(skipLocalUi, autoGenerateNumber)) {
            this.saveTransfer(skipLocalUi, autoGenerateNumber, true);
            return true;
        }
        return false;
    }

    @Override
    public final boolean updateTransfer(boolean skipLocalUi, boolean autoGenerateNumber) throws Exception {
        if (super.updateTransfer(skipLocalUi, autoGenerateNumber)) {
            this.saveTransfer(skipLocalUi, autoGenerateNumber, false);
            return true;
        }
        return false;
    }

    @Override
    public final void onReloadRequested(final boolean force, final boolean clearOrTransfer) {
        super.onReloadRequested(force, clearOrTransfer);
        this.runOnUiThread(
            new Runnable() {

                @Override
                public void run() {
                    if (force) {
                        if (AppSettings.isNewAfterAdd) {
                            TransferOperation.this.resetForm();
                        }
                    }
                }
            });
    }

    @Override
    public final void onResetRequested(final boolean force, boolean clearOrTransfer) {
        super.onResetRequested(force, clearOrTransfer);
        this.runOnUiThread(
            new Runnable() {

                @Override
                public void run() {
                    if (force) {
                        if (AppSettings.isNewAfterModified) {
                            TransferOperation.this.resetForm();
                        }
                    }
                }
            });
    }

    /**
     * Each bill's link layout is shown only when its pattern GUID is not the zero GUID.
     */
    public final void updateSourceVisibility() {
        if (!this.billOutPatternGuid.equals("00000000-0000-0000-0000-000000000000")) {
            this.layoutBillOut.setVisibility(View.VISIBLE);
        } else this.layoutBillOut.setVisibility(View.GONE);
        if (!this.billInPatternGuid.equals("00000000-0000-0000-0000-000000000000")) {
            this.layoutBillIn.setVisibility(View.VISIBLE);
        } else this.layoutBillIn.setVisibility(View.GONE);
    }

    @Override
    public final void resetForm() {
        this.billOutGuid = ArbSQLGlobal.newGuid();
        this.billInGuid = ArbSQLGlobal.newGuid();
        super.resetForm();
        try {
            this.layoutBillOut.setVisibility(View.GONE);
            this.layoutBillIn.setVisibility(View.GONE);
            this.storesOutEdit.setGUID(this.defStoreOutGuid);
            this.storesInEdit.setGUID(this.defStoreInGuid);
            this.updateTotals();
            this.refreshLayout();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc490", ex);
        }
    }

    @Override
    public void clickSource00(View view) {
        try {
            if (!this.billInGuid.equals("00000000-0000-0000-0000-000000000000")) {
                Intent intent = new Intent(this, Bills.class);
                intent.putExtra("PatternsGUID", this.billInPatternGuid);
                intent.putExtra("GUID", this.billInGuid);
                this.startActivity(intent);
            }
        } catch (Exception ex) { ArbGlobal.addError("Acc784", ex); }
    }

    @Override
    public void clickSource01(View view) {
        try {
            if (!this.billOutGuid.equals("00000000-0000-0000-0000-000000000000")) {
                Intent intent = new Intent(this, Bills.class);
                intent.putExtra("PatternsGUID", this.billOutPatternGuid);
                intent.putExtra("GUID", this.billOutGuid);
                this.startActivity(intent);
            }
        } catch (Exception ex) { ArbGlobal.addError("Acc785", ex); }
    }

    @Override
    public final String getCurrentBillGuid() {
        return this.billOutGuid;
    }


    @Override
    public final String getStoreGuid() {
        return (this.settings.isInBill ? this.storesInEdit : this.storesOutEdit).getGUID();
    }

    @Override
    public final boolean isViewing() {return true;}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (AppSettings.screenLandscape) {
                setContentView(R.layout.move_stores_landscape);
            } else {
                setContentView(R.layout.move_stores_portrait);
            }
            this.loadTransferPattern();
            this.gravityLayoutView(R.id.layoutTitleMain);
            this.gravityLayoutView(R.id.layoutTitleMain2);
            this.gravityLayoutView(R.id.layoutTitleItems);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc286", ex);
            this.errorSettingClose();
        }
    }
}
