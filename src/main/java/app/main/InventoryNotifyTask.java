/*
 * Runnable that tells the wrapped inventory adapter its data changed; InventoryAdapter posts it to
 * the UI thread after a selection change, and any failure is only logged.
 */
package app.main;

import arb.mhm.arbstandard.ArbGlobal;

public final class InventoryNotifyTask implements Runnable {
    public final InventoryAdapter adapter;

    public InventoryNotifyTask(InventoryAdapter adapter) {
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
