/*
 * Runs the bill entry screen. startSetting finds the views, hides fields the BillSettings pattern
 * turns off, hooks the material, unit and barcode pickers, and attaches watchers that recompute
 * totals. addItem checks the item editor, reads the material's name, stock and tax, stages the
 * line in items2 and hands it to itemsAdapter. updateTotals then refreshes the %/$ buttons and the
 * computed totals. insertBill and updateBill write the Bills row with bound parameters, then the
 * lines through saveItems, then store quantities when isEnabled, then the entry when entryGuid is
 * set, and finish with the after-save dialog. Store, cost, currency and rate come from overridable
 * getters that return zero GUIDs and 1.0 here; startSetting must run first because every other
 * step uses the views and the items2 array it sets up.
 */
package app.main;

import acc.db.arbdatabase.DbRecordEditor;

import acc.db.arbdatabase.AccessLevel;

import acc.app.accapp.Bills;
import acc.app.accapp.SettingsActivity;
import acc.app.accapp.StylePrint;
import acc.app.acclib.CalendarEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.MaterialsEdit;
import acc.app.acclib.StoresEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDBEditTotal;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.ArbDbCalendarEdit;
import acc.db.arbdatabase.BillEntryBuilder;
import acc.db.arbdatabase.BillItemRecord;
import acc.db.arbdatabase.BillSettings;
import acc.db.arbdatabase.DbSearchField;
import acc.db.arbdatabase.FixedAmount;
import acc.db.arbdatabase.InvoiceTotals;
import acc.db.arbdatabase.MaterialCostHelper;
import acc.db.arbdatabase.ReportStorage;
import acc.db.arbdatabase.RowData;
import acc.db.arbdatabase.StateFlags;
import acc.db.arbdatabase.ValueHolder;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.util.ArrayList;

public class BillScreen extends SyncActivity2 {

    public static final int DEFAULT_MODE = 0;

    /**
     * Pattern options read throughout: field visibility, billType and billKind for isReturnBill
     * and isStockDecreasing, and the defaults resetForm applies. startSetting may switch isUnity
     * off, so code that copies it (refreshItemsList) must run after that.
     */
    public final BillSettings settings = new BillSettings();

    /**
     * Compared in applyDiscOffers with OffersFormSource.PatternGUID, so an offer applies only when
     * this pattern is listed among the offer's sources.
     */
    public String offerPatternGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Saved as ReferenceGUID on insert and update; PatternLongClick opens this bill, and resetForm
     * clears it.
     */
    public String sourceBillGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Saved as EntryGUID. When it is not the zero GUID, insertBill and updateBill rebuild the
     * entry through saveBillHistory. resetForm and renewItemGuids clear it, so a copied bill
     * doesn't write to the old entry.
     */
    public String entryGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Checked together with SettingsActivity.offersDiscountBill before applyDiscOffers runs on a
     * new material choice; both must be true.
     */
    public boolean useOffers = false;
    /**
     * Price list chosen by getPriceListGuid; it applies only when it is non-empty and the bill is
     * not an order.
     */
    public String priceListOverride = "";
    /**
     * Cleared by startSetting when the user lacks "allow_price_change"; it then makes priceEdit
     * read-only and is copied to the adapter as allowPriceChange.
     */
    public boolean priceChangeAllowed = true;
    /**
     * Passed to UnitAdapter in loadUnits and to the adapter as unitsPatternGuid, so the unit list
     * and the stored rows use the same pattern.
     */
    public String itemsPatternGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * Written as EditorGUID. startSetting and resetForm set it to AppDatabase.userGuid, and
     * insertBill and updateBill set it again unless settings.keepEditor is on.
     */
    public String defaultStoreGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Written as IsPosted. When true, insertBill and updateBill also move the lines' quantities
     * through MaterialCostHelper.applyBillItemQty. resetForm sets it from
     * settings.isAutoWarehouses.
     */
    public boolean isEnabled = true;

    public final BillItemsAdapter itemsAdapter = new BillItemsAdapter();
    /**
     * Index in items2 of the newest staged line, -1 when none. addItemFromCursor increments it
     * before writing, so the first added line lands at 0. Forced list refreshes and record loads
     * set it back to -1.
     */
    public int selectedItemIndex = -1;
    /**
     * Each flag says whether its total field holds a percentage or an amount. updateTotals shows
     * it as "%" or "$" on the matching button, and calcTotals passes the first three to
     * BillingUtils.computeInvoiceTotals.
     */
    public boolean discountIsPercent = false;
    public boolean extraIsPercent = false;
    public boolean discTableIsPercent = false;
    public boolean extraTableIsPercent = false;
    public boolean taxIsPercent = false;

    /**
     * Last material the picker listener loaded. The listener skips a GUID equal to this one, so
     * addItem and resetForm clear it to let the same material load its price and units again.
     */
    public String currentMaterialGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Spinner position from onItemSelected; -1 means no unit was picked, and addItem then uses
     * unit number 0, factor 1 and no unit name.
     */
    public int selectedUnitIndex = -1;
    /**
     * Reentry guard for TotalsTextWatcher, held while updateTotals runs so a field it writes
     * doesn't start another pass.
     */
    public boolean updatingTotals = false;
    public final TextWatcher totalsWatcher = new TotalsTextWatcher();
    /**
     * Guard for DiscTableTextWatcher; refreshItemsList also holds it while writing the table value
     * read from the rows, so the value isn't applied back to them.
     */
    public boolean updatingDiscTable = false;
    public final TextWatcher discTableWatcher = new DiscTableTextWatcher();
    /**
     * Same guard for ExtraTableTextWatcher and the extra table field.
     */
    public boolean updatingExtraTable = false;
    public final TextWatcher extraTableWatcher = new ExtraTableTextWatcher();
    /**
     * Latin choice used when onActivityResult imports a report for request 15, to pick the same
     * report file openStylePrint would read.
     */
    public boolean latinPrint = false;

    /**
     * May stay null on layouts without a date field; resetForm, billDate and billDateTime check
     * for that.
     */
    public CalendarEdit dateEdit;
    public ArbDBEditText numberEdit;
    public MaterialsEdit materialsEdit;
    public CostEdit costEdit;
    public StoresEdit storesEdit;
    public UnitAdapter unitsAdapter;

    public ArbDBEditText qtyEdit;
    public ArbDBEditText priceEdit;
    public ArbDBEditText notesEdit3;
    public ArbDBEditText discEdit;
    public ArbDBEditText discCelsiusEdit;
    public ArbDBEditText extraEdit;
    public ArbDBEditText extraCelsiusEdit;
    public ArbDBEditText bonusQtyEdit;
    public ArbDBEditText vatEdit;
    public ArbDBEditText vatCelsiusEdit;

    public ArbDbButton originalBillsButton;
    /**
     * Staging array for added lines, allocated with 1000 slots in startSetting; addItemFromCursor
     * fills slot selectedItemIndex and refreshItemsList(false) passes that one slot to the
     * adapter.
     */
    public StateFlags[] items2;

    public Spinner unitSpinner;
    public Button taxButton;
    public Button extraButton;
    public Button discountButton;
    public Button discTableButton;
    public Button extraTableButton;

    /**
     * Computed totals (total, final, net, VAT) are made read-only in startSetting and written by
     * updateTotals; the other fields are inputs watched by totalsWatcher or the table watchers.
     */
    public ArbDBEditTotal totalEdit;
    public ArbDBEditTotal totalFinalEdit;
    public ArbDBEditTotal netEdit;
    public ArbDBEditTotal discountTotalEdit;
    public ArbDBEditTotal extraTotalEdit;
    public ArbDBEditTotal taxTotalEdit;
    public ArbDBEditTotal vatTotalEdit;
    public ArbDBEditTotal discTableTotalEdit;
    public ArbDBEditTotal extraTableTotalEdit;
    public ArbDBEditTotal cashPaymentEdit;
    public ArbDBEditTotal bankPaymentEdit;
    public ArbDBEditTotal pointsPaymentEdit;

    /**
     * Turns the adapter's rows into BillItemRecords and hands them to BillingUtils.saveBillItems.
     * Money fields are multiplied by getCurrencyRate, and qty and bonus by the unit factor. With
     * rate 1.5, a row of 2 units of factor 12 at price 5 is stored as qty 24 and price 7.5. Rows
     * that the adapter lists as deleted, and rows with qty 0, are left out.
     */
    public void saveItems(String billGuid, boolean newItemGuids, boolean isOrder) throws Exception {
        double rate = getCurrencyRate();
        String defaultCost = getDefaultCostGuid();
        String defaultStore = getStoreGuid();
        BaseItemsAdapter adapter = itemsAdapter;
        ArrayList<BillItemRecord> list = new ArrayList<>();
        for (int i = 0; i < adapter.count; i++) {
            // البنود غير المحذوفة فقط
            if (adapter.indexOfDeleted(adapter.items[i].guid) == -1) {
                StateFlags item = adapter.items[i];
                double negativeVat = 0.0;
                // A zero-quantity row writes nothing, so an emptied line drops out of the stored
                // bill.
                if (item.qty != 0.0) {
                    // تقسيم الضريبة إلى جزء موجب وجزء سالب
                    double vat = item.vat;
                    // A signed VAT is split into two non-negative columns: vat 4 gives positive 4
                    // and negative 0; vat -3 gives positive 0 and negative 3. Both are scaled by
                    // rate.
                    double positiveVat = vat > 0.0 ? vat : 0.0;
                    if (vat < 0.0) {
                        negativeVat = -1.0 * vat;
                    }
                    // With newItemGuids each saved row gets a fresh GUID, written back onto the
                    // adapter item so the screen and the stored rows keep matching.
                    if (newItemGuids) {
                        item.guid = ArbSQLGlobal.newGuid();
                    }
                    BillItemRecord record = new BillItemRecord();
                    record.guid = item.guid;
                    record.materialGuid = item.materialGuid;
                    record.price = item.price * rate;
                    record.qty = item.qty * item.unitFactor;
                    record.unitIndex = item.unitIndex;
                    record.unitFactor = item.unitFactor;
                    record.negativeVat = negativeVat * rate;
                    record.positiveVat = positiveVat * rate;
                    record.vatPercent = item.vatPercent;
                    record.taxGuid = item.taxGuid;
                    record.notes = item.notes;
                    record.itemInfo = item.itemInfo;
                    record.discount = item.discount * rate;
                    record.discPercent = item.discPercent;
                    record.extra = item.extra * rate;
                    record.extraPercent = item.extraPercent;
                    record.bonusQty = item.bonusQty * item.unitFactor;
                    // A row with the zero cost GUID takes the screen's default cost
                    // (getDefaultCostGuid); the store below falls back the same way to
                    // getStoreGuid.
                    if (item.costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        record.costGuid = defaultCost;
                    } else {
                        record.costGuid = item.costGuid;
                    }
                    if (item.storeGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        record.storeGuid = defaultStore;
                    } else {
                        record.storeGuid = item.storeGuid;
                    }
                    list.add(record);
                }
            }
        }
        // adapter.isNewInvoice is set by refreshItemsList from whether the current bill GUID is
        // zero.
        BillingUtils.saveBillItems(billGuid, list, adapter.isNewInvoice, isOrder);
    }

    /**
     * Opens StylePrint for the bill report. With AppOptions.invertLatin the requested Latin flag
     * is flipped first. Bill types 2 and 3 use the "Bill_return" report file and others use
     * "Bill"; onActivityResult imports into the same file.
     */
    public final void openStylePrint(boolean isLatin) {
        try {
            if (AppOptions.invertLatin) {
                isLatin ^= true;
            }
            Intent intent = new Intent(this, StylePrint.class);
            intent.putExtra("typeReport", "Bill");
            int runIndex = AppOptions.getRunIndex(isLatin);
            boolean reportLatin = AppDatabase.isReportLatin();
            int billType = settings.billType;
            intent.putExtra("fileReport", ReportStorage.getReportFile(runIndex,
                    (billType == 2 || billType == 3) ? "Bill_return" : "Bill", reportLatin));
            intent.putExtra("isLatin", isLatin);
            startActivity(intent);
        } catch (Exception e) {
            ArbGlobal.addError("Acc259", e);
        }
    }

    @Override
    public void startSetting() {
        // These base fields are set before super.startSetting at the end, which is where they get
        // used; an empty sortField orders by Date.
        numberField = "Number";
        dateField = "Date";
        orderField = sortField.equals("") ? "Date" : sortField;
        hasDetails = true;
        isDocument = true;

        // Without the "allow_price_change" right, priceChangeAllowed goes false here and priceEdit
        // is made read-only further down.
        if (!BillingUtils.canView("allow_price_change")) {
            priceChangeAllowed = false;
        }

        useSearch = true;

        // Allocated here, so lines can't be staged before startSetting has run.
        items2 = new StateFlags[1000];

        materialsEdit = (MaterialsEdit) findViewById(R.id.editMaterialsItems);
        materialsEdit.infoLabel = (TextView) findViewById(R.id.textMaterialsItems);
        // Only priced bills give the material picker a price list; getPriceListGuid may return "0"
        // for a pattern with no price level.
        if (settings.isPrice) {
            materialsEdit.priceField = getPriceListGuid();
        }
        // Hiding by warehouse applies only to non-order bills of type 1 when one of the two
        // warehouse-hide options is on; refreshItemsList sets the same rule on the adapter.
        materialsEdit.autoHideMaterials = (AppOptions.isMatWarehouseHide || AppOptions.isMatWarehouseHideAcc)
                && !settings.isOrder && (settings.billType == 1);
        materialsEdit.defaultUnit = settings.defUnit;

        materialsEdit.costFieldName = "CostGUID";
        materialsEdit.loadMaterials(this, true);

        // With a default group set, the picker lists only viewable materials in the groups that
        // AppContext.getGroupsList returns for it.
        if (!settings.defGroupGuid.equals("00000000-0000-0000-0000-000000000000")) {
            materialsEdit.extraWhere = "(IsView=1) and (GroupGUID in (" + AppContext.getGroupsList(settings.defGroupGuid) + "))";
        }

        qtyEdit = (ArbDBEditText) findViewById(R.id.editQtyItems);
        priceEdit = (ArbDBEditText) findViewById(R.id.editPriceItems);
        notesEdit3 = (ArbDBEditText) findViewById(R.id.editNotesItems);
        costEdit = (CostEdit) findViewById(R.id.editCostItems);
        storesEdit = (StoresEdit) findViewById(R.id.editStoreItems);

        costEdit.loadCosts(this);
        storesEdit.loadStores(this);

        discEdit = (ArbDBEditText) findViewById(R.id.editDiscItems);
        discCelsiusEdit = (ArbDBEditText) findViewById(R.id.editDiscCelsiusItems);
        extraEdit = (ArbDBEditText) findViewById(R.id.editExtraItems);
        extraCelsiusEdit = (ArbDBEditText) findViewById(R.id.editExtraCelsiusItems);
        bonusQtyEdit = (ArbDBEditText) findViewById(R.id.editBonusQtyItems);

        vatEdit = (ArbDBEditText) findViewById(R.id.editVATItems);
        vatCelsiusEdit = (ArbDBEditText) findViewById(R.id.editVATCelsiusItems);

        TextView totalLabel = (TextView) findViewById(R.id.textTotal);
        totalEdit = (ArbDBEditTotal) findViewById(R.id.editTotal);
        totalFinalEdit = (ArbDBEditTotal) findViewById(R.id.editTotalFinal);
        netEdit = (ArbDBEditTotal) findViewById(R.id.editNet);
        discountTotalEdit = (ArbDBEditTotal) findViewById(R.id.editDiscount);
        extraTotalEdit = (ArbDBEditTotal) findViewById(R.id.editExtra);
        taxTotalEdit = (ArbDBEditTotal) findViewById(R.id.editTax);
        vatTotalEdit = (ArbDBEditTotal) findViewById(R.id.editVAT);
        discTableTotalEdit = (ArbDBEditTotal) findViewById(R.id.editDiscTable);
        extraTableTotalEdit = (ArbDBEditTotal) findViewById(R.id.editExtraTable);

        cashPaymentEdit = (ArbDBEditTotal) findViewById(R.id.editFirstPaymentCash);
        bankPaymentEdit = (ArbDBEditTotal) findViewById(R.id.editFirstPaymentBank);
        pointsPaymentEdit = (ArbDBEditTotal) findViewById(R.id.editFirstPaymentPoints);

        // The listeners are attached only when originalBillsButton is non-null at this point.
        if (originalBillsButton != null) {
            originalBillsButton.setOnClickListener(new OriginalBillsClick());
            originalBillsButton.setOnLongClickListener(new PatternLongClick());
        }

        taxButton = (Button) findViewById(R.id.butTax);
        discountButton = (Button) findViewById(R.id.butDiscount);
        extraButton = (Button) findViewById(R.id.butExtra);
        discTableButton = (Button) findViewById(R.id.butDiscTable);
        extraTableButton = (Button) findViewById(R.id.butExtraTable);
        unitSpinner = (Spinner) findViewById(R.id.spinnerUnityItems);

        // Reacts to a material choice. The zero GUID clears price and quantity and reloads the
        // unit list. A GUID equal to currentMaterialGuid is ignored. A new one gets the default
        // quantity, any offer discount, the price (when units are off), the material's cost and
        // then its units.
        materialsEdit.setOnSetGuid(new DbSearchField.OnGuidSetListener() {
            @Override
            public void onGuidChanged(RowData row, String unitName) {
                String guid = row.guid;
                String defaultCostGuid = ArbConvert.StrToGUID(row.costGuid);

                try {
                    if (guid.equals("00000000-0000-0000-0000-000000000000")) {
                        priceEdit.setText("");
                        qtyEdit.setText("");
                        // The tag on qtyEdit holds the unit factor: 0 when cleared, 1 for a fresh
                        // material, and the chosen unit's factor once onItemSelected runs.
                        qtyEdit.setTag(0);
                        loadUnits(guid);
                        return;
                    }

                    if (!currentMaterialGuid.equals(guid)) {
                        currentMaterialGuid = guid;
                        double qty = SettingsActivity.qtyDefault;

                        if (SettingsActivity.offersDiscountBill) {
                            if (useOffers) {
                                applyDiscOffers(guid);
                            }
                        }

                        // With units on, the price comes from the selected unit in onItemSelected,
                        // so the material's list price is read only when units are off.
                        if (!settings.isUnity) {
                            loadMaterialPrice(guid);
                        }

                        qtyEdit.setQty(qty);
                        qtyEdit.setTag(1);

                        // A material with its own cost GUID presets the cost field; otherwise the
                        // field keeps whatever it held.
                        if (!defaultCostGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            costEdit.setGUID(defaultCostGuid);
                        }

                        loadUnits(guid);

                        try {
                            // A unit name supplied with the selection wins over
                            // settings.defUnit. Returning here skips the default-unit step. A
                            // defaultUnit of -1 means none.
                            if (unitsAdapter != null && !unitName.equals("")) {
                                for (int i = 0; i < unitsAdapter.count; i++) {
                                    if (unitsAdapter.units[i].code.equals(unitName)) {
                                        unitSpinner.setSelection(i);
                                        return;
                                    }
                                }
                            }
                            // settings.defUnit is a spinner position; it is used only when it is
                            // not -1 and below the unit count.
                            int defaultUnit = settings.defUnit;
                            if (defaultUnit != -1 && defaultUnit < unitsAdapter.count) {
                                unitSpinner.setSelection(defaultUnit);
                            }
                        } catch (Exception e) {
                            ArbGlobal.addError("Acc491", e);
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc861", e);
                }
            }
        });

        // The picker asks this screen for its store, so a subclass's getStoreGuid decides which
        // store the picker works with.
        materialsEdit.setOnGetStoreGUID(new MaterialsEdit.StoreGuidSource() {
            @Override
            public String getGuid() {
                return getStoreGuid();
            }
        });

        // On a unit pick, stores the position and puts the unit's factor on qtyEdit. When both
        // factor and price are non-zero it shows the unit's price: converted from the unit's
        // currency when part-currency is on, divided by getCurrencyRate, then rounded. For
        // example, 30 at rate 1.5 gives 20. A zero price or factor leaves the price field as it
        // was.
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id) {
                try {
                    if (unitsAdapter != null) {
                        selectedUnitIndex = position;
                        double price = 0;
                        try {
                            // A position beyond units.length keeps price 0, so the price field is
                            // left unchanged.
                            if (position < unitsAdapter.units.length) {
                                price = unitsAdapter.units[position].price;
                            }
                        } catch (Exception e) {
                            ArbGlobal.addError("Acc030", e);
                        }

                        double factor = unitsAdapter.getFactor(position);
                        qtyEdit.setTag(factor);

                        if (factor != 0 && price != 0) {
                            if (AppOptions.isPartCurrency) {
                                price = AppDatabase.convertCurrency(unitsAdapter.currencyGuid, price, unitsAdapter.currencyValue);
                            }
                            price = price / getCurrencyRate();
                            price = AppDatabase.roundPrice(getCurrencyGuid(), price);
                            priceEdit.setText(BillingUtils.formatAmount(price, false));
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc147", e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // The barcode icon starts the scanner with request code 6, which onActivityResult handles.
        final ImageView barcodeImageView = (ImageView) findViewById(R.id.imageBarcodeItems);
        barcodeImageView.setOnClickListener(new BarcodeScanClick());

        // The base set-up runs after all views and listeners above are in place; selectedItemIndex
        // is then reset to -1.
        super.startSetting();
        selectedItemIndex = -1;

        // The discount, extra, tax and the three payment fields share totalsWatcher. The two table
        // fields have their own watchers, which also spread the value over the rows.
        discountTotalEdit.addTextChangedListener(totalsWatcher);
        extraTotalEdit.addTextChangedListener(totalsWatcher);
        taxTotalEdit.addTextChangedListener(totalsWatcher);
        cashPaymentEdit.addTextChangedListener(totalsWatcher);
        bankPaymentEdit.addTextChangedListener(totalsWatcher);
        pointsPaymentEdit.addTextChangedListener(totalsWatcher);
        discTableTotalEdit.addTextChangedListener(discTableWatcher);
        extraTableTotalEdit.addTextChangedListener(extraTableWatcher);

        vatTotalEdit.setReadOnly();

        // Layouts with fewer than two columns turn units off. This comes before the visibility
        // checks below and before any refreshItemsList copies isUnity to the adapter.
        if (AppOptions.getMaxColumns() < 2) {
            settings.isUnity = false;
        }

        if (!settings.isUnity) {
            findViewById(R.id.layoutUnityAdapter).setVisibility(View.GONE);
            findViewById(R.id.spinnerUnityItems).setVisibility(View.GONE);
            findViewById(R.id.textUnityItems).setVisibility(View.GONE);
        }

        if (!settings.isPrice) {
            findViewById(R.id.layoutPriceAdapter).setVisibility(View.GONE);
            findViewById(R.id.layoutTotalAdapter).setVisibility(View.GONE);
            findViewById(R.id.textPriceItems).setVisibility(View.GONE);
            findViewById(R.id.editPriceItems).setVisibility(View.GONE);
        }

        if (!settings.isNotes) {
            findViewById(R.id.layoutNotesAdapter).setVisibility(View.GONE);
            findViewById(R.id.editNotesItems).setVisibility(View.GONE);
            findViewById(R.id.textNotesItems).setVisibility(View.GONE);
        }

        if (!settings.isVat) {
            findViewById(R.id.layoutVATAdapter).setVisibility(View.GONE);
            findViewById(R.id.textVATItems).setVisibility(View.GONE);
            findViewById(R.id.editVATItems).setVisibility(View.GONE);
        }

        if (!settings.isVatRate) {
            findViewById(R.id.layoutVATCelsiusAdapter).setVisibility(View.GONE);
            findViewById(R.id.textVATCelsiusItems).setVisibility(View.GONE);
            findViewById(R.id.editVATCelsiusItems).setVisibility(View.GONE);
        }

        // With material tax and automatic VAT, the VAT inputs are hidden even when isVat or
        // isVatRate is on, because addItemFromCursor sets the rate from the material's tax.
        if (settings.useMaterialTax) {
            if (settings.vatAutomatic) {
                findViewById(R.id.textVATItems).setVisibility(View.GONE);
                findViewById(R.id.editVATItems).setVisibility(View.GONE);
                findViewById(R.id.textVATCelsiusItems).setVisibility(View.GONE);
                findViewById(R.id.editVATCelsiusItems).setVisibility(View.GONE);
            }
        }

        if (!settings.isDiscValue) {
            findViewById(R.id.layoutDiscAdapter).setVisibility(View.GONE);
            findViewById(R.id.textDiscItems).setVisibility(View.GONE);
            findViewById(R.id.editDiscItems).setVisibility(View.GONE);
        }

        if (!settings.isCostCenterItems) {
            findViewById(R.id.layoutCostAdapter).setVisibility(View.GONE);
            findViewById(R.id.textCostItems).setVisibility(View.GONE);
            findViewById(R.id.editCostItems).setVisibility(View.GONE);
        }

        if (!settings.isFieldStore) {
            findViewById(R.id.layoutStoreAdapter).setVisibility(View.GONE);
            findViewById(R.id.textStoreItems).setVisibility(View.GONE);
            findViewById(R.id.editStoreItems).setVisibility(View.GONE);
        }

        if (!settings.isDiscRate) {
            findViewById(R.id.layoutDiscCelsiusAdapter).setVisibility(View.GONE);
            findViewById(R.id.textDiscCelsiusItems).setVisibility(View.GONE);
            findViewById(R.id.editDiscCelsiusItems).setVisibility(View.GONE);
        }
        ArbGlobal.addMes("startSetting:050");

        if (!settings.isExtraValue) {
            findViewById(R.id.layoutExtraAdapter).setVisibility(View.GONE);
            findViewById(R.id.textExtraItems).setVisibility(View.GONE);
            findViewById(R.id.editExtraItems).setVisibility(View.GONE);
        }

        if (!settings.isExtraRate) {
            findViewById(R.id.layoutExtraCelsiusAdapter).setVisibility(View.GONE);
            findViewById(R.id.textExtraCelsiusItems).setVisibility(View.GONE);
            findViewById(R.id.editExtraCelsiusItems).setVisibility(View.GONE);
        }

        if (!settings.isFieldBonusQty) {
            findViewById(R.id.layoutBonusQtyAdapter).setVisibility(View.GONE);
            findViewById(R.id.textBonusQtyItems).setVisibility(View.GONE);
            findViewById(R.id.editBonusQtyItems).setVisibility(View.GONE);
        }

        if (settings.isShowNumberRegester) {
            findViewById(R.id.editNumberRegester).setVisibility(View.VISIBLE);
        }

        // The original-bills button is shown only when the pattern asks for it and the field is
        // non-null.
        if (settings.showOriginalBills) {
            if (originalBillsButton != null) {
                findViewById(R.id.butOriginalBills).setVisibility(View.VISIBLE);
            }
        }

        if (!priceChangeAllowed) {
            priceEdit.setReadOnly();
        }
        // The editor GUID starts as the current user; resetForm does the same.
        defaultStoreGuid = AppDatabase.userGuid;

        // Discount and extra totals are enabled by the allow_discount and allow_extra rights; the
        // modify rights below can further make them read-only and disable their % or $ buttons.
        discountTotalEdit.setEnabled(BillingUtils.canView("allow_discount"));
        extraTotalEdit.setEnabled(BillingUtils.canView("allow_extra"));
        totalEdit.setReadOnly();
        netEdit.setReadOnly();
        totalFinalEdit.setReadOnly();
        vatTotalEdit.setReadOnly();

        if (!BillingUtils.canView("allow_modife_disc")) {
            discTableTotalEdit.setReadOnly();
            discountTotalEdit.setReadOnly();
            discTableButton.setEnabled(false);
            discountButton.setEnabled(false);
        }

        if (!BillingUtils.canView("allow_modife_extra")) {
            extraTableTotalEdit.setReadOnly();
            extraTotalEdit.setReadOnly();
            extraTableButton.setEnabled(false);
            extraButton.setEnabled(false);
        }
    }

    /**
     * Returns the screen to a blank new bill. isEnabled, which is written as IsPosted, follows
     * settings.isAutoWarehouses. Defaults for tax, discount and extra are applied only when their account
     * GUID is set and the default is non-zero. The field is then locked with setKeyListener(null),
     * and the matching % or $ toggle is disabled.
     */
    @Override
    public void resetForm() {
        BillSettings s = settings;
        // The base clear runs first; the fields this screen adds are cleared after it.
        clearFields(true);
        try {
            entryGuid = "00000000-0000-0000-0000-000000000000";
            selectedUnitIndex = -1;
            sourceBillGuid = "00000000-0000-0000-0000-000000000000";
            defaultStoreGuid = AppDatabase.userGuid;
            selectedItemIndex = -1;
            TextView notes = this.notesEdit;
            if (notes != null) {
                notes.setText("");
            }
            discountTotalEdit.setText("");
            extraTotalEdit.setText("");
            taxTotalEdit.setText("");
            cashPaymentEdit.setText("");
            bankPaymentEdit.setText("");
            pointsPaymentEdit.setText("");
            discTableTotalEdit.setText("");
            extraTableTotalEdit.setText("");
            if (s.isAutoWarehouses) {
                isEnabled = true;
            } else {
                isEnabled = false;
            }
            ArbDbCalendarEdit edit = dateEdit;
            if (edit != null) {
                edit.reset();
            }
            // The %/$ modes come back to the pattern's defaults; the table modes follow the
            // discount and extra modes.
            taxIsPercent = s.isUseTaxRatio;
            discountIsPercent = s.isUseDiscRatio;
            extraIsPercent = s.isUseExtraRatio;
            discTableIsPercent = discountIsPercent;
            extraTableIsPercent = extraIsPercent;
            if (!s.defTaxAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
                double defaultTax = s.defTax;
                if (defaultTax != 0.0) {
                    taxTotalEdit.setText(BillingUtils.formatAmount(defaultTax, false));
                    taxTotalEdit.setKeyListener(null);
                }
            }
            if (!s.defDiscAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
                double defaultDisc = s.defDisc;
                if (defaultDisc != 0.0) {
                    View button;
                    if (s.isShowDiscTable) {
                        // Setting the table field fires DiscTableTextWatcher, which spreads the
                        // default across the rows when settings.isShowDiscTable is on.
                        discTableTotalEdit.setText(BillingUtils.formatAmount(defaultDisc, false));
                        discTableTotalEdit.setKeyListener(null);
                        button = discTableButton;
                    } else {
                        discountTotalEdit.setText(BillingUtils.formatAmount(defaultDisc, false));
                        discountTotalEdit.setKeyListener(null);
                        button = discountButton;
                    }
                    button.setEnabled(false);
                }
            }
            // The extra default works like the discount default above: the table field when
            // settings.isShowExtraTable is on, the header field otherwise.
            if (!s.defExtraAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
                double defaultExtra = s.defExtra;
                if (defaultExtra != 0.0) {
                    View button;
                    if (s.isShowExtraTable) {
                        extraTableTotalEdit.setText(BillingUtils.formatAmount(defaultExtra, false));
                        extraTableTotalEdit.setKeyListener(null);
                        button = extraTableButton;
                    } else {
                        extraTotalEdit.setText(BillingUtils.formatAmount(defaultExtra, false));
                        extraTotalEdit.setKeyListener(null);
                        button = extraButton;
                    }
                    button.setEnabled(false);
                }
            }
            // Clearing currentMaterialGuid lets the picker listener load the same material again
            // on the next choice.
            currentMaterialGuid = "00000000-0000-0000-0000-000000000000";
            materialsEdit.clearValue();
            qtyEdit.setText("");
            priceEdit.setText("");
            notesEdit3.setText("");
            costEdit.clearValue();
            storesEdit.clearValue();
            discEdit.setText("");
            discCelsiusEdit.setText("");
            extraEdit.setText("");
            extraCelsiusEdit.setText("");
            bonusQtyEdit.setText("");
            vatEdit.setText("");
            vatCelsiusEdit.setText("");
            // A forced refresh reloads the adapter for getCurrentBillGuid() and sets the table
            // fields from the rows.
            refreshItemsList(true);
            // An empty label puts back the localized "original invoice" text.
            setOriginalLabel("");
        } catch (Exception e) {
            ArbGlobal.addError("Acc593", e);
        }
    }

    @Override
    public void loadRecordById(String guid, int record)
            throws Exception {
        // The base load runs first so getCurrentBillGuid() returns the loaded bill when
        // refreshItemsList runs.
        super.loadRecordById(guid, record);
        selectedItemIndex = -1;
        // The loaded bill's rows are shown on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    refreshItemsList(true);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc594", e);
                }
            }
        });
    }

    /**
     * نتيجة مسح الباركود أو استيراد ملف تقرير.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request 6 is the scanner started by BarcodeScanClick: a result that is not OK is
            // ignored, and a scanned code is trimmed and looked up. Request 15 imports a report
            // file into the file openStylePrint reads, chosen with latinPrint.
            if (requestCode == 6) {
                if (resultCode != RESULT_OK) return;
                onBarcodeScanned(data.getStringExtra("SCAN_RESULT").trim());
            } else if (requestCode == 15) {
                if (resultCode == RESULT_OK) {
                    int runIndex = AppOptions.getRunIndex(latinPrint);
                    boolean reportLatin = AppDatabase.isReportLatin();
                    int billType = settings.billType;
                    ReportStorage.importReport(this, data,
                            ReportStorage.getReportFile(runIndex,
                                    (billType == 2 || billType == 3) ? "Bill_return" : "Bill", reportLatin),
                            AppDatabase.isReportLatin());
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc527", e);
        }
    }

    /**
     * Looks up a scanned code and selects its material. MaterialCostHelper.lookupBarcode may map
     * it to another code; otherwise the raw code is used. It then selects the unit whose barcode
     * column matched. Returns true only when a material was found.
     */
    public final boolean onBarcodeScanned(String barcode) {
        try {
            ValueHolder result = MaterialCostHelper.lookupBarcode(barcode);
            String resolved = (!result.code.equals("") ? result.code : barcode).trim();
            if (!resolved.equals("")) {
                // Single quotes are doubled because the code is written into the SQL text.
                String safeCode = resolved.replace("'", "''");
                // The code is compared against all five barcode columns; the first matching
                // material GUID is used.
                String matGuid = AppDatabase.getDb().getValueGuid(
                        "Materials", "GUID",
                        " Barcode = '" + safeCode + "' or Barcode2 = '" + safeCode
                                + "' or Barcode3 = '" + safeCode
                                + "' or Barcode4 = '" + safeCode
                                + "' or Barcode5 = '" + safeCode + "' ");
                if (!matGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    materialsEdit.setGUID(matGuid);
                    int unitIndex = findBarcodeIndex(matGuid, resolved);
                    // The unit index from findBarcodeIndex is used only if the spinner has that
                    // many entries: a match in Barcode3 gives 2, which needs at least 3 units.
                    if ((unitIndex != -1) && (unitSpinner.getCount() > unitIndex)) {
                        unitSpinner.setSelection(unitIndex);
                    }
                    return true;
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc497", ex);
        }
        return false;
    }

    /** يحدد فهرس الوحدة المرتبطة بباركود محدد. */
    public static int findBarcodeIndex(String materialGuid, String barcode) {
        try {
            String query = " select Barcode, Barcode2, Barcode3, Barcode4, Barcode5 from Materials ";
            query += " where GUID = '" + materialGuid + "' ";
            ArbDbCursor cursor = null;
            try {
                cursor = AppDatabase.getDb().rawQuery(query);
                cursor.moveToFirst();
                if (cursor.isAfterLast()) return -1;
                if (barcode.equals("")) return -1;
                String b1 = cursor.getStr("Barcode");
                String b2 = cursor.getStr("Barcode2");
                String b3 = cursor.getStr("Barcode3");
                String b4 = cursor.getStr("Barcode4");
                String b5 = cursor.getStr("Barcode5");
                if (b1.equals(barcode)) return 0;
                if (b2.equals(barcode)) return 1;
                if (b3.equals(barcode)) return 2;
                if (b4.equals(barcode)) return 3;
                if (b5.equals(barcode)) return 4;
                return -1;
            } finally {
                // The cursor is closed on every return path, including the early -1 returns.
                if (cursor != null) cursor.close();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc353", e);
        }
        return -1;
    }

    @Override
    public String buildSearchQuery(String searchText) {
        // Returns the bills search query for the search list. Text matches the customer name as a
        // substring, or the register number, number or GUID exactly. Searching "42" finds
        // customers whose name contains 42 and bills with number or register number 42. Results
        // are newest first and limited to AppOptions.showMaxSearch rows.
        super.buildSearchQuery(searchText);

        String query = "";
        try {
            // The base record filter names IsRecycleBin without a table; it is qualified with
            // Bills. because Customers is joined in.
            String extra = recordFilter.replace("IsRecycleBin", "Bills.IsRecycleBin");
            String filter = "";

            if (!searchText.equals("")) {
                String safeText = searchText.replace("'", "''");
                filter = " ((Customers." + AppDatabase.getNameField() + " LIKE '%" + safeText + "%') ";
                filter += " or (Bills.NumberRegester = '" + safeText + "') ";
                // MSSQL compares the number as varchar, so the text "42" can match the numeric
                // column.
                if (AppDatabase.getConnection().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                    filter += " or (CONVERT(varchar, Bills.Number) = '" + safeText + "') ";
                } else {
                    filter += " or (Bills.Number = '" + safeText + "') ";
                }
                // The GUID clause is added only when the text parses as a GUID.
                if (ArbSQLGlobal.isValueGUID(searchText)) {
                    filter += " or (Bills.GUID = '" + safeText + "') ";
                }
                filter += " ) ";
            }

            query = " select ";
            // Row limiting differs by engine: TOP after SELECT on MSSQL, LIMIT at the end
            // elsewhere. Both use AppOptions.showMaxSearch.
            if (AppDatabase.getConnection().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                query = " select  top " + Integer.toString(AppOptions.showMaxSearch);
            }

            // The columns are aliased to the names the search list reads: Number, GUID, Code,
            // Name, Date, Color, Notes and Notes2. Code is always empty, Name is the bill number,
            // and Notes is the customer name.
            query += " Bills.Number as Number, Bills.GUID as GUID, '' as Code,  ";
            query += " Bills.Number as Name, ";
            query += " Bills.Date as Date, ";
            query += " Bills.Color as Color, ";
            query += " coalesce(Customers." + AppDatabase.getNameField() + ", '') as Notes, ";
            query += " Bills.Notes as Notes2 ";
            query += " from Bills ";
            query += " left join Customers on Customers.GUID = Bills.CustGUID ";

            // The text filter and the record filter are joined with "and"; each is used alone when
            // the other is empty.
            if (!filter.equals("")) {
                query += " where " + filter;
                if (!extra.equals("")) query += " and " + extra;
            } else if (!extra.equals("")) {
                query += " where " + extra;
            }

            query += " order by Bills.Date DESC, Bills.Number DESC ";
            if (AppDatabase.getConnection().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                query += " LIMIT " + Integer.toString(AppOptions.showMaxSearch);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc259", e);
            ArbGlobal.addMes(query);
        }

        return query;
    }

    @Override
    public void renewItemGuids() {
        // Gives every staged row a new GUID and clears entryGuid, so the next save writes the
        // lines as new rows and skips rebuilding the old entry.
        entryGuid = "00000000-0000-0000-0000-000000000000";
        BaseItemsAdapter adapter = itemsAdapter;
        try {
            for (int i = 0; i < adapter.count; i++) {
                StateFlags item = adapter.items[i];
                if (item != null) {
                    item.guid = ArbSQLGlobal.newGuid();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc309", e);
        }
        updateTotals();
    }

    /**
     * Stops at the first row that is not deleted and has a negative quantity, shows an error
     * naming it, and returns true. Returns false when none is found or on error.
     */
    public final boolean hasNegativeQty() {
        BaseItemsAdapter adapter = itemsAdapter;
        try {
            for (int i = 0; i < adapter.count; i++) {
                if (adapter.indexOfDeleted(adapter.items[i].guid) == -1 && adapter.items[i].qty < 0.0) {
                    AppDatabase.showError(AppDatabase.getLangText(R.string.mes_invoice_cannot_saved_negative_qty)
                            + " \"" + adapter.items[i].name + "\"");
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            ArbGlobal.addError("Acc681", e);
        }
        return false;
    }

    /**
     * Detaching the unit adapter empties the spinner; selectedUnitIndex is left as it was.
     */
    public final void clearItemEditor() {
        materialsEdit.clearValue();
        qtyEdit.setText("");
        priceEdit.setText("");
        notesEdit3.setText("");
        unitsAdapter = null;
        unitSpinner.setAdapter(null);
    }

    /**
     * Builds the unit list for the material from the price list and itemsPatternGuid. The
     * adapter's default unit is selected when it is non-zero and below the count; position 0 is
     * the spinner's own default.
     */
    public final void loadUnits(String guid) {
        try {
            unitsAdapter = new UnitAdapter(this, guid, getPriceListGuid(),
                    itemsPatternGuid);
            unitSpinner.setAdapter(unitsAdapter);
            if (unitsAdapter.defaultUnitIndex != 0) {
                if (unitsAdapter.defaultUnitIndex < unitsAdapter.count) {
                    unitSpinner.setSelection(unitsAdapter.defaultUnitIndex);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc350", e);
        }
    }

    /**
     * Adds the editor's line. The checks come in this order: modify right, material chosen,
     * non-zero quantity, note up to 100 characters. Percentages turn into amounts on qty × price;
     * for example 3 × 20 with 10% discount gives 6. The line is handed to queryAndAddItem and the
     * editor is cleared.
     */
    public final void addItem(boolean showMessages) {
        boolean isBill = settings.isPrice;

        if (!canModify()) {
            if (showMessages) {
                showMes(R.string.mes_you_have_power_modify);
            }
            return;
        }

        try {
            double price = priceEdit.getDouble();
            double discPercent = discCelsiusEdit.getDouble();
            double extraPercent = extraCelsiusEdit.getDouble();
            double discount = discEdit.getDouble();
            double extra = extraEdit.getDouble();
            double vat = vatEdit.getDouble();
            double vatPercent = vatCelsiusEdit.getDouble();
            double bonusQty = bonusQtyEdit.getDouble();

            // A bill without prices (settings.isPrice off) stores price 0, whatever the hidden
            // field holds.
            if (!isBill) price = 0;

            double qty = qtyEdit.getDouble();
            int unitIndex = 0;
            String unitName = "";
            double factor = 1.0;

            // Without a picked unit the line uses unit number 0, factor 1 and no unit name. With
            // one, unitIndex is the unit's own unitNumber, not the spinner position.
            if (selectedUnitIndex != -1 && unitsAdapter != null) {
                try {
                    if ((unitsAdapter.units != null) && (selectedUnitIndex < unitsAdapter.units.length)) {
                        unitIndex = unitsAdapter.units[selectedUnitIndex].unitNumber;
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc033", e);
                }
                factor = unitsAdapter.getFactor(selectedUnitIndex);
                try {
                    if (unitsAdapter.units == null) {
                        unitName = "";
                    } else if (selectedUnitIndex < unitsAdapter.units.length) {
                        unitName = unitsAdapter.units[selectedUnitIndex].name;
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc032", e);
                }
            }

            String note = notesEdit3.getStr();
            String matGuid = materialsEdit.getGUID();
            String costGuid = costEdit.getGUID();
            String storeGuid = storesEdit.getGUID();
            String costName = costEdit.getStr();
            String storeName = storesEdit.getStr();

            if (matGuid.equals("00000000-0000-0000-0000-000000000000")) {
                if (showMessages) {
                    showMes(R.string.meg_check_material);
                }
                return;
            }

            if (qty == 0) {
                if (showMessages) {
                    showMes(R.string.meg_check_qty);
                }
                return;
            }

            // The note check shows its message even when showMessages is false.
            if (note.length() > 100) {
                showMes(R.string.meg_note_larger_than_100_characters);
                return;
            }

            // In % mode, a non-zero table discount replaces the line's own percentage; a zero
            // table value keeps the line's. The extra table below works the same way.
            if (settings.isShowDiscTable && discTableIsPercent) {
                double tablePercent = discTableTotalEdit.getDouble();
                if (tablePercent != 0) {
                    discPercent = tablePercent;
                }
            }

            if (settings.isShowExtraTable && extraTableIsPercent) {
                double tablePercent = extraTableTotalEdit.getDouble();
                if (tablePercent != 0) {
                    extraPercent = tablePercent;
                }
            }

            // A non-zero percentage recomputes the amount and overrides a typed amount: qty 3,
            // price 20 and 10% gives discount 6.
            double subtotal = qty * price;
            if (discPercent != 0) {
                discount = subtotal * discPercent / 100.0;
            }
            if (extraPercent != 0) {
                extra = subtotal * extraPercent / 100.0;
            }

            queryAndAddItem(showMessages, matGuid, qty, price, unitIndex,
                    unitName, factor, discount, discPercent, extra,
                    extraPercent, vat, vatPercent, bonusQty, note, costGuid,
                    costName, storeGuid, storeName);

            // The editor is cleared right after the hand-off, so on the threaded path it is empty
            // before the line appears.
            currentMaterialGuid = "00000000-0000-0000-0000-000000000000";
            materialsEdit.clearValue();
            priceEdit.setText("");
            qtyEdit.setText("");
            notesEdit3.setText("");
            vatEdit.setText("");
            vatCelsiusEdit.setText("");
            discEdit.setText("");
            discCelsiusEdit.setText("");
            extraEdit.setText("");
            bonusQtyEdit.setText("");
            costEdit.clearValue();
            storesEdit.clearValue();
            updateTotals();
        } catch (Exception e) {
            ArbGlobal.addError("Acc592", e);
        }
    }

    /**
     * Queries the material's name, type, tax and stock for the store from getStoreGuid. Stock is
     * inventory plus POS quantity, each 0 when missing. The same store GUID is used in both joins.
     * An interactive add on an MSSQL server runs the query on a QueryThread behind a wait
     * indicator; otherwise it runs here and calls addItemFromCursor.
     */
    public final void queryAndAddItem(boolean showMessages, String guid,
                                      double qty, double price, int unitIndex,
                                      String unitName, double factor,
                                      double discount, double discPercent,
                                      double extra, double extraPercent,
                                      double vat, double vatPercent,
                                      double bonusQty, String note,
                                      String costGuid, String costName,
                                      String storeGuid, String storeName) {

        StringBuilder sb = new StringBuilder(" select Materials.GUID, Materials.");
        sb.append(AppDatabase.getNameField());
        sb.append(" as Name  , Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) as Warehouse  , Materials.Type as MatType  , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID  , Coalesce(Taxes.");
        sb.append(AppDatabase.getNameField());
        sb.append(", '') as TaxName  , Coalesce(Taxes.Price, 0) as TaxPrice  , Coalesce(Taxes.Type, 0) as TaxType  from Materials  left join Taxes on Taxes.GUID = TaxGUID  left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '");
        sb.append(getStoreGuid());
        sb.append("')  left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '");
        sb.append(getStoreGuid());
        sb.append("')  where Materials.GUID = '");
        sb.append(guid);
        sb.append("'");
        String sql = sb.toString();

        ArbDbCursor cursor = null;

        if (showMessages && (AppDatabase.getServer().typeSQL == ArbSQLClass.TypeSQL.MSSQL)) {
            loadingStart(null, R.string.loading_please_wait, false);
            QueryThread queryThread = new QueryThread(this, sql, qty, price,
                    unitIndex, unitName, factor, discount, discPercent, extra,
                    extraPercent, vat, vatPercent, bonusQty, note, costGuid,
                    costName, storeGuid, storeName);
            queryThread.start();
        } else {
            try {
                cursor = AppDatabase.getDb().rawQuery(sql);
                addItemFromCursor(cursor, qty, price, unitIndex, unitName, factor,
                        discount, discPercent, extra, extraPercent, vat, vatPercent,
                        bonusQty, note, costGuid, costName, storeGuid, storeName);
            } catch (Exception e) {
                ArbGlobal.addError("Acc128", e);
                // On failure the cursor is closed here; on success addItemFromCursor closes it.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e2) {
                    }
                }
            }
        }
    }

    /**
     * Stages one line from the cursor's first row in items2 with a new GUID and number index+1,
     * appends it to the list, selects it and updates totals. With no row nothing is staged, but
     * the cursor is still closed and totals are refreshed.
     */
    public final void addItemFromCursor(ArbDbCursor cursor, double qty, double price,
                                        int unitIndex, String unitName, double factor,
                                        double discount, double discPercent, double extra,
                                        double extraPercent, double vat, double vatPercent,
                                        double bonusQty, String note, String costGuid,
                                        String costName, String storeGuid, String storeName) {
        try {
            try {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    selectedItemIndex++;
                    items2[selectedItemIndex] = new StateFlags();
                    items2[selectedItemIndex].number = selectedItemIndex + 1;
                    items2[selectedItemIndex].guid = ArbSQLGlobal.newGuid();
                    items2[selectedItemIndex].materialGuid = cursor.getGuid("GUID");
                    items2[selectedItemIndex].name = cursor.getStr("Name");
                    items2[selectedItemIndex].price = price;
                    items2[selectedItemIndex].qty = qty;
                    items2[selectedItemIndex].unitFactor = factor;
                    items2[selectedItemIndex].unitIndex = unitIndex;
                    items2[selectedItemIndex].unitName = unitName;
                    items2[selectedItemIndex].notes = note;
                    items2[selectedItemIndex].discPercent = discPercent;
                    items2[selectedItemIndex].extraPercent = extraPercent;
                    items2[selectedItemIndex].discount = discount;
                    items2[selectedItemIndex].extra = extra;
                    items2[selectedItemIndex].bonusQty = bonusQty;
                    items2[selectedItemIndex].costGuid = costGuid;
                    items2[selectedItemIndex].costName = costName;
                    items2[selectedItemIndex].storeGuid = storeGuid;
                    items2[selectedItemIndex].storeName = storeName;
                    items2[selectedItemIndex].matType = cursor.getInt("MatType");
                    items2[selectedItemIndex].vat = vat;
                    items2[selectedItemIndex].vatPercent = vatPercent;

                    // With material tax, the material's tax replaces the typed VAT rate. TaxType 0
                    // stores the rate negated and other types store it as is: TaxPrice 15 with
                    // type 0 gives vatPercent -15.
                    if (settings.useMaterialTax) {
                        items2[selectedItemIndex].taxGuid = cursor.getGuid("TaxGUID");
                        cursor.getStr("TaxName");
                        items2[selectedItemIndex].taxPrice = cursor.getDouble("TaxPrice");
                        items2[selectedItemIndex].taxType = cursor.getInt("TaxType");
                        double taxPriceVal = cursor.getDouble("TaxPrice");
                        if (cursor.getInt("TaxType") == 0) {
                            items2[selectedItemIndex].vatPercent = taxPriceVal * -1.0;
                        } else {
                            items2[selectedItemIndex].vatPercent = taxPriceVal;
                        }
                    }
                    items2[selectedItemIndex].warehouseQty = cursor.getDouble("Warehouse");

                    // Only stock-decreasing bills (types 1 and 3) warn when the line's stock check
                    // fails; the line is still added.
                    if (isStockDecreasing()) {
                        if (!items2[selectedItemIndex].hasStock()) {
                            showMesDialog(R.string.mes_amount_material_warehouses_negative);
                        }
                    }

                    // A non-forced refresh appends only items2[selectedItemIndex]. The loop below
                    // then finds that row by GUID in the adapter to select and scroll to it.
                    refreshItemsList(false);

                    // تحديد البند الجديد في القائمة
                    BaseItemsAdapter adapter = itemsAdapter;
                    String newGuid = items2[selectedItemIndex].guid;
                    try {
                        for (int i = 0; i < adapter.count; i++) {
                            if (adapter.items[i].guid.equals(newGuid)) {
                                adapter.selectedIndex = i;
                                adapter.listView.setSelection(i);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc304", e);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            updateTotals();
        } catch (Exception e) {
            ArbGlobal.addError("Acc128", e);
        }
    }

    public final void openBillDialog(String guid)
            throws Exception {
        // The order and points report ids are passed only for stock-decreasing bills that are not
        // returns; otherwise -1. The purchase alert is passed only for billType 0.
        int orderParam = (BillingUtils.userSession.orderReportId != -1 && isStockDecreasing() && !isReturnBill())
                ? BillingUtils.userSession.orderReportId : -1;
        int pointsParam = (BillingUtils.userSession.pointsReportId != -1 && isStockDecreasing() && !isReturnBill())
                ? BillingUtils.userSession.pointsReportId : -1;
        int purchaseAlert = SettingsActivity.alertPurchaseId;
        if (purchaseAlert == -1 || settings.billType != 0) {
            purchaseAlert = -1;
        }

        // The materials' warnings (endSaveBill) are asked for non-return bills that are not being
        // viewed: stock-decreasing bills by the warehouse, minimum or maximum warning, others by the
        // order warning.
        boolean printEnabled = !isReturnBill()
                && !isViewing()
                && (isStockDecreasing()
                        ? (AppOptions.isMatWarehouseWarning || AppOptions.isMatMinimumWarning || AppOptions.isMatMaximumWarning)
                        : AppOptions.isMatOrderWarning);

        // The second flag holds only for stock-decreasing, non-return bills not being viewed, and
        // only when MaterialCostHelper.allowSaleNoneMaterial() is false.
        boolean saveEnabled = !isReturnBill()
                && !isViewing()
                && isStockDecreasing()
                && !MaterialCostHelper.allowSaleNoneMaterial();

        BillingUtils.endSaveBill(this, guid, printEnabled, saveEnabled, orderParam, pointsParam, purchaseAlert);
    }

    /**
     * Wires the toolbar buttons to the overridable click methods. The integrated-billing and entry
     * buttons are wired only when showIntegratedBilling is true. A failure is logged under Acc266
     * and stops the wiring at that step.
     */
    public final void setupActionButtons(boolean showIntegratedBilling) {
        try {
            ArbDbButton printButton = (ArbDbButton) findViewById(R.id.butPrint);
            printButton.setOnClickListener(new PrintClick());
            printButton.setOnLongClickListener(new PrintLongClick());
            printButton.setImage(R.drawable.but_print);

            ArbDbButton saveButton = (ArbDbButton) findViewById(R.id.butSave);
            saveButton.setOnClickListener(new SaveClick());
            saveButton.setImage(R.drawable.but_save);

            ArbDbButton source0Button = (ArbDbButton) findViewById(R.id.butSource00);
            source0Button.setOnClickListener(new Source00Click());

            ArbDbButton source1Button = (ArbDbButton) findViewById(R.id.butSource01);
            source1Button.setOnClickListener(new Source01Click());

            ArbDbButton addItemsButton = (ArbDbButton) findViewById(R.id.buttonAddItems);
            addItemsButton.setOnClickListener(new AddItemsClick());
            addItemsButton.setIcon(R.drawable.but_add);

            if (showIntegratedBilling) {
                ArbDbButton integratedButton = (ArbDbButton) findViewById(R.id.butIntegratedBilling);
                integratedButton.setOnClickListener(new IntegratedBillingClick());
                integratedButton.setOnLongClickListener(new IntegratedBillingLongClick());
                integratedButton.setIcon(R.drawable.but_merger);

                ArbDbButton entryButton = (ArbDbButton) findViewById(R.id.butEntryBonds);
                entryButton.setOnClickListener(new EntryBondsClick());
                entryButton.setIcon(R.drawable.but_bond);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc266", e);
        }
    }

    /**
     * Puts an offer discount into the editor. It reads the first type-1 offer that is current
     * (full date, or today within From–To) and lists offerPatternGuid among its source patterns.
     * The offer must name the material, its group, or the material among its items. A rate fills
     * the percent field and an amount fills the amount field. Zero offers, return bills and orders
     * change nothing.
     */
    public final void applyDiscOffers(String materialGuid) throws Exception {
        String groupGuid = AppDatabase.getDb().getValueGuid(
                "Materials", "GroupGUID", "GUID = '" + materialGuid + "'");

        String currentDate = AppDatabase.getDateNow();

        StringBuilder sqlBuilder = new StringBuilder(" select     DiscOffer as DiscOffer,      IsDiscRate as IsDiscRate   from OffersForm    where Type = 1    and (IsFullDate = 1 or (FromDate <= '");
        sqlBuilder.append(currentDate);
        sqlBuilder.append("' and ToDate >= '");
        sqlBuilder.append(currentDate);
        sqlBuilder.append("'))   and ('");
        sqlBuilder.append(offerPatternGuid);
        sqlBuilder.append("' in (select OffersFormSource.PatternGUID from OffersFormSource where OffersFormSource.ParentGUID = OffersForm.GUID) )      and (     OffersForm.MaterialGUID = '");
        sqlBuilder.append(materialGuid);
        sqlBuilder.append("'     or OffersForm.GroupGUID = '");
        sqlBuilder.append(groupGuid);
        sqlBuilder.append("'     or '");
        sqlBuilder.append(materialGuid);
        sqlBuilder.append("' in (select OffersFormItems.MaterialGUID from OffersFormItems where OffersFormItems.ParentGUID = OffersForm.GUID)    )  ");

        ArbDbCursor cursor = AppDatabase.getDb().rawQuery(sqlBuilder.toString());
        try {
            cursor.moveToFirst();
            if (cursor.isAfterLast()) return;

            double discValue = cursor.getDouble("DiscOffer");
            boolean isDiscRate = cursor.getBool("IsDiscRate");
            ArbGlobal.addMes("discOffer: " + discValue);
            ArbGlobal.addMes("isDiscRate: " + isDiscRate);
            if (discValue == 0) return;
            if (isReturnBill()) return;
            if (settings.isOrder) return;

            if (isDiscRate) {
                discCelsiusEdit.setPrice(discValue);
            } else {
                discEdit.setPrice(discValue);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Shows the material's price from the column that getPriceListGuid names. "PriceNull" maps to
     * "0", which selects the constant 0. Part-currency prices are converted, then divided by
     * getCurrencyRate and rounded. A missing material shows 0.
     */
    public final void loadMaterialPrice(String materialGuid) throws Exception {
        double price = 0;
        String query;
        query = " select " + getPriceListGuid() + " as Price ";
        query += ", Materials.CurrencyGUID, Materials.CurrencyVal from Materials ";
        query += " where Materials.GUID = '" + materialGuid + "' ";

        ArbDbCursor cursor = null;
        try {
            cursor = AppDatabase.getDb().rawQuery(query);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                price = cursor.getDouble("Price");
                if (AppOptions.isPartCurrency) {
                    String currencyGUID = cursor.getGuid("CurrencyGUID");
                    double currencyVal = cursor.getDouble("CurrencyVal");
                    price = AppDatabase.convertCurrency(currencyGUID, price, currencyVal);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        price = price / getCurrencyRate();
        price = AppDatabase.roundPrice(getCurrencyGuid(), price);
        priceEdit.setPriceNone(price);
    }

    public String getItemsTableName() {
        return "BillItems";
    }

    @Override
    public void onReloadRequested(final boolean force, final boolean loadRecord) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (force && AppOptions.isNewAfterAdd) {
                        resetForm();
                    } else if (loadRecord && !AppOptions.isNewAfterAdd) {
                        loadRecordById(currentGuid, currentNumber);
                    }
                    refreshState();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc944", e, "currentGuid: " + currentGuid);
                }
            }
        });
    }

    @Override
    public void onClearRequested(final boolean clear, final boolean unused) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (clear && AppOptions.autoClear) {
                    resetForm();
                }
            }
        });
        // Called on the caller's thread right away, so when the caller is off the UI thread it can
        // run before the posted resetForm.
        onResetRequested(clear, unused);
    }

    /** After a save or delete was told (onClearRequested): screens reset their own parts here. */
    public void onResetRequested(final boolean force, boolean clearOrTransfer) {
    }

    /**
     * State 1 means save enabled and 2 disabled; both the save state and the menu get the same
     * value.
     */
    public final void setSaveEnabled(boolean isSave) {
        ArbGlobal.addMes("isSave: " + isSave);
        int state;
        if (isSave) {
            View view = findViewById(R.id.butSave);
            state = 1;
            view.setEnabled(true);
        } else {
            findViewById(R.id.butSave).setEnabled(false);
            state = 2;
        }
        setSaveState(state);
        setMenuState(state);
    }

    public final void setupTotalsLayout() {
        BillSettings s = settings;
        // Each total group shows only when its pattern flag is on and its account GUID is set.
        // hideTotals hides discount, extra, tax and VAT, but never the payments.
        boolean showCash = s.isShowPayFirst && !s.defCashAccGuid.equals("00000000-0000-0000-0000-000000000000");
        boolean showBank = s.isShowPayFirstBank && !s.defBankAccGuid.equals("00000000-0000-0000-0000-000000000000");
        boolean showPoints = s.isShowPayFirstPoints && !s.defPointsAccGuid.equals("00000000-0000-0000-0000-000000000000");
        boolean showDiscount = s.isShowDisc && !s.defDiscAccGuid.equals("00000000-0000-0000-0000-000000000000");
        boolean showDiscTable = s.isShowDiscTable && !s.defDiscAccGuid.equals("00000000-0000-0000-0000-000000000000");
        boolean showExtra = s.isShowExtra && !s.defExtraAccGuid.equals("00000000-0000-0000-0000-000000000000");
        boolean showExtraTable = s.isShowExtraTable && !s.defExtraAccGuid.equals("00000000-0000-0000-0000-000000000000");
        boolean showTax = s.isShowTax && !s.defTaxAccGuid.equals("00000000-0000-0000-0000-000000000000");
        boolean showVat = s.isShowVat && !s.defVatAccGuid.equals("00000000-0000-0000-0000-000000000000");
        if (s.hideTotals) {
            showVat = false;
            showDiscount = false;
            showDiscTable = false;
            showExtra = false;
            showExtraTable = false;
            showTax = false;
        }
        if (!showDiscount) {
            findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
        }
        if (!showDiscTable) {
            findViewById(R.id.layoutDiscTable).setVisibility(View.GONE);
        }
        if (!showExtraTable) {
            findViewById(R.id.layoutExtraTable).setVisibility(View.GONE);
        }
        if (!showExtra) {
            findViewById(R.id.layoutExtra).setVisibility(View.GONE);
        }
        if (!showTax) {
            findViewById(R.id.layoutTax).setVisibility(View.GONE);
        }
        if (!showVat) {
            findViewById(R.id.layoutVAT).setVisibility(View.GONE);
        }
        if (!showCash) {
            findViewById(R.id.layoutFirstPaymentCash).setVisibility(View.GONE);
        }
        if (!showBank) {
            findViewById(R.id.layoutFirstPaymentBank).setVisibility(View.GONE);
        }
        if (!showPoints) {
            findViewById(R.id.layoutFirstPaymentPoints).setVisibility(View.GONE);
        }
        if (!showDiscount && !showExtra && !showTax) {
            findViewById(R.id.layoutBillTotal).setVisibility(View.GONE);
        }
        if ((!showCash && !showBank && !showPoints) || !SettingsActivity.showTotalFinal) {
            findViewById(R.id.layoutTotalFinal).setVisibility(View.GONE);
        }
        // Weight of the totals column: 3 without header discount or extra, else 4, minus one for
        // each empty group (tables, tax/VAT, payments). Values of 1 or less become 2. Discount and
        // tax shown with no tables and no payments gives 4-1-1 = 2; everything hidden gives 0,
        // which becomes 2.
        int weight;
        if (!showDiscount && !showExtra) {
            weight = 3;
        } else {
            weight = 4;
        }
        if (!showDiscTable && !showExtraTable) {
            weight--;
        }
        if (!showTax && !showVat) {
            weight--;
        }
        if (!showCash && !showBank && !showPoints) {
            weight--;
        }
        try {
            int layoutWeight = weight <= 1 ? 2 : weight;
            View view = (LinearLayout) findViewById(R.id.layout_total_tax);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1);
            params.weight = layoutWeight;
            view.setLayoutParams(params);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1137", e);
        }
    }

    /**
     * Fills the list from the adapter. A forced refresh reloads the stored rows of the current
     * bill after copying every display flag from settings. A plain refresh appends the newest
     * staged line. Both paths then set the store, hiding and new-bill state, rebind the list, and
     * write any fixed table value back into the table fields.
     */
    public final void refreshItemsList(boolean forceRefresh)
            throws Exception {
        ListView listView = (ListView) findViewById(R.id.listDetails);
        BillSettings s = settings;
        BillItemsAdapter adapter = itemsAdapter;
        if (forceRefresh) {
            selectedItemIndex = -1;
            StateFlags[] lines = items2;
            String billGuid = getCurrentBillGuid();
            String priceGuid = getPriceListGuid();
            String tableName = getItemsTableName();
            String unityGuid = itemsPatternGuid;
            boolean priceAllowed = priceChangeAllowed;
            String defaultCost = getDefaultCostGuid();
            String defaultStore = getStoreGuid();
            boolean editable = isEditable;
            boolean decreasing = isStockDecreasing();
            tableName.equals("");
            adapter.editable = editable;
            adapter.unitsPatternGuid = unityGuid;
            adapter.useUnits = s.isUnity;
            adapter.showPrice = s.isPrice;
            adapter.showNotes = s.isNotes;
            adapter.showVat = s.isVat;
            adapter.showVatPercent = s.isVatRate;
            adapter.vatAutomatic = s.vatAutomatic;
            adapter.showBonusQty = s.isFieldBonusQty;
            adapter.showDisc = s.isDiscValue;
            adapter.showDiscPercent = s.isDiscRate;
            adapter.showExtra = s.isExtraValue;
            adapter.showCost = s.isCostCenterItems;
            adapter.showStore = s.isFieldStore;
            adapter.showExtraPercent = s.isExtraRate;
            adapter.useMaterialTax = s.useMaterialTax;
            adapter.isDecreasing = decreasing;
            adapter.priceField = priceGuid;
            adapter.isOrder = s.isOrder;
            adapter.allowPriceChange = priceAllowed;
            adapter.listView = listView;
            adapter.activity = this;
            adapter.owner = this;
            adapter.rowColor = AppDatabase.getRowColor();
            // The pattern's row colors replace the database color when either one is set; both are
            // then copied, even if one is -1.
            if (s.rowColor != -1 || s.altRowColor != -1) {
                adapter.rowColor = s.rowColor;
                adapter.altRowColor = s.altRowColor;
            }
            adapter.textColor = AppDatabase.getTextColor();
            adapter.negativeColor = getResources().getColor(R.color.arb_db_mat_negative);
            adapter.selectedIndex = -1;
            adapter.editIndex = -1;
            // A forced refresh reloads the rows stored for billGuid (flag true) with no staged
            // rows (count 0). Every per-column visibility flag is copied from settings first, so
            // it must run after startSetting has adjusted settings.isUnity.
            adapter.fillItems(lines, 0, billGuid, true, unityGuid, defaultCost, defaultStore);
            listView.setOnItemClickListener(new ListItemClickListener2(adapter));
        } else {
            adapter.editable = isEditable;
            // Appends only the newest staged row (items2[selectedItemIndex]); the earlier ones are
            // in the adapter already. With selectedItemIndex at -1 nothing is added.
            adapter.fillItems(selectedItemIndex < 0 ? null : new StateFlags[]{items2[selectedItemIndex]}, 1, getCurrentBillGuid(), false,
                    itemsPatternGuid, getDefaultCostGuid(), getStoreGuid());
        }

        adapter.storeGuid = getStoreGuid();
        adapter.autoHideMaterials = (AppOptions.isMatWarehouseHide || AppOptions.isMatWarehouseHideAcc)
                && (!s.isOrder) && (s.billType == 1);
        // The bill counts as new while getCurrentBillGuid() is the zero GUID; saveItems passes
        // this flag to BillingUtils.saveBillItems.
        adapter.isNewInvoice = getCurrentBillGuid().equals("00000000-0000-0000-0000-000000000000");
        // Orders leave unitPriceFromTotal unchanged; other bills set it from the setting and the
        // allow_price_change right.
        if (!s.isOrder) {
            adapter.unitPriceFromTotal = SettingsActivity.changePriceTotalAcc2
                    && BillingUtils.canView("allow_price_change");
        }

        listView.setAdapter(adapter);
        // When the adapter reports a fixed table discount (isSet), its mode and value go into the
        // table field. updatingDiscTable is held true so DiscTableTextWatcher returns early and
        // doesn't apply the value back to the rows.
        if (s.isShowDiscTable) {
            FixedAmount fixedDiscount = adapter.getFixedDiscount();
            if (fixedDiscount.isSet) {
                updatingDiscTable = true;
                discTableIsPercent = fixedDiscount.isPercent;
                discTableTotalEdit.setPrice(fixedDiscount.value);
                updatingDiscTable = false;
            }
        }
        if (s.isShowExtraTable) {
            FixedAmount fixedExtra = adapter.getFixedExtra();
            if (fixedExtra.isSet) {
                updatingExtraTable = true;
                extraTableIsPercent = fixedExtra.isPercent;
                extraTableTotalEdit.setPrice(fixedExtra.value);
                updatingExtraTable = false;
            }
        }
    }

    /**
     * Sets each %/$ button from its flag, then writes totals computed with VAT factor 1.0. The VAT
     * field shows the difference between the totals with and without VAT: 115 and 100 give 15.
     * Errors are logged and leave the fields as they were.
     */
    public final void updateTotals() {
        try {
            if (taxIsPercent) {
                taxButton.setText("%");
            } else {
                taxButton.setText("$");
            }

            if (discountIsPercent) {
                discountButton.setText("%");
            } else {
                discountButton.setText("$");
            }

            if (extraIsPercent) {
                extraButton.setText("%");
            } else {
                extraButton.setText("$");
            }

            if (discTableIsPercent) {
                discTableButton.setText("%");
            } else {
                discTableButton.setText("$");
            }

            if (extraTableIsPercent) {
                extraTableButton.setText("%");
            } else {
                extraTableButton.setText("$");
            }

            InvoiceTotals totals = calcTotals(1.0);

            double vatAmount = totals.totalWithVat - totals.totalWithoutVat;
            vatTotalEdit.setPrice(vatAmount);

            totalEdit.setPrice(totals.total);
            totalFinalEdit.setPrice(totals.totalFinal);
            netEdit.setPrice(totals.totalNet);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1070", e);
        }
    }

    /**
     * Combines the adapter's row sums with the header discount, extra, tax and payment fields and
     * their %/$ modes.
     */
    public final InvoiceTotals calcTotals(double vatFactor) {
        return BillingUtils.computeInvoiceTotals(itemsAdapter.computeTotals(), discountTotalEdit, extraTotalEdit,
                taxTotalEdit, cashPaymentEdit, bankPaymentEdit, pointsPaymentEdit,
                discountIsPercent, extraIsPercent, taxIsPercent, vatFactor);
    }

    public final String getPriceListGuid() {
        String guid = priceListOverride;
        // The override is ignored for orders and when empty, and settings.defPrice is used
        // instead.
        if (guid.equals("") || settings.isOrder) {
            // A pattern with no price level ("PriceNull") reads price 0 (UnitAdapter's "0").
            return settings.defPrice.equals("PriceNull") ? "0" : settings.defPrice;
        }
        return guid;
    }

    /**
     * Inserts a new bill and returns false only when the discount check refuses it (orders skip
     * the check), in which case nothing is written. The number is the highest under
     * numberCondition plus one: 41 gives 42. The row is written first, then the lines, then
     * quantities when posted, then the entry when entryGuid is set, then the dialog and after-save
     * step with mode 0.
     */
    public final boolean insertBill(boolean addMode, boolean move, String docGuid,
                                    String date, String dateTime, String patternGuid,
                                    int payType, String notes, String custAccGuid,
                                    String custGuid, String storeGuid, String costGuid,
                                    InvoiceTotals totals, String currencyGuid,
                                    double rate, String regNumber, String numberCondition,
                                    boolean newItemGuids) throws Exception {
        if (!settings.keepEditor) {
            defaultStoreGuid = AppDatabase.userGuid;
        }

        boolean allowed = settings.isOrder
                || BillingUtils.checkDiscountAuthority(totals.total, totals.disc, totals.discPercent);
        if (!allowed) {
            return false;
        }

        int billNumber = AppDatabase.getMaxNumber("Bills", numberCondition) + 1;

        // The 42 placeholders follow the column list in order; each bindX index below must match
        // its column's position.
        ArbDbStatement stmt = AppDatabase.getConnection().compileStatement(
                " insert into Bills " +
                " (Number, GUID, Date, DateTime, DeliveryDate, SupplyDate, " +
                "BillsPatternsGUID, PayType, Notes, CustAccGUID, CustGUID, " +
                "NumberRegester, StoreGUID, CostGUID, QtyItems, TotalMats, " +
                "Total, TotalFinal, TotalNet, Disc, DiscCelsius, Extra, " +
                "ExtraCelsius, Tax, TaxCelsius, PayCash, PayBank, PayPoints, " +
                "IsImport, Color, EntryGUID, ReferenceGUID, CurrencyGUID, " +
                "CurrencyVal, DeviceSave, DeviceID, IsPosted, EditorGUID, " +
                "SecurityID, IsOffline, ModifiedDate, UserGUID) " +
                " values " +
                " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");

        stmt.bindInt(1, billNumber);
        stmt.bindGuid(2, docGuid);
        stmt.bindDate(3, date);
        stmt.bindDateTime(4, dateTime);
        // The bill date is also bound as DeliveryDate and SupplyDate.
        stmt.bindDate(5, date);
        stmt.bindDate(6, date);
        stmt.bindGuid(7, patternGuid);
        stmt.bindInt(8, payType);
        stmt.bindStr(9, notes);
        stmt.bindGuid(10, custAccGuid);
        stmt.bindGuid(11, custGuid);
        stmt.bindStr(12, regNumber);
        stmt.bindGuid(13, storeGuid);
        stmt.bindGuid(14, costGuid);
        stmt.bindDouble(15, totals.qtyItems);
        stmt.bindDouble(16, totals.totalMats);
        stmt.bindDouble(17, totals.total);
        stmt.bindDouble(18, totals.totalFinal);
        stmt.bindDouble(19, totals.totalNet);
        stmt.bindDouble(20, totals.disc);
        stmt.bindDouble(21, totals.discPercent);
        stmt.bindDouble(22, totals.extra);
        stmt.bindDouble(23, totals.extraPercent);
        stmt.bindDouble(24, totals.tax);
        stmt.bindDouble(25, totals.taxPercent);
        stmt.bindDouble(26, totals.payCash);
        stmt.bindDouble(27, totals.payBank);
        stmt.bindDouble(28, totals.payPoints);
        // IsImport is always 0 for bills saved here.
        stmt.bindInt(29, 0);
        stmt.bindInt(30, colorValue);
        stmt.bindGuid(31, entryGuid);
        stmt.bindGuid(32, sourceBillGuid);
        stmt.bindGuid(33, currencyGuid);
        stmt.bindDouble(34, rate);
        stmt.bindInt(35, AppDatabase.getDeviceSave());
        stmt.bindInt(36, AppOptions.activityID);
        stmt.bindBool(37, isEnabled);
        stmt.bindGuid(38, defaultStoreGuid);
        stmt.bindInt(39, securityId);
        stmt.bindBool(40, AppDatabase.config.isOffline);
        stmt.bindDateTime(41, AppDatabase.getDateTimeNow());
        stmt.bindGuid(42, AppDatabase.userGuid);
        stmt.executeInsert();

        saveItems(docGuid, newItemGuids, settings.isOrder);
        // A posted bill moves its materials' quantities: into the stores for an input bill, out otherwise.
        if (isEnabled) MaterialCostHelper.applyBillItemQty("BillItems", docGuid, storeGuid, !settings.isInput, false);
        if (!entryGuid.equals("00000000-0000-0000-0000-000000000000")) {
            // Mode 2 is what insertBill passes to saveEntryBond; updateBill and generateEntry pass
            // 1.
            saveBillHistory(2, entryGuid, docGuid);
        }

        // In add mode without move the screen keeps its current record; otherwise the new bill
        // becomes current.
        if (!addMode || move) {
            currentGuid = docGuid;
            currentNumber = billNumber;
        }

        openBillDialog(docGuid);

        int pricedRows = itemsAdapter.countPricedRows();
        afterSave(billNumber, docGuid, 0, totals.totalNet, pricedRows);

        if (!isViewing()) {
            showMes(R.string.meg_added_successfully);
        }
        return true;
    }

    /**
     * Updates the stored bill, with the same discount check and editor rule as insertBill. The
     * 40th parameter is the WHERE GUID. Quantities are taken back (isInput) before the row and
     * lines are rewritten, then applied again (!isInput). afterSave gets the screen's
     * currentNumber and currentGuid with mode 1.
     */
    public final boolean updateBill(String billGuid, String date, String dateTime,
                                    String patternGuid, int payType, String notes,
                                    String custAccGuid, String custGuid,
                                    String storeGuid, String costGuid,
                                    InvoiceTotals totals, String currencyGuid,
                                    double rate, String regNumber, boolean newItemGuids)
            throws Exception {
        if (!settings.keepEditor) {
            defaultStoreGuid = AppDatabase.userGuid;
        }

        boolean allowed = settings.isOrder
                || BillingUtils.checkDiscountAuthority(totals.total, totals.disc, totals.discPercent);
        if (!allowed) {
            return false;
        }

        ArbDbStatement stmt = AppDatabase.getConnection().compileStatement(
                " update Bills set " +
                " Date = ?, DateTime = ?, DeliveryDate = ?, SupplyDate = ?, " +
                "billsPatternsGUID = ?, PayType = ?, Notes = ?, CustAccGUID = ?, " +
                "CustGUID = ?, NumberRegester = ?, StoreGUID = ?, CostGUID = ?, " +
                "QtyItems = ?, TotalMats = ?, Total = ?, TotalFinal = ?, " +
                "TotalNet = ?, Disc = ?, DiscCelsius = ?, Extra = ?, " +
                "ExtraCelsius = ?, Tax = ?, TaxCelsius = ?, PayCash = ?, " +
                "PayBank = ?, PayPoints = ?, Color = ?, ReferenceGUID = ?, " +
                "EntryGUID = ?, CurrencyGUID = ?, CurrencyVal = ?, " +
                "DeviceSave = ?, DeviceID = ?, IsPosted = ?, EditorGUID = ?, " +
                "SecurityID = ?, IsOffline = ?, ModifiedDate = ?, UserGUID = ? " +
                " where GUID = ? ");

        stmt.bindDate(1, date);
        stmt.bindDateTime(2, dateTime);
        stmt.bindDate(3, date);
        stmt.bindDate(4, date);
        stmt.bindGuid(5, patternGuid);
        stmt.bindInt(6, payType);
        stmt.bindStr(7, notes);
        stmt.bindGuid(8, custAccGuid);
        stmt.bindGuid(9, custGuid);
        stmt.bindStr(10, regNumber);
        stmt.bindGuid(11, storeGuid);
        stmt.bindGuid(12, costGuid);
        stmt.bindDouble(13, totals.qtyItems);
        stmt.bindDouble(14, totals.totalMats);
        stmt.bindDouble(15, totals.total);
        stmt.bindDouble(16, totals.totalFinal);
        stmt.bindDouble(17, totals.totalNet);
        stmt.bindDouble(18, totals.disc);
        stmt.bindDouble(19, totals.discPercent);
        stmt.bindDouble(20, totals.extra);
        stmt.bindDouble(21, totals.extraPercent);
        stmt.bindDouble(22, totals.tax);
        stmt.bindDouble(23, totals.taxPercent);
        stmt.bindDouble(24, totals.payCash);
        stmt.bindDouble(25, totals.payBank);
        stmt.bindDouble(26, totals.payPoints);
        stmt.bindInt(27, colorValue);
        stmt.bindGuid(28, sourceBillGuid);
        stmt.bindGuid(29, entryGuid);
        stmt.bindGuid(30, currencyGuid);
        stmt.bindDouble(31, rate);
        stmt.bindInt(32, AppDatabase.getDeviceSave());
        stmt.bindInt(33, AppOptions.activityID);
        stmt.bindBool(34, isEnabled);
        stmt.bindGuid(35, defaultStoreGuid);
        stmt.bindInt(36, securityId);
        stmt.bindBool(37, AppDatabase.config.isOffline);
        stmt.bindDateTime(38, AppDatabase.getDateTimeNow());
        stmt.bindGuid(39, AppDatabase.userGuid);
        stmt.bindGuid(40, billGuid);
        // The stored lines' quantities are taken back before the lines are written again.
        if (isEnabled) MaterialCostHelper.applyBillItemQty("BillItems", billGuid, storeGuid, settings.isInput, false);
        stmt.executeUpdate();

        saveItems(billGuid, newItemGuids, settings.isOrder);
        if (isEnabled) MaterialCostHelper.applyBillItemQty("BillItems", billGuid, storeGuid, !settings.isInput, false);
        if (!entryGuid.equals("00000000-0000-0000-0000-000000000000")) {
            saveBillHistory(1, entryGuid, billGuid);
        }
        openBillDialog(billGuid);

        int pricedRows = itemsAdapter.countPricedRows();
        afterSave(currentNumber, currentGuid, 1, totals.totalNet, pricedRows);

        if (!isViewing()) {
            showMes(R.string.meg_update_successfully);
        }
        return true;
    }

    /**
     * Writes the entry header under bondGuid with the bill's date, notes, currency and rate. It
     * then builds the lines from the bill with a BillEntryBuilder, after prepareEntry has adjusted
     * it.
     */
    public final void saveBillHistory(int mode, String bondGuid, String billGuid)
            throws Exception {
        BillingUtils.saveEntryBond(mode, bondGuid, billDate(), billDateTime(), notesEdit.getStr(),
                getCurrencyGuid(), getCurrencyRate(), securityId, true, AppDatabase.userGuid,
                "00000000-0000-0000-0000-000000000000",
                "00000000-0000-0000-0000-000000000000");
        BillEntryBuilder entryBuilder = new BillEntryBuilder(AppDatabase.getConnection());
        prepareEntry(entryBuilder);
        entryBuilder.build(this, billGuid);
    }

    /**
     * Hook for subclasses to set up the entry builder before build; does nothing here.
     */
    public void prepareEntry(BillEntryBuilder entryBuilder) {
    }

    /** The bill date: the screen's date field when its layout has one, today otherwise. */
    public final String billDate() {
        return dateEdit != null ? dateEdit.getDate() : AppDatabase.getDateNow();
    }

    /**
     * Same fallback as billDate: the field's date-time, or now when the layout has no date field.
     */
    public final String billDateTime() {
        return dateEdit != null ? dateEdit.getDateTime() : AppDatabase.getDateTimeNow();
    }

    /** Posts the bill on the screen (IsPosted), so its quantities and entry count. */
    public void postBill(View view) {
        try {
            // A bill that isn't stored yet is left alone.
            if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) return;
            arb.mhm.arbsqlserver.ArbDbStatement st = AppDatabase.getConnection().compileStatement(" update Bills set IsPosted = 1 where GUID = ? ");
            st.bindGuid(1, currentGuid);
            st.executeUpdate();
            showMes(R.string.meg_save_setting);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1193", e);
        }
    }

    /** Makes the bill's entry again: the entry header under its EntryGUID and the lines built from the bill. */
    public void generateEntry(View view) {
        try {
            if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) return;
            // The entry GUID is read from the stored bill rather than the entryGuid field; a
            // missing row gives the zero GUID.
            arb.mhm.arbsqlserver.ArbDbCursor c = BillingUtils.query(" select EntryGUID from Bills where GUID = ? ", currentGuid);
            String entryGuid;
            try {
                c.moveToFirst();
                entryGuid = c.isAfterLast() ? "00000000-0000-0000-0000-000000000000" : c.getGuid("EntryGUID");
            } finally {
                c.close();
            }
            saveBillHistory(1, entryGuid, currentGuid);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1194", e);
        }
    }

    /**
     * Updates the button on the UI thread; an empty label restores the localized "original
     * invoice" text, and a screen without the button does nothing.
     */
    public final void setOriginalLabel(final String label) {
        if (originalBillsButton == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!label.equals("")) {
                    originalBillsButton.setText(label);
                } else {
                    originalBillsButton.setText(getLang(R.string.original_invoice));
                }
            }
        });
    }

    /**
     * Fills the header totals from a stored bill. Amounts are divided by getCurrencyRate; each %/$
     * mode is chosen by whether its percent column is non-zero. Disc 30 at rate 1.5 with
     * DiscCelsius 0 shows 20 in $ mode, while DiscCelsius 10 shows 10 in % mode. A tax with both
     * columns zero keeps the pattern's default mode.
     */
    public final void loadTotalsFromCursor(ArbDbCursor cursor) {
        try {
            double discount = cursor.getDouble("Disc") / getCurrencyRate();
            double discPercent = cursor.getDouble("DiscCelsius");
            discountIsPercent = (discPercent != 0);
            if (discountIsPercent) {
                discountTotalEdit.setText(BillingUtils.formatAmount(discPercent, false));
            } else {
                discountTotalEdit.setText(BillingUtils.formatAmount(discount, false));
            }

            double extra = cursor.getDouble("Extra") / getCurrencyRate();
            double extraPercent = cursor.getDouble("ExtraCelsius");
            extraIsPercent = (extraPercent != 0);
            if (extraIsPercent) {
                extraTotalEdit.setText(BillingUtils.formatAmount(extraPercent, false));
            } else {
                extraTotalEdit.setText(BillingUtils.formatAmount(extra, false));
            }

            double tax = cursor.getDouble("Tax") / getCurrencyRate();
            double taxPercent = cursor.getDouble("TaxCelsius");
            taxIsPercent = (taxPercent != 0);
            if ((tax == 0) && (taxPercent == 0)) {
                taxIsPercent = settings.isUseTaxRatio;
            }
            if (taxIsPercent) {
                taxTotalEdit.setText(BillingUtils.formatAmount(taxPercent, false));
            } else {
                taxTotalEdit.setText(BillingUtils.formatAmount(tax, false));
            }

            double cash = cursor.getDouble("PayCash") / getCurrencyRate();
            cashPaymentEdit.setPrice(cash);
            double bank = cursor.getDouble("PayBank") / getCurrencyRate();
            bankPaymentEdit.setPrice(bank);
            double points = cursor.getDouble("PayPoints") / getCurrencyRate();
            pointsPaymentEdit.setPrice(points);
        } catch (Exception e) {
            ArbGlobal.addError("Acc498", e);
        }
    }

    public void previewReport(final View view, final boolean isLatin, final boolean usePrintMenu,
                              boolean isA4, boolean showPrice) {
        // A bill not stored yet, or changed, is checked here and saved on the print thread (as
        // SaveThread saves it) before it prints; a refused check or save prints nothing.
        if (!isPrintReady() && !validateInput()) return;
        showDialogWait(view, R.string.print_please_wait, false);
        new Thread() {
            @Override
            public void run() {
                boolean ready = isPrintReady();
                try {
                    // Save and reload happen inside one transaction on this worker thread; any
                    // exception rolls back and the wait dialog is closed in finally.
                    if (!ready && checkBeforeSave(view)) {
                        AppDatabase.getDatabase().transactionBegin();
                        ready = saveIfAllowed(false, false);
                        AppDatabase.getDatabase().transactionSuccess();
                        if (ready) loadRecordFromId(currentId, currentGuid);
                    }
                    if (ready) {
                        // billGuid is set to the current record just before the report log, so the
                        // report is for the bill that was just saved or loaded.
                        billGuid = currentGuid;
                        sendDocumentLog(isLatin, AppDatabase.userGuid, usePrintMenu, false,
                                new acc.db.arbdatabase.PreviewLabels(0));
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1130", e);
                    AppDatabase.getDatabase().transactionRollback();
                } finally {
                    closeDialogWait(view);
                }
            }
        }.start();
    }

    /**
     * Hook for screens with a store; its value is the row default in saveItems, the stock store in
     * queryAndAddItem, the picker's store and the adapter's store.
     */
    public String getStoreGuid() {
        return "00000000-0000-0000-0000-000000000000";
    }

    /**
     * Hook for screens with a cost center; saveItems uses it for rows with no cost.
     */
    public String getDefaultCostGuid() {
        return "00000000-0000-0000-0000-000000000000";
    }

    public String getCurrentBillGuid() {
        return currentGuid;
    }

    public String getCurrencyGuid() {
        return AppDatabase.config.currencyGuid;
    }

    /**
     * Hook for the currency rate. Prices and loaded totals are divided by it and saved amounts
     * multiplied by it, so an override must not return 0.
     */
    public double getCurrencyRate() {
        return 1.0;
    }

    public final String getRecordFilter() {
        return recordFilter;
    }

    public void clickPrint(View view) {
        // Not Latin, preview per SettingsActivity.printPreview, not A4, with prices.
        previewReport(view, false, SettingsActivity.printPreview, false, true);
    }

    public void clickSource00(View view) {
    }

    public void clickSource01(View view) {
    }

    public void clickAddItems(View view) {
        addItem(true);
    }

    public void clickIntegratedBilling(View view) {
    }

    public void clickEntryBonds(View view) {
    }

    public void clickOriginalBills(View view) {
    }

    /**
     * Only the mode flips; the number in the field stays and is read the other way, so 10 as an
     * amount becomes 10%.
     */
    public void clickTax(View view) {
        taxIsPercent = !taxIsPercent;
        updateTotals();
    }

    public void clickDiscount(View view) {
        discountIsPercent = !discountIsPercent;
        updateTotals();
    }

    public void clickExtra(View view) {
        extraIsPercent = !extraIsPercent;
        updateTotals();
    }

    /**
     * Toggles the table mode and re-applies the current table value to every row in the new mode.
     * It does nothing unless settings.isShowDiscTable is on.
     */
    public void clickDiscTable(View view) {
        try {
            if (settings.isShowDiscTable) {
                discTableIsPercent = !discTableIsPercent;
                BaseItemsAdapter adapter = itemsAdapter;
                if (adapter != null) {
                    // The table value is applied to every row again in the new mode before totals
                    // are recomputed.
                    adapter.applyFixedDiscount(
                            discTableTotalEdit.getDouble(), discTableIsPercent);
                }
                updateTotals();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1016", e);
        }
    }

    /**
     * Same as clickDiscTable, for the extra table, and only when settings.isShowExtraTable is on.
     */
    public void clickExtraTable(View view) {
        try {
            if (settings.isShowExtraTable) {
                extraTableIsPercent = !extraTableIsPercent;
                BaseItemsAdapter adapter = itemsAdapter;
                if (adapter != null) {
                    // The extra table value is applied to every row again in the new mode.
                    adapter.applyFixedExtra(
                            extraTableTotalEdit.getDouble(), extraTableIsPercent);
                }
                updateTotals();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1012", e);
        }
    }

    public void onIntegratedBillingLongClick() {
    }

    public void previewA4(View view) {
        previewReport(view, false, true, true, true);
    }

    public void previewA4Latin(View view) {
        previewReport(view, true, true, true, true);
    }

    public void previewBill(View view) {
        previewReport(view, false, true, false, true);
    }

    public void previewLatin(View view) {
        previewReport(view, true, true, false, true);
    }

    public void previewWithout(View view) {
        previewReport(view, false, true, false, false);
    }

    public void printingLatin(View view) {
        previewReport(view, true, SettingsActivity.printPreview, false, true);
    }

    public void printingWithout(View view) {
        previewReport(view, false, SettingsActivity.printPreview, false, false);
    }

    public final boolean isReturnBill() {
        return (settings.billKind == 1)
                && ((settings.billType == 2) || (settings.billType == 3));
    }

    public final boolean isStockDecreasing() {
        return (settings.billType == 1) || (settings.billType == 3);
    }

    public boolean isViewing() {
        return false;
    }

    private final class TotalsTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Writes made by updateTotals itself return here; the flag is cleared in finally, so
            // an exception can't leave the watcher switched off.
            if (updatingTotals) {
                return;
            }
            updatingTotals = true;
            try {
                updateTotals();
            } finally {
                updatingTotals = false;
            }
        }
    }

    private final class DiscTableTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Returns while refreshItemsList writes the table field, or while this watcher is
            // already running.
            if (updatingDiscTable) {
                return;
            }
            updatingDiscTable = true;
            try {
                // With the table option off, edits to the field change neither the rows nor the
                // totals.
                if (settings.isShowDiscTable) {
                    BaseItemsAdapter adapter = itemsAdapter;
                    if (adapter != null) {
                        adapter.applyFixedDiscount(
                                discTableTotalEdit.getDouble(), discTableIsPercent);
                    }
                    updateTotals();
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc1017", e);
            } finally {
                updatingDiscTable = false;
            }
        }
    }

    private final class ExtraTableTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (updatingExtraTable) {
                return;
            }
            updatingExtraTable = true;
            try {
                // With the extra table off, edits change neither the rows nor the totals.
                if (settings.isShowExtraTable) {
                    BaseItemsAdapter adapter = itemsAdapter;
                    if (adapter != null) {
                        adapter.applyFixedExtra(
                                extraTableTotalEdit.getDouble(), extraTableIsPercent);
                    }
                    updateTotals();
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc1017", e);
            } finally {
                updatingExtraTable = false;
            }
        }
    }

    public final class PrintClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickPrint(v);
        }
    }

    public final class PrintLongClick implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // A long press opens PrintMenu(0) and consumes the event, so the short-press print
            // doesn't also run.
            new PrintMenu(0).show(BillScreen.this, v);
            return true;
        }
    }

    public final class SaveClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickSave(v);
        }
    }

    public final class Source00Click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickSource00(v);
        }
    }

    public final class Source01Click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickSource01(v);
        }
    }

    public final class AddItemsClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickAddItems(v);
        }
    }

    public final class IntegratedBillingClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickIntegratedBilling(v);
        }
    }

    public final class IntegratedBillingLongClick implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            onIntegratedBillingLongClick();
            return true;
        }
    }

    public final class EntryBondsClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickEntryBonds(v);
        }
    }

    public final class OriginalBillsClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickOriginalBills(v);
        }
    }

    public final class BarcodeScanClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Request code 6 is the one onActivityResult treats as a scan result.
            AppDatabase.startScanner(BillScreen.this, 6);
        }
    }

    public final class PatternLongClick implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // Opens the source bill in the Bills screen with its own pattern, but only when a
            // source is set and the user may view that pattern. The long press is consumed either
            // way.
            try {
                if (sourceBillGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    return true;
                }
                String patternGuid = AppDatabase.getConnection().getValueGuid(
                        "Bills", "BillsPatternsGUID",
                        "GUID = '" + sourceBillGuid + "'");
                if (!BillingUtils.canView(patternGuid)) {
                    return true;
                }
                Intent intent = new Intent(BillScreen.this, Bills.class);
                intent.putExtra("GUID", sourceBillGuid);
                intent.putExtra("PatternsGUID", patternGuid);
                startActivity(intent);
            } catch (Exception e) {
                ArbGlobal.addError("Acc136", e);
            }
            return true;
        }
    }


    // ---- the record screen's actions under the names the screens of another version call them

    public boolean insertTransfer(boolean realTime, boolean ifNeeded) throws Exception {
        // Passes straight through to insertDocument; updateTransfer does the same with
        // updateDocument.
        return insertDocument(realTime, ifNeeded);
    }

    public boolean updateTransfer(boolean realTime, boolean ifNeeded) throws Exception {
        return updateDocument(realTime, ifNeeded);
    }

    public void refreshScreen() {
        refreshForm();
    }

    // ---- the save/delete steps of an operation screen (AssembleOperation, TransferOperation)

    /** Screen caption (an operation sets it from its pattern before startSetting). */
    public String title = "";
    /** The list order of the records; empty: by Date. */
    public String sortField = "";
    /** Toolbar add and delete buttons shown. */
    public boolean showAddButton = true, showDeleteButton = true;
    /** The screen enters item lines (the items part is shown). */
    public boolean hasItems = true;

    /** The right of the user on the shown record: add for a new one, modify for a stored one. */
    public AccessLevel getAccessLevel() {
        // A null or zero current GUID counts as a new record and uses the add right.
        if (currentGuid == null || currentGuid.equals("00000000-0000-0000-0000-000000000000"))
            return getAddAccess();
        return getModifyAccess();
    }

    /** A new record is saved by saveFinal, a stored one by saveDraft. */
    @Override
    public boolean insert(final boolean realTime, final boolean ifNeeded) throws Exception {
        // insert goes through saveFinal and insertTransfer to insertDocument, so a screen can
        // override any step; the values pass through unchanged although the parameter names
        // change.
        return saveFinal(realTime, ifNeeded);
    }

    @Override
    public boolean update(final boolean realTime, final boolean ifNeeded) throws Exception {
        return saveDraft(realTime, ifNeeded);
    }

    /** Saves a new record (operations add their rows after this). */
    public boolean saveFinal(boolean printReceipt, boolean isOffline) throws Exception {
        return insertTransfer(printReceipt, isOffline);
    }

    /** Saves the shown record again (operations update their rows after this). */
    public boolean saveDraft(boolean printReceipt, boolean isOffline) throws Exception {
        return updateTransfer(printReceipt, isOffline);
    }

    /** Writes the item lines of the bill; the operation screens keep their own. */
    public void submitItems(String billGuid, boolean clearExisting, boolean expand) {
        try {
            // clearExisting reaches saveItems as newItemGuids and expand as isOrder; a failure is
            // logged, not thrown.
            saveItems(billGuid, clearExisting, expand);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1197", e);
        }
    }

    /** The record checks of the base (rights, then validate) run before a save. */
    @Override
    public boolean validate() {
        return validateBill();
    }

    /** Checks of the bill before a save; screens add theirs and then ask this. */
    public boolean validateBill() {
        // Calls super.validate, not validate, so the override in this class doesn't call itself.
        return super.validate();
    }

    /** The delete of the toolbar: the record and what hangs on it. */
    @Override
    public void deleteRecord2() throws Exception {
        // Delete runs deleteRecord2, then publishBill, then releaseBills, which ends in the base
        // deleteRecord2, so a screen can add steps at either level.
        publishBill();
    }

    /** Deletes the shown record (operations also delete their bills). */
    public void publishBill() throws Exception {
        releaseBills();
    }

    /** The base delete of the record row. */
    public void releaseBills() throws Exception {
        super.deleteRecord2();
    }

    /** The record is stored and unchanged, so it can be printed as it is. */
    public boolean isPrintReady() {
        return currentGuid != null && !currentGuid.equals("00000000-0000-0000-0000-000000000000")
                && isNotModified();
    }

    /** Shows or hides the parts the screen's flags name (items, add and delete buttons). */
    public void updateLayoutVisibility() {
        try {
            View items = findViewById(R.id.layout_bill_details_items);
            // The flags only hide views: a true flag leaves each view as the layout has it, and
            // views missing from the layout are skipped.
            if (items != null && !hasItems) items.setVisibility(View.GONE);
            View add = findViewById(R.id.imageAdd);
            if (add != null && !showAddButton) add.setVisibility(View.GONE);
            View del = findViewById(R.id.imageDelete);
            if (del != null && !showDeleteButton) del.setVisibility(View.GONE);
            if (title != null && !title.equals("")) setTitle(title);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1198", e);
        }
    }

    /** The user may save the shown record; a refusal is told. */
    public boolean canSave(View view) {
        // Only AccessLevel.Block refuses; any other level allows the save.
        if (getSaveAccess() == AccessLevel.Block) {
            showMes(R.string.mes_you_have_power_modify);
            return false;
        }
        return true;
    }

    /** Closes the screen after a save (kitchen printing keeps no screen open). */
    public void closeAfterSave() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // finish() is posted to the UI thread, so this may be called from a save thread.
                finish();
            }
        });
    }

    /** Reloads the record list and the state of the toolbar after a save. */
    public void reloadData() {
        // The record list for tableName is refreshed before the form, so the form's state reflects
        // the reloaded list.
        DbRecordEditor.refreshList(tableName);
        refreshForm();
    }
}
