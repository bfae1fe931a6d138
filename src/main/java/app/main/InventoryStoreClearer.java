/*
 * Deletes every InventoryStore row for one store on a background thread, then has the inventory
 * screen reload its tree on its UI thread. The progress dialog is cancelled in finally, so it
 * closes whether the delete succeeds or fails.
 */
package app.main;

import acc.app.accapp.ManualInventory;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

import acc.db.arbdatabase.AppDatabase;

public final class InventoryStoreClearer extends Thread {

	public final ManualInventory inventory;
	public final String storeGuid;
	public final ProgressDialog dialog;
	   
	public InventoryStoreClearer(ManualInventory inventory, String storeGuid, ProgressDialog dialog) {

		this.inventory = inventory;
		this.storeGuid = storeGuid;
		this.dialog = dialog;
	}

	public final void run() {

		try {
			
			String sql;
			String sqlWhere;
			
			sqlWhere = "(1 = 1) " 
					+ " and StoreGUID = '" + storeGuid + "'";
			
			sql = "delete from InventoryStore where " + sqlWhere;
			AppDatabase.getDb().execSQL(sql);

			// The tree reload touches views, so it is posted to the UI thread rather than run
			// here.
			inventory.runOnUiThread(new Runnable() {
				public void run() {
					inventory.loadInventoryTree("00000000-0000-0000-0000-000000000000", false);
				}
			});
						
		} catch (Exception e1) {
			
			ArbGlobal.addError("Acc1178", e1);
		
		} finally {
			
			dialog.cancel();
		}
		
	}

}
