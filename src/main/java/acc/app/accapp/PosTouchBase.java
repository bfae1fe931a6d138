/*
 * Runs a touch ordering screen that writes every tap straight into the Pos and PosItems tables and
 * then redraws from what it reads back. onCreate takes the pattern, table and bill GUIDs from the
 * intent and loads the pattern's store and bill type, the visible groups and the bill. A tapped
 * group loads its materials through LoadingRunnable, and a tapped material goes through
 * applySelection, which in one transaction creates the bill if needed, adds or merges the row and
 * recomputes the totals. currentGuid is the shared state: loadPosByGuid sets it, the static
 * writers take it as an argument, and header saves and deletes need it to name a real bill.
 */
package acc.app.accapp;

import acc.app.acclib.CustomersEdit;
import acc.app.acclib.MaterialsEdit;
import acc.app.acclib.TablesEdit;
import acc.app.acclib.TypeBillSpinner;
import acc.db.arbdatabase.AccessLevel;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppSettings;

import app.main.BaseScreen;
import app.main.BillingUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass.TypeSQL;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.util.ArrayList;

/**
 * Touch point-of-sale screen for a table's order (PosWaiter builds on it). Every tap writes to the
 * database at once: a picked material becomes a PosItems row of the open bill (the bill row is
 * created on the first item), and the lists are read back from there.
 */
public class PosTouchBase extends BaseScreen {

    /**
     * Marker for "no record yet": every GUID field starts at it, and loadPosByGuid, updateTotals,
     * saveHeaderValue and addMaterialToBill compare against it to skip reads or to create a new
     * bill.
     */
    public static final String NULL_GUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Filled by loadPattern: name for the title, storeGuid for the material search dialog,
     * billType from the pattern's Type column.
     */
    public AppSettings patternSettings = new AppSettings();
    /** The same settings object; the waiter screen reads it under this name. */
    public AppSettings posSettings = patternSettings;
    /**
     * Replaced in onCreate by SettingsActivity.posPatternsDefault when the intent gives no
     * pattern.
     */
    public String patternGuid = NULL_GUID;
    /**
     * Taken from the intent, then overwritten by the table stored on a loaded bill; insertBill
     * writes it into a new bill.
     */
    public String tableGuid = NULL_GUID;
    /**
     * Set by reloadMaterials and handed to the material search dialog, so the search opens on the
     * group last tapped.
     */
    public String groupGuid = NULL_GUID;
    /**
     * Query text plus group GUID of the last materials load; reloadMaterials compares against it
     * to skip reloading the same group. It is empty until the first load.
     */
    public String lastMatsSql = "";

    /**
     * Set in onCreate from getModifyAccess; when false, applySelection refuses to add and row taps
     * never enable delete.
     */
    public boolean canEdit = true;
    /**
     * All four start at Allow and this class never lowers them.
     */
    public AccessLevel addAccess = AccessLevel.Allow;
    public AccessLevel editAccess = AccessLevel.Allow;
    public AccessLevel deleteAccess = AccessLevel.Allow;
    public AccessLevel discountAccess = AccessLevel.Allow;
    public boolean deliveryMode = false;
    public boolean allowPayment = true;
    /**
     * Recomputed on every bill-row tap, just before ButtonEnableTask is posted.
     */
    public boolean deleteEnabled = false;
    /**
     * Set to true before LoadingRunnable is posted for a tapped group.
     */
    public boolean isLoading = false;
    public boolean menuIconLoaded = false;
    public boolean resetPending = false;

    /**
     * Bound in bindViews, which onCreate runs before any load; the load and refresh methods assume
     * these are set.
     */
    public CustomersEdit customersEdit;
    public MaterialsEdit materialsEdit;
    public TablesEdit tablesEdit;
    public TypeBillSpinner typeBillSpinner;
    public ImageView deleteImage2;
    public TextView totalText;
    public ListView itemsList, materialsList, groupsList;

    /** Rows of the open bill: PosItems GUIDs and their shown text, in list order. */
    public final ArrayList<String> itemGuids = new ArrayList<String>();
    /**
     * Same index as itemGuids; each entry is quantity, " x ", material name, then unit price, both
     * numbers through BillingUtils.formatAmount.
     */
    public final ArrayList<String> itemTexts = new ArrayList<String>();
    /**
     * Replaced together on the UI thread by reloadMaterials; a material tap's position indexes
     * materialGuids.
     */
    public final ArrayList<String> materialGuids = new ArrayList<String>();
    public final ArrayList<String> materialTexts = new ArrayList<String>();
    /**
     * Filled by loadGroups; a group tap's position indexes groupGuids.
     */
    public final ArrayList<String> groupGuids = new ArrayList<String>();
    public final ArrayList<String> groupTexts = new ArrayList<String>();
    /**
     * TotalNet of the loaded bill, and 0 when there is none.
     */
    public double billTotal = 0;
    /**
     * -1 means no row is picked; every redraw in refreshView resets it.
     */
    public int selectedItem = -1;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pos_touch);
        try {
            Intent intent = getIntent();
            // With no GUID extra this stays the marker, so loadBill starts an empty bill and the
            // first material tap creates the row.
            String guid = NULL_GUID;
            if (intent != null) {
                if (intent.getStringExtra("PatternsGUID") != null)
                    patternGuid = intent.getStringExtra("PatternsGUID");
                if (intent.getStringExtra("TableGUID") != null)
                    tableGuid = intent.getStringExtra("TableGUID");
                if (intent.getStringExtra("GUID") != null)
                    guid = intent.getStringExtra("GUID");
            }
            if (patternGuid.equals(NULL_GUID))
                patternGuid = SettingsActivity.posPatternsDefault;
            tableName = "Pos";
            setLayoutColorAndLang();
            // Views must be bound before the loads, which fill lists and set view values.
            bindViews();
            loadPattern();
            // Computed before loadHostSettings and the loads, so every later tap sees the final
            // edit right.
            canEdit = getModifyAccess() != AccessLevel.Block;
            loadHostSettings();
            loadGroups();
            // Type 0 is passed through to loadPosByGuid; with the marker GUID this only clears the
            // lists and draws a zero total.
            loadBill(0, guid);
        } catch (Exception ex) {
            // Any failure is logged under its code and the screen stays open as far as it got.
            ArbGlobal.addError("Acc1401", ex);
        }
    }

    /**
     * Looks up the views and wires every tap. Taps call the database writers directly, so nothing
     * here can run before the views exist.
     */
    public void bindViews() {
        customersEdit = (CustomersEdit) findViewById(R.id.editCustomers);
        materialsEdit = (MaterialsEdit) findViewById(R.id.editMaterials);
        tablesEdit = (TablesEdit) findViewById(R.id.editTables);
        typeBillSpinner = (TypeBillSpinner) findViewById(R.id.spinnerTypeBill);
        customersEdit.loadCustomers(this);
        // A customer picked in the search field is written to the open bill at once through
        // stateSpinner.
        customersEdit.setOnSetGuid(new acc.db.arbdatabase.DbSearchField.OnGuidSetListener() {
            public void onGuidChanged(acc.db.arbdatabase.RowData row, String name) {
                stateSpinner(row.guid);
            }
        });
        tablesEdit.loadTables(this);
        typeBillSpinner.fillTypeItems(this, false);
        deleteImage2 = (ImageView) findViewById(R.id.imageDelete);
        totalText = (TextView) findViewById(R.id.textTotal);
        itemsList = (ListView) findViewById(R.id.listDetails);
        materialsList = (ListView) findViewById(R.id.listMaterial);
        groupsList = (ListView) findViewById(R.id.listMenu);
        itemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedItem = position;
                // Delete is allowed only while editing and when delete is not blocked;
                // ButtonEnableTask then updates the buttons on the UI thread.
                deleteEnabled = canEdit && deleteAccess != AccessLevel.Block;
                runOnUiThread(new app.main.ButtonEnableTask(PosTouchBase.this));
            }
        });
        materialsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // merge is true, so tapping the same material again raises the quantity of its
                // unprinted row instead of adding a row.
                applySelection(materialGuids.get(position), true);
            }
        });
        groupsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isLoading = true;
                // The group's materials are loaded by LoadingRunnable rather than on this tap.
                runOnUiThread(new LoadingRunnable(PosTouchBase.this, groupGuids.get(position)));
            }
        });
        deleteImage2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteSelectedItem();
            }
        });
        // Delete stays disabled until a bill row is tapped.
        deleteImage2.setEnabled(false);
        ((ImageView) findViewById(R.id.imageSearch)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog gets the pattern's store and the current group; its choice comes back
                // through SearchSelectionListener.
                MaterialSearchDialog dialog = new MaterialSearchDialog(PosTouchBase.this, "Consumer",
                        patternSettings.storeGuid, groupGuid, false);
                dialog.listener = new SearchSelectionListener(PosTouchBase.this);
            }
        });
    }

    /** Reads the pattern's name, store and bill type. */
    public void loadPattern() {
        ArbDbCursor cursor = null;
        try {
            // The pattern GUID is bound as a parameter; the name column follows
            // AppDatabase.getNameColumn.
            cursor = AppDatabase.getDb().rawQuery(" select " + AppDatabase.getNameColumn()
                    + " as Name, StoreGUID, Type from PosPatterns where GUID = ? ", patternGuid);
            cursor.moveToFirst();
            // An unknown pattern leaves the settings at their defaults and the title unchanged.
            if (!cursor.isAfterLast()) {
                patternSettings.name = cursor.getStr("Name");
                patternSettings.storeGuid = cursor.getGuid("StoreGUID");
                patternSettings.billType = cursor.getInt("Type");
                ((TextView) findViewById(R.id.textTitle)).setText(patternSettings.name);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1402", ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /** Hook for the host's own rules (PosWaiter); this screen has none. */
    public void loadHostSettings() {
        // Only closes any wait dialog; there is nothing else to load here.
        closeDialogWait(null);
    }

    // ---------------------------------------------------------------- groups and materials

    public void loadGroups() {
        ArbDbCursor cursor = null;
        try {
            // Both lists are cleared together so positions in groupTexts keep matching groupGuids.
            groupGuids.clear();
            groupTexts.clear();
            cursor = AppDatabase.getDb().rawQuery(" select GUID, " + AppDatabase.getNameColumn()
                    + " as Name from Groups where IsView = 1 order by Code ");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                groupGuids.add(cursor.getGuid("GUID"));
                groupTexts.add(cursor.getStr("Name"));
                cursor.moveToNext();
            }
            groupsList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, groupTexts));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1403", ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /** Loads the group's materials (run off the UI thread by BackgroundLoadThread). */
    public void reloadMaterials(String group) throws Exception {
        // Set even when the reload below is skipped, so the search dialog always follows the last
        // tapped group.
        groupGuid = group;
        String sql = " select GUID, " + AppDatabase.getNameColumn() + " as Name, Consumer from Materials "
                + " where IsView = 1 and GroupGUID = ? order by Code ";
        // Same group and same query means the list already shows it; a change of name column
        // changes the query and forces a reload.
        if ((sql + group).equals(lastMatsSql))
            return;
        // Rows are gathered in local lists off the UI thread, so the shown lists change only in
        // one step on the UI thread.
        final ArrayList<String> guids = new ArrayList<String>();
        final ArrayList<String> texts = new ArrayList<String>();
        ArbDbCursor cursor = AppDatabase.getDb().rawQuery(sql, group);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                guids.add(cursor.getGuid("GUID"));
                // Shown text is the name, two spaces, then the Consumer price.
                texts.add(cursor.getStr("Name") + "  " + BillingUtils.formatAmount(cursor.getDouble("Consumer"), false));
                cursor.moveToNext();
            }
        } finally {
            // There is no catch here, so a failed read goes to the caller.
            cursor.close();
        }
        // Stored only after a full read, so a failed read is tried again on the next tap.
        lastMatsSql = sql + group;
        // Adapters are set on the UI thread because this method runs off it.
        runOnUiThread(new Runnable() {
            public void run() {
                materialGuids.clear();
                materialGuids.addAll(guids);
                materialTexts.clear();
                materialTexts.addAll(texts);
                materialsList.setAdapter(new ArrayAdapter<String>(PosTouchBase.this,
                        android.R.layout.simple_list_item_1, materialTexts));
            }
        });
    }

    // ---------------------------------------------------------------- the bill

    public void loadBill(int type, String id) {
        try {
            // The type is passed on as loadPosByGuid's index; the redraw then uses the rows just
            // read, without reading again.
            loadPosByGuid(id, type);
            refreshView(false, false);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1404", ex);
        }
    }

    public void loadRecord(String guid, int position) {
        // The list position is used as the bill type for loadBill.
        loadBill(position, guid);
    }

    /** Reads the bill's header and rows into the lists shown. */
    public void loadPosByGuid(String guid, int index) throws Exception {
        // Both GUIDs are set even for the marker, so the next applySelection creates a new bill.
        currentGuid = guid;
        billGuid = guid;
        itemGuids.clear();
        itemTexts.clear();
        billTotal = 0;
        // No bill: the lists stay empty and the total stays 0.
        if (guid.equals(NULL_GUID))
            return;
        ArbDbCursor cursor = AppDatabase.getDb().rawQuery(" select Number, TableGUID, CustomerGUID, TotalNet from Pos "
                + " where GUID = ? ", guid);
        try {
            cursor.moveToFirst();
            // A GUID with no Pos row leaves currentId and tableGuid as they were.
            if (!cursor.isAfterLast()) {
                currentId = cursor.getInt("Number");
                tableGuid = cursor.getGuid("TableGUID");
                billTotal = cursor.getDouble("TotalNet");
                final String customer = cursor.getGuid("CustomerGUID");
                // The search fields are set on the UI thread because this may run off it.
                runOnUiThread(new Runnable() {
                    public void run() {
                        customersEdit.setGUID(customer);
                        tablesEdit.setGUID(tableGuid);
                    }
                });
            }
        } finally {
            cursor.close();
        }
        // The inner join drops rows whose material is missing; order by Number follows the order
        // rows were added.
        cursor = AppDatabase.getDb().rawQuery(" select PosItems.GUID, PosItems.Qty, PosItems.Price, Materials."
                + AppDatabase.getNameColumn() + " as Name from PosItems "
                + " inner join Materials on Materials.GUID = PosItems.MaterialGUID "
                + " where PosItems.ParentGUID = ? order by PosItems.Number ", guid);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                itemGuids.add(cursor.getGuid("GUID"));
                itemTexts.add(BillingUtils.formatAmount(cursor.getDouble("Qty"), false) + " x " + cursor.getStr("Name")
                        + "  " + BillingUtils.formatAmount(cursor.getDouble("Price"), false));
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
    }

    /** reload reads the bill again; the rows and the total are then redrawn on the UI thread. */
    public void refreshView(boolean reload, boolean scroll) {
        try {
            if (reload)
                loadPosByGuid(currentGuid, -1);
            // A copy is handed to the UI thread so a later load clearing itemTexts cannot change
            // the adapter's data.
            final ArrayList<String> texts = new ArrayList<String>(itemTexts);
            final double total = billTotal;
            runOnUiThread(new Runnable() {
                public void run() {
                    itemsList.setAdapter(new ArrayAdapter<String>(PosTouchBase.this,
                            android.R.layout.simple_list_item_1, texts));
                    totalText.setText(BillingUtils.formatAmount(total, false));
                    // Every redraw clears the pick and disables delete, so a stale position can
                    // never be deleted.
                    selectedItem = -1;
                    deleteImage2.setEnabled(false);
                }
            });
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1405", ex);
        }
    }

    public void refreshViews() {
        // Full refresh: read the bill again, then redraw.
        refreshView(true, false);
    }

    /** Recomputes the bill's totals from its rows and shows them. */
    public void applyChanges() {
        try {
            // Totals are written first so the reload shows them.
            updateTotals(currentGuid);
            refreshView(true, false);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1406", ex);
        }
    }

    /**
     * Writes the bill's totals from its rows. Example: rows 2 x 3.50 and 1 x 4.00 give total 11.00
     * and QtyItems 3. The same total goes into TotalMats, Total, TotalFinal and TotalNet, with no
     * discount or tax, and a bill with no rows gets the 0.0 defaults.
     */
    public static void updateTotals(String guid) throws Exception {
        if (guid.equals(NULL_GUID))
            return;
        double total = AppDatabase.getDb().getDoubleSQL(" select sum(Qty * Price) as Total from PosItems where ParentGUID = '"
                + guid + "' ", "Total", 0.0);
        double qty = AppDatabase.getDb().getDoubleSQL(" select sum(Qty) as Qty from PosItems where ParentGUID = '"
                + guid + "' ", "Qty", 0.0);
        ArbDbStatement stmt = AppDatabase.getDatabase().compileStatement(
                " update Pos set QtyItems = ?, TotalMats = ?, Total = ?, TotalFinal = ?, TotalNet = ?, ModifiedDate = ? where GUID = ? ");
        stmt.bindDouble(1, qty);
        stmt.bindDouble(2, total);
        stmt.bindDouble(3, total);
        stmt.bindDouble(4, total);
        stmt.bindDouble(5, total);
        stmt.bindDateTime(6, AppDatabase.getDateTimeNow());
        stmt.bindGuid(7, guid);
        stmt.executeUpdate();
    }

    /**
     * Adds one of the material to the open bill. The bill row is written first when the table has
     * none yet. merge adds the quantity to a row of the same material instead of a new row.
     */
    public void applySelection(String materialGuid, boolean merge) {
        // Refused taps only show a message; nothing is written.
        if (!canEdit || addAccess == AccessLevel.Block) {
            showMes(R.string.mes_you_have_power_modify);
            return;
        }
        try {
            // One transaction covers the new bill, the row and the totals; the catch rolls all of
            // it back.
            AppDatabase.getDb().transactionBegin();
            String guid = addMaterialToBill(currentGuid, patternGuid, tableGuid, customersEdit.getGUID(), materialGuid,
                    getDefaultScale(), merge, typeBillSpinner.getSelectedItemPosition());
            AppDatabase.getDb().transactionSuccess();
            // A new bill was created: adopt its GUID and read its Number for currentId.
            if (!guid.equals(currentGuid)) {
                currentGuid = guid;
                billGuid = guid;
                currentId = ArbConvert.StrToInt(PosBillScreen.valueStr(" select Number from Pos where GUID = ? ", "Number", "", guid), 0);
            }
            refreshView(true, true);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1407", ex);
            AppDatabase.getDb().transactionRollback();
            showMesDialog(R.string.meg_error_saving, String.valueOf(ex.getMessage()));
        }
    }

    /**
     * Writes one of the material (at its Consumer price) to the bill billGuid and updates the bill's
     * totals. An all-zero billGuid first writes a new open bill of the order type typeBill (OptionLabels.orderTypes)
     * for the table; its GUID is returned.
     */
    public static String addMaterialToBill(String billGuid, String patternGuid, String tableGuid, String customerGuid,
                                           String materialGuid, double scale, boolean merge, int typeBill) throws Exception {
        // First item of the table: the bill row is written before the item that points to it.
        if (billGuid.equals(NULL_GUID))
            billGuid = insertBill(patternGuid, tableGuid, customerGuid, typeBill);
        // A missing material gives price 0.
        double price = 0.0;
        ArbDbCursor cursor = AppDatabase.getDb().rawQuery(" select Consumer from Materials where GUID = ? ", materialGuid);
        try {
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
                price = cursor.getDouble("Consumer");
        } finally {
            cursor.close();
        }
        // SQL Server takes Top 1 and the other dialect takes limit 1 for the same single-row
        // lookup.
        boolean mssql = AppDatabase.getDb().typeSQL == TypeSQL.MSSQL;
        // Only rows with Printer = 0 are merged, so a material already sent to the printer gets a
        // new row instead.
        String rowGuid = merge ? PosBillScreen.valueStr(" select " + (mssql ? " Top 1 " : "") + "GUID from PosItems where ParentGUID = ? "
                + " and MaterialGUID = ? and Printer = 0" + (mssql ? "" : " limit 1 "), "GUID", "", billGuid, materialGuid) : "";
        if (!rowGuid.equals("")) {
            // A merged row only gains 1 in quantity; its stored price is not changed.
            ArbDbStatement stmt = AppDatabase.getDatabase().compileStatement(" update PosItems set Qty = Qty + 1 where GUID = ? ");
            stmt.bindGuid(1, rowGuid);
            stmt.executeUpdate();
        } else {
            // Number is the bill's highest row number plus 1; the first row gets 0 + 1 = 1.
            int number = maxOf(" select Max(Number) as Num from PosItems where ParentGUID = ? ", billGuid) + 1;
            ArbDbStatement stmt = AppDatabase.getDatabase().compileStatement(
                    " insert into PosItems (GUID, ParentGUID, Number, NumberOrder, MaterialGUID, Price, Qty, BonusQty, Unity, "
                            + " Notes, Disc, DiscCelsius, Extra, ExtraCelsius, VATInclusive, VATExclusive, VATCelsius, VatGUID, "
                            + " Size, Color, Printer, IndexOffer) "
                            + " values (?, ?, ?, 1, ?, ?, 1, 0, 0, '', 0, 0, 0, 0, 0, 0, 0, ?, '', '', 0, 0) ");
            stmt.bindGuid(1, ArbSQLGlobal.newGuid());
            stmt.bindGuid(2, billGuid);
            stmt.bindInt(3, number);
            stmt.bindGuid(4, materialGuid);
            // The stored price is Consumer times scale, e.g. 5.00 x 1.0 = 5.00; quantity starts at
            // 1.
            stmt.bindDouble(5, price * scale);
            stmt.bindGuid(6, NULL_GUID);
            stmt.executeInsert();
        }
        // Totals are recomputed after either write, inside the caller's transaction.
        updateTotals(billGuid);
        return billGuid;
    }

    /** The Num column (a Max) of a select with bound values, as AppDatabase.getMaxNumber: 0 for none or on error. */
    static int maxOf(String sql, String... args) {
        try {
            // "0" is the fallback when valueStr finds nothing, so an empty bill gives 0.
            return ArbConvert.StrToInt(PosBillScreen.valueStr(sql, "Num", "0", args), 0);
        } catch (Exception e) {
            ArbGlobal.addError("DB020", e);
            // Errors are logged and give 0, so the caller numbers from 1.
            return 0;
        }
    }

    /** Writes a new open bill (state 0) of the order type for the table and returns its GUID. */
    public static String insertBill(String patternGuid, String tableGuid, String customerGuid, int typeBill) throws Exception {
        String guid = ArbSQLGlobal.newGuid();
        String date = AppDatabase.getDateNow();
        // Number counts over all Pos rows; NumberDay counts only rows of today's date, so it
        // restarts at 1 on each new date.
        int number = AppDatabase.getMaxNumber("Pos", "") + 1;
        int dayNumber = ArbConvert.StrToInt(PosBillScreen.valueStr(" select Max(NumberDay) as Num from Pos where Date = ? ", "Num", "0", date), 0) + 1;
        // The bill starts with StateBill 0, PayType 0, CurrencyVal 1 and every total 0 until
        // updateTotals runs.
        ArbDbStatement stmt = AppDatabase.getDatabase().compileStatement(
                " insert into Pos (Number, NumberDay, GUID, PosPatternsGUID, Date, PayType, StateBill, CustomerGUID, "
                        + " EditorGUID, ReferenceGUID, NumberRegester, TableGUID, HostGUID, Printer, Notes, QtyItems, TotalMats, "
                        + " Total, TotalFinal, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, PayCash, PayBank, "
                        + " PayPoints, Paid, CurrencyVal, IsExport, IsRecycleBin, SecurityID, DeviceSave, ModifiedDate, UserGUID, "
                        + " DateTime, TypeBill) "
                        + " values (?, ?, ?, ?, ?, 0, 0, ?, ?, ?, '', ?, ?, 0, '', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, ?, ?, ?, ?, ?) ");
        stmt.bindInt(1, number);
        stmt.bindInt(2, dayNumber);
        stmt.bindGuid(3, guid);
        stmt.bindGuid(4, patternGuid);
        stmt.bindDate(5, date);
        stmt.bindGuid(6, customerGuid);
        // The current user is both EditorGUID and UserGUID; ReferenceGUID gets the marker.
        stmt.bindGuid(7, AppDatabase.userGuid);
        stmt.bindGuid(8, NULL_GUID);
        stmt.bindGuid(9, tableGuid);
        stmt.bindGuid(10, AppDatabase.hostGuid);
        stmt.bindInt(11, AppDatabase.getDeviceSave());
        stmt.bindDateTime(12, AppDatabase.getDateTimeNow());
        stmt.bindGuid(13, AppDatabase.userGuid);
        stmt.bindDateTime(14, AppDatabase.getDateTimeNow());
        stmt.bindInt(15, typeBill);
        stmt.executeInsert();
        return guid;
    }

    /** Removes the picked row, unless it was already sent to the printer. */
    public void deleteSelectedItem() {
        // Out-of-range picks, including -1 after a redraw, do nothing.
        if (selectedItem < 0 || selectedItem >= itemGuids.size() || deleteAccess == AccessLevel.Block)
            return;
        try {
            // Rows already printed are kept silently: no row matches and no message is shown.
            ArbDbStatement stmt = AppDatabase.getDatabase().compileStatement(" delete from PosItems where GUID = ? and Printer = 0 ");
            stmt.bindGuid(1, itemGuids.get(selectedItem));
            stmt.executeUpdate();
            // Totals are recomputed and the list redrawn even when nothing was deleted.
            updateTotals(currentGuid);
            refreshView(true, false);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1408", ex);
        }
    }

    /** A customer picked from the list becomes the bill's customer. */
    public void stateSpinner(String guid) {
        // The field is updated before the save so the screen shows the pick even when there is no
        // bill yet.
        customersEdit.setGUID(guid);
        saveHeaderValue(" update Pos set CustomerGUID = ? where GUID = ? ", guid);
    }

    /** A name typed for a customer not on file is kept on the bill as its customer name. */
    public void paymentSpinner(String name) {
        saveHeaderValue(" update Pos set CustName = ? where GUID = ? ", name);
    }

    /**
     * Binds value as the first parameter and the open bill as the second, so sql must take them in
     * that order. Without a bill nothing is saved.
     */
    public final void saveHeaderValue(String sql, String value) {
        if (currentGuid.equals(NULL_GUID))
            return;
        try {
            ArbDbStatement stmt = AppDatabase.getDatabase().compileStatement(sql);
            stmt.bindStr(1, value);
            stmt.bindGuid(2, currentGuid);
            stmt.executeUpdate();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1409", ex);
        }
    }

    // ---------------------------------------------------------------- waits

    public void showLoading(View view, int id, boolean force) {
        // Both show calls disable the view and show the wait through the same base method;
        // closeLoading undoes it.
        disableViewAndShowWait(view, id, force);
    }

    public void closeLoading(View view, boolean force) {
        enableViewAndDismissWait(view, force);
    }

    public void showProgress(View view, int id, boolean force) {
        disableViewAndShowWait(view, id, force);
    }

    /** Sends the open order to the printer. */
    public final class PrintTitleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // No bill yet means nothing to print, so only a message is shown.
                if (currentGuid.equals(NULL_GUID)) {
                    showMes(R.string.no_material);
                    return;
                }
                // printBill works on billGuid, so it is synced with the open bill first.
                billGuid = currentGuid;
                printBill(false, "", false, false, null);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc1410", ex);
            }
        }
    }
}
