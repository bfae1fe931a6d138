/*
 * Item click listener for the order items list. It writes the clicked position into the adapter's
 * selectedPosition and, only when that changes, posts an AdapterNotifyTask through the owner's
 * context so the list redraws. A repeated click on the same row does nothing.
 */
package app.main;

import android.view.View;
import android.widget.AdapterView;

import arb.mhm.arbstandard.ArbGlobal;

public final class OrderItemClickListener implements AdapterView.OnItemClickListener {
    public final OrderItemsAdapter owner;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (owner.selectedPosition != position) {
            owner.selectedPosition = position;
            try {
                owner.context.runOnUiThread(new AdapterNotifyTask(owner));
            } catch (Exception e) {
                ArbGlobal.addError("Acc218", e);
            }
        }
    }

    public OrderItemClickListener(OrderItemsAdapter owner) {
        this.owner = owner;
    }
}
