/*
 * Called when an item is picked from a search list. It first selects the matching code in the POS
 * item adapter, then adds a material line priced the same way as PriceTotalCallback. When the
 * offersShowUnity2 setting is on, it opens handleMenu for the last row. It then selects rowIndex
 * again and dismisses the search dialog. Errors are logged as Acc719.
 */
package app.main;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class RecordTotalsCallback implements acc.db.arbdatabase.ItemSelectionAdapter.OnItemSelectedListener {

    public final acc.app.accapp.PosBillScreen screen;
    public final double factor;
    public final int priceType;
    public final int rowIndex;
    public final acc.db.arbdatabase.SearchDialog onDone;

    public RecordTotalsCallback(
            double factor,
            int priceType,
            int rowIndex,
            acc.app.accapp.PosBillScreen screen,
            acc.db.arbdatabase.SearchDialog onDone
    ) {
        this.screen = screen;
        this.factor = factor;
        this.priceType = priceType;
        this.rowIndex = rowIndex;
        this.onDone = onDone;
    }

    @Override
    public final void onItemSelected(acc.db.arbdatabase.RowData selected) {
        acc.app.accapp.PosBillScreen target = screen;
        try {
            target.itemAdapter.selectByCode(selected.code);
            // The price is factor * (amount / unitFactor). For example, an amount of "50", a
            // unitFactor of "10" and a factor of 2 give 10. The remaining arguments match
            // PriceTotalCallback.
            target.addMaterialLine(
                    selected.guid,
                    factor * (ArbConvert.StrToDouble(selected.amount) / ArbConvert.StrToDouble(selected.unitFactor)),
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
            if (acc.app.accapp.SettingsActivity.offersShowUnity2) {
                // Targets the item adapter's last row, index itemCount - 1, passing the picked
                // GUID and 1.0.
                target.handleMenu(null, selected.guid, 1.0, target.itemAdapter.itemCount - 1);
            }
            // Unlike PriceTotalCallback, the row is selected before the dialog is dismissed.
            target.itemAdapter.selectRow(rowIndex);
            onDone.dismiss();
        } catch (Exception e) {
            ArbGlobal.addError("Acc719", e);
        }
    }
}
