/*
 * Handles the choice of a row in a SearchDialog for a PosTouchBase screen. The row goes either to
 * stateSpinner by its guid or to paymentSpinner by its name, and the dialog is dismissed
 * afterwards.
 */
package app.main;

import acc.app.accapp.PosTouchBase;
import acc.db.arbdatabase.ItemSelectionAdapter;
import acc.db.arbdatabase.RowData;
import acc.db.arbdatabase.SearchDialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class ItemSelectionHandler implements ItemSelectionAdapter.OnItemSelectedListener {
    public final PosTouchBase activity;
    public final SearchDialog table;

    public ItemSelectionHandler(PosTouchBase posTouchBase, SearchDialog headerTable) {
        this.activity = posTouchBase;
        this.table = headerTable;
    }

    @Override
    public void onItemSelected(RowData rowData) {
        try {
            boolean guid = rowData.guid.equals("00000000-0000-0000-0000-000000000000");
            PosTouchBase activity = this.activity;
            if (!guid)
                activity.stateSpinner(rowData.guid);
            else
                activity.paymentSpinner(rowData.name);
            // Dismiss runs only after the spinner update returns; an exception there leaves the
            // dialog open and is logged under Acc830.
            table.dismiss();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc830", ex);
        }
    }
}
