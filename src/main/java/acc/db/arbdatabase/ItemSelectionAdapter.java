package acc.db.arbdatabase;

import android.app.Dialog;

import arb.mhm.arbstandard.ArbBaseAdapter;

public class ItemSelectionAdapter extends ArbBaseAdapter {

    public RowData[] items;
    public Dialog progressDialog;
    public Callback callback;
    public OnItemSelectedListener listener;
    public int selectedIndex = 0;

    public interface OnItemSelectedListener {
        void onItemSelected(RowData item);
    }

    public interface Callback {
    }

}
