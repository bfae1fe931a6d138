/*
 * Opens a preview window labelled with the part string for the given name, with the
 * OrderItemsPrinter owner serving as the BillPrinter callback. Errors are printed to the stack
 * trace rather than logged through ArbGlobal.
 */
package app.main;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.PreviewLabels;

import com.taldavik.delivery.R;

public final class PartsLoadTask implements Runnable {
	public final ArbBaseActivity database;
	public final String            name;
	public final BillPrinter       callback;
	public final boolean           flag;

	public PartsLoadTask(OrderItemsPrinter owner, ArbBaseActivity database, String str, boolean z) {
		this.database = database;
		name = str;
		callback = owner;
		flag = z;
	}

	public final void run() {
		try {
			PreviewLabels options = new PreviewLabels(0);
			options.label = AppDatabase.getString(R.string.part);
			new PreviewWindow(database, name, callback, options, flag);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
