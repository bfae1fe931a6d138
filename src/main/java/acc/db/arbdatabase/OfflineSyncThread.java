/*
 * Runs on a worker thread and copies one table through a TableSyncer built from the main and
 * auxiliary SQL connections. It then copies the dependent tables that this table's name selects,
 * keyed by the same GUIDs. When the copy finishes, it posts activity.quit to the UI thread. The
 * progress dialog is dismissed whether the copy succeeds or fails.
 */
package acc.db.arbdatabase;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Background thread that syncs a table offline, together with its dependent
 * tables for the given GUIDs, then quits the activity.
 */
public final class OfflineSyncThread extends Thread {
	public final String tableName;
	public final ArbBaseActivity activity;
	/**
	 * Comma-separated GUID list, placed as is inside each IN (...) clause. Empty means the whole
	 * table.
	 */
	public final String guidList;
	public final ProgressDialog progressDialog;

	public OfflineSyncThread(String tableName, ArbBaseActivity owner, String guidList, ProgressDialog progressDialog) {
		this.tableName = tableName;
		this.activity = owner;
		this.guidList = guidList;
		this.progressDialog = progressDialog;
	}

	@Override
	public void run() {
		final Activity owner = activity;
		final Dialog progress = progressDialog;
		final String table = tableName;
		String guids = guidList;
		try {
			ArbGlobal.addMes("SyncOffline: " + table);
			TableSyncer syncer = new TableSyncer(AppDatabase.mainSql(), AppDatabase.auxSql());
			String condition = "";
			// With a GUID list, the main table is filtered by it. Without one, the condition stays
			// empty so the whole table is copied. guids becomes a subquery, so child filters read,
			// for example, ParentGUID in (select GUID from Stores).
			if (!guids.equals("")) {
				condition = " GUID in (" + guids + ")";
			}
			else {
				guids = "select GUID from " + table;
			}
			syncer.syncTableSimple(table, condition, true);
			// Only one branch runs. A table name not listed copies only itself.
			if (table.equals("Materials")) {
				syncer.syncTableSimple("BarcodeMat", " MaterialGUID in (" + guids + ")", true);
				syncer.syncTableSimple("AssembleMaterial", " ParentGUID in (" + guids + ")", true);
			}
			else if (table.equals("Customers")) {
				// Copies the Accounts rows that the chosen customers reference through
				// AccountGUID, not rows keyed by the customer GUIDs.
				syncer.syncTableSimple("Accounts", " GUID in (select Customers.AccountGUID from Customers where Customers.GUID in (" + guids + ")) ", true);
			}
			else if (table.equals("Accounts")) {
				syncer.syncTableSimple("AccountItems", " ParentGUID in (" + guids + ")", true);
			}
			else if (table.equals("Stores")) {
				syncer.syncTableSimple("StoreItems", " ParentGUID in (" + guids + ")", true);
			}
			else if (table.equals("Cost")) {
				syncer.syncTableSimple("CostItems", " ParentGUID in (" + guids + ")", true);
			}
			else if (table.equals("Groups")) {
				syncer.syncTableSimple("GroupItems", " ParentGUID in (" + guids + ")", true);
			}
			else if (table.equals("Parts")) {
				syncer.syncTableSimple("PartItems", " ParentGUID in (" + guids + ")", true);
			}
			else if (table.equals("Property")) {
				syncer.syncTableSimple("PropertyItems", " ParentGUID in (" + guids + ")", true);
			}
			else if (table.equals("OffersForm")) {
				syncer.syncTableSimple("OffersFormItems", " ParentGUID in (" + guids + ")", true);
				syncer.syncTableSimple("OffersFormWithout", " ParentGUID in (" + guids + ")", true);
				syncer.syncTableSimple("OffersFormSource", " ParentGUID in (" + guids + ")", true);
			}
			else if (table.equals("TransferPatterns")) {
				// Copies both the inbound and the outbound bill pattern referenced by each chosen
				// transfer pattern.
				syncer.syncTableSimple("BillsPatterns", " GUID in (select PatternsInGUID from TransferPatterns where GUID in (" + guids + ")) " +
						"or GUID in (select PatternsOutGUID from TransferPatterns where GUID in (" + guids + ")) ", true);
			}
			else if (table.equals("AssemblePatterns")) {
				syncer.syncTableSimple("BillsPatterns", " GUID in (select PatternsInGUID from AssemblePatterns where GUID in (" + guids + ")) " +
						"or GUID in (select PatternsOutGUID from AssemblePatterns where GUID in (" + guids + ")) ", true);
			}
			try {
				// quit is posted to the UI thread because it touches the activity. The post does
				// not wait for it to run.
				owner.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							activity.quit();
						} catch (Exception e) {
							ArbGlobal.addError("DB197", e);
						}
					}
				});
			} catch (Exception e) {
				ArbGlobal.addError("DB193", e);
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB197", e);
		} finally {
			// In finally, so the dialog closes even when syncing throws.
			progress.dismiss();
		}
	}
}
