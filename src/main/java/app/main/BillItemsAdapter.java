/*
 * Adds database loading, row drawing and totals to the row store. A stored bill is read in two
 * steps: queryBillItems opens a cursor on its rows, and fillItems later drains and closes it. If
 * no cursor is waiting, fillItems queries itself. The show flags decide which columns getView
 * builds. computeTotals, getCostTotal and countPricedRows all walk the same first count rows.
 */
package app.main;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.NumericState;
import acc.db.arbdatabase.StateFlags;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * The lines of a bill on its screen (BillScreen and the transfer and assembly screens on it): loads
 * the rows of a stored bill or takes the rows being entered, shows one line per row with the
 * columns the bill pattern asks for, and sums them for the bill's totals.
 */
public final class BillItemsAdapter extends BaseItemsAdapter {
    public BillScreen activity, owner;
    public boolean editable = true, useUnits = true, showPrice = true, showNotes = false, showVat = false, showVatPercent = false,
            vatAutomatic = false, showBonusQty = false, showDisc = false, showDiscPercent = false, showExtra = false,
            showCost = false, showStore = false, showExtraPercent = false, useMaterialTax = false, isDecreasing = false,
            isOrder = false, allowPriceChange = true, autoHideMaterials = false, unitPriceFromTotal = false;
    public String unitsPatternGuid = "", priceField = "", storeGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * An altRowColor of -1 turns striping off, leaving every unselected row in rowColor.
     */
    public int rowColor = Color.WHITE, altRowColor = -1, textColor = Color.BLACK, negativeColor = Color.RED;
    /** Rows read by queryBillItems, taken by the next fillItems that loads the bill. */
    public ArbDbCursor cursor;

    /** Reads the bill's stored rows (off the UI thread); fillItems then shows them. */
    public void queryBillItems(String billGuid) throws Exception {
        // Any cursor that was read but never consumed is closed before it is replaced.
        closeCursor();
        // A missing unit factor becomes 1, and the name column follows the program's language.
        // Ordering by Number keeps rows in the order they were entered. The bill guid is bound as
        // a parameter rather than joined into the text.
        cursor = BillingUtils.query(" select BillItems.GUID, BillItems.MaterialGUID, BillItems.StoreGUID, BillItems.CostGUID, "
                + " BillItems.Price, BillItems.Qty, BillItems.Unity, coalesce(" + BillingUtils.UNIT_FACTOR + ", 1) as UnitFact, BillItems.VAT, BillItems.VATCelsius, "
                + " BillItems.Disc, BillItems.DiscCelsius, BillItems.Extra, BillItems.ExtraCelsius, BillItems.BonusQty, "
                + " BillItems.VatGUID, BillItems.Notes, Materials.Code, Materials." + AppDatabase.getNameColumn() + " as Name "
                + " from BillItems left join Materials on Materials.GUID = BillItems.MaterialGUID "
                + " where BillItems.ParentGUID = ? order by BillItems.Number ", billGuid);
    }

    public void closeCursor() {
        if (cursor != null) cursor.close();
        cursor = null;
    }

    /**
     * fromBill: replaces the rows with the bill's stored ones (quantities back in the unit they
     * were entered in). Otherwise adds the first staged rows of lines. Empty cost and store take
     * the defaults.
     */
    public void fillItems(StateFlags[] lines, int staged, String billGuid, boolean fromBill, String unitsGuid,
                          String defaultCost, String defaultStore) {
        try {
            if (fromBill) {
                // Stored rows replace everything, so the removed-guid list is also cleared:
                // nothing loaded yet has been removed.
                count = 0;
                items = new StateFlags[0];
                deletedGuids.clear();
                // A cursor already left by queryBillItems is used as is. Otherwise the query runs
                // here when a bill guid is given.
                if (cursor == null && billGuid != null && !billGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    queryBillItems(billGuid);
                }
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        StateFlags it = new StateFlags();
                        it.guid = cursor.getGuid("GUID");
                        it.materialGuid = cursor.getGuid("MaterialGUID");
                        it.storeGuid = cursor.getGuid("StoreGUID");
                        it.costGuid = cursor.getGuid("CostGUID");
                        it.unitIndex = cursor.getInt("Unity");
                        // A factor of 0 is treated as 1 to avoid dividing by zero. Quantities are
                        // stored in base units and divided back: stored Qty 24 with factor 12
                        // shows 2.
                        it.unitFactor = cursor.getDouble("UnitFact") == 0 ? 1 : cursor.getDouble("UnitFact");
                        it.qty = cursor.getDouble("Qty") / it.unitFactor;
                        it.bonusQty = cursor.getDouble("BonusQty") / it.unitFactor;
                        it.price = cursor.getDouble("Price");
                        it.vat = cursor.getDouble("VAT");
                        it.vatPercent = cursor.getDouble("VATCelsius");
                        it.discount = cursor.getDouble("Disc");
                        it.discPercent = cursor.getDouble("DiscCelsius");
                        it.extra = cursor.getDouble("Extra");
                        it.extraPercent = cursor.getDouble("ExtraCelsius");
                        it.taxGuid = cursor.getGuid("VatGUID");
                        it.notes = cursor.getStr("Notes");
                        it.name = cursor.getStr("Name");
                        // count is still the number of rows before this one, so numbering runs 1,
                        // 2, 3.
                        it.number = count + 1;
                        addItem(it);
                        cursor.moveToNext();
                    }
                    // Closing and nulling the cursor makes the next load query afresh.
                    closeCursor();
                }
            }
            // Staged rows come after any stored rows. Nulls are skipped, and at most staged
            // entries are taken. The objects from lines themselves are added, so the cost and
            // store defaults are written into the caller's rows.
            for (int i = 0; lines != null && i < staged && i < lines.length; i++) {
                StateFlags it = lines[i];
                if (it == null) continue;
                if (it.costGuid.equals("00000000-0000-0000-0000-000000000000")) it.costGuid = defaultCost;
                if (it.storeGuid.equals("00000000-0000-0000-0000-000000000000")) it.storeGuid = defaultStore;
                addItem(it);
            }
            // The list is redrawn once after loading, even though addItem already notified the
            // list for each row.
            onDataChanged();
        } catch (Exception e) {
            // On failure the rows stay as far as they were loaded, and the error is only logged.
            ArbGlobal.addError("Acc1190", e);
        }
    }

    /** Moves every row to the store (a transfer's out or in store). */
    public void setStoreGuid(String guid) {
        // Only the current rows are changed. addItem does not read this field, so rows added later
        // keep their own store.
        storeGuid = guid;
        for (int i = 0; i < count; i++) items[i].storeGuid = guid;
    }

    /** Net amount of a row: gross less its discount plus its extra. */
    public static double net(StateFlags it) {
        // For example, qty 2 at price 50 with discount 10 and extra 5 gives 95.
        return gross(it) - it.discount + it.extra;
    }

    /**
     * Sums of the rows: total the net amounts, tax their VAT, discount their discounts, amount the
     * quantities and count the rows.
     */
    public NumericState computeTotals() {
        // Example: two rows with net 95 and 100 and VAT 5 and 10 give total 195, tax 15 and
        // balance 210. amount adds quantities in their entered units, whichever unit each row
        // uses.
        NumericState s = new NumericState();
        for (int i = 0; i < count; i++) {
            StateFlags it = items[i];
            s.total += net(it);
            s.tax += it.vat;
            s.discount += it.discount;
            s.amount += it.qty;
            s.count++;
        }
        s.balance = s.total + s.tax;
        return s;
    }

    /** Cost of the rows' quantities (in base units) at the average purchase cost up to the date. */
    public double getCostTotal(String date) throws Exception {
        double total = 0;
        for (int i = 0; i < count; i++) {
            StateFlags it = items[i];
            // The quantity goes back to base units before costing: 2 boxes with factor 12 at cost
            // 3 add 72. This makes one cost lookup per row.
            total += it.qty * it.unitFactor * BillingUtils.materialCost(it.materialGuid, date);
        }
        return total;
    }

    /** Rows with a quantity and a price. */
    public int countPricedRows() {
        int n = 0;
        for (int i = 0; i < count; i++) if (items[i].qty != 0 && items[i].price != 0) n++;
        return n;
    }

    /** A second tap on the selected row opens it for editing. */
    public void onReselect() {
        // When nothing is selected this sets editIndex to -1.
        editIndex = selectedIndex;
        onDataChanged();
    }

    private TextView cell(LinearLayout row, String text, float weight, int color) {
        TextView t = new TextView(row.getContext());
        t.setText(text);
        t.setTextColor(color);
        t.setSingleLine(true);
        row.addView(t, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return t;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StateFlags it = items[position];
        // A fresh row is built on every call, so its cells always match the current show flags.
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Rows with a negative quantity are drawn in negativeColor.
        int color = it.qty < 0 ? negativeColor : textColor;
        // The selected row's colour overrides striping. Otherwise odd positions take altRowColor
        // when it is set.
        int back = position == selectedIndex ? AppDatabase.getSelectedColor()
                : (position % 2 == 1 && altRowColor != -1 ? altRowColor : rowColor);
        row.setBackgroundColor(back);
        // Number, name, quantity and the net amount are always shown. The flags only add columns
        // between them, and the weights share the width.
        cell(row, Integer.toString(position + 1), 0.5f, color);
        cell(row, it.name, 3, color);
        cell(row, BillingUtils.formatQty(it.qty, true), 1, color);
        if (showBonusQty) cell(row, BillingUtils.formatQty(it.bonusQty, false), 1, color);
        if (showPrice) cell(row, BillingUtils.formatPrice(it.price, true), 1, color);
        if (showDisc) cell(row, BillingUtils.formatAmount(it.discount, false), 1, color);
        if (showDiscPercent) cell(row, BillingUtils.formatAmount(it.discPercent, false), 1, color);
        if (showExtra) cell(row, BillingUtils.formatAmount(it.extra, false), 1, color);
        if (showExtraPercent) cell(row, BillingUtils.formatAmount(it.extraPercent, false), 1, color);
        if (showVat) cell(row, BillingUtils.formatAmount(it.vat, false), 1, color);
        if (showVatPercent) cell(row, BillingUtils.formatAmount(it.vatPercent, false), 1, color);
        if (showStore) cell(row, it.storeName, 1, color);
        if (showCost) cell(row, it.costName, 1, color);
        cell(row, BillingUtils.formatAmount(net(it), true), 1.5f, color);
        if (showNotes) cell(row, it.notes, 2, color);
        return row;
    }
}
