/*
 * Passes a row chosen in a SearchDialog to the PosSales screen that opened it. The dialog's source
 * holder is cast to PosSales.SearchResultListener, its owner receives the row GUID as the chosen
 * customer, and the search dialog is dismissed.
 */
package acc.db.arbdatabase;

import acc.app.accapp.PosSales;

import arb.mhm.arbstandard.ArbGlobal;

public final class SearchResultForwarder implements ItemSelectionAdapter.OnItemSelectedListener
{
    public final SearchDialog owner;

    public SearchResultForwarder(SearchDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(RowData data)
    {
        SearchDialog.SearchSourceHolder sourceHolder = owner.sourceHolder;
        // Without a source holder there is nobody to notify, so the selection is dropped.
        if (sourceHolder == null) return;

        // Precondition: the holder must be a PosSales.SearchResultListener, because this cast sits
        // outside the try.
        PosSales.SearchResultListener holder = ((PosSales.SearchResultListener) sourceHolder);
        try
        {
            holder.owner.onCustomerChosen(data.guid);
            holder.searchDialog.dismiss();
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc467", ex);
        }
    }
}
