/*
 * Shows the search dialog over a bill list, then installs a row listener. Picking a row selects
 * that row's item in the screen's item adapter and closes the dialog. If the list's selectedIndex
 * is 0 after showing, the dialog closes at once. Failures in the row handler and in the outer
 * steps are logged under separate codes.
 */
package app.main;

import app.pos.tables.PosBillList;

import acc.app.accapp.PosBillScreen;
import acc.db.arbdatabase.ItemSelectionAdapter;
import acc.db.arbdatabase.RowData;
import acc.db.arbdatabase.SearchDialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class DataLoadTask implements Runnable {
	public final PosBillScreen     activity;
	public final SearchDialog      database;
	public final PosBillList       loader;

	public DataLoadTask(PosBillScreen activity, SearchDialog database, PosBillList loader) {
		this.activity   = activity;
		this.database   = database;
		this.loader     = loader;
	}

	public final void run() {
		try {
			database.show(loader, false);
			loader.listener = new ItemSelectionAdapter.OnItemSelectedListener() {
				@Override
				public final void onItemSelected(RowData row) {
					try {
						activity.itemAdapter.selectItem(row.guid);
						database.dismiss();
					}
					catch (Exception ex) {
						ArbGlobal.addError("Acc118", ex);
					}
				}
			};
			if (loader.selectedIndex == 0)
				database.dismiss();
		}
		catch (Exception ex) {
			ArbGlobal.addError("Acc1216", ex);
		}
	}
}
