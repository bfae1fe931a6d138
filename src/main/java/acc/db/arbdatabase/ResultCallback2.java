package acc.db.arbdatabase;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Row picked in a SearchDialog list: its code goes to the dialog's search listener (the screen that
 * opened it), then the dialog closes.
 */
public final class ResultCallback2 implements ItemSelectionAdapter.OnItemSelectedListener {
    public final SearchDialog owner;

    public ResultCallback2(SearchDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(RowData row) {
        try {
            if (row != null && owner.listener != null) owner.listener.onSearchText(row.code);
        } catch (Exception e) {
            ArbGlobal.addError("DB441", e);
        }
        owner.dismiss();
    }
}
