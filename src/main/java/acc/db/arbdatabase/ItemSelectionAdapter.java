/*
 * Holds the state shared by pick-list adapters: the rows, the selected row, a progress dialog and
 * the callbacks that hear of a pick. pickListener decides who is told of a pick: an explicit
 * listener wins, otherwise the general callback if it implements the pick interface.
 */
package acc.db.arbdatabase;

import android.app.Dialog;

import arb.mhm.arbstandard.ArbBaseAdapter;

/**
 * Base of the pick lists: the rows, the selected row and the listener told of a pick.
 */
public abstract class ItemSelectionAdapter extends ArbBaseAdapter {

    public RowData[] items;
    public Dialog progressDialog;
    public Callback callback;
    public OnItemSelectedListener listener;
    public int selectedIndex = 0;
    /** Rows shown. */
    public int count = 0;

    public interface OnItemSelectedListener extends Callback {
        void onItemSelected(RowData item);
    }

    /** What a list tells of its rows: a pick listener, or the table map of a long press (MapTableRef). */
    public interface Callback {
    }

    /** The listener told of a pick: listener, else a callback that is one. */
    public final OnItemSelectedListener pickListener() {
        if (listener != null) return listener;
        // Returns null when neither is set, or when the callback only serves long presses.
        return callback instanceof OnItemSelectedListener ? (OnItemSelectedListener) callback : null;
    }

}
