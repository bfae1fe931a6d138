/*
 * Selection listener of a SearchDialog. It hands the picked row on, by one of two routes, and
 * closes the dialog on the listener route.
 */
package acc.db.arbdatabase;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Row picked in a SearchDialog list: it goes to the screen that opened the dialog (its source
 * holder, else its search listener gets the row's code), then the dialog closes.
 */
public final class ResultCallback2 implements ItemSelectionAdapter.OnItemSelectedListener {
    public final SearchDialog owner;

    public ResultCallback2(SearchDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(RowData row) {
        // A null row is ignored, and the dialog stays open.
        if (row == null) return;
        // A screen that put its source holder on the dialog takes the row itself.
        if (owner.sourceHolder != null) {
            // On this route the forwarder handles the row, and the dialog is not dismissed here.
            new SearchResultForwarder(owner).onItemSelected(row);
            return;
        }
        try {
            // Only the row's code reaches the listener. A dialog with no listener just closes.
            if (owner.listener != null) owner.listener.onSearchText(row.code);
        } catch (Exception e) {
            // A listener error is logged, and the dialog still closes below.
            ArbGlobal.addError("DB441", e);
        }
        owner.dismiss();
    }
}
