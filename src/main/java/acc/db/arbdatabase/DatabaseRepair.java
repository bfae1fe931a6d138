/*
 * Moves records captured in the offline SQLite copy (AppDatabase.syncDb) into AppDatabase.localDb
 * and keeps that copy usable. syncOfflineInvoices counts pending rows and backs up the file.
 * Inside transactions on both databases it exports each non-empty table through TableSyncer, gives
 * each version group of Pos and PosBonds rows a TaxID, and deletes what was exported. It then
 * commits both databases, or rolls both back and lists the rows whose material or customer is
 * missing. Other methods open and create or upgrade the offline file, keep key/value settings in
 * its Offline table, import new customers, cache pictures and report files, and supply the next
 * record number.
 */
package acc.db.arbdatabase;

import app.main.StringUtil;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import app.main.BillingUtils;
import app.main.MainActivity;
import app.main.QueryHelper;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLClient;
import arb.mhm.arbsqlserver.ArbSQLConst;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Every method is static except showSyncReportDialog, which passes this instance to
 * SyncClickListener.
 */
public final class DatabaseRepair {
		
    /**
     * If nothing is pending, or counting fails, the method returns before any backup or
     * transaction. Otherwise every export, TaxID update, deletion and entry-bill generation runs
     * inside one transaction on each database, so an exception at any step rolls both databases
     * back together.
     */
    public static void syncOfflineInvoices(DatabaseRepair owner, TableSyncer syncer) {
		
		PendingCounts pending;
						
		try {
		
			// countPendingRecords fills the EntryBonds, Bills, Bonds and the two operation counts
			// only in account modes 1, 11 and 12.
			pending = countPendingRecords();
			
			if (!pending.hasAny())
				return;					

		} catch (Exception ex) {
			ArbGlobal.addError("DB436", ex);
			return;
		}
		
		// The backup is taken before either transaction begins, so it holds the offline rows as
		// they were before any export.
		backupDatabase();
		
		// The caller's IsTransaction value is kept here and put back in the finally block. The
		// early returns above happen before the flag changes, so they need no restore.
		boolean transaction = AppDatabase.syncDb.IsTransaction;
		
		AppDatabase.syncDb.IsTransaction = true;					
		AppDatabase.syncDb.transactionBegin();
		// syncDb's transaction begins first; on success localDb commits first, and on failure
		// localDb is also rolled back first.
		AppDatabase.localDb.transactionBegin();
						
		try {
				
			// Each array stays null when its table had no pending rows. All later loops test for
			// null before reading one.
			SyncInfo[] infoPos = null;
			SyncInfo[] infoPosBonds = null;
			SyncInfo[] infoBills = null;
			SyncInfo[] infoBonds = null;
			SyncInfo[] infoEntryBonds = null;
			SyncInfo[] infoAssembleOperation = null;
			SyncInfo[] infoTransferOperation = null;
			
			// Tables are exported in this fixed order: Pos, PosBonds, EntryBonds, Bills, Bonds,
			// AssembleOperation, TransferOperation.
			if (pending.pos > 0)
				infoPos = syncPos(syncer);
			
			if (pending.posBonds > 0)
				infoPosBonds = syncPosBonds(syncer);
							
			if (pending.entryBonds > 0)
				infoEntryBonds = syncEntryBonds(syncer);
			
			if (pending.bills > 0)
				infoBills = syncBills(syncer);
			
			if (pending.bonds > 0)
				infoBonds = syncBonds(syncer);
							
			if (pending.assembleOperation > 0)
				infoAssembleOperation = syncAssembleOperations(syncer);						
			
			if (pending.transferOperation > 0)
				infoTransferOperation = syncTransferOperations(syncer);												
							
			// LocationUser rows are exported and then removed from syncDb, and they return no
			// SyncInfo. They therefore take no part in the TaxID numbering or the GUID deletion
			// below.
			if (pending.locationUser > 0)
				clearLocationUsers(syncer);
			
			// InventoryStore rows are merged into localDb quantities instead of being exported.
			if (pending.inventoryStore > 0)
				mergeInventoryStore();
			
			// max is the highest version among the exported Pos rows only. The loop below visits
			// versions 1 to max, so a PosBonds row whose version is above every Pos version is not
			// visited.
			int max = 0;
			if (infoPos != null) {
				for(int i=0; i<infoPos.length; i++) {
					int v = infoPos[i].version;					
					if (v > max)
						max = v;	
				}
			}
			
			// Each version group of exported invoices gets the next TaxID
			for(int i=1; i<=max; i++) {
				
				// The maximum is read again on every pass, and that pass's Pos update raises it.
				// For example, with a current maximum TaxID of 40 and Pos rows at versions 1 and
				// 2, those rows get 41 and 42, and PosBonds rows of the same version share that
				// number. A version with no Pos rows leaves the maximum unchanged, so the next
				// version reuses the number.
				int numTax = AppDatabase.localDb.getValueMax("Pos", "TaxID", "");					
				numTax = numTax + 1;
				
				// Builds a comma-separated list of the quoted GUIDs that belong to version i.
				String sql = "";
				if (infoPos != null) {
					for(int j=0; j<infoPos.length; j++) {
						if (infoPos[j].version == i) {
							if (!sql.equals(""))
								sql = sql + ",";
							sql = sql + SqlText.quoteGuid(infoPos[j].guid);
						}
					}
				}
				if (!sql.equals(""))
					AppDatabase.localDb.execSQL("update Pos set TaxID = " + Integer.toString(numTax) + " where GUID in (" + sql + ")");				
													
				sql = "";
				if (infoPosBonds != null) {
					for(int j=0; j<infoPosBonds.length; j++) {
						if (infoPosBonds[j].version == i) {
							if (!sql.equals(""))
								sql = sql + ",";
							sql = sql + SqlText.quoteGuid(infoPosBonds[j].guid);
						}
					}					
				}
				if (!sql.equals(""))
					AppDatabase.localDb.execSQL("update PosBonds set TaxID = " + Integer.toString(numTax) + " where GUID in (" + sql + ")");
				
			}
					
			// On an MSSQL localDb, the end-of-save routines run for each exported Pos and Bill
			// after the TaxIDs have been written.
			if (AppDatabase.localDb.typeSQL == ArbSQLClass.TypeSQL.MSSQL) {

				if (infoPos != null) {
					for(int i=0; i<infoPos.length; i++)
						BillingUtils.endSavePos(AppDatabase.restarter, infoPos[i].guid, false, false, false, -1, -1);
				}
				
				if (infoBills != null) {
					for(int i=0; i<infoBills.length; i++)
						BillingUtils.endSaveBill(AppDatabase.restarter, infoBills[i].guid, false, false, -1, -1, -1);
				}
				
			}
			
			// This list only decides whether anything at all was exported across the seven tables.
			// The text itself is not sent to any database below.
			String sql = "";				
			if (infoPos != null) {
				for(int i=0; i<infoPos.length; i++) {
					if (!sql.equals(""))
						sql = sql + ",";
					sql = sql + SqlText.quoteGuid(infoPos[i].guid);
				}					
			}					
			
			if (infoPosBonds != null) {
				for(int i=0; i<infoPosBonds.length; i++) {
					if (!sql.equals(""))
						sql = sql + ",";
					sql = sql + SqlText.quoteGuid(infoPosBonds[i].guid);
				}					
			}						
			
			if (infoBills != null) {
				for(int i=0; i<infoBills.length; i++) {
					if (!sql.equals(""))
						sql = sql + ",";
					sql = sql + SqlText.quoteGuid(infoBills[i].guid);
				}					
			}	
			
			if (infoBonds != null) {
				for(int i=0; i<infoBonds.length; i++) {
					if (!sql.equals(""))
						sql = sql + ",";
					sql = sql + SqlText.quoteGuid(infoBonds[i].guid);
				}					
			}	
			
			if (infoEntryBonds != null) {
				for(int i=0; i<infoEntryBonds.length; i++) {
					if (!sql.equals(""))
						sql = sql + ",";
					sql = sql + SqlText.quoteGuid(infoEntryBonds[i].guid);
				}					
			}						
			
			if (infoTransferOperation != null) {
				for(int i=0; i<infoTransferOperation.length; i++) {
					if (!sql.equals(""))
						sql = sql + ",";
					sql = sql + SqlText.quoteGuid(infoTransferOperation[i].guid);
				}					
			}						
			
			if (infoAssembleOperation != null) {
				for(int i=0; i<infoAssembleOperation.length; i++) {
					if (!sql.equals(""))
						sql = sql + ",";
					sql = sql + SqlText.quoteGuid(infoAssembleOperation[i].guid);
				}					
			}		
								
			if (!sql.equals("")) {							
				
				// Once any table has exported rows, all seven calls are made, including those
				// whose array was left null.
				syncer.deleteRowsByGuid("Pos", infoPos);
				syncer.deleteRowsByGuid("PosBonds", infoPosBonds);
				syncer.deleteRowsByGuid("EntryBonds", infoEntryBonds);
				syncer.deleteRowsByGuid("Bonds", infoBonds);
				syncer.deleteRowsByGuid("TransferOperation", infoTransferOperation);
				syncer.deleteRowsByGuid("AssembleOperation", infoAssembleOperation);
				syncer.deleteRowsByGuid("Bills", infoBills);
					
				// Entry bills are generated only for MSSQL, and only after the exported rows have
				// been deleted.
				if (infoBills != null && AppDatabase.localDb.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
					generateEntryBills(infoBills);
							
			}
			
			AppDatabase.localDb.transactionSuccess();						
			AppDatabase.syncDb.transactionSuccess();						
			
		} catch (Exception ex) {
			
			// The error resource is shown both before and after the exception text.
			// showMissingReferences then waits five seconds and scans syncDb for rows that point
			// at unknown materials or customers.
			ArbGlobal.addError("DB436", ex);						
			AppDatabase.localDb.transactionRollback();
			AppDatabase.syncDb.transactionRollback();
			AppDatabase.showMessageRes(R.string.mes_error_synchronizing_invoices_offline);																																			
			AppDatabase.showMessage(ex.getMessage());
			AppDatabase.showMessageRes(R.string.mes_error_synchronizing_invoices_offline);								
							
			showMissingReferences();
			
		} finally {
			AppDatabase.syncDb.IsTransaction = transaction;				
		}			
	
	}   
			
    /**
     * Compares the highest customer Number in syncDb with the stored maxCardCustomerSync value.
     * When that key is missing, the default is the current maximum, so nothing is imported. For
     * example, a maximum of 120 against a stored 100 calls importNewCustomers(100), which copies
     * Numbers 101 to 120. The stored value is not updated here; writeSyncInfo updates it when
     * isLastSync is true.
     */
    public static void syncCustomers(DatabaseRepair owner) {
		
		try{
				
			int maxCardCustomer = AppDatabase.syncDb.getValueMax("Customers", "Number", "");

			int maxCardCustomerSync = ArbConvert.StrToInt(getOfflineValue(AppDatabase.syncDb, "maxCardCustomerSync", Integer.toString(maxCardCustomer)));

			ArbGlobal.addMes("syncOfflineCust: " + Integer.toString(maxCardCustomer) + "_" + Integer.toString(maxCardCustomerSync));

			if (maxCardCustomer > maxCardCustomerSync)								
				importNewCustomers(maxCardCustomerSync);		
			
		} catch (Exception ex) {
			ArbGlobal.addError("DB435", ex);
		}		
	
	}
	
    public static void loadReportFiles(DatabaseRepair owner, String posName) {
	
		try{
					
			// Matches file names that start with posName and end in .rpg. quoteText doubles any
			// single quote in the prefix.
			String sql = "select Name, Data from Files where Name like " + quoteText(posName + "%") + " and Name like '%.rpg'";

			ArbDbCursor cursor = null;
			
			try {
				cursor = AppDatabase.readDb().rawQuery(sql);
				cursor.moveToFirst();
				
				while (!cursor.isAfterLast()) {
					
					String name = cursor.getStr("Name");											

					byte[] buffer = cursor.getBlob("Data");
					// Rows whose Data is null are skipped. An exception ends the loop, is logged
					// as DB226, and the cursor is still closed.
					if (buffer != null) 							
						ReportStorage.saveReport(buffer, name);
					
					cursor.moveToNext();
				}			
								
			} catch (Exception ex) {
				ArbGlobal.addError("DB226", ex);
			} finally {
				if (cursor != null)
					cursor.close();
			}								
			
		} catch (Exception ex) {
			ArbGlobal.addError("DB203", ex);
		}					
	
	}
	
    public static void backupDatabase() {
		
		try {
			
			// The backup runs only when the option is set. Its errors are logged and never stop
			// the sync that called it.
			if (AppOptions.isOfflineBackup)
				AppDatabase.restarter.backupAutoTime(AppDatabase.syncDb);
			
		} catch (Exception ex) {
			ArbGlobal.addError("DB435", ex);
		}
		
	}	
	
    public static void showMissingReferences() {
		
		try{					
											
			// Blocks the calling thread for five seconds before the three queries run.
			ArbGlobal.sleepThread(5000L);
			
			String sql;
			ArbDbCursor c = null;
				
			String strError = "";
			
			// The first query finds Pos item rows whose MaterialGUID is not in Materials. The
			// second does the same for Bills, and the third finds Pos rows whose CustomerGUID is
			// not in Customers.
			sql = " select PosPatterns.Name, Pos.Number, PosItems.MaterialGUID from Pos " +
			" inner join PosItems on Pos.GUID = PosItems.ParentGUID " + 
			" inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID " + 
			" where PosItems.MaterialGUID not in (select GUID from Materials) ";
			
			try {
				
				c = AppDatabase.syncDb.rawQuery(sql);
				
				c.moveToFirst();
				while (!c.isAfterLast()) {				
					
					// Each hit adds four lines to the text shown to the user and two lines to the
					// log.
					strError = strError + "\n" + AppDatabase.getLang(R.string.acc_error);
					strError = strError + "\n" + AppDatabase.getLang(R.string.material);
					strError = strError + "\n" + c.getStr("Name") + ":" + c.getStr("Number");
					strError = strError + "\nMaterialGUID: " + c.getGuid("MaterialGUID");
					
					ArbGlobal.addMes(c.getStr("Name") + ": " + c.getStr("Number"));
					ArbGlobal.addMes("MaterialGUID: " + c.getGuid("MaterialGUID"));
					
					c.moveToNext();
				}

			} finally {
				if (c != null)
					c.close();
			}								
			
			sql = " select BillsPatterns.Name, Bills.Number, BillItems.MaterialGUID from Bills " +
			" inner join BillItems on Bills.GUID = BillItems.ParentGUID " + 
			" inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID " + 
			" where BillItems.MaterialGUID not in (select GUID from Materials) ";
			
			c = null;
			
			try {
				
				c = AppDatabase.syncDb.rawQuery(sql);
				
				c.moveToFirst();
				while (!c.isAfterLast()) {				
					
					strError = strError + "\n" + AppDatabase.getLang(R.string.acc_error);
					strError = strError + "\n" + AppDatabase.getLang(R.string.material);
					strError = strError + "\n" + c.getStr("Name") + ": " + c.getStr("Number");
					strError = strError + "\nMaterialGUID: " + c.getGuid("MaterialGUID");
					
					ArbGlobal.addMes(c.getStr("Name") + ": " + c.getStr("Number"));
					ArbGlobal.addMes("MaterialGUID: " + c.getGuid("MaterialGUID"));
					
					c.moveToNext();
				}
				
			} finally {						
				if (c != null)
					c.close();
			}					
			
			sql = " select Number, CustomerGUID from Pos " +
			" where CustomerGUID not in (select GUID from Customers) ";
			
			c = null;
			
			try {
				
				c = AppDatabase.syncDb.rawQuery(sql);
				
				c.moveToFirst();
				while (!c.isAfterLast()) {				
					
					strError = strError + "\n" + AppDatabase.getLang(R.string.acc_error);
					strError = strError + "\n" + AppDatabase.getLang(R.string.customer);
					strError = strError + "\n" + AppDatabase.getLang(R.string.bill_number) + ":" + c.getStr("Number");
					strError = strError + "\nCustomerGUID: " + c.getGuid("CustomerGUID");
					
					ArbGlobal.addMes("BillNumber: " + c.getStr("Number"));
					ArbGlobal.addMes("CustomerGUID: " + c.getGuid("CustomerGUID"));
					
					c.moveToNext();
				}
				
			} finally {
				if (c != null)
					c.close();
			}		
			
			// Nothing is shown when all three queries return no rows. Otherwise lastMessage is
			// cleared before each of the two calls, which are one second apart.
			if (!strError.equals("")) {														
				AppDatabase.lastMessage = "";
				AppDatabase.showMessage(strError);
				
				ArbGlobal.sleepThread(1000L);
				
				AppDatabase.lastMessage = "";
				AppDatabase.showMessage(strError);
			}
			
		} catch (Exception ex) {
			ArbGlobal.addError("DB437", ex);
		}
	
	}
	
	public static boolean dropAllTables() {
		
		try {				
			
			// Tables are only dropped while no offline records are pending
			if (AppDatabase.syncDb != null && countPendingRecords().hasAny())
				return false;
			
			String[] tables = CodeGenerator.TABLE_NAMES;
			
			// Drops exactly the first 86 entries of TABLE_NAMES. Any exception, including a failed
			// DROP partway through, returns false, and tables already dropped stay dropped.
			for (int i = 0; i < 86; i++) {
				AppDatabase.syncDb.execSQL("DROP TABLE " + tables[i]);
			}
			
			return true;
			
		} catch (Exception ex) {				
		}
		
		return false;
		
	}	
	
	/**
	 * For each bill, adds one "exec proGenerateEntryBill" call with these arguments in order: the
	 * bill GUID, the printer type, isAccepting, five localized labels, false, isAutoPrint,
	 * isShowAlertAccPos and isOfflineMode, ending with a SQL newline. sql carries the calls built
	 * so far, and they are sent to localDb in batches.
	 */
	public static void generateEntryBills(SyncInfo[] infoBills) throws Exception {
		
		int count = 0;
		String sql = "";
		
		for(int i=0; i<infoBills.length; i++) {
		
			StringBuilder sb = QueryHelper.newBuilderPair(sql, " exec proGenerateEntryBill ");			
			sb = QueryHelper.newBuilderPair(QueryHelper.appendQuoted(infoBills[i].guid, sb), ", ");
			sb = QueryHelper.newBuilderPair(QueryHelper.appendInt(AppDatabase.printer.printerType, sb), ", ");
								
			String text = QueryHelper.appendBool(AppOptions.isAccepting, sb);
			text = QueryHelper.newBuilderPair(text, ", ").append(SqlText.quoteUnicodeForDatabase(AppDatabase.getLang(R.string.materials))).toString();
			text = QueryHelper.newBuilderPair(text, ", ").append(SqlText.quoteUnicodeForDatabase(AppDatabase.getLang(R.string.gifts))).toString();
			text = QueryHelper.newBuilderPair(text, ", ").append(SqlText.quoteUnicodeForDatabase(AppDatabase.getLang(R.string.cash_payment))).toString();
			text = QueryHelper.newBuilderPair(text, ", ").append(SqlText.quoteUnicodeForDatabase(AppDatabase.getLang(R.string.bank_payment))).toString();
			text = QueryHelper.newBuilderPair(text, ", ").append(SqlText.quoteUnicodeForDatabase(AppDatabase.getLang(R.string.points_payment))).toString();
			
			sb = QueryHelper.newBuilderPair(QueryHelper.appendBool(false, QueryHelper.newBuilderPair(text, ", ")), ", ");
			sb = QueryHelper.newBuilderPair(QueryHelper.appendBool(AppOptions.isAutoPrint, sb), ", ");
			sb = QueryHelper.newBuilderPair(QueryHelper.appendBool(AppOptions.isShowAlertAccPos, sb), ", ");
			
			sql = QueryHelper.newBuilder(QueryHelper.appendBool(AppOptions.isOfflineMode, sb)).append(ArbSQLConst.NewLineSQL).toString();
			
			count++;
			
			// A batch is sent after its 101st call. For example, 250 bills run as batches of 101,
			// 101 and 48, the last one through the check after the loop.
			if (count > 100) {
				
				AppDatabase.localDb.execSQL(sql);
				
				count = 0;
				sql = "";
				
			}
			
		}
		
		if (count > 0) {
			
			AppDatabase.localDb.execSQL(sql);
			
		}
		
	}	
	
	public static PendingCounts countPendingRecords() throws Exception {
		
		PendingCounts ranks = new PendingCounts();

		ranks.pos = AppDatabase.syncDb.getCount("Pos");
		ranks.posBonds = AppDatabase.syncDb.getCount("PosBonds");
		ranks.inventoryStore = AppDatabase.syncDb.getCount("InventoryStore");
		// Only LocationUser rows whose BillGUID differs from the all-zero GUID count as pending.
		// The other tables count all of their rows.
		ranks.locationUser = AppDatabase.syncDb.getCount("LocationUser", "BillGUID <> '00000000-0000-0000-0000-000000000000'");

		int mode = BillingUtils.accountMode;
		// The five remaining tables are counted only in account modes 1, 11 and 12; in any other
		// mode their counts are left untouched.
		if (mode == 1 || mode == 12 || mode == 11) {
			ranks.entryBonds = AppDatabase.syncDb.getCount("EntryBonds");
			ranks.bills = AppDatabase.syncDb.getCount("Bills");
			ranks.bonds = AppDatabase.syncDb.getCount("Bonds");
			ranks.assembleOperation = AppDatabase.syncDb.getCount("AssembleOperation", "");
			ranks.transferOperation = AppDatabase.syncDb.getCount("TransferOperation", "");
		}

		return ranks;
	}	
	
    /**
     * Builds "<database>_<server>", and adds "_<dbSuffix>" when isSyncAllUsers is off. For
     * example, database Shop, server srv1 and suffix 7 give "Shop_srv1_7". Any exception, such as
     * a null localDb, returns an empty string. isSameMasterUser compares this key with the stored
     * masterNameUser.
     */
    public static String getDatabaseKey() {
		
		try {
			
			String systemID = "";
			if (!AppOptions.isSyncAllUsers)							
				systemID = "_" + AppDatabase.dbSuffix;
			
			String result = AppDatabase.localDb.connection.database + "_" + AppDatabase.localDb.connection.server + systemID;
							
			return result;

		} catch (Exception ex) {
			ArbGlobal.addError("DB401", ex);
			return "";
		}
					
	}
	
	public static boolean openOfflineDatabase(ArbBaseActivity act) {
	
		try {
				
			// Account mode 2 turns ArbSQLClient.isBigSync off before the file is opened.
			if (BillingUtils.accountMode == 2) {
				ArbSQLClient.isBigSync = false;
			}						
			
			String fileName = offlineFileName();
					
			ArbGlobal.addMes("*************" + fileName);
			// Any open offline database is closed before its replacement is created.
			if (AppDatabase.syncDb != null) AppDatabase.syncDb.close();
			AppDatabase.syncDb = new ArbDbSQL(act, fileName, false);
	
			// These two values are set before the open attempt, so they also hold when open fails
			// and false is returned.
			AppDatabase.appState.initialized = true;
			AppDatabase.syncProgress = 0;
			
			if (AppDatabase.syncDb.open()) {
				// prepareDatabase creates or upgrades the schema before the database is reported
				// as open.
				prepareDatabase(act, AppDatabase.syncDb);
				return true;
			}
			
			AppDatabase.showMessageRes(R.string.meg_error_in_the_database);
			return false;
			
		} catch (Exception ex) {
			ArbGlobal.addError("DB199", ex);
			return false;
		}
		
	}
    
	/** The offline copy's file name. */
	public static String offlineFileName() throws Exception {
		
		// When metaDb has more than one row with IsView = 1, the main database name is appended,
		// so each database gets its own file. For example, the main database Shop gives
		// "sync_offline_Shop".
		String fileName = "sync_offline";
		
		if (AppDatabase.metaDb.getCount("db", "IsView = 1") > 1) {
			fileName = "sync_offline_" + AppDatabase.mainDb.database;
		}
		return fileName;
	}
    
    public static void assignDefaultCustomer() throws Exception {
									
		// Takes the customer with the lowest Number. If syncDb has no customers, the default
		// all-zero GUID is used.
		String customerGUID = AppDatabase.syncDb.getValueSQL("select GUID from Customers order by Number LIMIT 1", "GUID", "00000000-0000-0000-0000-000000000000");

		// Pos rows whose customer no longer exists get that customer, and their Notes are replaced
		// entirely with the localized "Repair" text. Bills are treated the same way through
		// CustGUID below.
		String sql = StringUtil.newBuilder("update Pos set CustomerGUID = '", customerGUID, "', Notes = '").append(AppDatabase.getLangByKey("Repair"))
				.append("' where CustomerGUID not in (select GUID from Customers) ").toString();
		AppDatabase.syncDb.execSQL(sql);	

		sql = "update Bills set CustGUID = '" + customerGUID + "', Notes = '" + AppDatabase.getLangByKey("Repair") + 
		         "' where CustGUID not in (select GUID from Customers) ";
		AppDatabase.syncDb.execSQL(sql);		

	}
	
	public static void writeSyncInfo(ArbBaseActivity act, ArbDbSQL db, boolean isLastSync) {
		
		// Writes the marker "data" under Version. prepareDatabase creates the tables whenever the
		// version it reads is not "data".
		setOfflineValue(db, "Version", "data");
		setOfflineValue(db, "VersionCode", Integer.toString(ArbGlobal.getVersionCode(act)));				
		
		if (AppDatabase.localDb != null) {
			setOfflineValue(db, "masterNameUser", getDatabaseKey());
		}
		
		// maxCardCustomerSync is written only on a last sync, so syncCustomers later imports only
		// customers numbered above it. A failure there is logged and does not undo the keys
		// already written.
		if (isLastSync) {
				
			try {
				
				int maxCardCustomer = db.getValueMax("Customers", "Number", "");
				setOfflineValue(db, "maxCardCustomerSync", Integer.toString(maxCardCustomer));
				
			} catch (Exception ex) {
				ArbGlobal.addError("DB199", ex);
			}		

		}
	
	}
	
	/**
	 * Caches the pictures of tableName's cards: the card's own picture (its GUID) when no picture
	 * column is named, else the pictures that the named GUID columns point at.
	 */
	public static void syncTable(String tableName, String field1, String field2, String field3, String field4) {
		String[] fields = {field1, field2, field3, field4};
		String columns = "GUID";
		// Empty field names are left out of the column list. For example, ("Materials",
		// "PictureGUID", "", "", "") selects "GUID, PictureGUID".
		for (String f : fields) if (!f.equals("")) columns += ", " + f;
		ArbDbCursor cursor = null;
		try {
			cursor = AppDatabase.readDb().rawQuery("select " + columns + " from " + tableName);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// named becomes true for a row only if some field name is non-empty, so it has the
				// same value for every row. Pictures are always looked up in the Images table,
				// never in Logo.
				boolean named = false;
				for (String f : fields) {
					if (f.equals("")) continue;
					named = true;
					loadImage("Images", cursor.getGuid(f));
				}
				if (!named) loadImage("Images", cursor.getGuid("GUID"));
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			ArbGlobal.addError("DB198", ex);
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	/** After a failed sync the offline copy is closed; the restart opens it again. */
	public static void onSyncFailed() {
		try {
			if (AppDatabase.syncDb != null) AppDatabase.syncDb.close();
		} catch (Exception ex) {
			ArbGlobal.addError("DB197", ex);
		}
		// syncDb is set to null even when close throws.
		AppDatabase.syncDb = null;
	}

	public static void loadImage(String tableName, String billGUID) {		
		
		// The all-zero GUID returns at once, with no query.
		if (billGUID.equals("00000000-0000-0000-0000-000000000000"))
			return;		
		
		try {										

			// The source depends on mainDb's type. On MSSQL the Data column of tableName is read.
			// Otherwise readDb().getImage returns Base64 text for the GUID whatever tableName is,
			// and tableName only chooses between the logo store and the image store.
			if (AppDatabase.mainDb.type == ArbSQLClass.TypeSQL.MSSQL) {
				
				String sql = "select Data from " + tableName + " where GUID = '" + billGUID + "'";
				
				Bitmap bitmap = null;
				ArbDbCursor cursor = null;
				
				try {
					cursor = AppDatabase.readDb().rawQuery(sql);
					cursor.moveToFirst();
					// A GUID with no row, or Data that does not decode, saves nothing and raises
					// no error.
					if (!cursor.isAfterLast()) {
																				
						bitmap = cursor.getBitmap("Data");
						if (bitmap != null) {
							if (tableName.equals("Logo"))
								ReportStorage.saveInternalLogo(bitmap, billGUID);
							else
								ReportStorage.saveInternalImage(bitmap, billGUID);
							AppDatabase.releaseBitmap(bitmap);
						}
						
					}
					
				} catch (Exception ex) {
					ArbGlobal.addError("DB226", ex);
				} finally {
					if (cursor != null)
						cursor.close();
				}							
				
			} else {
				
				String base64 = AppDatabase.readDb().getImage(billGUID); 										
				if (base64 != null && !base64.equals("")) {
					// Base64 text that cannot be decoded throws, and the outer catch logs it as
					// DB203. BitmapFactory returns null for bytes that are not an image, so
					// nothing is saved in that case.
					final byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
					Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
											
					if (bitmap != null) {
						if (tableName.equals("Logo"))
							ReportStorage.saveInternalLogo(bitmap, billGUID);
						else
							ReportStorage.saveInternalImage(bitmap, billGUID);
					}
				} 
				
			}
					
		} catch (Exception ex) {
			ArbGlobal.addError("DB203", ex);
		}							
	
	}
	
	/**
	 * Copies syncDb customers numbered above startCardCustomer into localDb. Each copy gets a
	 * local Number, a new Code and an account created for it, while the GUID and the other columns
	 * keep their offline values.
	 */
	public static void importNewCustomers(int startCardCustomer) {
		
		try {
						
			String sql = " SELECT * from Customers " +
			" where Number > " + Integer.toString(startCardCustomer);
			
			ArbDbCursor cursor = null;
			
			try {
				cursor = AppDatabase.syncDb.rawQuery(sql);
				
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					
					String costGuid = cursor.getGuid("CostGUID");
							
					// Customers whose GUID already exists in localDb are skipped, so importing the
					// same range again adds no duplicates.
					if (AppDatabase.localDb.getCount("Customers", "GUID = '" + cursor.getGuid("GUID") + "'") == 0) {
						
						// The local Number continues localDb's numbering, not the offline one. For
						// example, a local maximum of 57 gives 58.
						int number = AppDatabase.getMaxId("Customers") + 1;
						String code = CodeGenerator.generateCodeWhere("Customers", "");						
						String name = cursor.getStr("Name");
						String latinName = cursor.getStr("LatinName");
						// insertAccount runs outside the inner try, so an exception here ends the
						// whole import through the outer catch as DB188.
						String accountGuid = AccountQueries.insertAccount(0, AppOptions.parentCustomerDef, name, latinName, cursor.getGuid("AccountGUID"), false);
							
						sql = " insert into Customers " + 
						" (Number, GUID , Code ,Name ,LatinName ,Password ,Phone ,Mobile ,Address ,Address2 ,Email ,Latitude ,Longitude ,Fingerprint, Notes , CostGUID, AccountGUID , DateJoin, IsWeb ,IsViewPos ,IsView ,ModifiedDate ,UserGUID)" + 
						" values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
	
						ArbDbStatement stmt = AppDatabase.localDb.compileStatement(sql);
											
						// The 23 bindings follow the column order of the insert above.
						stmt.bindInt(1, number);					
						stmt.bindGuid(2, cursor.getGuid("GUID"));
						stmt.bindStr(3, code);
						stmt.bindStr(4, cursor.getStr("Name"));
						stmt.bindStr(5, cursor.getStr("LatinName"));			  
					    stmt.bindStr(6, cursor.getStr("Password"));
					    stmt.bindStr(7, cursor.getStr("Phone"));
					    stmt.bindStr(8, cursor.getStr("Mobile"));
					    stmt.bindStr(9, cursor.getStr("Address"));
					    stmt.bindStr(10, cursor.getStr("Address2"));
					    stmt.bindStr(11, cursor.getStr("Email"));
					    stmt.bindStr(12, cursor.getStr("Latitude"));
					    stmt.bindStr(13, cursor.getStr("Longitude"));
						stmt.bindStr(14, cursor.getStr("Fingerprint"));
						stmt.bindStr(15, cursor.getStr("Notes"));
					    stmt.bindGuid(16, costGuid);
					    stmt.bindGuid(17, accountGuid);
					    stmt.bindDate(18, cursor.getDate("DateJoin"));				    				    				    
					    stmt.bindBool(19, cursor.getBool("IsWeb"));
					    stmt.bindBool(20, cursor.getBool("IsViewPos"));					
					    stmt.bindBool(21, cursor.getBool("IsView"));
					    stmt.bindDateTime(22, cursor.getDateTime("ModifiedDate"));
					    stmt.bindGuid(23, cursor.getGuid("UserGUID"));
						
						try {
							
							// The customer is inserted only when insertAccount returned a GUID
							// other than the all-zero GUID.
							if (!accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
							
								stmt.executeInsert();
								
								// Only when a printer is detected and the customer has a cost GUID
								// is the new account forced onto that cost center.
								if (AppOptions.isPrinterDetected) {
							
									if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
										
										sql = "";
										sql = sql + "update Accounts set ";
										sql = sql + " IsForceCostCenter = 1 ";
										sql = sql + " , CostGUID = '" + costGuid + "'";
										sql = sql + " where GUID = '" + accountGuid + "'";
										
										AppDatabase.localDb.execSQL(sql);										
										
									}
										
								}
								
							}							
							
						} catch (Exception ex) {
							// An insert or account update failure is logged as DB275, and the loop
							// moves on to the next customer.
							ArbGlobal.addError("DB275", ex);
						}
																					 		
					} 
														
					cursor.moveToNext();
				}

			} finally {
				if (cursor != null)
					cursor.close();
			}
			
		} catch (Exception ex) {
			ArbGlobal.addError("DB188", ex);
		}
		
	}
	
	public static SyncInfo[] syncEntryBonds(TableSyncer syncer) throws Exception {

		// The header rows are exported with the flag pair (false, true) and their SyncInfo is
		// returned. The item rows use (true, false), and their result is dropped.
		SyncInfo[] infoEntryBonds = syncer.exportTable("EntryBonds", "", "", false, true);
		syncer.exportTable("EntryBondsItems", "", "", true, false);						
		
		return infoEntryBonds;

	}		
	
	public static SyncInfo[] syncPosBonds(TableSyncer syncer) throws Exception {

		// "TaxID" is passed here and for Pos, the two tables whose TaxID syncOfflineInvoices sets
		// after the export.
		SyncInfo[] infoPosBonds = syncer.exportTable("PosBonds", "", "TaxID", false, true);
		
		return infoPosBonds;

	}	
	
	public static SyncInfo[] syncTransferOperations(TableSyncer syncer) throws Exception {

		SyncInfo[] infoTransferOperations = syncer.exportTable("TransferOperation", "", "", false, true);
		
		return infoTransferOperations;

	}		
    
    public static void updateSyncInfo(DatabaseRepair owner, ArbBaseActivity act, ArbDbSQL db) {
		// Passing true also refreshes maxCardCustomerSync.
		writeSyncInfo(act, db, true);
	}
	
	public static void prepareDatabase(ArbBaseActivity act, ArbDbSQL db) throws Exception {
	
		// The transaction flag is set before any schema file runs.
		db.IsTransaction = AppDatabase.isTransactionRequired(db);
	
		String[] buff = AppOptions.readVersionInfo(db, "Offline");
	
		ArbGlobal.addMes("VersionSync: " + buff[0]);
		ArbGlobal.addMes("VersionCodeSync: " + buff[1]);
					
		String version = buff[0];
		int versionCode = ArbConvert.StrToInt(buff[1]);
	
		// A version other than "data" means the tables were never created. The MSSQL table script
		// is run converted for SQLite, and the version keys are then written.
		if (!version.equals("data")) {
			
			ArbGlobal.addMes("---------------------create Table: " + db.getDatabaseName());	
			db.executeFile(R.raw.tables_mssql, ArbSQLClass.ConvertFile.MssqlToSqlite);							
			
			writeSyncInfo(act, db, false);
		}
		else {
			
			// A stored code equal to or newer than the app's code does nothing. For example, a
			// stored 2300000 with an app code of 2500000 runs recovery_2023 and then update_mssql;
			// a stored 2450000 runs only update_mssql. After the upgrade the keys are rewritten
			// and uploadFileInfo is called.
			if (versionCode < ArbGlobal.getVersionCode(act)) {
				
				ArbGlobal.addMes("---------------setUpdateFileSync");
				
				if (versionCode < 2400000) {
					db.updateFile(R.raw.recovery_2023, versionCode, ArbSQLClass.ConvertFile.MssqlToSqlite, true);
				}
				
				db.updateFile(R.raw.update_mssql, versionCode, ArbSQLClass.ConvertFile.MssqlToSqlite, true);				
	
				writeSyncInfo(act, db, false);

				AppDatabase.restarter.uploadFileInfo();
				
			}
			
		}
	
	}
	
    public static String getOfflineValue(ArbDbSQL db, String keyName, String defaultValue) {		

		try {
			
			// Only rows with the all-zero UserGUID and an empty SystemID are read. The first
			// matching row wins.
			String sql = " select Name from Offline " +
			" where KeyName = '" + keyName + "' and UserGUID = '00000000-0000-0000-0000-000000000000' and SystemID = ''";
			
			ArbDbCursor c = null;
			String value = defaultValue;
			
			try {
				
				c = db.rawQuery(sql);
				
				c.moveToFirst();
				if (!c.isAfterLast()) 
					  value = c.getStr("Name");
			
			} finally {
				if (c != null)
					c.close();
			}
			
			// Without a matching row, defaultValue is returned. On an exception it is logged as
			// DB501 and defaultValue is also returned.
			return value;
			
		} catch (Exception ex) {
			ArbGlobal.addError("DB501", ex);
		}				
		
		return defaultValue;

	}

	public static void setOfflineValue(ArbDbSQL db, String keyName, String value) {
	
		try {
	
			// Deleting before inserting leaves one row per key for this UserGUID and SystemID
			// pair. If the insert then fails, the key stays absent and the error is only logged as
			// DB156.
			String sql = " delete from Offline " + 
			" where KeyName = '" + keyName + "' and UserGUID = '00000000-0000-0000-0000-000000000000' and SystemID = '' ";
			db.execSQL(sql);
	
			sql = " insert into Offline " + 
			" (GUID, KeyName, Name, UserGUID, SystemID)" + 
			" values  (?, ?, ?, ?, ?)";
			
			ArbDbStatement stmt = db.compileStatement(sql);					
			
			stmt.bindGuid(1, ArbSQLGlobal.newGuid());
			stmt.bindStr(2, keyName);
			stmt.bindStr(3, value);
			stmt.bindGuid(4, "00000000-0000-0000-0000-000000000000");
			stmt.bindStr(5, "");
			stmt.executeInsert();
	
		} catch (Exception ex) {
			ArbGlobal.addError("DB156", ex);
		}
	
	}
	
	/**
	 * Logos are fetched only while AppOptions.isUploadLogoImagesDB is set.
	 */
	public static void loadImages(String guid) {
										
		loadImage("Images", guid);
		if (AppOptions.isUploadLogoImagesDB) 
			loadImage("Logo", guid);

	}

	public static boolean loadImageGuids(String tableName1, String fieldName1, String fieldName2, String fieldName3, String fieldName4) {
		
		try {
			
			// When fieldName1 is empty, the later names are still added. For example, ("T", "",
			// "F2", "", "") gives "select GUID , F2 from T Where (IsView=1) ".
			String sql = "select GUID ";
			
			if (!fieldName1.equals("")) 
				sql = "select GUID , " + fieldName1;
			
			if (!fieldName2.equals("")) 
				sql = sql + ", " + fieldName2;
			
			if (!fieldName3.equals("")) 
				sql = sql + ", " + fieldName3;

			if (!fieldName4.equals("")) 
				sql = sql + ", " + fieldName4;

			sql = sql + " from " + tableName1;
			sql = sql + " Where (IsView=1) ";
			
			ArbDbCursor cursor = null;
			
			try {
				cursor = AppDatabase.viewDb().rawQuery(sql);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					
					// Pictures are loaded for the row's own GUID and for every named column.
					// Errors inside loadImage are caught there and do not change the returned
					// value.
					loadImages(cursor.getGuid("GUID"));
					
					if (!fieldName1.equals("")) 
						loadImages(cursor.getGuid(fieldName1));

					if (!fieldName2.equals("")) 
						loadImages(cursor.getGuid(fieldName2));

					if (!fieldName3.equals("")) 
						loadImages(cursor.getGuid(fieldName3));

					if (!fieldName4.equals("")) 
						loadImages(cursor.getGuid(fieldName4));						

					cursor.moveToNext();
				}
				
			} catch (Exception ex) {
				ArbGlobal.addError("DB226", ex);
				// Only a query or cursor failure gives false. A loop that completes returns true
				// even when no rows matched.
				return false;
			} finally {
				if (cursor != null)
					cursor.close();
			}
			
			return true;
			
		} catch (Exception ex) {
			ArbGlobal.addError("DB217", ex);
			return false;
		}
		
	}
	
	public static SyncInfo[] syncAssembleOperations(TableSyncer syncer) throws Exception {

		SyncInfo[] infoAssembleOperations = syncer.exportTable("AssembleOperation", "", "", false, true);
		
		return infoAssembleOperations;

	}		
		
	public static SyncInfo[] syncBills(TableSyncer syncer) throws Exception {

		SyncInfo[] infoBills = syncer.exportTable("Bills", "", "", false, true);
		// The item and extra rows are exported with (true, false), and only the header SyncInfo is
		// returned.
		syncer.exportTable("BillItems", "", "", true, false);
		syncer.exportTable("BillExtra", "", "", true, false);				
		
		return infoBills;

	}	
	
	public static SyncInfo[] syncBonds(TableSyncer syncer) throws Exception {

		SyncInfo[] infoBonds = syncer.exportTable("Bonds", "", "", false, true);
		
		return infoBonds;

	}	
	
	public final void showSyncReportDialog(MainActivity activity) {
		
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setMessage(activity.getLang(R.string.mes_do_you_want_sync_report));
		// The dialog cannot be dismissed with back or an outside tap. OK hands over to
		// SyncClickListener, and Cancel uses NoOpClickListener2.
		b.setCancelable(false);
		b.setPositiveButton(activity.getLang(R.string.acc_ok), new SyncClickListener(this, activity));
		b.setNegativeButton(activity.getLang(R.string.cancel), new NoOpClickListener2());
		b.create().show();
		
	}		
	
	public static void mergeInventoryStore() throws Exception {

		ArbDbCursor cursor = null;
		
		try {
			
			cursor = AppDatabase.syncDb.rawQuery(" SELECT * from InventoryStore");
			
			cursor.moveToFirst();
			String guids = "";
			while (!cursor.isAfterLast()) {
			
				// A localDb row matches when MaterialGUID, Unity, StoreGUID, Size and Color are
				// all equal. Size and Color are quoted through quoteText.
				String where = "MaterialGUID = '" + cursor.getGuid("MaterialGUID") + "' and Unity = " + cursor.getInt("Unity");
				where = where + " and StoreGUID = '" + cursor.getGuid("StoreGUID") + "'";
				where = where + " and Size = " + quoteText(cursor.getStr("Size"));
				where = where + " and Color = " + quoteText(cursor.getStr("Color"));
				
				if (AppDatabase.localDb.getCount("InventoryStore", where) > 0) {
					
					// Quantities are added, not replaced. For example, a local Qty of 5 and an
					// offline Qty of 3 give 8, and each matching row receives the added amount.
					String sql = "update InventoryStore set Qty = Qty + " + Double.toString(cursor.getDouble("Qty")) + 
					" where " + where;				    			    					    										
					
					AppDatabase.localDb.execSQL(sql);
					
				} else {
					
					String sql = " insert into InventoryStore " + 
				    " (MaterialGUID, Unity, Qty, Size, Color, CostGUID, StoreGUID, ModifiedDate, UserGUID, GUID)" + 
				    " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

					ArbDbStatement stmt2 = AppDatabase.localDb.compileStatement(sql);			    			
	
					stmt2.bindGuid(1, cursor.getGuid("MaterialGUID"));
					stmt2.bindInt(2, cursor.getInt("Unity"));
					stmt2.bindDouble(3, cursor.getDouble("Qty"));
					stmt2.bindStr(4, cursor.getStr("Size"));
					stmt2.bindStr(5, cursor.getStr("Color"));
					stmt2.bindGuid(6, cursor.getGuid("CostGUID"));
					stmt2.bindGuid(7, cursor.getGuid("StoreGUID"));
					stmt2.bindDateTime(8, cursor.getDateTime("ModifiedDate"));
					stmt2.bindGuid(9, cursor.getGuid("UserGUID"));
					// An inserted row gets a fresh GUID instead of the offline row's GUID.
					stmt2.bindGuid(10, ArbSQLGlobal.newGuid());
					stmt2.executeInsert();		    				
					
				}
				
				if (!guids.equals(""))
					guids = guids + ",";
							
				// The offline GUIDs are collected and deleted from syncDb only after every row has
				// been merged. An exception leaves them in place, and the caller rolls back.
				guids = guids + SqlText.quoteGuid(cursor.getGuid("GUID"));					
				
				cursor.moveToNext();
				
			}
			
			// The caller runs this merge only when the pending count is above zero, so the list it
			// builds here is not empty.
			AppDatabase.syncDb.execSQL("delete from InventoryStore where GUID in (" + guids + ")");
			
		} finally {
			if (cursor != null)
				cursor.close();
		}		

	}
	
	private static String quoteText(String value) {
		// Wraps the value in single quotes and doubles any quote inside it, so O'Neil becomes
		// 'O''Neil'. A null value becomes the text 'null'.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	
	public static void clearLocationUsers(TableSyncer syncer) throws Exception {

		syncer.exportTable("LocationUser", "", "", false, true);
		// Every LocationUser row is deleted, including rows with the all-zero BillGUID that
		// countPendingRecords does not count.
		AppDatabase.syncDb.execSQL("delete from LocationUser");

	}
	
	public static SyncInfo[] syncPos(TableSyncer syncer) throws Exception {

		SyncInfo[] infoPos = syncer.exportTable("Pos", "", "TaxID", false, true);
		
		// Only item rows whose parent was exported in this call are exported. When the returned
		// list is empty, no items are exported.
		String sql = TableSyncer.joinGuids(infoPos);
		if (!sql.equals("")) {
			syncer.exportTable("PosItems", QueryHelper.concat3(" where ParentGUID in (", sql, ") "), "", true, false);
		}			
		
		return infoPos;
		
	}
	
    public static boolean isSameMasterUser(DatabaseRepair owner) {
		
		try {
		
			if (AppDatabase.localDb != null) {
				
				String masterNameUserNow = getDatabaseKey();
				// A missing key reads as an empty string, which differs from any key built by
				// getDatabaseKey.
				String masterNameUserOld = getOfflineValue(AppDatabase.syncDb, "masterNameUser", "");
				
				ArbGlobal.addMes("masterNameUserNow: " + masterNameUserNow);
				ArbGlobal.addMes("masterNameUserOld: " + masterNameUserOld);
				
				return masterNameUserNow.equals(masterNameUserOld);
			}
			
			// Returns false when localDb is null, and true when an exception is caught.
			return false;
			
		} catch (Exception ex) {
			ArbGlobal.addError("DB338", ex);
		}
			
		return true;
	}
	
    public static String getNextNumber(DatabaseRepair owner, String objectName, String fieldName, ArbDbCursor cursor) throws Exception {
		
		// With a non-MSSQL localDb, the number is computed now and returned as text. With MSSQL, a
		// SQL expression is returned so the server computes it. An unsupported pair of object and
		// field returns an empty string in both cases.
		if (AppDatabase.localDb.typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
			
			int number;
								
			if (objectName.equals("Pos") && (fieldName.equals("Number") || fieldName.equals("NumberDay"))) {				
				
				String posPatternGuid = cursor.getGuid("PosPatternsGUID");
				// When logged in, the branch GUID is read from the record's PosPatterns row;
				// otherwise the all-zero GUID is passed.
				String effectiveDepartmentGuid = AppOptions.isLoggedIn
					? AppDatabase.syncDb.getValueGuid("PosPatterns", "BranchGUID", QueryHelper.concat3("GUID = '", posPatternGuid, "'"))
					: "00000000-0000-0000-0000-000000000000";
				RecordInfo billInformation = BillingUtils.getBillNumbers(posPatternGuid, cursor.getDate("Date"), true, true, -1, effectiveDepartmentGuid, false);
	
				if (fieldName.equals("Number")) {
					number = billInformation.number;
				} else {
					number = billInformation.kind;
				}
				
			} else if (objectName.equals("PosBonds") && fieldName.equals("Number")) {				
								
				// Bonds-type numbers are the highest number within the same pattern plus one. For
				// example, a highest value of 14 returns "15".
				number = AppDatabase.getMaxValue("PosBonds", "BondsPatternsGUID = '" + cursor.getGuid("BondsPatternsGUID") + "'");
				number++;				
				
			} else if (objectName.equals("EntryBonds") && fieldName.equals("Number")) {
					
				number = AppDatabase.getMaxValue("EntryBonds", "");				
				number++;				
				
			} else if (objectName.equals("Bills") && fieldName.equals("Number")) {
									
				// Bills take the value returned by getBillMaxNumber as it is, without the +1 the
				// other tables add.
				number = AppDatabase.getBillMaxNumber(cursor.getGuid("BillsPatternsGUID"));
				
			} else if (objectName.equals("Bonds") && fieldName.equals("Number")) {				
								
				number = AppDatabase.getMaxValue("Bonds", "BondsPatternsGUID = '" + cursor.getGuid("BondsPatternsGUID") + "'");
				number++;
				
			} else if (objectName.equals("TransferOperation") && fieldName.equals("Number")) {				
								
				number = AppDatabase.getMaxValue("TransferOperation", "TransferPatternsGUID = '" + cursor.getGuid("TransferPatternsGUID") + "'");
				number++;
				
			} else if (objectName.equals("AssembleOperation") && fieldName.equals("Number")) {				
								
				number = AppDatabase.getMaxValue("AssembleOperation", "AssemblePatternsGUID = '" + cursor.getGuid("AssemblePatternsGUID") + "'");
				number++;
				
			} else {
				return "";
			}
			
			return Integer.toString(number);
			
		}
			
		if (objectName.equals("Pos") && fieldName.equals("Number")) {				
			
			// The arguments, in order, are the pattern GUID, isConsolidateNumberPOS,
			// isConsolidateTypePOS, -1, the all-zero GUID and isLoggedIn.
			StringBuilder sb = QueryHelper.newBuilderPair(" (dbo.funGetNewNumberPos(" + SqlText.quoteGuid(cursor.getGuid("PosPatternsGUID")), ", ");			
			sb = QueryHelper.newBuilderPair(QueryHelper.appendBool(AppOptions.isConsolidateNumberPOS, sb), ", ");
			sb = QueryHelper.newBuilderPair(QueryHelper.appendQuoted("00000000-0000-0000-0000-000000000000", QueryHelper.newBuilderPair(QueryHelper.appendInt(-1, QueryHelper.newBuilderPair(QueryHelper.appendBool(AppOptions.isConsolidateTypePOS, sb), ", ")), ", ")), ", ");
			String text = QueryHelper.appendBool(AppOptions.isLoggedIn, sb);
			
			return StringUtil.appendInto(new StringBuilder(), text, ")) ");
			
		} else if (objectName.equals("Pos") && fieldName.equals("NumberDay")) {				
			
			// The arguments, in order, are the pattern GUID, mergeTime, the record's DateTime,
			// isConsolidateNumDayPOS, isConsolidateTypePOS, -1, the all-zero GUID and isLoggedIn.
			StringBuilder sb = QueryHelper.newBuilderPair(QueryHelper.newBuilderPair(QueryHelper.newBuilderPair(" (dbo.funGetNewNumberDay(" + SqlText.quoteGuid(cursor.getGuid("PosPatternsGUID")), ", ")
					.append(SqlText.quoteUnicodeForDatabase(AppOptions.mergeTime)).toString(), ", ")
					.append(SqlText.quoteValue(cursor.getDateTime("DateTime"))).toString(), ", ");
			sb = QueryHelper.newBuilderPair(QueryHelper.appendBool(AppOptions.isConsolidateNumDayPOS, sb), ", ");
			sb = QueryHelper.newBuilderPair(QueryHelper.appendQuoted("00000000-0000-0000-0000-000000000000", QueryHelper.newBuilderPair(QueryHelper.appendInt(-1, QueryHelper.newBuilderPair(QueryHelper.appendBool(AppOptions.isConsolidateTypePOS, sb), ", ")), ", ")), ", ");
			String text = QueryHelper.appendBool(AppOptions.isLoggedIn, sb);
			
			return StringUtil.appendInto(new StringBuilder(), text, ")) ");
			
		} else if (objectName.equals("PosBonds") && fieldName.equals("Number")) {									

			return " (dbo.funGetNewNumberPosBond('" + cursor.getGuid("BondsPatternsGUID") + "')) ";				
			
		} else if (objectName.equals("EntryBonds") && fieldName.equals("Number")) {												

			return " dbo.funGetNewNumberEntry(0) ";				
			
		} else if (objectName.equals("Bills") && fieldName.equals("Number")) {				
			
			// The arguments are the pattern GUID followed by the isConsolidateTypeAcc,
			// isConsolidateNumberAcc and isLoggedIn flags.
			return " (dbo.funGetNewNumberBill(" + SqlText.quoteGuid(cursor.getGuid("BillsPatternsGUID"))
					+ "," + SqlText.booleanToSql(AppOptions.isConsolidateTypeAcc)
					+ "," + SqlText.booleanToSql(AppOptions.isConsolidateNumberAcc)
					+ "," + SqlText.booleanToSql(AppOptions.isLoggedIn) + ")) ";
			
		} else if (objectName.equals("Bonds") && fieldName.equals("Number")) {

			return " (dbo.funGetNewNumberBond('" + cursor.getGuid("BondsPatternsGUID") + "')) ";				
			
		} else if (objectName.equals("TransferOperation") && fieldName.equals("Number")) {

			return " (dbo.funGetNewNumberTransfer('" + cursor.getGuid("TransferPatternsGUID") + "')) ";
								
		} else if (objectName.equals("AssembleOperation") && fieldName.equals("Number")) {

			return " (dbo.funGetNewNumberAssemble('" + cursor.getGuid("AssemblePatternsGUID") + "')) ";								
		}
									
		return "";
	}		
	
}
