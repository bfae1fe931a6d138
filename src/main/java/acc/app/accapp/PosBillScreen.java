/*
 * Base activity for POS bills. The open bill's rows live in itemAdapter's DocumentState array, and
 * computeTotals derives the totals from those rows and the totals fields. A bill is stored as one
 * Pos header plus PosItems rows. clickSave opens a transaction, calls saveRecord and, on success,
 * resets to a new bill. insertBill and updateBill share savingGuid, bindTotals and saveItems, and
 * both end in afterBillSaved, which records the saved GUID and numbers. Throughout the class, a
 * currentGuid equal to NULL_GUID marks an unsaved new bill. Most other members are empty hooks for
 * a subclass.
 */
package acc.app.accapp;

import acc.app.acclib.UsersEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDBEditTotal;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.DocumentState;
import acc.db.arbdatabase.InvoiceTotals;
import acc.db.arbdatabase.SearchDialog;

import app.main.BaseScreen;
import app.main.BillingUtils;
import app.main.PosItemAdapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbEditText;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Base of the point-of-sale bill screens (PosSales). It keeps the bill's rows in itemAdapter, the
 * totals and payment fields, and writes the bill to Pos and its rows to PosItems. A subclass fills
 * the header through insertBill/updateBill from its saveBillOnly/saveBillWithRecord overrides.
 */
public class PosBillScreen extends BaseScreen implements PrintOptions {

    public static final String NULL_GUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Filled by prepareScreen from the PosPatterns row. openPatternScreen reads its returnGuid and
     * printOrder reads its billType.
     */
    public AppSettings patternSettings = new AppSettings();
    /**
     * Taken from the PatternsGUID extra or the settings default in onCreate. prepareScreen and
     * openBillList filter on it, and insertBill stores it in PosPatternsGUID.
     */
    public String patternGuid = NULL_GUID;
    public String patternsGuid = NULL_GUID;
    /**
     * Comes from the GUID extra; afterCreate loads that bill when this is set.
     */
    public String recordGuid = NULL_GUID;
    /**
     * insertBill writes this to ReferenceGUID, and resetScreen clears it.
     */
    public String originalBillGuid = NULL_GUID;
    public String numberColumn = "Number";
    public String dateColumn = "Date";
    public String dateFilterColumn = "Date";
    public String baseFilter = "";
    public int priceType = 0;
    public int priceIndex = 0;
    public boolean autoPriceFlag = true;

    public PosItemAdapter itemAdapter;
    /**
     * Mirrors itemAdapter.items after every loadBillRows and is emptied by resetScreen.
     */
    public DocumentState[] items3 = new DocumentState[0];
    /**
     * Index of the row most recently added or merged by addMaterialLine; -1 before any.
     */
    public int lastItemIndex = -1;

    public ArbDBEditTotal totalEdit, netEdit, discountEdit, extraEdit, taxEdit, discTableEdit, extraTableEdit;
    public ArbDBEditTotal firstCashEdit, firstBankEdit, firstPointsEdit;
    public ArbDBEditText noteEdit, barcodeEdit;
    public UsersEdit customerEdit;
    public TextView balanceText;
    public Button taxRateButton, discountButton, discTableButton, extraTableButton;
    public ArbDbButton originalBillsButton;

    public boolean discountIsPercent, extraIsPercent, taxIsPercent, discTableIsPercent, extraTableIsPercent;
    public boolean skipTotalUpdate = false;
    public boolean loadingBill = false;
    public boolean isCancelling = false;
    public boolean isSizeLookupBusy = false;
    public boolean isColorLookupBusy = false;
    /**
     * Set from IsExport when a bill is loaded and cleared by resetScreen.
     */
    public boolean billLocked = false;
    public boolean mergeMode = false;
    public boolean returnMode = false;
    public boolean orderReturnMode = false;
    /**
     * Stored as Paid, multiplied by getPriceScale, by both insertBill and updateBill.
     */
    public double paidAmount = 0;
    /**
     * Written to CurrencyVal on insert only; updateBill leaves the stored rate unchanged.
     */
    public double exchangeRate = 1.0;
    public int billNumber = 0;
    public int billDayNumber = 0;
    /** GUID the running save writes to: a new one for an insert, currentGuid for an update. */
    public String savingGuid = NULL_GUID;

    /**
     * Two separate instances of the same watcher; both only trigger recalcTotals.
     */
    public final TextWatcher discTableWatcher = new TotalsWatcher();
    public final TextWatcher extraTableWatcher = new TotalsWatcher();

    /** Any typed change of a table discount/extra recalculates the totals, unless a load is filling them. */
    public final class TotalsWatcher implements TextWatcher {
        public void afterTextChanged(Editable s) {
            // Either flag suppresses the recalculation, so code that sets several fields can raise
            // one of them to avoid recomputing after each change.
            if (!skipTotalUpdate && !loadingBill)
                recalcTotals();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // A missing or empty PatternsGUID or GUID extra keeps the field's NULL_GUID
                // default.
                String pattern = intent.getStringExtra("PatternsGUID");
                if (pattern != null && !pattern.equals(""))
                    patternGuid = pattern;
                String guid = intent.getStringExtra("GUID");
                if (guid != null && !guid.equals(""))
                    recordGuid = guid;
            }
            // Without a pattern extra the settings default is used, and patternsGuid then takes
            // the same final value.
            if (patternGuid.equals(NULL_GUID))
                patternGuid = SettingsActivity.posPatternsDefault;
            patternsGuid = patternGuid;
            // getMaxNumber, nextDayNumber and loadBillName all use tableName, so numbering and
            // lookups read the Pos table.
            tableName = "Pos";
            // A POS bill is numbered, it has no code to generate.
            hasCodeField = false;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1301", ex);
        }
    }

    // ---------------------------------------------------------------- setup

    /** Reads the bill pattern into patternSettings before any view is filled. */
    public void prepareScreen() {
        ArbDbCursor cursor = null;
        AppSettings cfg = patternSettings;
        try {
            // One row is read by the pattern's GUID; the name column is the one
            // AppDatabase.getNameColumn returns.
            cursor = AppDatabase.getDb().rawQuery(" select " + AppDatabase.getNameColumn()
                    + " as Name, StoreGUID, DefCustGUID, DefPayType, DefTax, DefDisc, DefExtra, PosReturnGUID, "
                    + " IsDiscRate, IsExtraRate, IsUseTaxRatio, IsShowPayType, IsShowEditor, IsShowNumberRegester, Type, IsCloseAfterPrint "
                    + " from PosPatterns where GUID = ? ", patternGuid);
            cursor.moveToFirst();
            // With no matching pattern, patternSettings keeps the values of a new AppSettings.
            if (!cursor.isAfterLast()) {
                cfg.name = cursor.getStr("Name");
                cfg.storeGuid = cursor.getGuid("StoreGUID");
                // Only this GUID is upper-cased here, so comparing it with other GUIDs needs a
                // case-insensitive test.
                cfg.defaultCustomerGuid = cursor.getGuid("DefCustGUID").toUpperCase();
                cfg.defaultPayType = cursor.getInt("DefPayType");
                cfg.defaultTaxAmount = cursor.getDouble("DefTax");
                cfg.defaultDiscountAmount = cursor.getDouble("DefDisc");
                cfg.defaultExtraAmount = cursor.getDouble("DefExtra");
                cfg.returnGuid = cursor.getGuid("PosReturnGUID");
                cfg.discountPercentDefault = cursor.getBool("IsDiscRate");
                cfg.extraPercentDefault = cursor.getBool("IsExtraRate");
                cfg.taxPercentDefault = cursor.getBool("IsUseTaxRatio");
                cfg.payTypesEnabled = cursor.getBool("IsShowPayType");
                cfg.showEditor = cursor.getBool("IsShowEditor");
                cfg.showNumberRegester = cursor.getBool("IsShowNumberRegester");
                cfg.billType = cursor.getInt("Type");
                cfg.printOnSave = cursor.getBool("IsCloseAfterPrint");
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1302", ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /** Wires the item list to the screen's adapter. */
    public void bindActivity(PosBillScreen screen) {
        // Works on the screen passed in, not on this one. The adapter starts with an empty array
        // and a zero count, which itemCount and the totals rely on.
        try {
            ListView list = (ListView) screen.findViewById(R.id.listDetails);
            screen.itemAdapter = new PosItemAdapter(screen, list);
            list.setAdapter(screen.itemAdapter);
            screen.itemAdapter.items = new DocumentState[0];
            screen.itemAdapter.itemCount = 0;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1303", ex);
        }
    }

    /** Finds the shared views, then runs the screen's startSetting (as a card's setupLayout does). */
    public void setupLayout() {
        try {
            originalBillsButton = (ArbDbButton) findViewById(R.id.butOriginalBills);
            barcodeEdit = (ArbDBEditText) findViewById(R.id.editBarcode);
            barcodeEdit.setOnKeyListener(new BarcodeKeyListener());
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1304", ex);
        }
        // This call is outside the try, so startSetting runs even when one of the lookups above
        // failed.
        startSetting();
    }

    /** Finds the totals and payment fields of the layout. */
    public void bindTotalViews() {
        // Any of these can be null when the layout lacks the view. valueOf reads a null field as
        // 0, and recalcTotals skips null fields.
        totalEdit = (ArbDBEditTotal) findViewById(R.id.editTotal);
        netEdit = (ArbDBEditTotal) findViewById(R.id.editNet);
        discountEdit = (ArbDBEditTotal) findViewById(R.id.editDisc);
        extraEdit = (ArbDBEditTotal) findViewById(R.id.editExtra);
        taxEdit = (ArbDBEditTotal) findViewById(R.id.editTax);
        discTableEdit = (ArbDBEditTotal) findViewById(R.id.editDiscTable);
        extraTableEdit = (ArbDBEditTotal) findViewById(R.id.editExtraTable);
        firstCashEdit = (ArbDBEditTotal) findViewById(R.id.editFirstPaymentCash);
        firstBankEdit = (ArbDBEditTotal) findViewById(R.id.editFirstPaymentBank);
        firstPointsEdit = (ArbDBEditTotal) findViewById(R.id.editFirstPaymentPoints);
        taxRateButton = (Button) findViewById(R.id.butTax);
        discountButton = (Button) findViewById(R.id.butDiscount);
        discTableButton = (Button) findViewById(R.id.butDiscTable);
        extraTableButton = (Button) findViewById(R.id.butExtraTable);
    }

    public void initNumpad() {
    }

    /** Opens the bill the screen was started with, or a new bill. */
    public void afterCreate() {
        try {
            // A GUID from the intent opens that bill; otherwise a blank bill with the next numbers
            // is shown.
            if (!recordGuid.equals(NULL_GUID))
                loadBillByGuid(recordGuid, 0);
            else
                resetScreen();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1305", ex);
        }
    }

    public void showCustomerScreens() {
    }

    public void refreshAll() {
        try {
            if (itemAdapter != null)
                itemAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1306", ex);
        }
    }

    public void refreshView() {
        refreshAll();
    }

    // ---------------------------------------------------------------- hooks for subclasses

    public String getListFilter() {
        return baseFilter;
    }

    public void onTotalsUpdated() {
    }

    public String getSearchCode() {
        return "";
    }

    public String getMaxDate() {
        return AppDatabase.getDateNow();
    }

    public double takeInputValue() {
        // Returns 0 here. getDefaultPrice returns this value, so on this base screen a tapped row
        // takes 0 unless a subclass supplies the numpad amount.
        return 0;
    }

    /** A row's quantity or price tapped takes the amount typed on the numpad. */
    @Override
    public double getDefaultPrice() {
        return takeInputValue();
    }

    /** A row the list changed (quantity, price, removed) shows in the totals. */
    @Override
    public void onCreateExtra() {
        recalcTotals();
    }

    public double getRate() {
        return 1.0;
    }

    public String getReference() {
        return "";
    }

    public String baseBillGuid() {
        return NULL_GUID;
    }

    public int getPaymentType() {
        return 0;
    }

    public int getBillState() {
        return 0;
    }

    public String getBillDate() {
        return AppDatabase.getDateNow();
    }

    public void onCustomerChosen(String guid) {
    }

    public void onCustomerNotFound(String text) {
    }

    public void onBillNumbered(int number, int dayNumber) {
    }

    public void refreshBalance(String customerGuid, String accountGuid) {
    }

    public double getPriceScale() {
        // Both scales default to the base class's getDefaultScale. saveItems and insertBill
        // multiply money values by getPriceScale.
        return getDefaultScale();
    }

    public double getQuantityScale() {
        return getDefaultScale();
    }

    public boolean isMergeMode() {
        return mergeMode;
    }

    public boolean isBillLocked() {
        return billLocked;
    }

    public String getSearchFilter() {
        return "";
    }

    public int priceColumnIndex() {
        return priceIndex;
    }

    /** The Materials price column of the pattern's price kind (units 2..5 add the suffix). */
    public String priceColumnName() {
        // Example: priceIndex 3 selects Distributor, while 0 or any value outside 1 to 4 selects
        // Consumer. The returned name is concatenated into applySearchResult's select and passed
        // to itemAdapter.loadItems.
        switch (priceIndex) {
            case 1:
                return "Wholesale";
            case 2:
                return "WholesaleHalf";
            case 3:
                return "Distributor";
            case 4:
                return "Export";
            default:
                return "Consumer";
        }
    }

    // ---------------------------------------------------------------- rows

    public int itemCount() {
        // Zero until bindActivity has created the adapter.
        return itemAdapter == null ? 0 : itemAdapter.itemCount;
    }

    /** reload reads the rows of the current bill again from PosItems; otherwise only the list is redrawn. */
    public void loadBillRows(boolean reload) {
        try {
            if (itemAdapter == null)
                return;
            if (reload) {
                // A new bill has no stored rows, so the list is emptied instead of queried.
                if (currentGuid.equals(NULL_GUID)) {
                    itemAdapter.items = new DocumentState[0];
                    itemAdapter.itemCount = 0;
                } else {
                    itemAdapter.loadItems(new DocumentState[0], 0, currentGuid, priceColumnName(), true);
                }
            }
            // items3 is refreshed on every call, reload or not, so it always points at the
            // adapter's current array.
            items3 = itemAdapter.items;
            itemAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1307", ex);
        }
    }

    public void addMaterial(String guid, double qty, double price, int unityId, String unityName,
                            String barcode, double fact, String size, String color, boolean merge) {
        addMaterialLine(guid, qty, price, unityId, unityName, barcode, fact, size, color, merge, true, 0, 0, 0);
    }

    /**
     * Adds a row for a material. With merge, a row of the same material, unity and price takes the
     * quantity instead. The row's name is read from Materials.
     */
    public void addMaterialLine(String guid, double qty, double price, int unityId, String unityName,
                                String barcode, double fact, String size, String color, boolean merge,
                                boolean refresh, double bonusQty, double disc, double extra) {
        try {
            // A zero factor counts as 1, so a row never stores a factor of zero.
            if (fact == 0)
                fact = 1;
            int count = itemCount();
            // A merge needs an enabled row with the same material (GUID compared
            // case-insensitively), unity and price. The first such row takes the added quantity,
            // and its bonus, discount and extra stay as they were. Example: a row of 2 at price 5
            // plus 3 more at price 5 becomes 5, while the same material at price 6 makes a new
            // row.
            if (merge) {
                for (int i = 0; i < count; i++) {
                    DocumentState row = itemAdapter.items[i];
                    if (row.reference != null && row.reference.equalsIgnoreCase(guid) && row.unityId == unityId
                            && row.totalDiscount == price && row.enabled) {
                        row.quantity += qty;
                        lastItemIndex = i;
                        if (refresh) {
                            loadBillRows(false);
                            recalcTotals();
                        }
                        return;
                    }
                }
            }
            DocumentState row = new DocumentState();
            row.guid = ArbSQLGlobal.newGuid();
            row.reference = guid;
            // The row reuses DocumentState fields: note holds the material name, totalDiscount the
            // price, rate the unit factor, discount the bonus quantity, totalTax the row discount
            // and netTotal the row extra. computeTotals and saveItems read the fields back with
            // these meanings. The name comes from the current language column and is empty when
            // the material is missing.
            row.note = valueStr(" select " + AppDatabase.getNameColumn() + " from Materials where GUID = ? ", AppDatabase.getNameColumn(), "", guid);
            row.quantity = qty;
            row.totalDiscount = price;
            row.rate = fact;
            row.unityId = unityId;
            row.barcode = unityName;
            row.unit = barcode;
            row.serial = size;
            row.remarks = color;
            row.discount = bonusQty;
            row.totalTax = disc;
            row.netTotal = extra;
            row.code = "";
            row.enabled = true;
            // lineType records the 1-based position; for example, the third row gets 3.
            row.lineType = count + 1;
            // The array grows by one copy per added row, and items and itemCount are both updated
            // so they stay in step.
            DocumentState[] grown = new DocumentState[count + 1];
            System.arraycopy(itemAdapter.items, 0, grown, 0, count);
            grown[count] = row;
            itemAdapter.items = grown;
            itemAdapter.itemCount = count + 1;
            lastItemIndex = count;
            // With refresh false, a caller can add many rows and then redraw and recalculate once
            // at the end.
            if (refresh) {
                loadBillRows(false);
                recalcTotals();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1308", ex);
        }
    }

    // ---------------------------------------------------------------- totals

    /**
     * Sums the rows (but those removed with their button) and applies discount, extra and tax (each
     * a percent of the rows' total when its percent flag is set), then the payments. Money goes out
     * multiplied by scale.
     */
    public InvoiceTotals computeTotals(double scale) {
        InvoiceTotals t = new InvoiceTotals();
        double mats = 0, lines = 0, qty = 0, vat = 0;
        // For each row, gross = quantity * price. lines adds gross minus the row discount plus the
        // row extra, and vat sums the rows' rounding field. Rows for which
        // itemAdapter.indexOfMaterial returns anything but -1 are skipped entirely.
        for (int i = 0; i < itemCount(); i++) {
            DocumentState row = itemAdapter.items[i];
            if (itemAdapter.indexOfMaterial(row.guid) != -1)
                continue;
            double gross = row.quantity * row.totalDiscount;
            mats += gross;
            lines += gross - row.totalTax + row.netTotal;
            vat += row.rounding;
            qty += row.quantity;
        }
        double disc = valueOf(discountEdit), extra = valueOf(extraEdit), tax = valueOf(taxEdit);
        double discTable = valueOf(discTableEdit), extraTable = valueOf(extraTableEdit);
        t.qtyItems = qty;
        // totalMats is the plain quantity * price sum, while total also includes each row's
        // discount and extra.
        t.totalMats = mats * scale;
        t.total = lines * scale;
        t.discPercent = discountIsPercent ? disc : 0;
        // The header and table discounts both apply, each as a percent of lines or a fixed amount,
        // and they are added. Worked example: one row of 2 * 10 with a row discount of 1 gives
        // lines = 19. A 10% header discount is 1.9, so with no extra afterDisc is 17.1. A 5% tax
        // is 0.855, so totalFinal is 17.1 and totalNet is 17.955.
        t.disc = (discountIsPercent ? lines * disc / 100.0 : disc)
                + (discTableIsPercent ? lines * discTable / 100.0 : discTable);
        t.extraPercent = extraIsPercent ? extra : 0;
        t.extra = (extraIsPercent ? lines * extra / 100.0 : extra)
                + (extraTableIsPercent ? lines * extraTable / 100.0 : extraTable);
        double afterDisc = lines - t.disc + t.extra;
        t.taxPercent = taxIsPercent ? tax : 0;
        // Tax is taken on the amount after discount and extra, without the rows' VAT.
        t.tax = taxIsPercent ? afterDisc * tax / 100.0 : tax;
        // totalFinal includes the rows' VAT, and totalNet adds the tax on top, so before scaling
        // totalNet = totalFinal + tax.
        t.totalFinal = (afterDisc + vat) * scale;
        t.totalNet = (afterDisc + vat + t.tax) * scale;
        // Scaling comes after afterDisc and tax have been derived from unscaled amounts. The
        // percent fields and qtyItems are never scaled.
        t.disc *= scale;
        t.extra *= scale;
        t.tax *= scale;
        t.payCash = valueOf(firstCashEdit) * scale;
        t.payBank = valueOf(firstBankEdit) * scale;
        t.payPoints = valueOf(firstPointsEdit) * scale;
        return t;
    }

    public static double valueOf(ArbDBEditTotal edit) {
        try {
            // A missing field, or one whose value can't be read, counts as 0.
            return edit == null ? 0 : edit.getDouble();
        } catch (Exception ex) {
            return 0;
        }
    }

    public void recalcTotals() {
        try {
            // The screen shows unscaled totals (scale 1.0).
            InvoiceTotals t = computeTotals(1.0);
            if (totalEdit != null)
                totalEdit.setPrice(t.total);
            if (netEdit != null)
                netEdit.setPrice(t.totalNet);
            onTotalsUpdated();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1309", ex);
        }
    }

    public void onDiscountApplied(View anchor, boolean cash, boolean futures, boolean card, boolean gift, boolean save) {
        // Totals are recalculated before the optional save.
        recalcTotals();
        if (save)
            clickSave(anchor);
    }

    public void showTotalDialog(double total, View anchor, boolean cash, boolean card, boolean gift, boolean futures) {
        new app.main.PaymentCalculatorDialog(this, total, anchor, cash, card, gift, futures, true, valueOf(firstBankEdit));
    }

    public void onPriceLevelChanged(int payType) {
    }

    public void onStateChanged(int state) {
    }

    /** A bill already paid is closed by saving it as is. */
    public void cloaseBillPaid(View anchor) {
        clickSave(anchor);
    }

    public void applyCashAccount(String account, String date) {
        // The cash field takes whatever the other two payments leave of the net total. For
        // example, a net of 100 with 30 by bank and 0 in points sets cash to 70. applyBankAccount
        // works the same way for the bank field.
        firstCashEdit.setPrice(computeTotals(1.0).totalNet - valueOf(firstBankEdit) - valueOf(firstPointsEdit));
    }

    public void applyBankAccount(String account, String date) {
        firstBankEdit.setPrice(computeTotals(1.0).totalNet - valueOf(firstCashEdit) - valueOf(firstPointsEdit));
    }

    /** Shows the price list named by guid as the screen's second title. */
    public static void loadPriceName(PosBillScreen owner, String guid, String date) {
        try {
            // If the price list isn't found, the title is empty.
            owner.titleText2 = valueStr(" select " + AppDatabase.getNameColumn() + " from Prices where GUID = ? ", AppDatabase.getNameColumn(), "", guid);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1310", ex);
        }
    }

    public void postBill() {
        clickSave(null);
    }

    public void finishSave() {
        loadBillRows(false);
        recalcTotals();
    }

    // ---------------------------------------------------------------- reset / load

    public void resetScreen() {
        try {
            // NULL_GUID here marks the bill as unsaved for the rest of the class: loadBillRows
            // empties instead of querying, reloadBill resets, and deleteBill does nothing.
            currentGuid = NULL_GUID;
            currentId = -1;
            billGuid = NULL_GUID;
            originalBillGuid = NULL_GUID;
            billLocked = false;
            returnMode = false;
            if (itemAdapter != null) {
                itemAdapter.items = new DocumentState[0];
                itemAdapter.itemCount = 0;
            }
            // items3 is emptied too, so it doesn't keep the old bill's rows.
            items3 = new DocumentState[0];
            setActionButtonsEnabled(true);
            String today = AppDatabase.getDateNow();
            // The numbers shown are only a preview. insertBill reads the maximum again when it
            // writes, so a save made in between changes the stored number.
            onBillNumbered(AppDatabase.getMaxNumber(tableName, "") + 1, nextDayNumber(today));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1311", ex);
        }
    }

    public void clearForNewBill() {
        // runOnUiThread lets this be called from a worker thread, since resetScreen touches views.
        runOnUiThread(new Runnable() {
            public void run() {
                resetScreen();
            }
        });
    }

    public void reloadBill() {
        try {
            // An unsaved bill can't be read back, so it is reset instead.
            if (currentGuid.equals(NULL_GUID))
                resetScreen();
            else
                loadBillByGuid(currentGuid, 0);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1312", ex);
        }
    }

    /** Sets the header state common to every loaded bill; the subclass fills its own fields after. */
    public void loadBillByGuid(String guid, int action) throws Exception {
        // All three GUIDs are set alike, so a later updateBill with NULL_GUID targets this bill
        // and printOrder prints it.
        currentGuid = guid;
        billGuid = guid;
        recordGuid = guid;
    }

    public void fillBillFields(ArbDbCursor cursor) throws Exception {
        // Expects a cursor positioned on a Pos row with these columns. IsExport becomes
        // billLocked, which isBillLocked reports, and originalUserGuid keeps the loaded user.
        currentId = cursor.getInt("Number");
        billNumber = currentId;
        billDayNumber = cursor.getInt("NumberDay");
        securityId = cursor.getInt("SecurityID");
        inRecycleBin = cursor.getBool("IsRecycleBin");
        userGuid = cursor.getGuid("UserGUID");
        originalUserGuid = userGuid;
        modifiedDate = cursor.getDateTime("ModifiedDate");
        billLocked = cursor.getBool("IsExport");
    }

    /** Shows the number of the original bill that guid names on the original-bills button. */
    public void loadBillName(String guid) {
        try {
            String name = "";
            // For NULL_GUID the label is empty. The label itself is set on the UI thread through
            // InvoiceLabelTask.
            if (!guid.equals(NULL_GUID))
                name = valueStr(" select " + numberColumn + " from " + tableName + " where GUID = ? ", numberColumn, "", guid);
            if (originalBillsButton != null)
                runOnUiThread(new app.main.InvoiceLabelTask(this, name));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1313", ex);
        }
    }

    public void refreshAfterLoad() {
        // Rows are read from PosItems again, and the totals are recomputed from them.
        loadBillRows(true);
        recalcTotals();
    }

    public void refreshAfterSave() {
        clearForNewBill();
    }

    public void openSavedBill(int number, String guid) {
        try {
            loadBillByGuid(guid, 0);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1314", ex);
        }
    }

    // ---------------------------------------------------------------- saving

    public boolean hasUnsavedChanges() {
        return false;
    }

    public void setActionButtonsEnabled(boolean enabled) {
        try {
            View v = findViewById(R.id.butSave);
            if (v != null)
                v.setEnabled(enabled);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1315", ex);
        }
    }

    /** A bill is saved only with at least one row. */
    public boolean saveBillWithRecord(boolean editingBill, boolean usingBillNumber) throws Exception {
        // An empty bill throws, and clickSave shows the message after rolling back.
        if (itemCount() == 0)
            throw new Exception(getLang(R.string.no_material));
        // A fresh GUID that insertBill uses when it is given NULL_GUID.
        savingGuid = ArbSQLGlobal.newGuid();
        return true;
    }

    public boolean saveBillOnly(boolean editingBill, boolean usingBillNumber) throws Exception {
        if (itemCount() == 0)
            throw new Exception(getLang(R.string.no_material));
        // updateBill falls back to this when given NULL_GUID, so an update writes to the loaded
        // bill.
        savingGuid = currentGuid;
        return true;
    }

    @Override
    public boolean insert(boolean realTime, boolean ifNeeded) throws Exception {
        // An insert goes to saveBillWithRecord, which prepares a new GUID. An update goes to
        // saveBillOnly, which targets the loaded bill.
        return saveBillWithRecord(false, false);
    }

    @Override
    public boolean update(boolean realTime, boolean ifNeeded) throws Exception {
        return saveBillOnly(true, false);
    }

    /** Validates, then saves the bill in one transaction and opens a new one. */
    @Override
    public void clickSave(View view) {
        // Invalid input returns before any transaction is opened.
        if (!validateInput())
            return;
        try {
            AppDatabase.getDb().transactionBegin();
            boolean saved = saveRecord(false, false);
            // The transaction is committed whether saveRecord returned true or false; only a
            // thrown exception rolls it back.
            AppDatabase.getDb().transactionSuccess();
            if (saved) {
                showMes(R.string.meg_added_successfully);
                // notifyBillSaved receives currentGuid before resetScreen clears it.
                // afterBillSaved set it to the saved GUID if insertBill or updateBill ran.
                app.main.AppContext.notifyBillSaved(this, currentGuid, false);
                // resetScreen empties the rows, so the redraw and recalculation that follow show a
                // blank bill with zero totals.
                resetScreen();
                loadBillRows(false);
                recalcTotals();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1316", ex);
            // The rollback has its own try, so a failure there is logged without hiding the
            // original error, whose message is then shown.
            try {
                AppDatabase.getDb().transactionRollback();
            } catch (Exception e) {
                ArbGlobal.addError("Acc1317", e);
            }
            showMesDialog(R.string.meg_error_saving, String.valueOf(ex.getMessage()));
        }
    }

    /** Writes a new Pos row and its PosItems rows; the bill gets the next number and day number. */
    public final boolean insertBill(boolean editingBill, boolean usingBillNumber, String date, String dateTime,
                                    String billDate, String customerGuid, String guid, String tableGuid,
                                    int printer, int payType, String notes, int state, String reference,
                                    InvoiceTotals totals) throws Exception {
        // Given NULL_GUID, the GUID prepared by saveBillWithRecord is used, or a new one if none
        // is pending.
        if (guid.equals(NULL_GUID))
            guid = savingGuid.equals(NULL_GUID) ? ArbSQLGlobal.newGuid() : savingGuid;
        // Number counts across the whole Pos table, and NumberDay counts per date. Both are read
        // just before the insert; when called from clickSave this happens inside its transaction.
        int number = AppDatabase.getMaxNumber(tableName, "") + 1;
        int dayNumber = nextDayNumber(billDate);
        ArbDbStatement stmt = AppDatabase.getDatabase().compileStatement(
                " insert into Pos (Number, NumberDay, GUID, PosPatternsGUID, Date, PayType, StateBill, CustomerGUID, "
                        + " EditorGUID, ReferenceGUID, NumberRegester, TableGUID, Printer, Notes, QtyItems, TotalMats, Total, "
                        + " TotalFinal, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, PayCash, PayBank, "
                        + " PayPoints, Paid, CurrencyVal, IsExport, IsRecycleBin, SecurityID, DeviceSave, ModifiedDate, UserGUID, DateTime) "
                        + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
        stmt.bindInt(1, number);
        stmt.bindInt(2, dayNumber);
        stmt.bindGuid(3, guid);
        stmt.bindGuid(4, patternGuid);
        stmt.bindDate(5, billDate);
        stmt.bindInt(6, payType);
        stmt.bindInt(7, state);
        stmt.bindGuid(8, customerGuid);
        stmt.bindGuid(9, AppDatabase.userGuid);
        stmt.bindGuid(10, originalBillGuid);
        stmt.bindStr(11, reference);
        stmt.bindGuid(12, tableGuid);
        stmt.bindInt(13, printer);
        stmt.bindStr(14, notes);
        // Fills indices 15 to 28 in bindTotals order, which must match the column list above from
        // QtyItems to PayPoints.
        bindTotals(stmt, 15, totals);
        // Paid is scaled like the totals; for example, a paidAmount of 50 with a price scale of 2
        // stores 100.
        stmt.bindDouble(29, paidAmount * getPriceScale());
        stmt.bindDouble(30, exchangeRate);
        stmt.bindBool(31, false);
        stmt.bindBool(32, false);
        stmt.bindInt(33, securityId);
        stmt.bindInt(34, AppDatabase.getDeviceSave());
        // ModifiedDate and DateTime both get dateTime, and the current user GUID fills both
        // EditorGUID and UserGUID.
        stmt.bindDateTime(35, dateTime);
        stmt.bindGuid(36, AppDatabase.userGuid);
        stmt.bindDateTime(37, dateTime);
        stmt.executeInsert();
        // The header is written first, then the rows under its GUID, and then afterBillSaved
        // records the saved GUID and numbers.
        saveItems(guid);
        afterBillSaved(guid, number, dayNumber);
        return true;
    }

    /** The daily number of the next bill: one above the highest of the given date. */
    public final int nextDayNumber(String date) throws Exception {
        // Example: day numbers 1 to 4 already on that date give 5.
        return ArbConvert.StrToInt(valueStr(" select Max(NumberDay) as Num from " + tableName + " where Date = ? ", "Num", "0", date), 0) + 1;
    }

    /** The column of the first row of a select with bound values; def when there is no row. */
    static String valueStr(String sql, String column, String def, String... args) throws Exception {
        // Binds args to the ? placeholders in order; the cursor is closed in finally even when
        // reading fails.
        ArbDbCursor cursor = AppDatabase.getDb().rawQuery(sql, args);
        try {
            cursor.moveToFirst();
            return cursor.isAfterLast() ? def : cursor.getStr(column);
        } finally {
            cursor.close();
        }
    }

    /** Rewrites the header of the current bill and replaces its rows. */
    public final boolean updateBill(String date, String dateTime, String billDate, String customerGuid,
                                    String guid, String tableGuid, int printer, int payType, String notes,
                                    int state, String reference, InvoiceTotals totals) throws Exception {
        // Given NULL_GUID, a pending savingGuid wins, otherwise the loaded bill's GUID is used.
        if (guid.equals(NULL_GUID))
            guid = savingGuid.equals(NULL_GUID) ? currentGuid : savingGuid;
        // Number, NumberDay, Date, pattern, table and creator stay as stored. Only payment, state,
        // customer, notes, totals and save metadata are rewritten.
        ArbDbStatement stmt = AppDatabase.getDatabase().compileStatement(
                " update Pos set PayType = ?, StateBill = ?, CustomerGUID = ?, NumberRegester = ?, Notes = ?, "
                        + " QtyItems = ?, TotalMats = ?, Total = ?, TotalFinal = ?, TotalNet = ?, Disc = ?, DiscCelsius = ?, "
                        + " Extra = ?, ExtraCelsius = ?, Tax = ?, TaxCelsius = ?, PayCash = ?, PayBank = ?, PayPoints = ?, "
                        + " Paid = ?, DeviceSave = ?, ModifiedDate = ? where GUID = ? ");
        stmt.bindInt(1, payType);
        stmt.bindInt(2, state);
        stmt.bindGuid(3, customerGuid);
        stmt.bindStr(4, reference);
        stmt.bindStr(5, notes);
        // Indices 6 to 19 take the totals in bindTotals order, leaving 20 for Paid.
        bindTotals(stmt, 6, totals);
        stmt.bindDouble(20, paidAmount * getPriceScale());
        stmt.bindInt(21, AppDatabase.getDeviceSave());
        stmt.bindDateTime(22, dateTime);
        stmt.bindGuid(23, guid);
        stmt.executeUpdate();
        // All of the bill's old rows are deleted and every current row is inserted again, so rows
        // removed on screen disappear from the table.
        ArbDbStatement del = AppDatabase.getDatabase().compileStatement(" delete from PosItems where ParentGUID = ? ");
        del.bindGuid(1, guid);
        del.executeUpdate();
        saveItems(guid);
        // The bill keeps its current number and day number.
        afterBillSaved(guid, currentId, billDayNumber);
        return true;
    }

    /** Binds the 14 totals columns from QtyItems to PayPoints starting at index first. */
    public static void bindTotals(ArbDbStatement stmt, int first, InvoiceTotals t) throws Exception {
        // Example: first = 15 puts QtyItems at 15 and PayPoints at 28, and first = 6 ends at 19.
        // Reordering this array changes the columns written in both statements.
        double[] values = {t.qtyItems, t.totalMats, t.total, t.totalFinal, t.totalNet, t.disc, t.discPercent,
                t.extra, t.extraPercent, t.tax, t.taxPercent, t.payCash, t.payBank, t.payPoints};
        for (int i = 0; i < values.length; i++)
            stmt.bindDouble(first + i, values[i]);
    }

    /** Writes every row with a quantity or bonus, but none removed with its row's button, as a PosItems row of the bill. */
    public final void saveItems(String guid) throws Exception {
        // One scale applies to every money value of every row.
        double scale = getPriceScale();
        int number = 0;
        for (int i = 0; i < itemCount(); i++) {
            DocumentState row = itemAdapter.items[i];
            // && binds tighter than ||, so this reads as (no quantity and no bonus) or found by
            // indexOfMaterial. A row that has only a bonus is still written.
            if (row.quantity == 0 && row.discount == 0 || itemAdapter.indexOfMaterial(row.guid) != -1)
                continue;
            // Counted only for written rows, so Number runs 1, 2, 3 without gaps from skipped
            // rows.
            number++;
            double fact = row.rate == 0 ? 1 : row.rate;
            if (row.guid == null || row.guid.equals(NULL_GUID))
                row.guid = ArbSQLGlobal.newGuid();
            ArbDbStatement stmt = AppDatabase.getDatabase().compileStatement(
                    " insert into PosItems (GUID, ParentGUID, Number, NumberOrder, MaterialGUID, Price, Qty, BonusQty, "
                            + " Unity, Notes, Disc, DiscCelsius, Extra, ExtraCelsius, VATInclusive, VATExclusive, VATCelsius, "
                            + " VatGUID, Size, Color, Printer, IndexOffer) "
                            + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
            stmt.bindGuid(1, row.guid);
            stmt.bindGuid(2, guid);
            stmt.bindInt(3, number);
            // NumberOrder is at least 1, so a row whose decimals field is 0 stores 1.
            stmt.bindInt(4, Math.max(row.decimals, 1));
            stmt.bindGuid(5, row.reference);
            stmt.bindDouble(6, row.totalDiscount * scale);
            // Quantities go out in base units: 3 of a unit with factor 12 store Qty 36, and the
            // bonus is converted the same way. Prices and amounts are multiplied by getPriceScale
            // instead.
            stmt.bindDouble(7, row.quantity * fact);
            stmt.bindDouble(8, row.discount * fact);
            stmt.bindInt(9, row.unityId);
            stmt.bindStr(10, row.code == null ? "" : row.code);
            stmt.bindDouble(11, row.totalTax * scale);
            stmt.bindDouble(12, row.costTotal);
            stmt.bindDouble(13, row.netTotal * scale);
            stmt.bindDouble(14, row.grossTotal);
            stmt.bindDouble(15, 0);
            stmt.bindDouble(16, row.rounding * scale);
            stmt.bindDouble(17, row.adjustment);
            // A row without a price GUID stores NULL_GUID in VatGUID, and a null size, colour or
            // note is stored as empty text.
            stmt.bindGuid(18, row.priceGuid == null ? NULL_GUID : row.priceGuid);
            stmt.bindStr(19, row.serial == null ? "" : row.serial);
            stmt.bindStr(20, row.remarks == null ? "" : row.remarks);
            stmt.bindInt(21, row.printerState);
            stmt.bindInt(22, row.offerIndex);
            stmt.executeInsert();
        }
    }

    public void afterBillSaved(String guid, int number, int dayNumber) {
        // savingGuid returns to NULL_GUID so the next insert or update doesn't reuse the GUID of a
        // finished save.
        currentGuid = guid;
        billGuid = guid;
        currentId = number;
        billNumber = number;
        billDayNumber = dayNumber;
        savingGuid = NULL_GUID;
        onBillNumbered(number, dayNumber);
    }

    public void deleteBill() {
        // An unsaved bill has nothing to delete.
        if (currentGuid.equals(NULL_GUID))
            return;
        try {
            AppDatabase.getDb().transactionBegin();
            // The bill goes to the recycle bin, where the POS deleted-bills report lists it.
            ArbDbStatement stmt = AppDatabase.getDatabase().compileStatement(" update Pos set IsRecycleBin = 1 where GUID = ? ");
            stmt.bindGuid(1, currentGuid);
            stmt.executeUpdate();
            AppDatabase.getDb().transactionSuccess();
            // After success the screen moves to a new bill; the bill's PosItems rows stay in the
            // table.
            resetScreen();
            loadBillRows(false);
            recalcTotals();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1318", ex);
            try {
                AppDatabase.getDb().transactionRollback();
            } catch (Exception e) {
                ArbGlobal.addError("Acc1319", e);
            }
        }
    }

    // ---------------------------------------------------------------- printing

    /** Prints the saved bill guid through the print manager (or shows its preview). */
    public void saveAndPrintBill(String guid, int billType, boolean isOrder, boolean isLatin, String userGuid,
                                 boolean preview, boolean isA4, int copies, acc.db.arbdatabase.BillInfo info) {
        try {
            if (guid.equals(NULL_GUID))
                return;
            billGuid = guid;
            // A copies value of 0 or less still prints once. Every copy sends the same request,
            // with isOrder passed in two argument positions.
            for (int i = 0; i < Math.max(copies, 1); i++)
                sendPrintRequest(guid, NULL_GUID, isOrder, isLatin, userGuid, preview, isA4, isOrder, null);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1320", ex);
        }
    }

    public void previewA4(View view) {
    }

    public void previewA4Latin(View view) {
    }

    public void previewBill(View view) {
    }

    public void previewLatin(View view) {
    }

    public void previewWithout(View view) {
    }

    public void printingBill(View view) {
    }

    public void printingLatin(View view) {
    }

    public void printingWithout(View view) {
    }

    public void previewOrder(View view) {
        printOrder(false, true, false);
    }

    public void previewOrderLatin(View view) {
        printOrder(true, true, false);
    }

    public void previewOrderA4(View view) {
        printOrder(false, true, true);
    }

    public void previewOrderA4Latin(View view) {
        printOrder(true, true, true);
    }

    public void printingOrderLatin(View view) {
        printOrder(true, false, false);
    }

    /** Prints the current bill as an order (kitchen) ticket. */
    public void printOrder(boolean isLatin, boolean preview, boolean isA4) {
        // Uses the loaded bill's GUID, so nothing prints for an unsaved bill.
        saveAndPrintBill(currentGuid, patternSettings.billType, true, isLatin, AppDatabase.userGuid, preview, isA4, 1, null);
    }

    public void printReport(boolean isLatin) {
        // A report always goes to an A4 preview, never straight to the printer.
        saveAndPrintBill(currentGuid, patternSettings.billType, false, isLatin, AppDatabase.userGuid, true, true, 1, null);
    }

    public void printOrderReport(boolean isLatin) {
        printOrder(isLatin, true, true);
    }

    /** Marks the next bill as a return (negative quantities); latin picks the second template. */
    public void applyReturnFlagOrder(boolean latin) {
        // This toggles: applying it twice negates the quantities twice and restores them, so 3
        // becomes -3 and then 3 again.
        returnMode = !returnMode;
        for (int i = 0; i < itemCount(); i++)
            itemAdapter.items[i].quantity = -itemAdapter.items[i].quantity;
        loadBillRows(false);
        recalcTotals();
    }

    public void applyReturnFlagReport(boolean latin) {
        orderReturnMode = !orderReturnMode;
    }

    // ---------------------------------------------------------------- lists and dialogs

    /** Lists the pattern's bills through getListFilter; picking one loads it. */
    public void openBillList() {
        try {
            SearchDialog dialog = new SearchDialog(this);
            String where = getListFilter();
            // The pattern GUID is concatenated into the statement, and getListFilter's condition,
            // when non-empty, is joined with and.
            String sql = " select GUID, Number, Number as Code, Date as Name, TotalNet from Pos where (PosPatternsGUID = '" + patternGuid + "') "
                    + (where.equals("") ? "" : " and " + where);
            dialog.orderBy = "Number desc";
            dialog.showCode = true;
            dialog.listener = new SearchDialog.SearchListener() {
                public void onSearchText(String number) {
                    try {
                        // The dialog returns a bill number, and the GUID is looked up by Number in
                        // Pos. An unknown number yields NULL_GUID, which loadBillByGuid then
                        // stores as the current bill.
                        loadBillByGuid(valueStr(" select GUID from Pos where Number = ? ", "GUID", NULL_GUID, number), 0);
                    } catch (Exception ex) {
                        ArbGlobal.addError("Acc1321", ex);
                    }
                }
            };
            dialog.showTable(AppDatabase.getDb(), sql, false);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1321", ex);
        }
    }

    public void onBillListRefresh() {
        openBillList();
    }

    /** Opens the pattern's return screen. */
    public void openPatternScreen() {
        try {
            // With no return pattern configured, nothing opens.
            if (patternSettings.returnGuid.equals(NULL_GUID))
                return;
            // Starts the same screen class. Its onCreate reads PatternsGUID, so the new screen
            // uses the return pattern.
            Intent intent = new Intent(this, getClass());
            intent.putExtra("PatternsGUID", patternSettings.returnGuid);
            startActivity(intent);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1322", ex);
        }
    }

    /** Adds the material with the picked code (or barcode) to the bill. */
    public void applySearchResult(String code, boolean merge) {
        ArbDbCursor cursor = null;
        try {
            String col = priceColumnName();
            // The typed text is matched against both Code and Barcode, and only the first row
            // found is used.
            cursor = AppDatabase.getDb().rawQuery(" select GUID, Unity, " + col + " as Price from Materials where Code = ? or Barcode = ? ",
                    code, code);
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                showMes(R.string.no_material);
                return;
            }
            // Adds one item at the pattern's price column, with unityId 0 and factor 1. The Unity
            // text and the typed code fill the unityName and barcode arguments of addMaterial.
            addMaterial(cursor.getGuid("GUID"), 1, cursor.getDouble("Price"), 0, cursor.getStr("Unity"), code, 1, "", "", merge);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1323", ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public void loadSizeChoices(String text, SearchDialog dialog) {
        loadChoices("Size", text, dialog);
    }

    public void loadColorChoices(String text, SearchDialog dialog) {
        loadChoices("Color", text, dialog);
    }

    /** Fills the dialog with the distinct sizes/colours used on earlier bill rows. */
    public final void loadChoices(String column, String text, SearchDialog dialog) {
        try {
            // Single quotes in the typed text are doubled so it stays inside the like literal. An
            // empty text matches every non-null value.
            dialog.showTable(AppDatabase.getDb(), " select distinct " + column + " as Name from PosItems where " + column
                    + " like '%" + text.replace("'", "''") + "%' ", false);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1324", ex);
        }
    }

    public void showProgress(View view, int id, boolean force) {
        disableViewAndShowWait(view, id, force);
    }

    public void hideProgress(View view, boolean force) {
        enableViewAndDismissWait(view, force);
    }

    /** Source of a customer search whose picked row becomes this bill's customer (see SearchResultForwarder). */
    public final class SearchResultListener implements SearchDialog.SearchSourceHolder {
        public final PosBillScreen owner = PosBillScreen.this;
        public final SearchDialog searchDialog;

        public SearchResultListener(SearchDialog searchDialog) {
            this.searchDialog = searchDialog;
        }
    }

    public void applySearchResult(String code) {
        applySearchResult(code, true);
    }

    /** Enter in the barcode field puts the material of that code or barcode on the bill. */
    public final class BarcodeKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, android.view.KeyEvent keyEvent) {
            // Only an Enter key-down is handled; other keys and the key-up return false, so the
            // field still receives them.
            if (keyCode != android.view.KeyEvent.KEYCODE_ENTER || keyEvent.getAction() != android.view.KeyEvent.ACTION_DOWN)
                return false;
            String code = barcodeEdit.getStr().trim();
            // The field is cleared before the lookup, so even an unknown code leaves it empty for
            // the next scan.
            barcodeEdit.setText("");
            if (!code.equals(""))
                applySearchResult(code);
            // Returning true consumes the Enter, so the field doesn't process it as well.
            return true;
        }
    }

    /** A long press on the print button opens the print menu (language, preview, A4, return). */
    public final class SettingsLongClick implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            try {
                new app.main.PrintMenu(2).runForPosBillScreen(PosBillScreen.this, v);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc1326", ex);
            }
            // Returning true marks the long press as consumed, so no ordinary click follows it.
            return true;
        }
    }

    /** Locks the screen behind the user's password; PasswordClickListener checks it. */
    public void showLockDialog() {
        try {
            ArbEditText input = new ArbEditText(this);
            // The dialog can't be cancelled, so back or an outside tap won't dismiss it; only OK
            // closes it.
            new AlertDialog.Builder(this).setTitle(getLang(R.string.arb_please_enter_password)).setView(input)
                    .setCancelable(false)
                    .setPositiveButton(getLang(R.string.arb_ok), new PasswordClickListener(this, input)).show();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1325", ex);
        }
    }
}
