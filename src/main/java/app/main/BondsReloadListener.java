/*
 * Dialog click handler that reloads bonds from the default database, passing bonds.currentGuid so
 * the current record is kept; which button was pressed is ignored.
 */
package app.main;

import acc.app.accapp.Bonds;
import acc.db.arbdatabase.AppDatabase;

import android.content.DialogInterface;

public final class BondsReloadListener implements DialogInterface.OnClickListener {
	public final Bonds bonds;

	public BondsReloadListener(Bonds bonds) {
		this.bonds = bonds;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		bonds.reloadBonds(false, AppDatabase.defaultDatabase, false, false, bonds.currentGuid);
	}
}
