/*
 * Runnable that tells the wrapped order items adapter its data changed; OrderItemClickListener
 * posts it to the UI thread, and any failure is only logged.
 */
package app.main;

import arb.mhm.arbstandard.ArbGlobal;

public final class AdapterNotifyTask implements Runnable {
    public final OrderItemsAdapter adapter;

    public AdapterNotifyTask(OrderItemsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            ArbGlobal.addError("Acc345", e);
        }
    }
}
