/*
 * Runs one bitmap print through PrintManager2.printBitmap on its own thread, so it must be started
 * rather than run directly. The constructor stores every argument in final fields. run passes them
 * on together with SettingsActivity.printRemoteSystem, which is read when the thread runs rather
 * than when it is built, and logs any exception under Acc255 instead of letting it end the thread.
 */
package app.main;

import acc.app.accapp.PrintManager2;
import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.PreviewLabels;

import arb.mhm.arbstandard.ArbGlobal;

public final class BackgroundTask extends Thread
	{
		public final ArbBaseActivity database;
		public final String tableName;
		public final String guid;
		public final boolean showDialog;
		public final String message;
		public final boolean retry;
		public final boolean silent;
		public final PreviewLabels callback;
		public final PrintManager2 activity;
		@Override
		public final void run()
		{
			try {
				PrintManager2.printBitmap(activity, database, tableName, guid, 4, showDialog, message, SettingsActivity.printRemoteSystem, retry, silent, callback, 1);
			} catch (Exception ex) {
				ArbGlobal.addError("Acc255", ex);
			}
		}
		public BackgroundTask(PrintManager2  activity, PosRecord database, String table, 
				boolean showDialog, String message, 
				boolean retry, boolean silent, PreviewLabels callback)
		{
			this.activity = activity;
			this.database = database;
			this.tableName = table;
			this.guid = "00000000-0000-0000-0000-000000000000";
			this.showDialog = showDialog;
			this.message = message;
			this.retry = retry;
			this.silent = silent;
			this.callback = callback;
		}
	}
