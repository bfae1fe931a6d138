/*
 * Saves one counted item to the inventory table on a background thread. Only when
 * ManualInventory.saveItem succeeds does it post a ClearBarcodeRunnable to the activity's UI
 * thread. That runnable reads the activity and the material GUID from this thread's fields.
 */
package acc.app.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class AddInventoryThread extends Thread {

	public final ManualInventory inventory;
	public final String storeGuid;
	public final String materialGuid;
	public final double qty;
	public final int unity;
	public final double factor;
	public final String size;
	public final String color;

	public AddInventoryThread(ManualInventory inv, String store, String material, double quantity,
			int unity, double factor, String size, String color) {
		this.inventory = inv;
		this.storeGuid = store;
		this.materialGuid = material;
		this.qty = quantity;
		this.unity = unity;
		this.factor = factor;
		this.size = size;
		this.color = color;
	}

	@Override
	public void run() {
		try {
			// A false result comes only from saveItem's catch, which has already logged and shown
			// the error, so the UI is left as it is.
			if (!ManualInventory.saveItem(inventory, storeGuid, materialGuid, qty, unity, factor, size, color)) {
				return;
			}

			inventory.runOnUiThread(new ClearBarcodeRunnable(this));
		} catch (Exception ex) {
			ArbGlobal.addError("Acc1182", ex);
		}
	}
}
