/*
 * When a value is picked in a search dialog, parses the row's amount and negates it if the bill
 * screen is cancelling. It then applies the value as a quick total or a quick price, according to
 * quickPriceTotal2, and closes the dialog.
 */
package app.main;

import acc.app.accapp.PosBillScreen;
import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.ItemSelectionAdapter;
import acc.db.arbdatabase.RowData;
import acc.db.arbdatabase.SearchDialog;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class ScreenValueListener implements ItemSelectionAdapter.OnItemSelectedListener
{
    public final PosBillScreen screen;
    public final SearchDialog    listener;

    public ScreenValueListener(PosBillScreen screen, SearchDialog listener)
    {
        this.screen   = screen;
        this.listener = listener;
    }

    @Override
    public void onItemSelected(final RowData row)
    {
        try
        {
            double priceVal    = ArbConvert.StrToDouble(row.amount);
            boolean isCancelled = screen.isCancelling;
            // Example: an amount of "12.5" picked while cancelling is applied as -12.5.
            if (isCancelled) { priceVal *= (-1); }
            if(SettingsActivity.quickPriceTotal2) { screen.itemAdapter.applyQuickTotal(priceVal); }
            else { screen.itemAdapter.applyQuickPrice(priceVal); }
            // This is inside the try, so an exception earlier leaves the dialog open.
            listener.dismiss();
        }
        catch(Exception ex) { ArbGlobal.addError("Acc118", ex); }
    }
}
