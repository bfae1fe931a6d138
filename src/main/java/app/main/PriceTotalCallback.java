/*
 * Called when an item is picked from a search list. It adds a material line to the POS bill with a
 * unit price scaled by factor, dismisses the search dialog and then selects the row at rowIndex
 * again in the item adapter. Errors are logged as Acc717.
 */
package app.main;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class PriceTotalCallback implements acc.db.arbdatabase.ItemSelectionAdapter.OnItemSelectedListener {

    public final acc.app.accapp.PosBillScreen screen;
    public final double factor;
    public final int priceType;
    public final acc.db.arbdatabase.SearchDialog onDone;
    public final int rowIndex;

    public PriceTotalCallback(
            double factor,
            int priceType,
            int rowIndex,
            acc.app.accapp.PosBillScreen screen,
            acc.db.arbdatabase.SearchDialog onDone
    ) {
        this.screen = screen;
        this.factor = factor;
        this.priceType = priceType;
        this.onDone = onDone;
        this.rowIndex = rowIndex;
    }

    @Override
    public final void onItemSelected(acc.db.arbdatabase.RowData selected) {
        acc.app.accapp.PosBillScreen target = screen;
        try {
            // Every field of the picked row is parsed from a string. The price is amount /
            // unitFactor * factor, so an amount of "50", a unitFactor of "10" and a factor of 2
            // give 10. Quantity, price level, unit and unit factor are passed through, the three
            // text arguments are empty strings and the last two numbers are 0.
            target.addMaterialLine(
                    selected.guid,
                    ArbConvert.StrToDouble(selected.amount) / ArbConvert.StrToDouble(selected.unitFactor) * factor,
                    ArbConvert.StrToDouble(selected.quantity),
                    ArbConvert.StrToInt(selected.priceLevel),
                    selected.unit,
                    "",
                    ArbConvert.StrToDouble(selected.unitFactor),
                    "",
                    "",
                    true,
                    false,
                    priceType,
                    0,
                    0);
            // The dialog is closed first, and only then is rowIndex selected again in the bill's
            // item adapter.
            onDone.dismiss();
            target.itemAdapter.selectRow(rowIndex);
        } catch (Exception e) {
            ArbGlobal.addError("Acc717", e);
        }
    }
}
