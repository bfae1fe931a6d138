package app.main;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Redraws the order's item lines on the UI thread after a tap changed a line's added quantity.
 */
public final class BillItemLine implements Runnable {
    public final PosItemsAdapter adapter;

    public BillItemLine(PosItemsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1164", e);
        }
    }
}
