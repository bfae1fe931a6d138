/*
 * Handles a tap on a POS item list row. It raises the tapped item's addQty by one while that is
 * below qty, marks the row as selected on the adapter, and posts BillItemLine on the host's UI
 * thread.
 */
package app.main;

import android.view.View;
import android.widget.AdapterView;

import arb.mhm.arbstandard.ArbGlobal;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final PosItemsAdapter owner;

    public ItemClickListener(PosItemsAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int selectedIndex, long id) {
        try {
            PosItemsAdapter adapter = this.owner;
            // A null slot is ignored; an index outside items throws and is logged under Acc092.
            PosItemsAdapter.OrderItem item = adapter.items[selectedIndex];
            if (item != null) {
                // Increment the added quantity if current qty is above it.
                if (item.qty > item.addQty) item.addQty = item.addQty + 1.0D;
                adapter.selectedPosition = selectedIndex;

                try {
                    PosItemsAdapter adaptertemp = adapter;
                    if (adaptertemp.host != null) adaptertemp.host.runOnUiThread(new BillItemLine(adaptertemp));
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc218", ex);
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc092", ex);
        }
    }
}
