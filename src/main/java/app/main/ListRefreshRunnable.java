/*
 * Loads the all-zero GUID order into the adapter's activity when the list is empty; otherwise it
 * loads the first row's order, marks position 0 selected and refreshes the list.
 */
package app.main;

import arb.mhm.arbstandard.ArbGlobal;

public final class ListRefreshRunnable implements Runnable {
    public final PosOrderAdapter holder;

    public ListRefreshRunnable(PosOrderAdapter holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        PosOrderAdapter holder = this.holder;
        try {
            if (holder.count == 0) {
                holder.activity.loadOrder("00000000-0000-0000-0000-000000000000");
            } else {
                // The GUID and the position are set together so the highlighted row matches the
                // loaded order.
                holder.selectedGuid = holder.rows[0].guid;
                holder.activity.loadOrder(holder.selectedGuid);
                holder.selectedPosition = 0;
                holder.notifyDataSetChanged();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc094", e);
        }
    }
}
