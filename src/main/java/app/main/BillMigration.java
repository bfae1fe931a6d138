/*
 * Turns pending point-of-sale sales and payment rows into accounting bills and bonds, and marks
 * the source rows exported. migrateBills reads one pre-grouped result from the proMigrateBilling
 * procedure and saves one bill per run of rows sharing IndexExport. It then calls migrateBonds,
 * which does the same for bonds from proMigrateBonds, and finally reports to host.
 * migrateBillsByPattern builds the grouping in SQL instead: it groups pending Pos rows, calls
 * saveDay once per date to save a bill and mark that day's rows, then groups PosBonds rows and
 * calls migrateBondsByDate per date. The public flags must be set before a run; the two
 * exported-GUID lists are reset at the start of each entry point and handed to host.onMigrated at
 * the end.
 */
package app.main;

import acc.app.accapp.MigrateBilling;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.SqlText;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.util.ArrayList;
import java.util.List;

public final class BillMigration {
	/**
	 * Supplies translated text, message dialogs, export notifications and the final onMigrated
	 * callback; every migration method calls it, so it must be set before any of them runs.
	 */
	public MigrateBilling host;
	/**
	 * Comma-separated list of quoted bill GUIDs saved in the current run; reset at the start of
	 * migrateBills and migrateBillsByPattern and passed to host.onMigrated.
	 */
	public String exportedBillGuids = "";
	/**
	 * Comma-separated list of quoted bond GUIDs, filled by migrateBonds and migrateBondsByDate and
	 * passed to host.onMigrated together with the bill list.
	 */
	public String exportedBondGuids = "";
	/**
	 * When true, migrateBillsByPattern neither selects nor groups by the editor, so sales of all
	 * editors fall into one group; migrateBills only passes it to the procedure.
	 */
	public boolean hideEditor = false;
	/**
	 * When true, saveDay leaves PosItems.Price out of the item grouping, so sales of one material
	 * at different prices merge into one line priced at their average.
	 */
	public boolean groupByPrice = false;
	/**
	 * In migrateBillsByPattern, selects the all-zero customer GUID for pay type 0 rows, so they
	 * group together and later take the pattern's default customer; combined with zeroBankCustomer
	 * it covers types 0, 2 and 3.
	 */
	public boolean zeroCashCustomer = false;
	/**
	 * Only passed to proMigrateBilling as an argument.
	 */
	public boolean autoPost = false;
	/**
	 * In migrateBillsByPattern, selects the all-zero customer GUID for pay type 2 rows; see
	 * zeroCashCustomer for the combined case.
	 */
	public boolean zeroBankCustomer = false;
	/**
	 * notifyExported gates notifications in migrateBills and migrateBonds, where notifyOnExport
	 * adds the second call; in saveDay and migrateBondsByDate notifyOnExport gates them and
	 * notifyBonds adds the second call.
	 */
	public boolean notifyExported = false;
	public boolean notifyOnExport = false;
	public boolean notifyBonds = false;

	/**
	 * Saves bills from the rows of proMigrateBilling, one bill per consecutive run of rows with
	 * the same IndexExport, so the procedure must return each bill's rows together. Each row holds
	 * one item line plus the bill header columns repeated; the header values used when saving come
	 * from the last row of the run. An ErrorType of 1, 2 or 3 in the first row shows a message and
	 * returns before anything is saved, bonds are migrated or host is notified.
	 */
	public final void migrateBills(String billsPattern, boolean noGenerateDateNow) throws Exception
	{
		// Spaces and apostrophes are stripped before the pattern is quoted into the call; the
		// cleaned value is also what migrateBonds receives.
		billsPattern = billsPattern.replaceAll(" ", "");
		billsPattern = billsPattern.replaceAll("'", "");

		exportedBillGuids = "";
		exportedBondGuids = "";
		
		// The procedure arguments are positional, so their order must match its parameter list;
		// inserting or removing one shifts every argument after it.
		String execStr = " exec proMigrateBilling null, " + SqlText.booleanToSql(noGenerateDateNow);
		execStr += ", " + acc.db.arbdatabase.AppOptions.migrateOption;
		execStr += ", " + SqlText.quoteUnicodeForDatabase(billsPattern);
		String falseSql = SqlText.booleanToSql(false);
		execStr += ", " + falseSql;
		execStr += ", " + falseSql;
		execStr += ", " + falseSql;
		execStr += ", " + hideEditor;
		execStr += ", '00000000-0000-0000-0000-000000000000'";
		execStr += ", " + SqlText.quoteUnicodeForDatabase(acc.db.arbdatabase.AppOptions.migrateName);
		String trueSql = SqlText.booleanToSql(true);
		execStr += ", " + trueSql;
		execStr += ", " + groupByPrice;
		execStr += ", " + SqlText.quoteUnicodeForDatabase(host.getLang(R.string.integrate_user_bills));
		execStr += ", " + zeroCashCustomer;
		execStr += ", " + falseSql;
		execStr += ", " + autoPost;
		execStr += ", " + trueSql;
		execStr += ", " + acc.app.accapp.SettingsActivity.isNumberRegister;
	
		// The same cursor serves the error check and the data loop; it is rewound before the loop.
		ArbDbCursor cursor = AppDatabase.getDb().rawQuery(execStr);
		try{
			cursor.moveToFirst();
			// Only the first row is checked for an error. An empty result skips both the check and
			// the loop, yet still runs migrateBonds and onMigrated.
			if (cursor.isAfterLast() == false)
			{
				int errorType = cursor.getInt("ErrorType");
				String errorNotes = cursor.getStr("ErrorNotes");
				
				if(errorType == 1)
				{
					host.showMesDialog(host.getLang("There is an error in the bill") + ": " + errorNotes );
					return;
				}
				else if(errorType == 2){
					host.showMesDialog("There are open invoices and the merger cannot be completed" );
					return;
				}
				else if(errorType == 3){
					host.showMesDialog("There are hold invoices and the merger cannot be completed" );
					return;
				}
			}
			
			List<acc.db.arbdatabase.InvoiceLine> records = new ArrayList<acc.db.arbdatabase.InvoiceLine>();
			int indexExport;
			// Keeps the TaxID of the last row read; it stays -1 when the result is empty and is
			// then passed to migrateBonds and onMigrated.
			int taxID = -1;
			cursor.moveToFirst();
			while(cursor.isAfterLast() == false)
			{
				int TypeMerge = cursor.getInt("TypeMerge");
								
				double bTotal = cursor.getDouble("TotalNet");
				double bDisc = cursor.getDouble("Disc");
				double bExtra = cursor.getDouble("Extra");
				double bTax = cursor.getDouble("Tax");
				double bPayCash = cursor.getDouble("PayCash");
				double bPayBank = cursor.getDouble("PayBank");
				double bPayPoints = cursor.getDouble("PayPoints");

				
				// -------------------------- Bill
				String billDefAccGUID = cursor.getGuid("CustAccGUID");
				String billEditorGUID = cursor.getGuid("EditorGUID");
				String billGUID = cursor.getGuid("BillGUID");
				boolean isAutoEntry = cursor.getBool("IsAutoEntry");
				boolean isNotGenerateEntry = cursor.getBool("IsNotGenerateEntry");
				// IsNotGenerateEntry overrides IsAutoEntry. Likewise the warehouse flag ends true
				// only when IsAutoWarehouses is set and IsNotPostWarehouses is not.
				if(isNotGenerateEntry == true) isAutoEntry = false;
				boolean isAutoWarhouse = cursor.getBool("IsAutoWarehouses");
				boolean isNotPostWarehouses = cursor.getBool("IsNotPostWarehouses");
				if(isAutoWarhouse && !isNotPostWarehouses)
					isAutoWarhouse = true;
				else
					isAutoWarhouse = false;
				
				boolean isPaymentTerms = cursor.getBool("IsPaymentTerms");
				String billPatternGUID = cursor.getGuid("BillsPatternsGUID");
				String billDate = cursor.getDate("Date", false);
				int billPayType = cursor.getInt("PayType");
				String billNotes = cursor.getStr("NotesBill");
				String billCustomerGUID = cursor.getGuid("CustomerGUID");
				String billStoreGUID = cursor.getGuid("DefStoreGUID");
				String billCostGUID = cursor.getGuid("CostGUID");
				String billCurrencyGUID = cursor.getGuid("CurrencyGUID");
				double billCurrencyValue = cursor.getDouble("CurrencyVal");
				String billNumberRegester = "";
				if(acc.app.accapp.SettingsActivity.isNumberRegister)
						billNumberRegester = cursor.getStr("NumberRegester");		
				
				// A bill with the all-zero currency GUID is saved in the default currency at rate
				// 1, which also skips the per-line currency division below.
				if( billCurrencyGUID.equals("00000000-0000-0000-0000-000000000000"))
				{
					billCurrencyGUID = AppDatabase.defaultCurrency.guid;
					billCurrencyValue = 1;
				}
				
				int DefBonusPrice = cursor.getInt("DefBonusPrice");				
				indexExport = cursor.getInt("IndexExport");
				taxID = cursor.getInt("TaxID");
				
				// ------------------- item
				double itemQty = cursor.getDouble("QtyItems");
				// A row with neither quantity nor bonus quantity adds no line but still takes part
				// in the IndexExport grouping, so a bill can have fewer lines than rows.
				double itemBounusQty = cursor.getDouble("BonusQty");
				if (itemQty != 0 || itemBounusQty != 0)
				{
						
					double itemFact = cursor.getDouble("Fact");
					if (itemFact == 0){itemFact = 1;}
											
					acc.db.arbdatabase.InvoiceLine bRecord = new acc.db.arbdatabase.InvoiceLine();
						
					bRecord.materialGUID = cursor.getGuid("MatGuid");	
					// Unit price is the line total over quantity; e.g. TotalItems 30 over QtyItems
					// 4 gives 7.5, and a zero quantity gives price 0 instead of dividing by zero.
					if(cursor.getDouble("QtyItems") == 0)
						bRecord.price = 0;
					else
						bRecord.price = cursor.getDouble("TotalItems") / cursor.getDouble("QtyItems");
					bRecord.qty = cursor.getDouble("QtyItems");
					bRecord.bonusQty = cursor.getDouble("BonusQty");
					bRecord.unity = cursor.getInt("Unity");
					bRecord.fact = itemFact;
					bRecord.vatInclusive = cursor.getDouble("VATInclusiveItems");
					bRecord.vatExclusive = cursor.getDouble("VATExclusiveItems");
					bRecord.extra = cursor.getDouble("ExtraItems");
					bRecord.disc = cursor.getDouble("DiscItems");
					bRecord.vatGUID = cursor.getGuid("VatGUID");
					bRecord.costGUID = cursor.getGuid("CostMatGUID");
					
					// Amounts are converted by dividing by the currency value; e.g. price 7.5 at
					// CurrencyVal 1.5 becomes 5.
					if (billCurrencyValue != 1.0)
					{
						bRecord.vatInclusive = bRecord.vatInclusive / billCurrencyValue;
						bRecord.vatExclusive = bRecord.vatExclusive / billCurrencyValue;
						bRecord.extra = bRecord.extra / billCurrencyValue;
						bRecord.disc = bRecord.disc / billCurrencyValue;
						bRecord.price = bRecord.price / billCurrencyValue;
					}

					// With the pattern's DefBonusPrice set, a free line with quantity 3, price 0
					// and no bonus becomes bonus quantity 3 and quantity 0.
					if (DefBonusPrice != 0 && bRecord.qty > 0 && bRecord.price == 0 && bRecord.bonusQty == 0)
					{
						bRecord.bonusQty = bRecord.qty;
						bRecord.qty = 0.0;
					}

					bRecord.size = cursor.getStr("Size");
					bRecord.color = cursor.getStr("Color");
					cursor.getStr("BatchNumber");
					
					records.add(bRecord);
					
				}
				
				// Advancing before the check lets the loop compare the next row's IndexExport;
				// thanks to the short-circuit, getInt runs only when a next row exists.
				cursor.moveToNext();
				
				boolean insert = false;
				if (cursor.isAfterLast() == true || cursor.getInt("IndexExport") != indexExport )
					insert = true;
				
				if (insert == true)
				{
					String billDateTime = AppDatabase.toDateTime(billDate);
					 
					// saveBill gets the header values of the current row, which is the last row of
					// the run, and every line collected since the previous save.
					BillingUtils.saveBill(host, billGUID, isAutoEntry, billPatternGUID, 
							billDate, billDateTime, 
							billNotes, 
							billPayType, billCustomerGUID, billDefAccGUID,
							billStoreGUID, 
							bDisc, bExtra, bTax, bPayCash, bPayBank,
							true,
							AppDatabase.userGUID, 
							billCurrencyGUID, billCurrencyValue, 
							records, isAutoWarhouse);
					
					if(exportedBillGuids.equals("") == false) exportedBillGuids += ",";
					exportedBillGuids += "'" + billGUID + "'";
					
					// Only a bill whose GUID appears as ExportGUID on some Pos row triggers
					// notification; the second call, with true, also needs notifyOnExport.
					if(notifyExported)
					{
						String str = "Pos";
						int containingEntryCount = AppDatabase.getDb().getCount(str, " ExportGUID = '" + billGUID + "'");
						if (containingEntryCount > 0)
						{
							host.postExported(2, billGUID, false);
							if(notifyOnExport) host.postExported(2, billGUID, true);
						}
					}
	
					// Clearing starts the next bill's line list; without it, lines would pile up
					// into every later bill.
					records.clear();
				}
					
			}
			// Bonds are migrated after all bills, so exportedBondGuids is filled before
			// host.onMigrated receives both lists.
			migrateBonds(taxID, billsPattern, noGenerateDateNow);
			host.onMigrated(taxID, exportedBillGuids, exportedBondGuids);
			
		}
		finally
		{
			if (cursor != null) cursor.close();
		}
	}
	
	/**
	 * Groups pending Pos rows (not in the recycle bin, not exported, StateBill 2) in SQL by merge
	 * type, store, pattern, default customer, the customer expression, pay type and, unless
	 * hideEditor, editor. Each group yields one bill per date through saveDay. Pending PosBonds
	 * are then migrated per date. A success or not-found message follows from the combined counts,
	 * and onMigrated receives -1 as the tax id.
	 */
	public final void migrateBillsByPattern(String billsPattern, boolean noGenerateDateNow) throws Exception
	{
	
		exportedBillGuids = "";
		exportedBondGuids = "";
		
		int billStateValue = 2;
		
		String execStr = " select PosPatterns.TypeMerge, PosPatterns.BillsPatternsGUID, PosPatterns.StoreGUID, PosPatterns.DefCustGUID, ";
		// The customer column is a CASE on PayType chosen by the zero flags. Both flags blank the
		// customer for types 0, 2 and 3; zeroCashCustomer alone does so for 0 and zeroBankCustomer
		// alone for 2. The group-by clause repeats the same expression, so the two must be kept
		// identical.
		execStr += ( ( zeroCashCustomer && zeroBankCustomer )? " Case Pos.PayType "
																+ "   When 0 then '00000000-0000-0000-0000-000000000000' "
																+ "   When 2 then '00000000-0000-0000-0000-000000000000' "
																+ "   When 3 then '00000000-0000-0000-0000-000000000000' "
																+ "   else Pos.CustomerGUID "
																+ " end " 
															: zeroCashCustomer ? " Case Pos.PayType "
																				 + "   When 0 then '00000000-0000-0000-0000-000000000000' "
																				 + "   else Pos.CustomerGUID "
																				 + " end "
																		   : zeroBankCustomer ? " Case Pos.PayType "
																								+ "   When 2 then '00000000-0000-0000-0000-000000000000' "
																			 					+ "   else Pos.CustomerGUID "
																			 					+ " end " 
																			 				 	: "Pos.CustomerGUID" );
		
		execStr += " as CustomerGUID, Pos.PayType, ";
		// With hideEditor a constant all-zero editor is selected and EditorGUID is left out of the
		// group by, so each group spans all editors and the per-group filter adds no editor
		// condition.
		execStr += ( hideEditor == true ? "'00000000-0000-0000-0000-000000000000'" : "Pos.EditorGUID" );
		execStr += " as EditorGUID from Pos  inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID "; 
		execStr += " where (Pos.IsRecycleBin = 0) and (Pos.IsExport = 0) and (Pos.StateBill = " + Integer.toString(billStateValue) + ") ";
		
		// billsPattern is taken here as a comma-separated list of editor GUIDs and quoted by
		// toGuidList; an empty string applies no editor filter.
		if(billsPattern.equals("") == false)
			execStr += " and (Pos.EditorGUID in (" + toGuidList(billsPattern) + ") )";
		
		// noGenerateDateNow limits the migration to sales dated before today.
		if(noGenerateDateNow == true)	execStr += " and (Pos.DateTime < '" +  AppDatabase.formatDate(AppDatabase.getDateNow()) + "') ";
			
		execStr += " group by PosPatterns.TypeMerge, PosPatterns.StoreGUID,"; 
		execStr += " PosPatterns.BillsPatternsGUID, PosPatterns.DefCustGUID, ";
		execStr += ( ( zeroCashCustomer && zeroBankCustomer ) 	? " Case Pos.PayType "
																+ "   When 0 then '00000000-0000-0000-0000-000000000000' "
																+ "   When 2 then '00000000-0000-0000-0000-000000000000' "
																+ "   When 3 then '00000000-0000-0000-0000-000000000000' "																
																+ "   else Pos.CustomerGUID "
																+ " end " 
															: zeroCashCustomer 	? " Case Pos.PayType "
																				+ "   When 0 then '00000000-0000-0000-0000-000000000000' "
																				+ "   else Pos.CustomerGUID "
																				+ " end "
		 													: zeroBankCustomer ? " Case Pos.PayType "
		 																	   + "   When 2 then '00000000-0000-0000-0000-000000000000' "
		 																	   + "   else Pos.CustomerGUID "
		 																	   + " end "
		 																	  : "Pos.CustomerGUID" );
		execStr += ", Pos.PayType ";
		if(hideEditor == false) execStr += " , Pos.EditorGUID ";
		
		String execStrRecord = "";
		
		int billCount = 0;
		int bondCount = 0;
		
		ArbDbCursor cursor = AppDatabase.getDb().rawQuery(execStr);
		try{
			cursor.moveToFirst();
			
			String billsRecordCust;
			int billsRecordPayType;
			int billsRecordTypeMerge;
			String billsRecordCustomer;
			
			String recordDate;
			String patternGUID;
			
			String billStore;
			String billDefCashAccGUID;
			String billDefBankAccGUID;
			String billDefCardAccGUID;
			String billDefGiftAccGUID;			
			String billDefPaypalAccGUID;			
			boolean isAutoEntry = true;
			boolean isAutoWarhouse = true;
			
			String editorGUID;
			
			boolean insert = false;
			int invoiceBonusPrice = 0;
			
			// The account defaults are declared outside the group loop, so when a group's pattern
			// row is not found the previous group's values stay in use.
			billDefCashAccGUID 		= "00000000-0000-0000-0000-000000000000";
			billDefBankAccGUID 		= "00000000-0000-0000-0000-000000000000";
			billDefCardAccGUID 		= "00000000-0000-0000-0000-000000000000";
			billDefGiftAccGUID		= "00000000-0000-0000-0000-000000000000";
			billDefPaypalAccGUID	= "00000000-0000-0000-0000-000000000000";
			
			while(cursor.isAfterLast() == false)
			{
				patternGUID = cursor.getGuid("BillsPatternsGUID");
				billStore = cursor.getGuid("StoreGUID");
				billsRecordCust = cursor.getGuid("CustomerGUID");
				editorGUID = cursor.getGuid("EditorGUID");
				String billDefCustomer = cursor.getGuid("DefCustGUID");
				billsRecordPayType = cursor.getInt("PayType");
				
				billsRecordTypeMerge = cursor.getInt("TypeMerge");
				// sqlTxt is the where clause shared by the date query here and by every query and
				// update in saveDay, so the rows summed for a day are the same rows later marked
				// exported.
				String sqlTxt = " where (Pos.IsRecycleBin = 0) and (Pos.IsExport = 0) and (Pos.StateBill = " + Integer.toString(billStateValue) + ") ";
				sqlTxt += " and Pos.PosPatternsGUID in (select GUID from PosPatterns where BillsPatternsGUID = '" + patternGUID + "') ";

				// An all-zero customer or editor adds no condition, so that group takes rows of
				// every customer or editor for its pattern and pay type.
				if ( ( billsRecordCust.equals( "00000000-0000-0000-0000-000000000000" ) ) == false )
					sqlTxt += " and (Pos.CustomerGUID = '" + billsRecordCust + "') ";
				if (( editorGUID.equals( "00000000-0000-0000-0000-000000000000" ) ) == false)
					sqlTxt += " and (Pos.EditorGUID = '" + editorGUID + "') ";
				if(noGenerateDateNow == true) sqlTxt += " and (DateTime < '"+  AppDatabase.formatDate(AppDatabase.getDateNow()) +"') ";
				
				sqlTxt += " and (Pos.PayType = " + Integer.toString(billsRecordPayType) + ") "; 
								
				execStrRecord = " select Date from Pos " + sqlTxt;
				execStrRecord += " group by Date ";
				execStrRecord += " order by Date ";
				
				ArbDbCursor cursorPattern = null;
				try{
					// بيانات نمط الفواتير 				
					String billPatternRecordsStr = " select DefStoreGUID, DefCashAccGUID, DefBankAccGUID, DefCardAccGUID, DefGiftAccGUID, DefPaypalAccGUID, IsAutoEntry, IsNotGenerateEntry, IsAutoWarehouses, IsNotPostWarehouses, DefBonusPrice from BillsPatterns  where GUID = '" + patternGUID + "'";
					cursorPattern = AppDatabase.getDb().rawQuery(billPatternRecordsStr);
					cursorPattern.moveToFirst();
					if (cursorPattern.isAfterLast() == false)
					{
						// The group's store is kept unless it is the all-zero GUID, in which case
						// the pattern's default store replaces it.
						if( billStore.equals( "00000000-0000-0000-0000-000000000000") )
							billStore = cursorPattern.getGuid("DefStoreGUID");
						billDefCashAccGUID 		= cursorPattern.getGuid("DefCashAccGUID");
						billDefBankAccGUID 		= cursorPattern.getGuid("DefBankAccGUID");
						billDefCardAccGUID 		= cursorPattern.getGuid("DefCardAccGUID");
						billDefGiftAccGUID		= cursorPattern.getGuid("DefGiftAccGUID");
						billDefPaypalAccGUID	= cursorPattern.getGuid("DefPaypalAccGUID");
						isAutoEntry = cursorPattern.getBool("IsAutoEntry");
						boolean isNotGenerateEntry = cursorPattern.getBool("IsNotGenerateEntry");
						invoiceBonusPrice = cursorPattern.getInt("DefBonusPrice");
						
						isAutoWarhouse = cursorPattern.getBool("IsAutoWarehouses");
						boolean isNotPostWarehouses = cursorPattern.getBool("IsNotPostWarehouses");
						if(isAutoWarhouse && !isNotPostWarehouses)
							isAutoWarhouse = true;
						else
							isAutoWarhouse = false;
						
						if(isNotGenerateEntry == true) isAutoEntry = false;
					}
				}
				finally
				{
					if (cursorPattern != null) cursorPattern.close();
				}
				
				// بيانات مسؤول الحركة
				String billDefUserStoreGUID = AppDatabase.getMainDb().getValueGuid("Users", "StoreGUID", "GUID = '" + editorGUID + "'");
				// The editor's own store from the main database comes first; the group or pattern
				// store is used only when the user has none.
				if(billDefUserStoreGUID.equals( "00000000-0000-0000-0000-000000000000") )
					billDefUserStoreGUID = billStore;

				// -----------------------------------------
				ArbDbCursor cursorRecord = null;
				try{
					cursorRecord = AppDatabase.getDb().rawQuery( execStrRecord );
					cursorRecord.moveToFirst();
					// insert marks the group's first date, so that the day before it is also
					// processed once.
					insert = true;
					while(cursorRecord.isAfterLast() == false)
					{
						// A pay type of -1 is treated as 0, and an all-zero group customer falls
						// back to the pattern's default customer.
						int recordPayType = billsRecordPayType != -1 ? billsRecordPayType : 0;
						billsRecordCustomer = billsRecordCust.equals( "00000000-0000-0000-0000-000000000000") ? billDefCustomer : billsRecordCust;
						recordDate = cursorRecord.getDate("Date");
						
						if(insert == true)
						{
							// هذا الشرط يأكد أننا نعمل لليوم الذي يمثل أقل تاريخ
							insert = false;
							// This call covers the day before the earliest date; e.g. dates on day
							// 5 and day 6 lead to saveDay for days 4, 5 and 6. A day without items
							// saves no bill and leaves the count unchanged.
							billCount = saveDay(ArbDateTime.incDay(recordDate, -1), sqlTxt, editorGUID, recordPayType
													, billsRecordCustomer, 
													billDefCashAccGUID,  billDefBankAccGUID,  billDefCardAccGUID, billDefGiftAccGUID,  billDefPaypalAccGUID, 
													billDefUserStoreGUID, 
													isAutoEntry, invoiceBonusPrice, billCount, patternGUID, isAutoWarhouse);
						}
						
						// billCount is threaded through every saveDay call and comes back raised
						// by one for each bill actually saved.
						billCount = saveDay(recordDate, sqlTxt, editorGUID, recordPayType
								, billsRecordCustomer, 
								billDefCashAccGUID,  billDefBankAccGUID,  billDefCardAccGUID, billDefGiftAccGUID,  billDefPaypalAccGUID, 
								billDefUserStoreGUID, 
								isAutoEntry, invoiceBonusPrice, billCount, patternGUID, isAutoWarhouse);
						
						cursorRecord.moveToNext();
					}
				}
				finally
				{
					if (cursorRecord != null) cursorRecord.close();
				}
				
				cursor.moveToNext();
			}			
		}
		finally
		{
			if (cursor != null) cursor.close();
		}
		
		// --------------------------
		String sqlTxt = " select PosBonds.Date, PosBonds.EditorGUID, MergePatternsGUID, BondsPatterns.IsView from PosBonds " 
						+ " inner join PosBondsPatterns on PosBondsPatterns.GUID = PosBonds.BondsPatternsGUID "
						+ "  inner join BondsPatterns on BondsPatterns.GUID = MergePatternsGUID "
						+ "  where (PosBonds.IsExport = 0) and (PosBonds.IsRecycleBin = 0) " ;
		
		// Bonds use the same editor list and date limit as bills and are grouped by date, editor,
		// merge pattern and IsView, so each group becomes one call to migrateBondsByDate.
		if(billsPattern.equals("") == false)
			sqlTxt += " and (PosBonds.EditorGUID in (" + toGuidList(billsPattern) + ") )";
		
		if(noGenerateDateNow == true)	sqlTxt += " and (PosBonds.Date < '" +  AppDatabase.getDateNow() + "') ";
		
		sqlTxt += " group by PosBonds.Date, PosBonds.EditorGUID, MergePatternsGUID, BondsPatterns.IsView ";
		
		cursor = AppDatabase.getDb().rawQuery(sqlTxt);
		try{
			cursor.moveToFirst();
			while(cursor.isAfterLast() == false)
			{
				String patternGUID = cursor.getGuid("MergePatternsGUID");
				String editorGUID = cursor.getGuid("EditorGUID");
				String recordDate = cursor.getDate("Date");
				
				// The where text limits rows to the group's date and, unless it is the all-zero
				// GUID, its editor; migrateBondsByDate adds the merge pattern condition itself.
				String whereText = " where (IsExport = 0) and (PosBonds.IsRecycleBin = 0) ";
				if( editorGUID.equals("00000000-0000-0000-0000-000000000000") == false )
					whereText = " where (IsExport = 0) and (PosBonds.IsRecycleBin = 0) "
								+ " and (EditorGUID = '" + editorGUID + "') ";

				whereText += " and (Date = '" + recordDate + "') ";
				
				String patternRecordTxt = whereText;
											
				bondCount += migrateBondsByDate(recordDate, patternRecordTxt, editorGUID, patternGUID);
				
				// A merge pattern not yet viewed is set to IsView = 1 with the current time as
				// ModifiedDate; the IsView = 0 condition makes a repeat update change nothing.
				if( cursor.getBool("IsView")  == false )
				{
					
					String billPatternRecordsStr = "update BondsPatterns set IsView = 1, ModifiedDate = '" + AppDatabase.getDateTimeNow() + "'";
					billPatternRecordsStr += " where IsView = 0";	
					billPatternRecordsStr += " and GUID = '" + patternGUID + "'";	
					AppDatabase.getDb().execSQL(billPatternRecordsStr);
				}
				
				//-------------------------------------------
			
				cursor.moveToNext();
			}
		}
		finally
		{
			if (cursor != null) cursor.close();
		}			

		// The message depends only on whether any bill or bond line was saved across both phases.
		AppDatabase.showMessage( (billCount + bondCount) > 0 ? R.string.meg_export_success : R.string.meg_not_found_bills );

		host.onMigrated( -1, exportedBillGuids, exportedBondGuids);
	}

	/**
	 * Turns a comma-separated list into a quoted SQL IN list, stripping whitespace and apostrophes
	 * from each part; e.g. "a, b'" gives 'a','b'. Callers skip it for an empty string, which would
	 * yield ''.
	 */
	private static String toGuidList(String pattern)
	{
		StringBuilder list = new StringBuilder();
		for (String part : pattern.split(","))
		{
			if (list.length() > 0) list.append(",");
			list.append("'").append(part.replaceAll("[\\s']", "")).append("'");
		}
		return list.toString();
	}

	/**
	 * Saves one bill for one day of the rows chosen by sqlTxt, marks those rows exported, and
	 * returns billCount plus one when a bill was saved. The day runs from recordDate inclusive to
	 * the next day exclusive. Header amounts come from a sum over Pos, lines from a grouped sum
	 * over PosItems, and the account from the pay type. When the connection check fails it shows a
	 * message and returns billCount unchanged.
	 */
	public final int   saveDay( String recordDate, String sqlTxt
			, String billsRecordEditor, int billsRecordPayType
			, String billsRecordCustomer
			, String billDefCashAccGUID, String billDefBankAccGUID,  String billDefCardAccGUID, String billDefGiftAccGUID,  String billDefPaypalAccGUID
			, String billStore
			, boolean isAutoEntry
			, int invoiceBonusPrice
			, int billCount, String patternGUID
			, boolean isAutoWarhouse) throws Exception{
		
		if(! AppDatabase.checkConnection(host)){AppDatabase.showMessage(R.string.meg_error_connecting_database); return billCount;}
		
		String currencyGUID = AppDatabase.defaultCurrency.guid;
		
		int recordCount = billCount;
		String dateFrom = AppDatabase.formatDate(recordDate);
		
		String dateTo = ArbDateTime.incDay(dateFrom, 1);

		ArbGlobal.addMes("-------------migrateBillDate: " + recordDate );
		ArbGlobal.addMes("dateStart: " + dateFrom );
		ArbGlobal.addMes("dateEnd: " + dateTo );
		
		// Before summing, PayCash is folded into TotalNet for pending pay type 0 rows and PayBank
		// for pay type 2 rows; e.g. TotalNet 100 with PayCash 40 becomes 140 with PayCash 0. These
		// updates are not limited by sqlTxt or the day range.
		String sqlDixCash = " update Pos set "
						+ " TotalNet = TotalNet + PayCash"
						+ " , PayCash = 0 "
						+ " where (Pos.IsRecycleBin = 0)"
						+ " and IsExport = 0 and Pos.StateBill = 2 " 						
						+ " and PayCash <> 0"
						+ " and PayType = 0 ";
		
		AppDatabase.getDb().execSQL(sqlDixCash);
	
		String sqlDix = " update Pos set "
						+ " TotalNet = TotalNet + PayBank"
						+ " , PayBank = 0 "
						+ "  where (Pos.IsRecycleBin = 0)"
						+ " and IsExport = 0 and Pos.StateBill = 2 "
						+ " and PayBank <> 0"
						+ " and PayType = 2 ";
		
		AppDatabase.getDb().execSQL(sqlDix);
		
		// The header amounts stay 0 when the sum query returns no row.
		double bDisc = 0;
		double bExtra = 0;
		double bTax = 0;
		double bPayCash = 0;
		double bPayBank = 0;
		
		// ------------------------------------
		String execStr = " select  sum(Pos.Total) as Total"
							+ ", sum(Pos.Disc) as Disc"
							+ ", sum(Pos.Extra) as Extra"
							+ ", sum(Pos.Tax) as Tax"
							+ ", sum(Pos.PayCash) as PayCash"
							+ ", sum(Pos.PayBank) as PayBank"
							+ ", sum(Pos.TotalNet) as TotalNet "
							
							+ " from Pos as Pos " 
							+ sqlTxt 
							+ " and (Pos.DateTime >= '" + dateFrom + "') " 
							+ " and (Pos.DateTime < '" + dateTo + "') ";

		// Only Disc, Extra, Tax, PayCash and PayBank are read from the sums.
		ArbDbCursor cursorPOS = null;
		try{
			cursorPOS = AppDatabase.getDb().rawQuery(execStr);
			cursorPOS.moveToFirst();
			if (cursorPOS.isAfterLast() == false)
			{
				bDisc = cursorPOS.getDouble("Disc");
				bExtra = cursorPOS.getDouble("Extra");
				bTax = cursorPOS.getDouble("Tax");
				bPayCash = cursorPOS.getDouble("PayCash");
				bPayBank = cursorPOS.getDouble("PayBank");
			}
		}
		finally
		{
			if (cursorPOS != null) cursorPOS.close();
		}
		
		// ورقة الحركة
		List<acc.db.arbdatabase.InvoiceLine> records = new ArrayList<acc.db.arbdatabase.InvoiceLine>();		
		// ------------------------------------	
		execStr = " select Materials." + AppDatabase.getNameField() + " as Name, MaterialGUID as MatGuid, sum(PosItems.Qty) as Qty, sum(PosItems.BonusQty) as BonusQty "
						+ ", sum(PosItems.Qty * PosItems.Price) as Total"
						+ ", sum(PosItems.VATInclusive) as VATInclusive"
						+ ", sum(PosItems.VATExclusive) as VATExclusive"
						+ ", PosItems.VatGUID"
						+ ", PosItems.Unity as Unity "
						+ ", sum(PosItems.Disc) as Disc"
						+ ", sum(PosItems.Extra) as Extra "
						
						 + " ,Case PosItems.Unity"   
  	           			 + "    When 4 then Materials.Unit5Fact"
  		        		 + "    When 3 then Materials.Unit4Fact"
  		        		 + "    When 2 then Materials.Unit3Fact"
  		        		 + "    When 1 then Materials.Unit2Fact "
						 + " else 1 "
						 + " end as Fact, Materials.CostGUID as CostMatGUID "
						 
						 + " from Pos as Pos " 
						
							+ " inner join PosItems on PosItems.ParentGUID = Pos.GUID "
							+ " inner join Materials on MaterialGUID = Materials.GUID "
							+ sqlTxt 
							+ " and (Pos.DateTime >= '" + dateFrom + "') " 
							+ " and (Pos.DateTime < '" + dateTo + "') ";
		
		// Fact picks the material's factor for units 1 to 4 (Unit2Fact to Unit5Fact) and 1
		// otherwise. Grouping by PosItems.Price as well keeps differently priced sales of one
		// material apart unless groupByPrice is set.
		execStr = execStr + " group by MaterialGUID, PosItems.VatGUID, Materials.CostGUID, PosItems.Unity, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact, Materials." + AppDatabase.getNameField();
		if(groupByPrice == false)
			execStr = execStr + " , PosItems.Price ";
				
		execStr = execStr + " order by Materials." + AppDatabase.getNameField();

		// The bill notes are the translated label, followed by the editor's name when the editor
		// is not the all-zero GUID.
		String recordNotes = host.getLang(R.string.integrate_user_bills);
		if ( billsRecordEditor.equals( "00000000-0000-0000-0000-000000000000") == false)
			recordNotes += ": " + AppDatabase.getDb().getValueStr("Users", AppDatabase.getNameField(), " GUID = '" + billsRecordEditor + "' " , "");

		// The GUID is created before the lines are read, so the export update below can stamp it
		// on the day's rows even when no bill is saved.
		String billGUID = ArbSQLGlobal.newGuid();

		ArbDbCursor cursor = null;
		try{
			cursor = AppDatabase.getDb().rawQuery(execStr);

			cursor.moveToFirst();
			while(cursor.isAfterLast() == false)
			{
				if(cursor.getDouble("Qty") != 0 ||  cursor.getDouble("BonusQty") != 0)
				{	
					double itemFact = cursor.getDouble("Fact");
					if (itemFact == 0){itemFact = 1;}
						
					acc.db.arbdatabase.InvoiceLine bRecord = new acc.db.arbdatabase.InvoiceLine();
							
					bRecord.itemGuid = cursor.getGuid("MatGuid");	
					// Price is the average over the merged sales; e.g. 2 sold at 5 and 1 sold at 8
					// merged under groupByPrice give total 18 over quantity 3, price 6.
					if(cursor.getDouble("Qty") == 0)
							bRecord.price = 0;
						else
							bRecord.price = cursor.getDouble("Total") / cursor.getDouble("Qty");
					bRecord.quantity = cursor.getDouble("Qty");
					bRecord.bonusAmount = cursor.getDouble("BonusQty");
					bRecord.status = cursor.getInt("Unity");
					bRecord.fact = itemFact;						
					bRecord.vatInclusive = cursor.getDouble("VATInclusive");
					bRecord.vatExclusive = cursor.getDouble("VATExclusive");
					bRecord.vatGUID = cursor.getGuid("VatGUID");
				
					bRecord.extraCharge = cursor.getDouble("Extra");
					bRecord.discountAmount = cursor.getDouble("Disc");
					bRecord.costCenterGuid = cursor.getGuid("CostMatGUID");
					
					if (invoiceBonusPrice != 0 && bRecord.quantity > 0 && bRecord.price == 0 && bRecord.bonusAmount == 0)
					{
						bRecord.bonusAmount = bRecord.quantity;
						bRecord.quantity = 0.0;
					}

					records.add(bRecord);
				}
				
				cursor.moveToNext();
			}
		}
		finally
		{
			if (cursor != null) cursor.close();
		}

		// Pay types 0, 2, 3, 4 and 5 select, in that order, the five pattern default accounts
		// passed in (cash, bank, card, gift and the last one); any other type uses the customer's
		// account from Customers.
		String accGUID = "";
		if (billsRecordPayType == 0)
			accGUID = billDefCashAccGUID;
		else if (billsRecordPayType == 2)
			accGUID = billDefBankAccGUID;
		else if (billsRecordPayType == 3)
			accGUID = billDefCardAccGUID;
		else if (billsRecordPayType == 4)
			accGUID = billDefGiftAccGUID;
		else if (billsRecordPayType == 5)
			accGUID = billDefPaypalAccGUID;
		else
			accGUID = AppDatabase.getDb().getValueGuid("Customers", "AccountGUID", "GUID = '" + billsRecordCustomer + "'");
		
		// A bill is saved and counted only when at least one item line was built, always in the
		// default currency at rate 1.
		if (records.size() > 0)
		{
			recordCount++;
			String billDate = AppDatabase.toDateTime(recordDate);
			
			BillingUtils.saveBill(host, billGUID, isAutoEntry, patternGUID, 
					recordDate, billDate, 
					recordNotes, 
					billsRecordPayType, billsRecordCustomer, accGUID,
					billStore, 
					bDisc, bExtra, bTax, bPayCash, bPayBank,
					true,
					billsRecordEditor, currencyGUID, 1.0, 
					records, isAutoWarhouse);
					
			if(exportedBillGuids.equals("")) exportedBillGuids = exportedBillGuids + "'" + billGUID + "'";
			else exportedBillGuids += ", '" + billGUID + "'";
		}
		
		// The export update reuses the same filter and day range, so it stamps every row of the
		// day with billGUID whether or not a bill was saved.
		String whereTxt = sqlTxt + " and (Pos.DateTime >= '" + dateFrom + "') " 
				+ " and (Pos.DateTime < '" + dateTo + "') ";

		sqlTxt = " update Pos set  "
				+ " IsExport = 1 "
				+ " ,ExportGUID = '" + billGUID + "' ";
		
		sqlTxt += whereTxt;	
		AppDatabase.getDb().execSQL(sqlTxt);
		
		// Notification follows only when some Pos row now carries billGUID as ExportGUID;
		// notifyBonds adds the second call, with true.
		if(notifyOnExport)
		{
			String str = "Pos";
			int containingEntryCount = AppDatabase.getDb().getCount(str, " ExportGUID = '" + billGUID + "'");
			if (containingEntryCount > 0)
			{
				host.postExported(2, billGUID, false);
				if(notifyBonds) host.postExported(2, billGUID, true);
			}
		}
		
		return recordCount;		
	}

	/**
	 * PosBondsPatternGUID carries a whole where clause, starting with " where", built by the
	 * caller. The select narrows it further by patternGUID, and the update that marks rows
	 * exported narrows it the same way.
	 */
	public final int migrateBondsByDate(String recordDate, String PosBondsPatternGUID, String editorGUID, String patternGUID) throws Exception{
	
		// Each PosBonds row with a non-zero Debit - Credit becomes two or three entry lines in one
		// bond: a line on the contra account, a VAT line when VAT is non-zero, and a reverse line
		// on the row's account, built so debits equal credits.
		String currencyGUID = AppDatabase.defaultCurrency.guid;
		List<acc.db.arbdatabase.RecordData2> records = new ArrayList<acc.db.arbdatabase.RecordData2>();		
		
		String execStr = " select Accounts.Name, PosBonds.Debit - PosBonds.Credit as Total, PosBonds.VAT, PosBonds.CurrencyGUID, PosBonds.CurrencyVal, PosBonds.AccountGUID, PosBonds.ContraAccGUID, PosBonds.Notes,"
											+ " DefVatAccGUID, MergePatternsGUID from PosBonds "
											+ " inner join PosBondsPatterns on PosBondsPatterns.GUID = PosBonds.BondsPatternsGUID "
											+ "  inner join Accounts on Accounts.GUID = PosBonds.ContraAccGUID "
											+ PosBondsPatternGUID;
			
		execStr += " and (MergePatternsGUID = '" + patternGUID + "') ";
		
		ArbDbCursor cursor = null;
		int recordCount = 0;
		try{
			cursor = AppDatabase.getDb().rawQuery(execStr);
					
			cursor.moveToFirst();
			while(cursor.isAfterLast() == false)
			{
				String bRecordAccountGUID = cursor.getGuid("AccountGUID");
				String bRecordContraAccGUID = cursor.getGuid("ContraAccGUID");
		
				String bRecordCurrencyGUID = cursor.getGuid("CurrencyGUID");
				double bRecordCurrencyVal = cursor.getDouble("CurrencyVal");		
				if( bRecordCurrencyGUID.equals("00000000-0000-0000-0000-000000000000") == true)
				{
					bRecordCurrencyGUID = AppDatabase.defaultCurrency.guid;
					bRecordCurrencyVal = 1;
				}
				// -------------------------------------------------------- الحركة									
				
				double debit = 0.0, credit = 0.0, vat = 0.0;
				// Worked example: Total 100 with VAT 15 gives contra credit 100, VAT credit 15 and
				// account debit 115. Total -100 with VAT 15 gives contra debit 100, VAT debit 15
				// and account credit 115.
				double total = cursor.getDouble("Total");
				if(total < 0){
					credit = -1 * total;
				}else{
					debit = total;
				}
				vat = cursor.getDouble("VAT");
				// Rows with a zero total add no lines and are not counted, even if they carry VAT.
				if( total != 0){
					double accountVal, contraAccVal, reverseDebit;
					if(vat > 0){
						if(debit != 0){
							reverseDebit = debit + vat;
						}else{
							reverseDebit = debit;
						}
						contraAccVal = credit;
						if(credit != 0){
							credit = credit + vat;
						}
						accountVal = debit;
					}else if(vat < 0){
						if(debit != 0){
							accountVal = debit + vat;
						}else{
							accountVal = debit;
						}
						if(credit != 0){
							contraAccVal = credit + vat;
						}else{
							contraAccVal = credit;
						}
						reverseDebit = debit;
					}else{
						contraAccVal = credit;
						reverseDebit = debit;
						accountVal 	 = debit;
					}
				
					acc.db.arbdatabase.RecordData2 bRecord = new acc.db.arbdatabase.RecordData2();		
					
					bRecord.guid = ArbSQLGlobal.newGuid();
					// The first line swaps the row's accounts: it is posted to the contra account,
					// with accountVal as credit and contraAccVal as debit.
					bRecord.accountGUID = bRecordContraAccGUID;
					bRecord.accountName = cursor.getStr("Name");
					bRecord.contraAccGUID = bRecordAccountGUID;
					bRecord.notes = cursor.getStr("Notes");
					bRecord.credit = accountVal;
					bRecord.debit = contraAccVal;
					bRecord.currencyGUID = bRecordCurrencyGUID;
					bRecord.currencyVal = bRecordCurrencyVal;
											
					records.add(bRecord);
					
					if( vat	 != 0)
					{
						String defVatAccGUID;
						double vatValue;
						defVatAccGUID = cursor.getGuid("DefVatAccGUID");
						if (vat < 0){vatValue = -1 * vat;}
						else vatValue = vat;
						double vatFinalAcc = 0.0;
						double vatFinalContraAcc = 0.0;
						// The VAT goes on the side opposite the first line's non-zero amount,
						// which is what keeps the three lines balanced.
						if(contraAccVal != 0){
							vatFinalContraAcc = vatValue;
						}else if(accountVal != 0){
							vatFinalAcc = vatValue;
						}
						bRecord = new acc.db.arbdatabase.RecordData2();		
						bRecord.accountGUID = defVatAccGUID;
						bRecord.contraAccGUID = bRecordAccountGUID;
						bRecord.debit = vatFinalContraAcc;
						bRecord.credit = vatFinalAcc;
						bRecord.currencyGUID = bRecordCurrencyGUID;
						bRecord.currencyVal = bRecordCurrencyVal;
						// The notes name the first line's account, which is still the last element
						// of records at this point.
						bRecord.notes = "" + host.getLang("VAT account") + ": "+ records.get(records.size() - 1).accountName;
												
						records.add(bRecord);
					}						
						
					bRecord = new acc.db.arbdatabase.RecordData2();		
					// العكس 
					bRecord.accountGUID = bRecordAccountGUID; 
					bRecord.contraAccGUID = bRecordContraAccGUID;
					bRecord.notes = cursor.getStr("Notes");
					bRecord.debit = reverseDebit;
					bRecord.credit = credit;
					bRecord.currencyGUID = bRecordCurrencyGUID; 
					bRecord.currencyVal = bRecordCurrencyVal;
					
					records.add(bRecord);		
					
					recordCount ++;
				}
				
				cursor.moveToNext();
			}
		}
		finally
		{
			if (cursor != null) cursor.close();
		}
			
		String recordNotes = host.getLang(R.string.integrate_user_bonds);
		
		if ( editorGUID.equals("00000000-0000-0000-0000-000000000000") == false)
			recordNotes += ": " + AppDatabase.getMainDb().getValueStr("Users", AppDatabase.getNameField(), " GUID = '" + editorGUID + "' " , "");
				
		String bondsGUID = "00000000-0000-0000-0000-000000000000";
		// A bond is saved only when some line was built; otherwise bondsGUID keeps its initial
		// all-zero value, which is still stamped on the rows and added to exportedBondGuids.
		if (recordCount > 0)
		{
			String recordDateTime = AppDatabase.toDateTime(recordDate);
			bondsGUID = BillingUtils.saveBond(host, "00000000-0000-0000-0000-000000000000", patternGUID, recordDate, recordDateTime, recordNotes, currencyGUID, editorGUID, records);
					
		}
	
		String sqlTxt = " update PosBonds set  "
				+ " IsExport = 1 "
				+ " ,ExportGUID = '" + bondsGUID + "' ";
		
		sqlTxt += PosBondsPatternGUID;	
		// The update limits rows to the bond patterns whose merge pattern is patternGUID, matching
		// the MergePatternsGUID condition of the select.
		sqlTxt += " and (BondsPatternsGUID in (select GUID from PosBondsPatterns where MergePatternsGUID = '" + patternGUID + "')) ";
		AppDatabase.getDb().execSQL(sqlTxt);
		
		// -----------------------------------
		if(exportedBondGuids.equals("")) exportedBondGuids = exportedBondGuids + "'" + bondsGUID + "'";
		else exportedBondGuids += ", '" + bondsGUID + "'";
		
		// Notification follows only when some PosBonds row carries bondsGUID as ExportGUID;
		// notifyBonds adds the second call, with true.
		if(notifyOnExport)
		{
			String str = "PosBonds";
			int containingEntryCount = AppDatabase.getDb().getCount(str, " ExportGUID = '" + bondsGUID + "'");
			if (containingEntryCount > 0)
			{
				host.postExported(3, bondsGUID, false);
				if(notifyBonds) host.postExported(3, bondsGUID, true);
			}
		}
		
		return recordCount;
	}

	/**
	 * Mirrors the bill loop of migrateBills for bonds. proMigrateBonds returns one posting line
	 * per row, and rows sharing a consecutive IndexExport form one bond, so the procedure must
	 * return them together. The bond's GUID, pattern, date, notes and editor are taken from the
	 * last row of the run. invoiceID and the translated VAT and bonds labels are passed as
	 * procedure arguments.
	 */
	public final void migrateBonds(int invoiceID, String billsPattern, boolean noGenerateDateNow) throws Exception
	{
		String taxAccountTxt = host.getLang("VAT account");
		String bondsTxt = host.getLang("integrate user bonds");
		boolean numberRegister = acc.app.accapp.SettingsActivity.isNumberRegister;
		// The arguments are positional and must stay in the procedure's parameter order.
		String execStr = " exec proMigrateBonds null, " + SqlText.booleanToSql(noGenerateDateNow);
		execStr += ", " + acc.db.arbdatabase.AppOptions.migrateOption;
		execStr += ", " + SqlText.quoteUnicodeForDatabase(billsPattern);	
		execStr += ", " + SqlText.quoteUnicodeForDatabase(taxAccountTxt);
		execStr += ", " + SqlText.quoteUnicodeForDatabase(bondsTxt);
		execStr += ", " + Integer.toString(invoiceID);
		execStr += ", " + numberRegister;
		
		ArbDbCursor cursor = AppDatabase.getDb().rawQuery(execStr);
		String billPatternGUID;
		int indexExport;
			
		List<acc.db.arbdatabase.RecordData2> records = new ArrayList<acc.db.arbdatabase.RecordData2>();
		try{
			cursor.moveToFirst();
			while(cursor.isAfterLast() == false)
			{
				billPatternGUID = cursor.getGuid("MergePatternsGUID");
				indexExport = cursor.getInt("IndexExport");
				//--------------------------
				String bondNotes 	= cursor.getStr("NotesBond");
				String bondGUID 	= cursor.getGuid("BondGUID");			
				String bondEditorGUID = cursor.getGuid("EditorGUID");
				
				String bondNumberRegester = "";
				if(acc.app.accapp.SettingsActivity.isNumberRegister)
					bondNumberRegester = cursor.getStr("NumberRegester");		
				
				//-------------------------------
				String recordDate = cursor.getDate("Date", false);
				
				acc.db.arbdatabase.RecordData2 postingRecord = new acc.db.arbdatabase.RecordData2();
				postingRecord.guid = cursor.getGuid("GUID");
				postingRecord.accountGUID = cursor.getGuid("AccountGUID");
				postingRecord.contraAccGUID = cursor.getGuid("ContraAccGUID");
				postingRecord.notes = cursor.getStr("Notes");
				
				postingRecord.debit = cursor.getDouble("Debit");
				postingRecord.credit = cursor.getDouble("Credit");
				postingRecord.costGUID = cursor.getGuid("CostGUID");
				postingRecord.currencyGUID = cursor.getGuid("CurrencyGUID");
				postingRecord.currencyVal = cursor.getDouble("CurrencyVal");
				
				// Each line keeps its own row's currency and rate, while the bond itself is saved
				// in the default currency.
				records.add(postingRecord);

				//-------------------------------
				cursor.moveToNext();

				boolean insert = false;
				
				// As in migrateBills, the next row's IndexExport is read only when a next row
				// exists, thanks to the short-circuit.
				if (cursor.isAfterLast() == true || cursor.getInt("IndexExport") != indexExport )
					insert = true;
				
				if (insert == true)
				{
				
					String recordDateTime = AppDatabase.toDateTime(recordDate);
					String currencyGUID = AppDatabase.defaultCurrency.guid;
						
					// saveBond returns the GUID that is recorded in exportedBondGuids and used to
					// look up rows stamped with it.
					String bondGUIDText = BillingUtils.saveBond(host, bondGUID, billPatternGUID, recordDate, recordDateTime, bondNotes, currencyGUID, bondEditorGUID, records);
	// -------- 
					if(exportedBondGuids.equals("")) exportedBondGuids = ""; else exportedBondGuids += ", ";
					exportedBondGuids += SqlText.quoteGuid(bondGUIDText);
					records.clear();					
					
					// Notification follows only when some PosBonds row carries the returned GUID
					// as ExportGUID; notifyOnExport adds the second call, with true.
					if(notifyExported)
					{
						String str = "PosBonds";
						int containingEntryCount = AppDatabase.getDb().getCount(str, " ExportGUID = '" + bondGUIDText + "'");
						if (containingEntryCount > 0)
						{
							host.postExported(3, bondGUIDText, false);
							if(notifyOnExport) host.postExported(3, bondGUIDText, true);
						}
					}
				}
			}
		}
		finally
		{
			if (cursor != null) cursor.close();
		}
	}	
}
