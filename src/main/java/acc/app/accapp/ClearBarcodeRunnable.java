/*
 * Runs on the UI thread after a save succeeds, emptying the barcode field and reloading the
 * inventory list focused on the saved material.
 */
package acc.app.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class ClearBarcodeRunnable implements Runnable {

	public final AddInventoryThread thread;

	public ClearBarcodeRunnable(AddInventoryThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		try {
			thread.inventory.barcodeEdit.setText("");
			thread.inventory.loadInventoryTree(thread.materialGuid, false);
		} catch (Exception ex) {
			ArbGlobal.addError("Acc1181", ex);
		}
	}
}
