/*
 * Imports one CSV-backed table on a worker thread, choosing the table by a numeric type code. run
 * builds a TableCsv over the current SQL connection and the DbPaths path, imports the chosen table
 * from the file named by searchText, and for Materials also runs ImportExport.fixUngroupedRecords.
 * The progress dialog is cancelled in finally, so it closes after success, after failure or for an
 * unknown code.
 */
package app.main;

import acc.app.accapp.ImportExport;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.DbPaths;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class ImportThread extends Thread
	{
		/**
		 * Holds the import file name, taken from the constructor's fileName.
		 */
		public final String searchText;
		/**
		 * Codes 5 to 18 each select one table; any other value imports nothing.
		 */
		public final int type;
		public final ImportExport importer;
		public final ProgressDialog progress;
		public final void run()
		{
			try {
				// TableCsv is created before the switch, so it is built even for an unknown type
				// code.
				TableCsv table = new TableCsv(AppDatabase.getSql(), DbPaths.getPath());
                String tableName;
                switch (type)
                {
                    case 11:
                        tableName = "Materials";
                        // Materials is the only table with a follow-up step, run after its import;
                        // if the import throws, the fix-up is skipped.
                        table.importTable(tableName, searchText, false);
                        ImportExport.fixUngroupedRecords(importer);
                        break;
                    case 12:
                        tableName = "Stores";
                        table.importTable(tableName, searchText, false);
                        break;
                    case 13:
                        tableName = "Notes";
                        table.importTable(tableName, searchText, false);
                        break;
                    case 14:
                        tableName = "Printers";
                        table.importTable(tableName, searchText, false);
                        break;
                    case 15:
                        tableName = "Taxes";
                        table.importTable(tableName, searchText, false);
                        break;
                    case 16:
                        tableName = "Employees";
                        table.importTable(tableName, searchText, false);
                        break;
                    case 17:
                        tableName = "SalarySystems";
                        table.importTable(tableName, searchText, false);
                        break;
                    case 18:
                        tableName = "Gallery";
                        table.importTable(tableName, searchText, false);
                        break;
                    // Example: type 5 imports Accounts and type 10 imports Groups; the cases are
                    // not in numeric order, which has no effect on the result.
                    case 5:
                        tableName = "Accounts";
                        table.importTable(tableName, searchText, false);
                        break;
                    case 6:
                        tableName = "Customers";
                        table.importTable(tableName, searchText, false);
                        break;
                    case 7:
                        tableName = "Hosts";
                        table.importTable(tableName, searchText, false);
                        break;
                    case 8:
                        tableName = "Tables";
                        table.importTable(tableName, searchText, false);
                        break;
                    case 9:
                        tableName = "Parts";
                        table.importTable(tableName, searchText, false);
                        break;
                    case 10:
                        tableName = "Groups";
                        table.importTable(tableName, searchText, false);
                        break;
				}
			} catch (Exception ex) {
				ArbGlobal.addError("Acc351", ex);
			} finally {
				progress.cancel();
			}
		}
		public ImportThread(ImportExport importer , int type, String fileName,
				ProgressDialog progress)
		{
			this.importer = importer;
			this.type = type;
			this.searchText = fileName;
			this.progress = progress;
		}
	}
