/*
 * Waits on a background thread, then has the UI thread move focus to the inventory screen's
 * barcode field.
 */
package app.main;

import acc.app.accapp.ManualInventory;

import arb.mhm.arbstandard.ArbGlobal;

public final class InventoryFocusThread extends Thread {
    public final ManualInventory inventory;

    public InventoryFocusThread(ManualInventory activity) {
        this.inventory = activity;
    }
    @Override
    public final void run() {
        // The pause happens here, so the UI thread stays free while waiting.
        ArbGlobal.sleepThread(300L);
        Runnable r = new Runnable() {
            @Override
            public final void run() {
                try {
                    inventory.barcodeEdit.requestFocus();
                }
                catch (Exception ex) {
                    ArbGlobal.addError("Acc1015", ex);
                }
            }
        };
        // requestFocus is a view call, so it is posted to the activity's UI thread.
        inventory.runOnUiThread(r);
    }
}
