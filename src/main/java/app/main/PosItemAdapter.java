/*
 * Keeps the editable lines of a point-of-sale bill in the inherited items array and shows them in
 * a ListView. Rows come from the PosItems table, from rows handed to loadItems, or from the text
 * that serializeItems writes and parseItems reads back. Taps and buttons edit the row at
 * selectedRow, applyAdjustment recomputes it, and onDataChanged refreshes the list on the UI
 * thread and tells the host screen. The remove button toggles a row's guid in guidCache, and
 * updateBillTotals, buildPrintList, validateItems, sumQtyMatching, sumOfferTotal and
 * serializeItems skip rows that indexOfMaterial finds there. updateBillTotals and buildPrintList
 * turn the other rows into InvoiceLine objects, scaled by the host's default scale, for
 * BillingUtils.savePosItems.
 */
package app.main;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import acc.app.accapp.PosBillScreen;
import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.DocumentState;
import acc.db.arbdatabase.FormActivity;
import acc.db.arbdatabase.InvoiceLine;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.util.ArrayList;

/**
 * DocumentState fields hold bill columns under other names, as loadItems fills them: lineType is
 * the shown row number, decimals the NumberOrder, reference the material GUID, note the material
 * name, totalDiscount the unit price, code the notes, barcode the unit name, unit the barcode,
 * serial the size, remarks the colour, amount the IncQty step, creditLimit the stock, rounding the
 * VAT, totalTax the discount, netTotal the extra, discount the bonus quantity and rate the unit
 * factor.
 */
public final class PosItemAdapter extends InvoiceItemAdapter {
    /** The customer display shows the lines without their prices. */
    public boolean hidePrices = false;

    /** Set while a caller fills the lines itself, so loadItems reads none from the bill. */
    public boolean skipLoading = false;

    /** Cash and bank accounts the bill is paid to (set by the save of a payment). */
    public String cashGuid = "00000000-0000-0000-0000-000000000000";
    public String bankGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * Linear scan that skips null slots and returns the first matching row or -1. With byCode the
     * key is compared with the row's code field, the notes text that loadItems reads from the
     * Notes column. Otherwise it may equal either the line's own guid or its materialGuid, both
     * compared exactly. A null key throws NullPointerException.
     */
    private int indexOfLine(String key, boolean byCode) {
        for (int i = 0; i < itemCount; i++) {
            DocumentState d = items[i];
            if (d == null) continue;
            if (byCode ? key.equals(d.code) : key.equals(d.guid) || key.equals(d.materialGuid)) return i;
        }
        return -1;
    }

    /** Selects the line of the material code. */
    public final void selectByCode(String code) {
        // No match passes -1 to selectRow, which clears the selection instead of keeping the
        // previous one.
        selectRow(indexOfLine(code, true));
    }

    /** Selects the line of the GUID (the line's or its material's). */
    public final void selectGuid(String guid) {
        selectRow(indexOfLine(guid, false));
    }

    /**
     * Delegates to selectGuid with no other effect, so a line GUID or a material GUID both work.
     */
    public final void setSelectedGuid(String guid) {
        selectGuid(guid);
    }

    /**
     * Also delegates to selectGuid; a missing GUID clears the selection.
     */
    public final void selectItem(String guid) {
        selectGuid(guid);
    }

    /**
     * Stores the account GUID for the payment without touching any row or the list.
     */
    public final void postCashGuid(String guid) {
        cashGuid = guid;
    }

    public final void postBankGuid(String guid) {
        bankGuid = guid;
    }

    /** The selected line gets the total entered (its quantity follows from its price). */
    public final void setEnteredAmount(double total) {
        // Works on the selected row; with no selection, a non-editable row or a unit price of 0,
        // nothing changes.
        setRowTotal(total);
    }

    /**
     * Same path as setEnteredAmount: the quantity is derived from the entered total and the row's
     * current unit price.
     */
    public final void applyQuickTotal(double total) {
        setRowTotal(total);
    }

    /** The selected line gets the unit price entered. */
    public final void applyQuickPrice(double price) {
        // Unlike setRowPrice, this checks the row against itemCount and editability itself, lets
        // any exception from applyAdjustment reach the caller, and makes no onEditDone call.
        int row = selectedRow;
        if (row < 0 || row >= itemCount || !isEditable(row)) return;
        // totalDiscount is the field the list shows as the unit price; applyAdjustment then
        // receives the tax flag and costAutoFill with the new price in place.
        items[row].totalDiscount = price;
        items[row].applyAdjustment(vatNotApplicable, costAutoFill);
        onDataChanged();
    }

    /** Cost of the lines at the average purchase cost up to the date. */
    public final double getTotalCost(String date) throws Exception {
        double total = 0;
        for (int i = 0; i < itemCount; i++) {
            DocumentState d = items[i];
            if (d == null) continue;
            // Each row counts quantity times its unit factor, so quantities in a larger unit are
            // costed in base units; a rate of 0 counts as 1. Example: 2 boxes with rate 12 at cost
            // 0.5 add 12. Null rows are skipped, rows in guidCache are included, and the material
            // comes from materialGuid rather than reference. Any exception from materialCost ends
            // the method without a result.
            total += d.quantity * (d.rate == 0 ? 1 : d.rate) * BillingUtils.materialCost(d.materialGuid, date);
        }
        return total;
    }

    /** Loads the lines of the stored bill. */
    public final void loadByGuid(String billGuid) throws Exception {
        // Passes an empty array with count 0, so the rows become exactly those stored for
        // billGuid, read with the price column already set. When billGuid is the all-zero GUID or
        // skipLoading is set, the list is emptied instead.
        loadItems(new DocumentState[0], 0, billGuid, priceColumn, true);
    }

    /**
     * Redraws the list and notifies the host without recomputing any row.
     */
    public final void refresh() {
        onDataChanged();
    }

    /** The bill's totals as the lines give them. */
    public final acc.db.arbdatabase.NumericState getBill() {
        return computeTotals();
    }

    /**
     * Screen that owns the list; it supplies the layout inflater, the default scale and store,
     * UI-thread posting and change notifications. The constructor accepts null, and onDataChanged,
     * onRowSaved, onPriceSelected and several click listeners then return without acting.
     */
    public final BaseScreen host;
    /**
     * NumberOrder given to rows appended by loadItems; after a database load it is one above the
     * highest stored NumberOrder, otherwise it keeps the value set before.
     */
    public int maxOrderNumber;
    /**
     * Layout resource inflated for each new row view in getView; 0 until bindBill sets it.
     */
    public int rowLayoutId;
    /**
     * When true, getView attaches no tap handlers to the name, quantity, price and other detail
     * columns; the remove and quantity buttons still work.
     */
    public boolean readOnly;
    /**
     * When false, row action buttons are GONE instead of VISIBLE or INVISIBLE.
     */
    public boolean showControls;
    public boolean showTotalColumn;
    public boolean showQtyButtons;
    /**
     * Takes effect only together with showQtyButtons, where it hides plus, minus and remove on
     * every row.
     */
    public boolean hideQtyButtons;
    /**
     * Lets decrementQty bring a quantity to exactly zero.
     */
    public boolean allowZeroQty;
    public boolean showSizeColumn;
    public boolean showColorColumn;
    /**
     * When 1, loadItems turns negative stored quantities positive while reading from the database.
     */
    public int absQtyMode;

    /**
     * Sets the display defaults that bindBill later overrides. textColor is the warning text
     * colour getView uses for new rows that fail checkCreditLimit. Resources fall back to the
     * application context when no screen is given, so a null screen still yields the colour, but
     * the adapter then has no host.
     */
    public PosItemAdapter(PosBillScreen posBillScreen, ListView listView) {
        this.rowLayoutId = 0;
        this.maxOrderNumber = 1;
        this.readOnly = false;
        this.showControls = true;
        this.showTotalColumn = true;
        this.showQtyButtons = false;
        this.hideQtyButtons = false;
        this.allowZeroQty = true;
        this.showSizeColumn = false;
        this.showColorColumn = false;
        this.absQtyMode = 0;
        this.listView = listView;
        this.host = posBillScreen;
        this.activity = posBillScreen;
        Resources resources = posBillScreen != null ? posBillScreen.getResources() : AppContext.appContext.getResources();
        this.textColor = resources.getColor(R.color.arb_db_mat_negative);
        try {
            // Row clicks on the ListView go to ListItemClickListener; a failure here is only
            // logged and the adapter still works without that listener.
            this.listView.setOnItemClickListener(new ListItemClickListener(this));
        } catch (Exception exc) {
            ArbGlobal.addError("Acc817", exc);
        }
    }

    /**
     * Copies the display and edit settings from appSettings before loading, because loadItems
     * reads vatNotApplicable and absQtyMode while reading rows. Price editing needs both the
     * setting and the allow_price_change permission from BillingUtils.canView. maxIndex, the last
     * used slot of guidCache, is reset to -1 so later removals start at slot 0. Throws whatever
     * loadItems throws.
     */
    public final void bindBill(DocumentState[] newItems, String billGuid, int layoutId, String priceColumn, boolean readOnly, AppSettings appSettings, boolean showQtyButtons, boolean checkStock) throws Exception {
        this.maxOrderNumber = 1;
        this.showQtyButtons = showQtyButtons;
        this.readOnly = readOnly;
        this.checkStockEnabled = checkStock;
        this.priceEditable = appSettings.priceChangeAllowed && BillingUtils.canView("allow_price_change");
        this.totalEditable = !SettingsActivity.editTotalReadOnly2;
        // With accountMode 9 the actions and the total column are hidden; bindBill never sets them
        // back, so they stay hidden for later bills on this adapter.
        if (BillingUtils.accountMode == 9) {
            this.showControls = false;
            this.showTotalColumn = false;
        }
        this.selectedRow = -1;
        this.maxIndex = -1;
        this.rowLayoutId = layoutId;
        this.unityEnabled = appSettings.showUnity;
        // readOnlyMode holds showBarcode and only decides whether getView shows the barcode
        // column.
        this.readOnlyMode = appSettings.showBarcode;
        this.showSizeColumn = appSettings.showSize;
        this.showColorColumn = appSettings.showColor;
        this.costAutoFill = appSettings.costAutoFill;
        // The price- and cost-level codes land in lastFocusedRow and costFieldIndex, which getView
        // passes to setBackgroundColor for odd rows and for the selected row.
        this.lastFocusedRow = AppDatabase.getPriceLevelCode();
        this.costFieldIndex = AppDatabase.getCostLevelCode();
        this.notesVisible = appSettings.showNotes;
        this.vatVisible = appSettings.showVat;
        this.vatCelsiusVisible = appSettings.showVatCelsius;
        this.discVisible = appSettings.showDisc;
        this.discCelsiusVisible = appSettings.showDiscCelsius;
        this.extraVisible = appSettings.showExtra;
        this.extraCelsiusVisible = appSettings.showExtraCelsius;
        // vatNotApplicable takes useTax: loadItems reads the tax columns only when it is true, and
        // each applyAdjustment call in this class receives it.
        this.vatNotApplicable = appSettings.useTax;
        this.allowZeroQty = appSettings.allowZeroQty;
        this.canCancelOrder = appSettings.cancelOrderAllowed;
        this.bonusQtyVisible = appSettings.showBonusQty;
        this.absQtyMode = appSettings.absQtyMode;
        this.priceColumn = priceColumn;
        loadItems(newItems, 0, billGuid, priceColumn, true);
    }

    /**
     * Adds up quantity in base units over rows not in guidCache whose material matches
     * materialGuid ignoring case and whose unityId matches. With matchPrice a row also needs an
     * effective unit price equal to unitPrice, compared as exact doubles. Every slot up to
     * itemCount must hold a row with a reference.
     */
    public final double sumQtyMatching(String materialGuid, int unityId, double unitPrice, boolean matchPrice) {
        double total = 0.0;
        for (int i = 0; i < this.itemCount; i++) {
            if (indexOfMaterial(this.items[i].guid) == -1 && materialGuid.toUpperCase().equals(this.items[i].reference.toUpperCase())) {
                DocumentState documentState = this.items[i];
                if (documentState.unityId == unityId) {
                    if (matchPrice) {
                        double quantity = documentState.quantity;
                        // Effective price is the unit price plus the per-unit extra minus the
                        // per-unit discount: quantity 2, extra 4, discount 1 and price 10 give 10
                        // + (4 - 1) / 2 = 11.5. A zero quantity gives 0. validateItems passes a
                        // price computed the same way.
                        double price = quantity != 0.0 ? ((documentState.netTotal - documentState.totalTax) / quantity) + documentState.totalDiscount : 0.0;
                        if (price != unitPrice) {
                            continue;
                        }
                    }
                    double quantity = documentState.quantity;
                    double rate = documentState.rate;
                    if (rate != 0.0) {
                        // Example: 3 units of a unit with rate 12 count as 36; a rate of 0 leaves
                        // 3.
                        quantity *= rate;
                    }
                    total += quantity;
                }
            }
        }
        return total;
    }

    /**
     * Saves rows to an already stored bill and adds their amounts to its header. New rows are
     * numbered after the highest stored Number and all share one NumberOrder above the highest
     * stored one. Rows in guidCache, locked rows and rows with zero quantity and zero bonus are
     * not saved. Throws on database errors; the cursor is closed on both paths.
     */
    public final void updateBillTotals(String billGuid) throws Exception {
        String maxQuery = QueryHelper.concat3(" select Max(Number) as Number, Max(NumberOrder) as NumberOrder from PosItems where ParentGUID = '", billGuid, "' ");
        ArbDbCursor cursor = null;
        int rowNumber;
        int orderNumber;
        try {
            cursor = AppDatabase.getDatabase().rawQuery(maxQuery);
            cursor.moveToFirst();
            // Example: stored rows up to Number 5 and NumberOrder 2 make the first saved row
            // Number 6 with NumberOrder 3. With no result row numbering starts at 1 with order 1.
            if (!cursor.isAfterLast()) {
                rowNumber = cursor.getInt("Number");
                orderNumber = cursor.getInt("NumberOrder") + 1;
            } else {
                rowNumber = 0;
                orderNumber = 1;
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        cursor.close();
        ArrayList arrayList = new ArrayList();
        double totalMats = 0.0d;
        double total = 0.0d;
        double vatReturned = 0.0d;
        for (int i = 0; i < this.itemCount; i++) {
            if (indexOfMaterial(this.items[i].guid) == -1) {
                DocumentState documentState = this.items[i];
                double quantity = documentState.quantity;
                if ((quantity != 0.0 || documentState.discount != 0.0) && !documentState.locked) {
                    double vatAmount;
                    // Splits the row's VAT (rounding) by sign against the quantity: for a sale
                    // (quantity above 0) positive VAT goes to taxAmount and negative VAT to
                    // discountRate as a positive value; for a return the signs swap. Example:
                    // quantity 3 with rounding -0.6 gives taxAmount 0 and discountRate 0.6 before
                    // scaling. A zero quantity with bonus gives 0 for both.
                    if (quantity > 0.0) {
                        double vat = documentState.rounding;
                        vatAmount = vat > 0.0 ? vat : 0.0d;
                        if (vat < 0.0) {
                            vatReturned = vat * -1.0d;
                        }
                    } else if (!(quantity < 0.0)) {
                        vatAmount = 0.0d;
                    } else {
                        double vat = documentState.rounding;
                        vatAmount = vat < 0.0 ? vat : 0.0d;
                        if (vat > 0.0) {
                            vatReturned = vat * -1.0d;
                        }
                    }
                    // Incremented only for saved rows, so the new numbers stay contiguous after
                    // skipped rows.
                    rowNumber++;
                    InvoiceLine invoiceLine = new InvoiceLine();
                    invoiceLine.rowNumber = rowNumber;
                    invoiceLine.typeCode = orderNumber;
                    invoiceLine.itemGuid = documentState.guid;
                    invoiceLine.unitGuid = documentState.reference;
                    // Money fields are multiplied by the host's default scale, the reverse of the
                    // division loadItems applies when reading; quantities and bonus become base
                    // units by multiplying with rate.
                    invoiceLine.price = documentState.totalDiscount * this.host.getDefaultScale();
                    invoiceLine.quantity = documentState.quantity * documentState.rate;
                    invoiceLine.remaining = documentState.discount * documentState.rate;
                    invoiceLine.decimals = documentState.unityId;
                    invoiceLine.unitFactor = documentState.rate;
                    invoiceLine.discountRate = this.host.getDefaultScale() * vatReturned;
                    invoiceLine.taxAmount = this.host.getDefaultScale() * vatAmount;
                    invoiceLine.discountAmount = documentState.adjustment;
                    invoiceLine.storeGuid = documentState.priceGuid;
                    invoiceLine.status = documentState.offerIndex;
                    invoiceLine.note = documentState.code;
                    invoiceLine.barcode = documentState.serial;
                    invoiceLine.serialNo = documentState.remarks;
                    invoiceLine.sortOrder = documentState.printerState;
                    invoiceLine.deduction = this.host.getDefaultScale() * documentState.totalTax;
                    invoiceLine.discountPercent = documentState.costTotal;
                    invoiceLine.extraValue = this.host.getDefaultScale() * documentState.netTotal;
                    invoiceLine.bonusAmount = documentState.grossTotal;
                    arrayList.add(invoiceLine);
                    totalMats = invoiceLine.getNetTotal() + totalMats;
                    total = invoiceLine.getTotal() + total;
                }
            }
            // Reset after every row, saved or not, so a returned VAT amount never carries into the
            // next row.
            vatReturned = 0.0d;
        }
        // The rows are written before the header statement; an exception from savePosItems leaves
        // the header untouched.
        BillingUtils.savePosItems(billGuid, arrayList, true, this.priceLocked, this.host.getDefaultGuid());
        String sql;
        // With stored procedures the server recomputes the bill, given the literal 2 and the
        // device id. Otherwise the header is incremented by this call's sums, limited to bills not
        // in the recycle bin, not exported, with PayCash, PayBank, Disc, Extra and Tax all 0 and
        // StateBill below 2; any other bill keeps its old totals without an error.
        if (AppOptions.usesStoredProcs()) {
            sql = " execute proPosRecalculateTotal '" + billGuid + "', " + Integer.toString(2) + ", " + Integer.toString(AppDatabase.getDeviceId()) + " ;";
        } else {
            sql = " update Pos set  TotalMats = TotalMats + " + Double.toString(totalMats) + ",  Total = Total + " + Double.toString(total) + ",  TotalFinal = TotalFinal + " + Double.toString(total) + ",  TotalNet = TotalNet + " + Double.toString(total) + ",  DeviceSave = " + Integer.toString(AppDatabase.getDeviceId()) + ",  ModifiedDate = '" + AppDatabase.getDateTimeNow() + "'  where GUID = '" + billGuid + "'  and IsRecycleBin = 0  and IsExport = 0  and PayCash = 0  and PayBank = 0  and Disc = 0  and Extra = 0  and Tax = 0  and StateBill < " + Integer.toString(2);
        }
        AppDatabase.getDatabase().execSQL(sql);
    }

    /**
     * Checks rows not in guidCache in order and stops at the first problem, showing a message with
     * the material name and returning false; true means each such row passed. Checked: unit factor
     * above 0, no negative price, for sale rows no negative discount, extra or extra field, a
     * non-negative net quantity per material, unit and effective price, notes of at most 100
     * characters, and the per-unit extra minimum for mode 1 materials when materialCountMenu is
     * set.
     */
    public final boolean validateItems() {
        for (int i = 0; i < this.itemCount; i++) {
            if (indexOfMaterial(this.items[i].guid) == -1) {
                DocumentState documentState = this.items[i];
                if (documentState.rate <= 0.0) {
                    AppDatabase.showError(AppDatabase.getString(R.string.mes_there_error_unit) + " " + this.items[i].note);
                    return false;
                }
                double price = documentState.totalDiscount;
                // The nested negated tests fall through to the shared error after the inner block
                // for a negative price, or for a sale row (quantity above 0) with a negative
                // discount or extra.
                if (!(price < 0.0)) {
                    double disc = documentState.totalTax;
                    if (!(disc < 0.0) || !(documentState.quantity > 0.0)) {
                        double extra = documentState.netTotal;
                        if (!(extra < 0.0) || !(documentState.quantity > 0.0)) {
                            double quantity = documentState.quantity;
                            if (quantity > 0.0 && documentState.extra < 0.0) {
                                AppDatabase.showError(AppDatabase.getString(R.string.mes_there_error_material) + " " + this.items[i].note);
                                return false;
                            }
                            // Return rows are accepted only while the same material, unit and
                            // effective price still nets to zero or more across the bill. Example:
                            // +1 and -2 at one price sum to -1 and block saving; +2 and -1 pass.
                            double sumQty = sumQtyMatching(documentState.reference, documentState.unityId, quantity != 0.0 ? ((extra - disc) / quantity) + price : 0.0d, true);
                            if (sumQty < 0.0) {
                                AppDatabase.showError(AppDatabase.getString(R.string.mes_invoice_cannot_saved_negative_qty) + " " + this.items[i].note + ": " + BillingUtils.formatPriceDecimals(sumQty, false));
                                return false;
                            }
                            if (this.items[i].code.length() > 100) {
                                AppDatabase.showMessage(R.string.meg_note_larger_than_100_characters);
                                return false;
                            }
                            if (SettingsActivity.materialCountMenu != 0) {
                                DocumentState row = this.items[i];
                                if (row.mode == 1) {
                                    // Example: netTotal 50 on quantity 2 is 25 per unit, which
                                    // passes the 25 minimum but fails the 28.75 minimum used when
                                    // adjustment is negative. A zero quantity skips the check.
                                    double minRate = row.adjustment < 0.0 ? 28.75d : 25.0d;
                                    double rowQuantity = row.quantity;
                                    if (rowQuantity != 0.0 && row.netTotal / rowQuantity < minRate) {
                                        AppDatabase.showError(AppDatabase.getString(R.string.meg_tax_less_than_25) + " " + this.items[i].note);
                                        return false;
                                    }
                                }
                            }
                            continue;
                        }
                    }
                }
                AppDatabase.showError(AppDatabase.getString(R.string.mes_there_error_material) + " " + this.items[i].note);
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds items as kept or stored rows followed by newCount rows from newItems. When billGuid
     * is the all-zero GUID or skipLoading is set, only the new rows remain. With fromDatabase the
     * stored rows are read from PosItems; without it the first defaultVatRate current rows are
     * kept, so items must hold at least that many. Appended rows are numbered after the others,
     * get maxOrderNumber as NumberOrder and are flagged selected.
     */
    public final void loadItems(DocumentState[] newItems, int newCount, String billGuid, String priceColumn, boolean fromDatabase) throws Exception {
        this.priceColumn = priceColumn;
        int index = -1;
        if (!billGuid.equals("00000000-0000-0000-0000-000000000000") && !this.skipLoading) {
            if (!fromDatabase) {
                // Keep the rows already loaded and make room for the new ones.
                DocumentState[] copies = new DocumentState[this.defaultVatRate];
                // defaultVatRate holds the row count of the last database read, so rows appended
                // since then are dropped unless passed again in newItems. Each kept row is copied
                // field by field; fields not listed here, such as selected and materialGuid, are
                // not carried over.
                for (int i = 0; i < this.defaultVatRate; i++) {
                    DocumentState copy = new DocumentState();
                    copies[i] = copy;
                    DocumentState source = this.items[i];
                    copy.lineType = source.lineType;
                    copy.decimals = source.decimals;
                    copy.guid = source.guid;
                    copy.reference = source.reference;
                    copy.note = source.note;
                    copy.quantity = source.quantity;
                    copy.rate = source.rate;
                    copy.totalDiscount = source.totalDiscount;
                    copy.code = source.code;
                    copy.printerState = source.printerState;
                    copy.enabled = source.enabled;
                    copy.unityId = source.unityId;
                    copy.barcode = source.barcode;
                    copy.unit = source.unit;
                    copy.serial = source.serial;
                    copy.remarks = source.remarks;
                    copy.amount = source.amount;
                    copy.priceGuid = source.priceGuid;
                    copy.mode = source.mode;
                    copy.baseAmount = source.baseAmount;
                    copy.sign = source.sign;
                    copy.minPrice = source.minPrice;
                    copy.maxPrice = source.maxPrice;
                    copy.rounding = source.rounding;
                    copy.adjustment = source.adjustment;
                    copy.creditLimit = source.creditLimit;
                    copy.offerIndex = source.offerIndex;
                    copy.totalTax = source.totalTax;
                    copy.costTotal = source.costTotal;
                    copy.netTotal = source.netTotal;
                    copy.grossTotal = source.grossTotal;
                    copy.discount = source.discount;
                    copy.locked = source.locked;
                    copy.extra = source.extra;
                }
                this.itemCount = this.defaultVatRate + newCount;
                this.items = new DocumentState[this.itemCount];
                // The copies are copied again into the resized array, so the kept rows end up as
                // new objects and references to the old rows held elsewhere no longer point into
                // items.
                for (int i = 0; i < this.defaultVatRate; i++) {
                    index++;
                    this.items[index] = new DocumentState();
                    DocumentState documentState = this.items[index];
                    DocumentState source = copies[i];
                    documentState.lineType = source.lineType;
                    documentState.decimals = source.decimals;
                    documentState.guid = source.guid;
                    documentState.reference = source.reference;
                    documentState.note = source.note;
                    documentState.quantity = source.quantity;
                    documentState.rate = source.rate;
                    documentState.totalDiscount = source.totalDiscount;
                    documentState.code = source.code;
                    documentState.printerState = source.printerState;
                    documentState.enabled = source.enabled;
                    documentState.unityId = source.unityId;
                    documentState.barcode = source.barcode;
                    documentState.unit = source.unit;
                    documentState.serial = source.serial;
                    documentState.remarks = source.remarks;
                    documentState.amount = source.amount;
                    documentState.mode = source.mode;
                    documentState.priceGuid = source.priceGuid;
                    documentState.baseAmount = source.baseAmount;
                    documentState.sign = source.sign;
                    documentState.minPrice = source.minPrice;
                    documentState.maxPrice = source.maxPrice;
                    documentState.rounding = source.rounding;
                    documentState.adjustment = source.adjustment;
                    documentState.offerIndex = source.offerIndex;
                    documentState.creditLimit = source.creditLimit;
                    documentState.totalTax = source.totalTax;
                    documentState.costTotal = source.costTotal;
                    documentState.netTotal = source.netTotal;
                    documentState.grossTotal = source.grossTotal;
                    documentState.discount = source.discount;
                    documentState.locked = source.locked;
                    documentState.extra = source.extra;
                }
            } else {
                // Reset to 0 so the read loop can raise it to the highest stored NumberOrder; it
                // is made one higher after the loop.
                this.maxOrderNumber = 0;
                String nameColumn = AppDatabase.getNameColumn();
                String taxNameColumn = AppDatabase.getNameColumn();
                BaseScreen baseScreen = this.host;
                // Picks the unit name, factor and barcode columns of the material by the stored
                // Unity index 1 to 4, falling back to the base unit with factor 1. Warehouse is
                // the material's quantity in StoresInventory plus StoresPos for the host's default
                // store, missing entries counting 0. Rows come back ordered by Number and
                // NumberOrder, which sets the shown numbering.
                String query = " select it.Number as Number, it.NumberOrder as NumberOrder, Materials.IncQty  , Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) as Warehouse  , it.Printer, it.VATInclusive, it.VATExclusive, it.VATCelsius, it.IndexOffer, it.GUID as GUID, it.MaterialGUID as MaterialGUID, Materials."
                        + nameColumn
                        + " as MaterialName, it.Price as Price, it.Qty as Qty, it.Notes as Notes  , it.Unity as UnityID  ,case it.Unity    When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end as UnityName  ,case it.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as Fact  ,case it.Unity    When 1 then Materials.Barcode2    When 2 then Materials.Barcode3    When 3 then Materials.Barcode4    When 4 then Materials.Barcode5    else Materials.Barcode  end as Barcode  , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID  , Coalesce(Taxes."
                        + taxNameColumn
                        + ", '') as TaxName  , Coalesce(Taxes.Price, 0) as TaxPrice  , Coalesce(Taxes.Type, 0) as TaxType  , it.Disc, it.DiscCelsius, it.Extra, it.ExtraCelsius, it.BonusQty  , it.VatGUID, Materials.Type as MatType, it.Size as SizeItems, it.Color as ColorItems  from PosItems as it  inner join Materials on Materials.GUID = it.MaterialGUID  left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '"
                        + baseScreen.getDefaultGuid()
                        + "')  left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '"
                        + baseScreen.getDefaultGuid() + "')  left join Taxes on Taxes.GUID = TaxGUID  where it.ParentGUID = '" + billGuid
                        + "'  order by it.Number, it.NumberOrder ";
                ArbDbCursor cursor = null;
                try {
                    cursor = AppDatabase.getDatabase().rawQuery(query);
                    // defaultVatRate is reused as the count of stored rows; the path without
                    // fromDatabase later keeps exactly this many rows.
                    this.defaultVatRate = cursor.getCountRow();
                    this.itemCount = this.defaultVatRate + newCount;
                    this.items = new DocumentState[this.itemCount];
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        index++;
                        this.items[index] = new DocumentState();
                        DocumentState documentState = this.items[index];
                        // Shown numbers follow read order starting at 1, not the stored Number.
                        documentState.lineType = index + 1;
                        documentState.decimals = cursor.getInt("NumberOrder");
                        documentState.guid = cursor.getGuid("GUID");
                        documentState.reference = cursor.getGuid("MaterialGUID");
                        documentState.note = cursor.getStr("MaterialName");
                        double fact = cursor.getDouble("Fact");
                        if (fact == 0.0) {
                            fact = 1.0;
                        }
                        // Stored quantities are in base units; dividing by the unit factor gives
                        // the quantity in the line's unit. Example: Qty 24 with factor 12 loads as
                        // 2 with rate 12. A factor of 0 is treated as 1 so the division never
                        // yields infinity.
                        documentState.quantity = cursor.getDouble("Qty") / fact;
                        documentState.rate = fact;
                        // Money columns are stored multiplied by the host's default scale and
                        // divided back here; the Celsius columns are read unscaled.
                        documentState.totalDiscount = cursor.getDouble("Price") / baseScreen.getDefaultScale();
                        documentState.code = cursor.getStr("Notes");
                        documentState.printerState = cursor.getInt("Printer");
                        documentState.unityId = cursor.getInt("UnityID");
                        documentState.barcode = cursor.getStr("UnityName");
                        documentState.unit = cursor.getStr("Barcode");
                        documentState.serial = cursor.getStr("SizeItems");
                        documentState.remarks = cursor.getStr("ColorItems");
                        documentState.amount = cursor.getDouble("IncQty");
                        // A negative stored quantity loads positive; the bonus quantity read below
                        // is not changed.
                        if (this.absQtyMode == 1) {
                            if (documentState.quantity < 0.0) {
                                documentState.quantity *= -1.0d;
                            }
                        }
                        documentState.mode = cursor.getInt("MatType");
                        // VAT is the exclusive minus the inclusive column, scaled. Example with
                        // scale 1: exclusive 3 and inclusive 1 give 2.
                        documentState.rounding = (cursor.getDouble("VATExclusive") - cursor.getDouble("VATInclusive")) / baseScreen.getDefaultScale();
                        documentState.adjustment = cursor.getDouble("VATCelsius");
                        documentState.offerIndex = cursor.getInt("IndexOffer");
                        documentState.creditLimit = cursor.getDouble("Warehouse");
                        documentState.totalTax = cursor.getDouble("Disc") / baseScreen.getDefaultScale();
                        documentState.costTotal = cursor.getDouble("DiscCelsius");
                        documentState.netTotal = cursor.getDouble("Extra") / baseScreen.getDefaultScale();
                        documentState.grossTotal = cursor.getDouble("ExtraCelsius");
                        documentState.discount = cursor.getDouble("BonusQty") / fact;
                        // Tracks the highest NumberOrder seen so appended rows can follow it.
                        if (documentState.decimals > this.maxOrderNumber) {
                            this.maxOrderNumber = documentState.decimals;
                        }
                        // A printed row (Printer above 0) is locked for editing when changes after
                        // printing are off, and each stored row is locked when changes after
                        // saving are off.
                        if (!SettingsActivity.allowModifyAfterPrinting && documentState.printerState > 0) {
                            documentState.enabled = false;
                        }
                        if (!SettingsActivity.allowModifyAfterSave) {
                            documentState.enabled = false;
                        }
                        // Tax columns are read only when vatNotApplicable is true; otherwise
                        // baseAmount, sign and priceGuid are left unset here. The line's own
                        // VatGUID is preferred, and the material's TaxGUID is used when the line's
                        // is the all-zero GUID.
                        if (this.vatNotApplicable) {
                            documentState.baseAmount = cursor.getDouble("TaxPrice");
                            documentState.sign = cursor.getInt("TaxType");
                            cursor.getDouble("TaxPrice");
                            cursor.getInt("TaxType");
                            documentState.priceGuid = cursor.getGuid("VatGUID");
                            cursor.getStr("TaxName");
                            if (documentState.priceGuid.equals("00000000-0000-0000-0000-000000000000")) {
                                documentState.priceGuid = cursor.getGuid("TaxGUID");
                            }
                        }
                        cursor.moveToNext();
                    }
                    // Example: stored NumberOrder values 1 and 2 leave 3 for new rows; no stored
                    // rows leave 1.
                    this.maxOrderNumber++;
                } catch (Throwable th) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw th;
                }
                cursor.close();
            }
        } else {
            // Without a bill to read, earlier rows are discarded and the array holds only the new
            // rows.
            this.itemCount = newCount;
            this.items = new DocumentState[newCount];
        }
        // Null newItems leaves the appended slots null.
        if (newItems != null) {
            for (int i = 0; i < newCount; i++) {
                index++;
                DocumentState documentState = newItems[i];
                this.items[index] = documentState;
                // The caller's DocumentState objects are stored and changed in place, not copied:
                // they get the row number, NumberOrder and selected flag. selected lets getView
                // apply the stock warning colour to these rows.
                documentState.lineType = index + 1;
                documentState.decimals = this.maxOrderNumber;
                documentState.selected = true;
            }
        }
    }

    // Each row is written as "number,material,qty,price,unit,notes,;".
    public final String serializeItems() {
        // Rows that are null or in guidCache are left out; parseItems reads this text back.
        // Example: row 1 with 2.0 units at 5.5 in unit Box and no notes gives
        // "1,<material>,2.0,5.5,Box,,;". Any exception returns an empty string, which onEditDone
        // treats as nothing to send.
        String serialized = "";
        try {
            for (int i = 0; i < this.itemCount; i++) {
                DocumentState documentState = this.items[i];
                if (documentState != null && indexOfMaterial(documentState.guid) == -1) {
                    serialized = serialized + Integer.toString(this.items[i].lineType) + ","
                            + this.items[i].reference + ","
                            + Double.toString(this.items[i].quantity) + ","
                            + Double.toString(this.items[i].totalDiscount) + ","
                            + this.items[i].barcode + ","
                            + this.items[i].code + ","
                            + ";";
                }
            }
            return serialized;
        } catch (Exception exc) {
            ArbGlobal.addError("Acc267", exc);
            return "";
        }
    }

    /**
     * Step for the plus and minus buttons, in this order: the selected row's IncQty, the
     * numberAddQty2 setting, then 1. Example: IncQty 0 and setting 0.5 give 0.5. No selection or
     * an exception gives 1.
     */
    public final double getQtyStep() {
        int row = this.selectedRow;
        if (row == -1) {
            return 1.0d;
        }
        try {
            double incQty = this.items[row].amount;
            if (incQty != 0.0) {
                return incQty;
            }
            double numberAddQty = SettingsActivity.numberAddQty2;
            if (numberAddQty != 0.0) {
                return numberAddQty;
            }
        } catch (Exception exc) {
            ArbGlobal.addError("Acc732", exc);
        }
        return 1.0d;
    }

    /**
     * Base-unit quantity of rows not in guidCache and not already in an offer (offerIndex 0). With
     * groupGuid equal to the all-zero GUID each such row counts; otherwise a Materials count keeps
     * rows whose material is in the group or one of its direct child groups and not listed in
     * OffersFormWithout for offerGuid. Errors are logged and the sum so far is returned.
     */
    public final double sumOfferTotal(String groupGuid, String offerGuid) {
        double total = 0.0;
        try {
            for (int i = 0; i < this.itemCount; i++) {
                if (indexOfMaterial(this.items[i].guid) == -1 && this.items[i].offerIndex == 0) {
                    boolean included = true;
                    if (!groupGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        String excluded = "select OffersFormWithout.MaterialGUID from OffersFormWithout where OffersFormWithout.ParentGUID = '" + offerGuid + "'";
                        String where = "GUID not in (" + excluded + ") and GUID = '" + sqlText(this.items[i].reference) + "' and (GroupGUID = '" + groupGuid
                                + "' or GroupGUID in (select GUID from Groups where ParentGUID = '" + groupGuid + "'))";
                        if (AppDatabase.getReadDatabase().getCount("Materials", where) == 0) {
                            included = false;
                        }
                    }
                    if (included) {
                        DocumentState documentState = this.items[i];
                        total = documentState.quantity * documentState.rate + total;
                    }
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc730", e);
        }
        return total;
    }

    /**
     * Reads the row's enabled flag, which loadItems clears for printed or saved rows under the
     * settings; there is no bounds or null check, so callers must pass an existing row.
     */
    public final boolean isEditable(int i) {
        return this.items[i].enabled;
    }

    /**
     * Replaces each row's tax from its material's tax record and refreshes once at the end.
     * adjustment becomes minus the tax price for type 0 and plus it for other types: price 15 with
     * type 0 gives -15. Rows whose material has no tax keep their previous values, and rows in
     * guidCache are included. The first exception is logged and ends the method without the
     * refresh.
     */
    public final void loadTaxes() {
        for (int i = 0; i < this.itemCount; i++) {
            try {
                DocumentState[] documentStates = this.items;
                if (documentStates[i] != null) {
                    ArbDbCursor cursor = AppDatabase.getReadDatabase().rawQuery(" select Taxes.GUID as TaxGUID, Taxes.Price as TaxPrice, Taxes.Type as TaxType from Materials  inner join Taxes on Taxes.GUID = Materials.TaxGUID  where Materials.GUID = '" + sqlText(documentStates[i].reference) + "'");
                    try {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            this.items[i].priceGuid = cursor.getGuid("TaxGUID");
                            this.items[i].baseAmount = cursor.getDouble("TaxPrice");
                            this.items[i].sign = cursor.getInt("TaxType");
                            DocumentState documentState = this.items[i];
                            if (documentState.sign == 0) {
                                documentState.adjustment = documentState.baseAmount * (-1.0d);
                            } else {
                                documentState.adjustment = documentState.baseAmount;
                            }
                            cursor.moveToNext();
                        }
                    } catch (Throwable th) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        throw th;
                    }
                    cursor.close();
                }
            } catch (Exception exc) {
                ArbGlobal.addError("Acc236", exc);
                return;
            }
        }
        try {
            onDataChanged();
        } catch (Exception exc) {
            ArbGlobal.addError("Acc236", exc);
        }
    }

    /**
     * Writes each row not in guidCache that has quantity or bonus to savePosItems, with false as
     * the third argument. Unlike updateBillTotals it keeps each row's own shown number and
     * NumberOrder, includes locked rows and changes no bill header.
     */
    public final void buildPrintList(String billGuid) throws Exception {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < this.itemCount; i++) {
            if (indexOfMaterial(this.items[i].guid) == -1) {
                DocumentState documentState = this.items[i];
                double quantity = documentState.quantity;
                // Declared per row, so no returned VAT carries to the next row; the VAT split
                // matches updateBillTotals.
                double vatReturned = 0.0d;
                if (quantity != 0.0 || documentState.discount != 0.0) {
                    double vatAmount;
                    if (quantity > 0.0) {
                        double vat = documentState.rounding;
                        vatAmount = vat > 0.0 ? vat : 0.0d;
                        if (vat < 0.0) {
                            vatReturned = vat * (-1.0d);
                        }
                    } else if (!(quantity < 0.0)) {
                        vatAmount = 0.0d;
                    } else {
                        double vat = documentState.rounding;
                        vatAmount = vat < 0.0 ? vat : 0.0d;
                        if (vat > 0.0) {
                            vatReturned = vat * (-1.0d);
                        }
                    }
                    InvoiceLine invoiceLine = new InvoiceLine();
                    invoiceLine.rowNumber = documentState.lineType;
                    invoiceLine.typeCode = documentState.decimals;
                    invoiceLine.itemGuid = documentState.guid;
                    invoiceLine.unitGuid = documentState.reference;
                    invoiceLine.price = this.host.getDefaultScale() * documentState.totalDiscount;
                    invoiceLine.quantity = documentState.quantity * documentState.rate;
                    invoiceLine.remaining = documentState.discount * documentState.rate;
                    invoiceLine.unitFactor = documentState.rate;
                    invoiceLine.discountRate = this.host.getDefaultScale() * vatReturned;
                    invoiceLine.taxAmount = this.host.getDefaultScale() * vatAmount;
                    invoiceLine.discountAmount = documentState.adjustment;
                    invoiceLine.storeGuid = documentState.priceGuid;
                    invoiceLine.status = documentState.offerIndex;
                    invoiceLine.note = documentState.code;
                    invoiceLine.barcode = documentState.serial;
                    invoiceLine.serialNo = documentState.remarks;
                    invoiceLine.sortOrder = documentState.printerState;
                    invoiceLine.decimals = documentState.unityId;
                    invoiceLine.deduction = this.host.getDefaultScale() * documentState.totalTax;
                    invoiceLine.discountPercent = documentState.costTotal;
                    invoiceLine.extraValue = this.host.getDefaultScale() * documentState.netTotal;
                    invoiceLine.bonusAmount = documentState.grossTotal;
                    arrayList.add(invoiceLine);
                }
            }
        }
        BillingUtils.savePosItems(billGuid, arrayList, false, this.priceLocked, this.host.getDefaultGuid());
    }

    /**
     * Adds getQtyStep to the selected editable row, recomputes it, then calls onEditDone,
     * refreshes and marks the host changed. onRefresh is called only for rows not in an offer.
     * Example: quantity 2 with step 0.5 becomes 2.5.
     */
    public final void incrementQty() {
        int row = this.selectedRow;
        if (row == -1) {
            return;
        }
        try {
            if (isEditable(row)) {
                this.items[this.selectedRow].quantity += getQtyStep();
                this.items[this.selectedRow].applyAdjustment(this.vatNotApplicable, this.costAutoFill);
                onEditDone();
                onDataChanged();
                onPriceSelected();
                if (this.items[this.selectedRow].offerIndex == 0) {
                    this.host.onRefresh();
                }
            }
        } catch (Exception exc) {
            ArbGlobal.addError("Acc732", exc);
        }
    }

    /**
     * The colour text goes into remarks, the field the colour column shows; no applyAdjustment or
     * onEditDone call follows.
     */
    public final void setRowColor(String color) {
        int row = this.selectedRow;
        if (row == -1) {
            return;
        }
        try {
            if (isEditable(row)) {
                this.items[this.selectedRow].remarks = color;
                onDataChanged();
            }
        } catch (Exception exc) {
            ArbGlobal.addError("Acc729", exc);
        }
    }

    /**
     * Replaces all rows with those read from text in the serializeItems format and returns the
     * material GUID of row selected, or of row 0 when selected is -1. A first pass counts rows, a
     * second splits each into six comma-ended fields. Each row gets a new line GUID and its
     * material name by lookup. On a parse failure, such as a missing comma, the error is logged,
     * the all-zero GUID is returned and items stays partly filled.
     */
    public final String parseItems(int selected, String data) {
        try {
            this.selectedRow = selected;
            this.itemCount = 0;
            String rest = data;
            // Only a ';' after position 0 counts, so text starting with ';' stops the count.
            // Example: "a;b;" counts 2 rows.
            while (rest.indexOf(";") > 0) {
                rest = rest.substring(rest.indexOf(";") + 1, rest.length());
                this.itemCount++;
            }
            this.items = new DocumentState[this.itemCount];
            String remaining = data;
            String selectedMaterial = "00000000-0000-0000-0000-000000000000";
            int index = -1;
            while (remaining.indexOf(";") > 0) {
                int rowEnd = remaining.indexOf(";");
                String row = remaining.substring(0, rowEnd).trim();
                remaining = remaining.substring(rowEnd + 1, remaining.length());
                int numberEnd = row.indexOf(",");
                int number = ArbConvert.StrToInt(row.substring(0, numberEnd).trim());
                String afterNumber = row.substring(numberEnd + 1, row.length());
                int materialEnd = afterNumber.indexOf(",");
                String materialGuid = afterNumber.substring(0, materialEnd).trim();
                String afterMaterial = afterNumber.substring(materialEnd + 1, afterNumber.length());
                int qtyEnd = afterMaterial.indexOf(",");
                double quantity = ArbConvert.StrToDouble(afterMaterial.substring(0, qtyEnd).trim());
                String afterQty = afterMaterial.substring(qtyEnd + 1, afterMaterial.length());
                int priceEnd = afterQty.indexOf(",");
                double price = ArbConvert.StrToDouble(afterQty.substring(0, priceEnd).trim());
                String afterPrice = afterQty.substring(priceEnd + 1, afterQty.length());
                int unityEnd = afterPrice.indexOf(",");
                String unityName = afterPrice.substring(0, unityEnd).trim();
                String afterUnity = afterPrice.substring(unityEnd + 1, afterPrice.length());
                String notes = afterUnity.substring(0, afterUnity.indexOf(",")).trim();
                index++;
                this.items[index] = new DocumentState();
                this.items[index].guid = ArbSQLGlobal.newGuid();
                DocumentState documentState = this.items[index];
                // Both the shown number and the NumberOrder take the parsed number.
                documentState.lineType = number;
                documentState.decimals = number;
                documentState.reference = materialGuid;
                documentState.note = AppDatabase.getReadDatabase().getValueStr("Materials", AppDatabase.getNameColumn(), "GUID = '" + sqlText(materialGuid) + "'", "");
                DocumentState parsed = this.items[index];
                parsed.quantity = quantity;
                parsed.totalDiscount = price;
                parsed.barcode = unityName;
                parsed.code = notes;
                // selectedRow was already set from the argument, so for -1 it stays -1 while the
                // returned GUID is that of row 0.
                if (selected == -1) {
                    selected = 0;
                }
                if (selected == index) {
                    selectedMaterial = materialGuid;
                }
            }
            return selectedMaterial;
        } catch (Exception exc) {
            ArbGlobal.addError("Acc561", exc);
            return "00000000-0000-0000-0000-000000000000";
        }
    }

    /**
     * Doubles single quotes so the value can sit inside a quoted SQL literal: a'b becomes a''b. A
     * null value becomes the text null.
     */
    private static String sqlText(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Looks up one tax by GUID and, when its price is nonzero, gives it to each non-null row,
     * including rows in guidCache and rows not editable, then refreshes. With several result rows
     * the last wins; an unknown GUID or a zero price leaves all rows unchanged. adjustment follows
     * the sign rule of loadTaxes.
     */
    public final void applyTax(String taxGuid) {
        try {
            String query = " select Taxes.GUID as TaxGUID, Taxes.Price as TaxPrice, Taxes.Type as TaxType from Taxes  where GUID = '" + taxGuid + "'";
            String foundGuid = "00000000-0000-0000-0000-000000000000";
            ArbDbCursor cursor = AppDatabase.getReadDatabase().rawQuery(query);
            double price;
            int type;
            try {
                cursor.moveToFirst();
                price = 0.0d;
                type = 0;
                while (!cursor.isAfterLast()) {
                    foundGuid = cursor.getGuid("TaxGUID");
                    price = cursor.getDouble("TaxPrice");
                    type = cursor.getInt("TaxType");
                    cursor.moveToNext();
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
            cursor.close();
            if (price == 0.0d) {
                return;
            }
            for (int i = 0; i < this.itemCount; i++) {
                DocumentState documentState = this.items[i];
                if (documentState != null) {
                    documentState.priceGuid = foundGuid;
                    documentState.baseAmount = price;
                    documentState.sign = type;
                    if (type == 0) {
                        documentState.adjustment = -1.0d * price;
                    } else {
                        documentState.adjustment = price;
                    }
                }
            }
            onDataChanged();
        } catch (Exception exc) {
            ArbGlobal.addError("Acc236", exc);
        }
    }

    /**
     * Subtracts getQtyStep from the selected editable row. A quantity of exactly 1 is left alone
     * unless allowNegativeStocks is on. The new value is kept only when above 0, or equal to 0
     * with allowZeroQty; otherwise the quantity stays. Example: 3 with step 2 becomes 1, while 1.5
     * with step 2 stays 1.5.
     */
    public final void decrementQty() {
        int row = this.selectedRow;
        if (row == -1) {
            return;
        }
        int offerIndex;
        try {
            if (!isEditable(row)) {
                return;
            }
            double quantity = this.items[this.selectedRow].quantity;
            if (quantity == 1.0d && !SettingsActivity.allowNegativeStocks) {
                return;
            }
            double newQuantity = quantity - getQtyStep();
            if (this.allowZeroQty && newQuantity == 0.0d) {
                this.items[this.selectedRow].quantity = newQuantity;
            } else if (newQuantity > 0.0d) {
                this.items[this.selectedRow].quantity = newQuantity;
            }
            // Recalculation, onEditDone and the refresh run even when the quantity did not change;
            // unlike incrementQty, the host is not marked changed.
            this.items[this.selectedRow].applyAdjustment(this.vatNotApplicable, this.costAutoFill);
            onEditDone();
            onDataChanged();
            offerIndex = this.items[this.selectedRow].offerIndex;
        } catch (Exception exc) {
            ArbGlobal.addError("Acc731", exc);
            return;
        }
        BaseScreen baseScreen = this.host;
        try {
            // Rows in an offer skip onRefresh. A row with a negative quantity and empty notes is
            // passed to host.onCancel by material GUID; the step above never makes a quantity
            // negative, so this applies only to rows that already were.
            if (offerIndex == 0) {
                baseScreen.onRefresh();
            }
            DocumentState documentState = this.items[this.selectedRow];
            if (documentState.quantity < 0.0d && documentState.code.equals("")) {
                baseScreen.onCancel(this.items[this.selectedRow].reference);
            }
        } catch (Exception exc) {
            ArbGlobal.addError("Acc731", exc);
        }
    }

    /**
     * Adds a note to the selected editable row, joining with " / ": "no ice" then "large" gives
     * "no ice / large". An empty note does nothing.
     */
    public final void appendNote(String note) {
        if (this.selectedRow == -1) {
            return;
        }
        try {
            if (note.equals("")) {
                return;
            }
            if (isEditable(this.selectedRow)) {
                if (this.items[this.selectedRow].code.equals("")) {
                    this.items[this.selectedRow].code = note;
                } else {
                    DocumentState documentState = this.items[this.selectedRow];
                    documentState.code = documentState.code + " / " + note;
                }
                onEditDone();
                onDataChanged();
            }
        } catch (Exception exc) {
            ArbGlobal.addError("Acc724", exc);
        }
    }

    /**
     * Sets the selected editable row's unit price and recalculates it; unlike incrementQty it
     * neither calls onEditDone nor marks the host changed.
     */
    public final void setRowPrice(double price) {
        int row = this.selectedRow;
        if (row == -1) {
            return;
        }
        try {
            if (isEditable(row)) {
                DocumentState documentState = this.items[this.selectedRow];
                documentState.totalDiscount = price;
                documentState.applyAdjustment(this.vatNotApplicable, this.costAutoFill);
                onDataChanged();
            }
        } catch (Exception exc) {
            ArbGlobal.addError("Acc729", exc);
        }
    }

    /**
     * Stores row without a range check and scrolls the list to it; -1 clears the selection. The
     * highlight moves only when something later calls onDataChanged, since getView reads
     * selectedRow.
     */
    public final void selectRow(int row) {
        try {
            this.selectedRow = row;
            this.listView.setSelection(row);
        } catch (Exception exc) {
            ArbGlobal.addError("Acc258", exc);
        }
    }

    /**
     * Matches only the line's own guid, exactly. On a match it selects, scrolls and calls
     * onEditDone; with no match the selection stays as it was.
     */
    public final void selectRowByGuid(String guid) {
        try {
            for (int i = 0; i < this.itemCount; i++) {
                if (this.items[i].guid.equals(guid)) {
                    this.selectedRow = i;
                    this.listView.setSelection(i);
                    onEditDone();
                    return;
                }
            }
        } catch (Exception exc) {
            ArbGlobal.addError("Acc258", exc);
        }
    }

    /**
     * Size text goes into serial, which getView shows in the size column and the InvoiceLine
     * builders write as barcode.
     */
    public final void setRowSize(String size) {
        int row = this.selectedRow;
        if (row == -1) {
            return;
        }
        try {
            if (isEditable(row)) {
                this.items[this.selectedRow].serial = size;
                onDataChanged();
            }
        } catch (Exception exc) {
            ArbGlobal.addError("Acc729", exc);
        }
    }

    public final void setRowTotal(double total) {
        int row = this.selectedRow;
        if (row == -1) {
            return;
        }
        try {
            if (isEditable(row)) {
                DocumentState documentState = this.items[this.selectedRow];
                double price = documentState.totalDiscount;
                if (price != 0.0d) {
                    // Example: total 7.5 at unit price 1.5 gives quantity 5. A zero price changes
                    // nothing, not even the refresh.
                    documentState.quantity = total / price;
                    documentState.applyAdjustment(this.vatNotApplicable, this.costAutoFill);
                    onDataChanged();
                }
            }
        } catch (Exception exc) {
            ArbGlobal.addError("Acc1099", exc);
        }
    }

    /**
     * Acts for rows of mode 1 when materialCountMenu is nonzero and the host is not in posMode:
     * the row's extra becomes amount minus deduction, its Celsius extra 0, and true is returned;
     * otherwise false and the row is untouched. With menu 2 a low per-unit extra is raised.
     * Example: amount 100, deduction 10, quantity 4 give 22.5 per unit, below 25, so extra becomes
     * 100.
     */
    @Override
    public final boolean isRowAdjustable(int row, double quantity, double amount, double deduction) {
        int taxMode = SettingsActivity.materialCountMenu;
        if (taxMode != 0 && !this.host.posMode) {
            DocumentState documentState = this.items[row];
            if (documentState.mode == 1) {
                double extra = amount - deduction;
                if (taxMode == 2 && quantity != 0.0d) {
                    double minRate = documentState.adjustment < 0.0d ? 28.75d : 25.0d;
                    if (extra / quantity < minRate) {
                        extra = minRate * quantity;
                    }
                }
                documentState.grossTotal = 0.0d;
                documentState.netTotal = extra;
                return true;
            }
        }
        return false;
    }

    @Override
    public final int getCount() {
        return this.itemCount;
    }

    @Override
    public final Object getItem(int i) {
        // Returns the position itself, boxed, not the row object.
        return Integer.valueOf(i);
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    /**
     * Builds a row view once with a RowHolder in its tag and reuses it, then fills texts, tap
     * handlers, colours and visibility from items[i]. Column visibility by settings is applied
     * only when a view is first inflated, so a recycled view keeps the settings it was created
     * under.
     */
    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        RowHolder rowHolder;
        try {
            LayoutInflater layoutInflater = this.host != null ? this.host.getLayoutInflater() : AppContext.activity.getLayoutInflater();
            if (view == null) {
                rowHolder = new RowHolder();
                // Inflated with no parent, so layout parameters from the ListView are not applied
                // to the row root.
                view = layoutInflater.inflate(this.rowLayoutId, (ViewGroup) null);
                rowHolder.numberView = (TextView) view.findViewById(R.id.textNumberAdapter);
                AppDatabase.setFont(rowHolder.numberView);
                rowHolder.nameView = (TextView) view.findViewById(R.id.textNameAdapter);
                AppDatabase.setFont(rowHolder.nameView);
                rowHolder.qtyView = (TextView) view.findViewById(R.id.textQtyAdapter);
                AppDatabase.setFont(rowHolder.qtyView);
                rowHolder.priceView = (TextView) view.findViewById(R.id.textPriceAdapter);
                AppDatabase.setFont(rowHolder.priceView);
                rowHolder.unitView = (TextView) view.findViewById(R.id.textUnityAdapter);
                AppDatabase.setFont(rowHolder.unitView);
                rowHolder.barcodeView = (TextView) view.findViewById(R.id.textBarcodeAdapter);
                AppDatabase.setFont(rowHolder.barcodeView);
                rowHolder.sizeView = (TextView) view.findViewById(R.id.textSizeAdapter);
                AppDatabase.setFont(rowHolder.sizeView);
                rowHolder.colorView = (TextView) view.findViewById(R.id.textColorAdapter);
                AppDatabase.setFont(rowHolder.colorView);
                rowHolder.totalView = (TextView) view.findViewById(R.id.textTotalAdapter);
                AppDatabase.setFont(rowHolder.totalView);
                rowHolder.notesView = (TextView) view.findViewById(R.id.textNotesAdapter);
                AppDatabase.setFont(rowHolder.notesView);
                rowHolder.vatView = (TextView) view.findViewById(R.id.textVATAdapter);
                AppDatabase.setFont(rowHolder.vatView);
                rowHolder.vatCelsiusView = (TextView) view.findViewById(R.id.textVATCelsiusAdapter);
                AppDatabase.setFont(rowHolder.vatCelsiusView);
                rowHolder.discView = (TextView) view.findViewById(R.id.textDiscAdapter);
                AppDatabase.setFont(rowHolder.discView);
                rowHolder.discCelsiusView = (TextView) view.findViewById(R.id.textDiscCelsiusAdapter);
                AppDatabase.setFont(rowHolder.discCelsiusView);
                rowHolder.extraView = (TextView) view.findViewById(R.id.textExtraAdapter);
                AppDatabase.setFont(rowHolder.extraView);
                rowHolder.extraCelsiusView = (TextView) view.findViewById(R.id.textExtraCelsiusAdapter);
                AppDatabase.setFont(rowHolder.extraCelsiusView);
                rowHolder.bonusQtyView = (TextView) view.findViewById(R.id.textBonusQtyAdapter);
                AppDatabase.setFont(rowHolder.bonusQtyView);
                rowHolder.removeButton = (ImageView) view.findViewById(R.id.imageRemoveAdapter);
                // The plus and minus buttons are looked up only with showQtyButtons, so they stay
                // null otherwise; RowHolder methods check the same flag before touching them.
                if (this.showQtyButtons) {
                    rowHolder.decreaseButton = (ImageView) view.findViewById(R.id.imageDecreasedAdapter);
                    rowHolder.plusButton = (ImageView) view.findViewById(R.id.imagePlusAdapter);
                }
                rowHolder.nameLayout = (LinearLayout) view.findViewById(R.id.layoutNameAdapter);
                rowHolder.qtyLayout = (LinearLayout) view.findViewById(R.id.layoutQtyAdapter);
                rowHolder.priceLayout = (LinearLayout) view.findViewById(R.id.layoutPriceAdapter);
                rowHolder.totalLayout = (LinearLayout) view.findViewById(R.id.layoutTotalAdapter);
                rowHolder.unityLayout = (LinearLayout) view.findViewById(R.id.layoutUnityAdapter);
                rowHolder.barcodeLayout = (LinearLayout) view.findViewById(R.id.layoutBarcodeAdapter);
                rowHolder.sizeLayout = (LinearLayout) view.findViewById(R.id.layoutSizeAdapter);
                rowHolder.colorLayout = (LinearLayout) view.findViewById(R.id.layoutColorAdapter);
                rowHolder.notesLayout = (LinearLayout) view.findViewById(R.id.layoutNotesAdapter);
                rowHolder.vatLayout = (LinearLayout) view.findViewById(R.id.layoutVATAdapter);
                rowHolder.vatCelsiusLayout = (LinearLayout) view.findViewById(R.id.layoutVATCelsiusAdapter);
                rowHolder.discLayout = (LinearLayout) view.findViewById(R.id.layoutDiscAdapter);
                rowHolder.discCelsiusLayout = (LinearLayout) view.findViewById(R.id.layoutDiscCelsiusAdapter);
                rowHolder.extraLayout = (LinearLayout) view.findViewById(R.id.layoutExtraAdapter);
                rowHolder.extraCelsiusLayout = (LinearLayout) view.findViewById(R.id.layoutExtraCelsiusAdapter);
                rowHolder.bonusQtyLayout = (LinearLayout) view.findViewById(R.id.layoutBonusQtyAdapter);
                // setVisibility(8) is View.GONE, so hidden columns take no space.
                if (!this.unityEnabled) {
                    view.findViewById(R.id.layoutUnityAdapter).setVisibility(8);
                }
                if (!this.readOnlyMode) {
                    view.findViewById(R.id.layoutBarcodeAdapter).setVisibility(8);
                }
                if (!this.showSizeColumn) {
                    view.findViewById(R.id.layoutSizeAdapter).setVisibility(8);
                }
                if (!this.showColorColumn) {
                    view.findViewById(R.id.layoutColorAdapter).setVisibility(8);
                }
                if (!this.notesVisible) {
                    view.findViewById(R.id.layoutNotesAdapter).setVisibility(8);
                }
                if (!this.vatVisible) {
                    view.findViewById(R.id.layoutVATAdapter).setVisibility(8);
                }
                if (!this.vatCelsiusVisible) {
                    view.findViewById(R.id.layoutVATCelsiusAdapter).setVisibility(8);
                }
                if (!this.discVisible) {
                    view.findViewById(R.id.layoutDiscAdapter).setVisibility(8);
                }
                if (!this.discCelsiusVisible) {
                    view.findViewById(R.id.layoutDiscCelsiusAdapter).setVisibility(8);
                }
                if (!this.extraVisible) {
                    view.findViewById(R.id.layoutExtraAdapter).setVisibility(8);
                }
                if (!this.extraCelsiusVisible) {
                    view.findViewById(R.id.layoutExtraCelsiusAdapter).setVisibility(8);
                }
                if (!this.bonusQtyVisible) {
                    view.findViewById(R.id.layoutBonusQtyAdapter).setVisibility(8);
                }
                rowHolder.removeRowLayout = (LinearLayout) view.findViewById(R.id.linearRemoveAdapter);
                // 0 is View.VISIBLE; hideQtyButtons and setActionsVisibility may hide the button
                // again below.
                rowHolder.removeButton.setVisibility(0);
                view.setTag(rowHolder);
            } else {
                rowHolder = (RowHolder) view.getTag();
            }
        } catch (Exception exc) {
            ArbGlobal.addError("Acc972", exc);
            // On failure the incoming view, possibly null, is returned unfilled.
            return view;
        }
        try {
            if (this.items[i] != null) {
                rowHolder.numberView.setText(Integer.toString(this.items[i].lineType));
                rowHolder.nameView.setText(this.items[i].note);
                rowHolder.qtyView.setText(BillingUtils.formatPrice(this.items[i].quantity));
                rowHolder.priceView.setText(BillingUtils.formatAmountPlain(this.items[i].totalDiscount));
                // The total column shows unit price times quantity, without discount, extra or
                // VAT. Example: 2.5 times 4 shows 10.
                rowHolder.totalView.setText(BillingUtils.formatAmountPlain(this.items[i].totalDiscount * this.items[i].quantity));
                rowHolder.unitView.setText(this.items[i].barcode);
                rowHolder.barcodeView.setText(this.items[i].unit);
                rowHolder.sizeView.setText(this.items[i].serial);
                rowHolder.colorView.setText(this.items[i].remarks);
                rowHolder.notesView.setText(this.items[i].code);
                rowHolder.vatView.setText(BillingUtils.formatAmountPlain(this.items[i].rounding));
                rowHolder.vatCelsiusView.setText(BillingUtils.formatAmountPlain(this.items[i].adjustment));
                rowHolder.discView.setText(BillingUtils.formatAmountPlain(this.items[i].totalTax));
                rowHolder.discCelsiusView.setText(BillingUtils.formatAmountPlain(this.items[i].costTotal));
                rowHolder.extraView.setText(BillingUtils.formatAmountPlain(this.items[i].netTotal));
                rowHolder.extraCelsiusView.setText(BillingUtils.formatAmountPlain(this.items[i].grossTotal));
                rowHolder.bonusQtyView.setText(BillingUtils.formatAmountPlain(this.items[i].discount));
                // Positions travel in the view tags, which the listeners read back; new listener
                // objects are attached on every bind.
                rowHolder.removeRowLayout.setTag(Integer.valueOf(i));
                rowHolder.removeButton.setTag(Integer.valueOf(i));
                rowHolder.removeButton.setOnClickListener(new RemoveClickListener());
                rowHolder.removeRowLayout.setOnClickListener(new RemoveClickListener());
                if (this.showQtyButtons) {
                    rowHolder.plusButton.setTag(Integer.valueOf(i));
                    rowHolder.decreaseButton.setTag(Integer.valueOf(i));
                    rowHolder.plusButton.setOnClickListener(new IncreaseClickListener());
                    rowHolder.decreaseButton.setOnClickListener(new DecreaseClickListener());
                }
                // A read-only list keeps only the remove and quantity buttons active.
                if (!this.readOnly) {
                    rowHolder.nameLayout.setTag(Integer.valueOf(i));
                    rowHolder.nameLayout.setOnClickListener(new RowClickListener());
                    rowHolder.qtyLayout.setTag(Integer.valueOf(i));
                    rowHolder.qtyLayout.setOnClickListener(new FillQtyClickListener());
                    rowHolder.priceLayout.setTag(Integer.valueOf(i));
                    rowHolder.priceLayout.setOnClickListener(new PriceClickListener());
                    rowHolder.totalLayout.setTag(Integer.valueOf(i));
                    rowHolder.totalLayout.setOnClickListener(new RowClickListener());
                    rowHolder.unityLayout.setTag(Integer.valueOf(i));
                    LinearLayout linearLayout = rowHolder.unityLayout;
                    // With units shown, a unit tap goes to MaterialClickListener; otherwise it
                    // acts as a row tap. Size and colour columns follow the same pattern with
                    // their own settings.
                    if (this.unityEnabled) {
                        linearLayout.setOnClickListener(new MaterialClickListener());
                    } else {
                        linearLayout.setOnClickListener(new RowClickListener());
                    }
                    rowHolder.barcodeLayout.setTag(Integer.valueOf(i));
                    rowHolder.barcodeLayout.setOnClickListener(new RowClickListener());
                    rowHolder.sizeLayout.setTag(Integer.valueOf(i));
                    rowHolder.colorLayout.setTag(Integer.valueOf(i));
                    LinearLayout linearLayout2 = rowHolder.sizeLayout;
                    if (this.showSizeColumn) {
                        linearLayout2.setOnClickListener(new SizeClickListener());
                    } else {
                        linearLayout2.setOnClickListener(new RowClickListener());
                    }
                    LinearLayout linearLayout3 = rowHolder.colorLayout;
                    if (this.showColorColumn) {
                        linearLayout3.setOnClickListener(new ColorClickListener());
                    } else {
                        linearLayout3.setOnClickListener(new RowClickListener());
                    }
                    rowHolder.notesLayout.setTag(Integer.valueOf(i));
                    rowHolder.notesLayout.setOnClickListener(new RowClickListener());
                }
                if (!this.showTotalColumn) {
                    rowHolder.totalLayout.setVisibility(8);
                }
                // Text colour order: a non-editable row gets a fixed colour and its actions
                // hidden, INVISIBLE with showControls and GONE without. An editable row uses
                // textColor only when it is selected, stock checking is on, priceLocked is off and
                // checkCreditLimit fails; a row with printerState 0 then gets another fixed
                // colour. A locked row's colour overrides all of these.
                if (!this.items[i].enabled) {
                    rowHolder.setRowTextColor(-16738752);
                    if (this.showControls) {
                        rowHolder.setActionsVisibility(4);
                    } else {
                        rowHolder.setActionsVisibility(8);
                    }
                } else {
                    if (!this.items[i].selected || this.priceLocked || !this.checkStockEnabled || this.items[i].checkCreditLimit()) {
                        rowHolder.setRowTextColor(-16777216);
                    } else {
                        rowHolder.setRowTextColor(this.textColor);
                    }
                    if (this.showControls) {
                        rowHolder.setActionsVisibility(0);
                    } else {
                        rowHolder.setActionsVisibility(8);
                    }
                    if (this.items[i].printerState == 0) {
                        rowHolder.setRowTextColor(-16776961);
                        if (this.showControls) {
                            rowHolder.setActionsVisibility(0);
                        } else {
                            rowHolder.setActionsVisibility(8);
                        }
                    }
                }
                if (this.items[i].locked) {
                    rowHolder.setRowTextColor(-65536);
                }
                // In the quantity-button layout, each detail column is shown only when its setting
                // is on and its value is non-empty or nonzero.
                if (this.showQtyButtons) {
                    if (this.items[i].code.equals("")) {
                        rowHolder.notesLayout.setVisibility(8);
                    } else {
                        rowHolder.notesLayout.setVisibility(0);
                    }
                    DocumentState[] documentStates = this.items;
                    if (documentStates[i].barcode.equals("") || !this.unityEnabled) {
                        rowHolder.unityLayout.setVisibility(8);
                    } else {
                        rowHolder.unityLayout.setVisibility(0);
                    }
                    if (documentStates[i].rounding == 0.0d || !this.vatVisible) {
                        rowHolder.vatLayout.setVisibility(8);
                    } else {
                        rowHolder.vatLayout.setVisibility(0);
                    }
                    if (documentStates[i].adjustment == 0.0d || !this.vatCelsiusVisible) {
                        rowHolder.vatCelsiusLayout.setVisibility(8);
                    } else {
                        rowHolder.vatCelsiusLayout.setVisibility(0);
                    }
                    if (this.items[i].totalTax == 0.0d || !this.discVisible) {
                        rowHolder.discLayout.setVisibility(8);
                    } else {
                        rowHolder.discLayout.setVisibility(0);
                    }
                    if (documentStates[i].costTotal == 0.0d || !this.discCelsiusVisible) {
                        rowHolder.discCelsiusLayout.setVisibility(8);
                    } else {
                        rowHolder.discCelsiusLayout.setVisibility(0);
                    }
                    if (documentStates[i].netTotal == 0.0d || !this.extraVisible) {
                        rowHolder.extraLayout.setVisibility(8);
                    } else {
                        rowHolder.extraLayout.setVisibility(0);
                    }
                    if (documentStates[i].grossTotal == 0.0d || !this.extraCelsiusVisible) {
                        rowHolder.extraCelsiusLayout.setVisibility(8);
                    } else {
                        rowHolder.extraCelsiusLayout.setVisibility(0);
                    }
                    if (documentStates[i].quantity == 0.0d || !this.bonusQtyVisible) {
                        rowHolder.bonusQtyLayout.setVisibility(8);
                    } else {
                        rowHolder.bonusQtyLayout.setVisibility(0);
                    }
                }
                // Used only together with showQtyButtons, since plusButton and decreaseButton are
                // null without it.
                if (this.showQtyButtons && this.hideQtyButtons) {
                    rowHolder.plusButton.setVisibility(8);
                    rowHolder.decreaseButton.setVisibility(8);
                    rowHolder.removeButton.setVisibility(8);
                }
            }
            // Rows in guidCache get a fixed background, the selected row the value in
            // costFieldIndex, and others alternate between pendingRow for even and lastFocusedRow
            // for odd positions.
            if (indexOfMaterial(this.items[i].guid) != -1) {
                rowHolder.setRowBackground(-65536);
            } else if (this.selectedRow == i) {
                rowHolder.setRowBackground(this.costFieldIndex);
            } else {
                rowHolder.setRowBackground(i % 2 == 0 ? this.pendingRow : this.lastFocusedRow);
            }
            return view;
        } catch (Exception exc) {
            ArbGlobal.addError("Acc972", exc);
            return view;
        }
    }

    @Override
    public final String getCurrencyCode() {
        return this.host.getNullGuid();
    }

    /**
     * The host's default scale, the factor loadItems divides stored money by and the InvoiceLine
     * builders multiply with.
     */
    @Override
    public final double getUnitFactor() {
        return this.host.getDefaultScale();
    }

    /**
     * Posts the refresh to the UI thread, where Android requires adapter changes to be announced,
     * so it may be called from any thread. notifyDataSetChanged runs before host.onCreateExtra.
     * Without a host nothing is refreshed at all.
     */
    @Override
    public final void onDataChanged() {
        try {
            BaseScreen baseScreen = this.host;
            if (baseScreen == null) {
                return;
            }
            baseScreen.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    PosItemAdapter posItemAdapter = PosItemAdapter.this;
                    try {
                        posItemAdapter.notifyDataSetChanged();
                        posItemAdapter.host.onCreateExtra();
                    } catch (Exception exc) {
                        ArbGlobal.addError("Acc345", exc);
                    }
                }
            });
        } catch (Exception exc) {
            ArbGlobal.addError("Acc218", exc);
        }
    }

    /**
     * Unlike onDataChanged, calls onCreateExtra on the calling thread and does not redraw the
     * list.
     */
    @Override
    public final void onRowSaved() {
        BaseScreen baseScreen = this.host;
        if (baseScreen != null) {
            baseScreen.onCreateExtra();
        }
    }

    /**
     * For subscription tiers 1 and 4 only, sends the selected row and the serializeItems text
     * through AppContext.appContext.sendCustomer1; an empty text, from no rows or a failed
     * serialisation, sends nothing.
     */
    @Override
    public final void onEditDone() {
        try {
            int tier = AppOptions.subscriptionTier;
            if (tier == 1 || tier == 4) {
                String serializeItems = serializeItems();
                if (serializeItems.equals("")) {
                    return;
                }
                AppContext.appContext.sendCustomer1(this.selectedRow, serializeItems);
            }
        } catch (Exception exc) {
            ArbGlobal.addError("Acc214", exc);
        }
    }

    /**
     * Marks the host form as changed; BaseScreen is a FormActivity, so the host is used without a
     * cast.
     */
    @Override
    public final void onPriceSelected() {
        FormActivity formActivity = this.host;
        if (formActivity != null) {
            formActivity.setChanged(true);
        }
    }

    /**
     * A first tap on a row selects it and redraws; a tap on the already selected row opens
     * showEditDialog and marks the host changed. Rows with an empty or all-zero guid are ignored.
     * Listeners that set selectedRow before calling this therefore open the dialog at once.
     */
    public final void onRowClick(View view) {
        try {
            int intValue = ((Integer) view.getTag()).intValue();
            if (intValue >= 0) {
                DocumentState documentState = this.items[intValue];
                if (documentState == null || documentState.guid.equals("") || this.items[intValue].guid.equals("00000000-0000-0000-0000-000000000000")) {
                    return;
                }
                if (this.selectedRow != intValue) {
                    this.selectedRow = intValue;
                    onDataChanged();
                    return;
                }
                showEditDialog();
                onPriceSelected();
            }
        } catch (Exception exc) {
            ArbGlobal.addError("Acc069", exc);
        }
    }

    /**
     * Caches the row's views so getView looks them up once per inflated view.
     */
    public final class RowHolder {
        public ImageView decreaseButton;
        public TextView nameView;
        public ImageView plusButton;
        public TextView priceView;
        public TextView qtyView;
        public ImageView removeButton;
        public LinearLayout removeRowLayout;
        public TextView totalView;
        public TextView unitView;
        public TextView barcodeView;
        public TextView sizeView;
        public TextView colorView;
        public TextView notesView;
        public TextView vatView;
        public TextView vatCelsiusView;
        public TextView discView;
        public TextView discCelsiusView;
        public TextView extraView;
        public TextView extraCelsiusView;
        public TextView bonusQtyView;
        public LinearLayout nameLayout;
        public LinearLayout qtyLayout;
        public LinearLayout priceLayout;
        public LinearLayout totalLayout;
        public LinearLayout unityLayout;
        public LinearLayout barcodeLayout;
        public LinearLayout sizeLayout;
        public LinearLayout colorLayout;
        public LinearLayout notesLayout;
        public LinearLayout vatLayout;
        public LinearLayout vatCelsiusLayout;
        public LinearLayout discLayout;
        public LinearLayout discCelsiusLayout;
        public LinearLayout extraLayout;
        public LinearLayout extraCelsiusLayout;
        public LinearLayout bonusQtyLayout;
        public TextView numberView;

        public RowHolder() {
        }

        /**
         * The quantity, price and total cells keep their own background in the quantity-button
         * layout.
         */
        public final void setRowBackground(int color) {
            this.removeRowLayout.setBackgroundColor(color);
            this.numberView.setBackgroundColor(color);
            this.nameView.setBackgroundColor(color);
            if (!PosItemAdapter.this.showQtyButtons) {
                this.qtyView.setBackgroundColor(color);
                this.priceView.setBackgroundColor(color);
                this.totalView.setBackgroundColor(color);
            }
            this.unitView.setBackgroundColor(color);
            this.barcodeView.setBackgroundColor(color);
            this.sizeView.setBackgroundColor(color);
            this.colorView.setBackgroundColor(color);
            this.notesView.setBackgroundColor(color);
            this.vatView.setBackgroundColor(color);
            this.vatCelsiusView.setBackgroundColor(color);
            this.discView.setBackgroundColor(color);
            this.discCelsiusView.setBackgroundColor(color);
            this.extraView.setBackgroundColor(color);
            this.extraCelsiusView.setBackgroundColor(color);
            this.bonusQtyView.setBackgroundColor(color);
        }

        /**
         * Visibility is 0 VISIBLE, 4 INVISIBLE or 8 GONE; the plus and minus buttons are touched
         * only when they were looked up.
         */
        public final void setActionsVisibility(int visibility) {
            if (PosItemAdapter.this.showQtyButtons) {
                this.decreaseButton.setVisibility(visibility);
                this.plusButton.setVisibility(visibility);
            }
            this.removeButton.setVisibility(visibility);
        }

        /**
         * Like setRowBackground, leaves the quantity, price and total cells alone when
         * showQtyButtons is set.
         */
        public final void setRowTextColor(int color) {
            this.numberView.setTextColor(color);
            this.nameView.setTextColor(color);
            if (!PosItemAdapter.this.showQtyButtons) {
                this.qtyView.setTextColor(color);
                this.priceView.setTextColor(color);
                this.totalView.setTextColor(color);
            }
            this.unitView.setTextColor(color);
            this.barcodeView.setTextColor(color);
            this.sizeView.setTextColor(color);
            this.colorView.setTextColor(color);
            this.notesView.setTextColor(color);
            this.vatView.setTextColor(color);
            this.vatCelsiusView.setTextColor(color);
            this.discView.setTextColor(color);
            this.discCelsiusView.setTextColor(color);
            this.extraView.setTextColor(color);
            this.extraCelsiusView.setTextColor(color);
            this.bonusQtyView.setTextColor(color);
        }
    }

    /**
     * Toggles the tapped editable row in or out of guidCache, then calls onEditDone, refreshes and
     * marks the host changed. Rows with an empty or all-zero guid are ignored, but the tapped row
     * becomes selected before that test.
     */
    public final class RemoveClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            PosItemAdapter posItemAdapter = PosItemAdapter.this;
            try {
                int intValue = ((Integer) view.getTag()).intValue();
                if (posItemAdapter.isEditable(intValue)) {
                    posItemAdapter.selectedRow = intValue;
                    if (intValue >= 0) {
                        DocumentState documentState = posItemAdapter.items[intValue];
                        if (documentState != null && !documentState.guid.equals("") && !posItemAdapter.items[intValue].guid.equals("00000000-0000-0000-0000-000000000000")) {
                            String guid = posItemAdapter.items[intValue].guid;
                            try {
                                // Toggles the row between removed and restored.
                                int indexOfMaterial = posItemAdapter.indexOfMaterial(guid);
                                String[] cache = posItemAdapter.guidCache;
                                if (indexOfMaterial != -1) {
                                    // Restoring frees the slot by moving the last used slot
                                    // into it.
                                    cache[indexOfMaterial] = cache[posItemAdapter.maxIndex--];
                                } else {
                                    // Removing appends the guid after the last used slot. Example:
                                    // cache A, B, C with maxIndex 2; restoring A copies C into
                                    // slot 0 and maxIndex becomes 1, so slot order is not kept,
                                    // and removing D then writes it into slot 2.
                                    cache[++posItemAdapter.maxIndex] = guid;
                                }
                            } catch (Exception e) {
                                ArbGlobal.addError("Acc221", e);
                            }
                            // These follow-ups run even if the toggle failed and was logged.
                            posItemAdapter.onEditDone();
                            posItemAdapter.onDataChanged();
                            posItemAdapter.onPriceSelected();
                        }
                    }
                }
            } catch (Exception e2) {
                ArbGlobal.addError("Acc217", e2);
            }
        }
    }

    /**
     * Selects the tapped row before delegating, since incrementQty works on selectedRow.
     */
    public final class IncreaseClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            try {
                int intValue = ((Integer) view.getTag()).intValue();
                PosItemAdapter posItemAdapter = PosItemAdapter.this;
                posItemAdapter.selectedRow = intValue;
                posItemAdapter.incrementQty();
            } catch (Exception exc) {
                ArbGlobal.addError("Acc975", exc);
            }
        }
    }

    /**
     * Selects the tapped row before delegating, since decrementQty works on selectedRow and
     * applies its own limits.
     */
    public final class DecreaseClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            try {
                int intValue = ((Integer) view.getTag()).intValue();
                PosItemAdapter posItemAdapter = PosItemAdapter.this;
                posItemAdapter.selectedRow = intValue;
                posItemAdapter.decrementQty();
            } catch (Exception exc) {
                ArbGlobal.addError("Acc974", exc);
            }
        }
    }

    /**
     * Shared by the name, total, barcode and notes columns, and by the unit, size and colour
     * columns when those settings are off.
     */
    public final class RowClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            PosItemAdapter.this.onRowClick(view);
        }
    }

    /**
     * Uses the host's getDefaultPrice value as the row's new quantity when it is nonzero, without
     * selecting the row. A zero value falls back to a row tap. The host is marked changed in both
     * paths, also when the row was not editable.
     */
    public final class FillQtyClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            PosItemAdapter posItemAdapter = PosItemAdapter.this;
            try {
                BaseScreen baseScreen = posItemAdapter.host;
                if (baseScreen == null) {
                    return;
                }
                double defaultPrice = baseScreen.getDefaultPrice();
                if (defaultPrice != 0.0d) {
                    int intValue = ((Integer) view.getTag()).intValue();
                    if (intValue >= 0) {
                        DocumentState documentState = posItemAdapter.items[intValue];
                        if (documentState != null && !documentState.guid.equals("") && !posItemAdapter.items[intValue].guid.equals("00000000-0000-0000-0000-000000000000") && posItemAdapter.isEditable(intValue)) {
                            DocumentState row = posItemAdapter.items[intValue];
                            row.quantity = defaultPrice;
                            row.applyAdjustment(posItemAdapter.vatNotApplicable, posItemAdapter.costAutoFill);
                            posItemAdapter.onDataChanged();
                        }
                    }
                } else {
                    posItemAdapter.onRowClick(view);
                }
                posItemAdapter.onPriceSelected();
            } catch (Exception exc) {
                ArbGlobal.addError("Acc069", exc);
            }
        }
    }

    /**
     * Acts only when priceEditable, which bindBill sets from the setting and the permission. A
     * nonzero getDefaultPrice value becomes the unit price; zero opens showPriceDialog for the
     * row.
     */
    public final class PriceClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            PosItemAdapter posItemAdapter = PosItemAdapter.this;
            try {
                BaseScreen baseScreen = posItemAdapter.host;
                if (baseScreen != null && posItemAdapter.priceEditable) {
                    int intValue = ((Integer) view.getTag()).intValue();
                    if (intValue >= 0) {
                        DocumentState documentState = posItemAdapter.items[intValue];
                        if (documentState != null && !documentState.guid.equals("") && !posItemAdapter.items[intValue].guid.equals("00000000-0000-0000-0000-000000000000") && posItemAdapter.isEditable(intValue)) {
                            posItemAdapter.selectedRow = intValue;
                            double defaultPrice = baseScreen.getDefaultPrice();
                            if (defaultPrice != 0.0d) {
                                DocumentState row = posItemAdapter.items[intValue];
                                row.totalDiscount = defaultPrice;
                                row.applyAdjustment(posItemAdapter.vatNotApplicable, posItemAdapter.costAutoFill);
                                posItemAdapter.onDataChanged();
                            } else {
                                posItemAdapter.showPriceDialog(baseScreen, posItemAdapter.items[intValue]);
                            }
                            posItemAdapter.onPriceSelected();
                        }
                    }
                }
            } catch (Exception exc) {
                ArbGlobal.addError("Acc219", exc);
            }
        }
    }

    /**
     * Offers host.handleMenu the material with quantity 1 and the position; if the host does not
     * handle it, onRowClick opens the edit dialog because selectedRow was just set.
     */
    public final class MaterialClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            PosItemAdapter posItemAdapter = PosItemAdapter.this;
            try {
                if (posItemAdapter.host == null) {
                    return;
                }
                int intValue = ((Integer) view.getTag()).intValue();
                if (intValue >= 0) {
                    DocumentState documentState = posItemAdapter.items[intValue];
                    if (documentState != null && !documentState.guid.equals("") && !posItemAdapter.items[intValue].guid.equals("00000000-0000-0000-0000-000000000000")) {
                        posItemAdapter.selectedRow = intValue;
                        if (posItemAdapter.host.handleMenu(null, posItemAdapter.items[intValue].reference, 1.0d, intValue)) {
                            return;
                        }
                        posItemAdapter.onRowClick(view);
                    }
                }
            } catch (Exception exc) {
                ArbGlobal.addError("Acc219", exc);
            }
        }
    }

    /**
     * Looks up the material's SizeGUID; with the all-zero GUID the tap opens the edit dialog
     * through onRowClick, otherwise host.onUpdate receives the size and material GUIDs. The row
     * test checks the material reference, not the line guid, for emptiness.
     */
    public final class SizeClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            PosItemAdapter posItemAdapter = PosItemAdapter.this;
            try {
                ArbGlobal.addMes("size_click");
                if (posItemAdapter.host == null) {
                    return;
                }
                int intValue = ((Integer) view.getTag()).intValue();
                if (intValue >= 0) {
                    DocumentState documentState = posItemAdapter.items[intValue];
                    if (documentState != null && !documentState.reference.equals("") && !posItemAdapter.items[intValue].guid.equals("00000000-0000-0000-0000-000000000000")) {
                        posItemAdapter.selectedRow = intValue;
                        String valueGuid = AppDatabase.getReadDatabase().getValueGuid("Materials", "SizeGUID", "GUID = '" + sqlText(posItemAdapter.items[intValue].reference) + "'");
                        if (valueGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            posItemAdapter.onRowClick(view);
                            return;
                        }
                        posItemAdapter.host.onUpdate(valueGuid, posItemAdapter.items[intValue].reference);
                    }
                }
            } catch (Exception exc) {
                ArbGlobal.addError("Acc219", exc);
            }
        }
    }

    /**
     * Same flow as SizeClickListener with ColorGUID, passing the colour and material GUIDs to
     * host.onSaveState.
     */
    public final class ColorClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            PosItemAdapter posItemAdapter = PosItemAdapter.this;
            try {
                ArbGlobal.addMes("color_click");
                if (posItemAdapter.host == null) {
                    return;
                }
                int intValue = ((Integer) view.getTag()).intValue();
                if (intValue >= 0) {
                    DocumentState documentState = posItemAdapter.items[intValue];
                    if (documentState != null && !documentState.reference.equals("") && !posItemAdapter.items[intValue].guid.equals("00000000-0000-0000-0000-000000000000")) {
                        posItemAdapter.selectedRow = intValue;
                        String valueGuid = AppDatabase.getReadDatabase().getValueGuid("Materials", "ColorGUID", "GUID = '" + sqlText(posItemAdapter.items[intValue].reference) + "'");
                        if (valueGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            posItemAdapter.onRowClick(view);
                            return;
                        }
                        posItemAdapter.host.onSaveState(valueGuid, posItemAdapter.items[intValue].reference);
                    }
                }
            } catch (Exception exc) {
                ArbGlobal.addError("Acc219", exc);
            }
        }
    }
}
