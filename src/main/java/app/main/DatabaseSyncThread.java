/*
 * Runs PrintManager2.printBitmap on its own thread with the values captured by the constructor.
 * SettingsActivity.printRemoteSystem is read when the thread runs, not when it is built, so a
 * change made in between is used. Any exception is logged rather than escaping the thread.
 */
package app.main;

import acc.app.accapp.PrintManager2;
import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.PreviewLabels;

import arb.mhm.arbstandard.ArbGlobal;

public final class DatabaseSyncThread extends Thread {
	public final PrintManager2	host;
	public final ArbBaseActivity	database;
	public final String		name;
	public final String		tag;
	public final boolean		flag;
	public final boolean		forceSync;
	public final PreviewLabels	options;
	public final int		mode;

	public DatabaseSyncThread(PrintManager2 host, ArbBaseActivity database,
			String name, String tag, boolean forceSync, PreviewLabels options, int mode) {
		this.host	= host;
		this.database	= database;
		this.name	= name;
		this.tag	= tag;
		// No constructor parameter sets flag, so it is always false.
		this.flag	= false;
		this.forceSync	= forceSync;
		this.options	= options;
		this.mode	= mode;
	}

	@Override
	public final void run() {
		try {
			PrintManager2.printBitmap(host, database, name, tag, 11, flag,
				"00000000-0000-0000-0000-000000000000", SettingsActivity.printRemoteSystem, forceSync, false, options, mode);
		}
		catch (Exception ex) {
			ArbGlobal.addError("Acc612", ex);
		}
	}
}
