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

    public interface OnItemSelectedListener {
        void onItemSelected(RowData item);
    }

    public interface Callback {
    }

}
