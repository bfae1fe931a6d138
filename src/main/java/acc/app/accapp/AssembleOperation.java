/*
 * Edits an assembly operation record that links two bills, an input bill and an output bill, both
 * written from the item list on screen. onCreate picks a layout and calls loadPatternSettings,
 * which reads the assembly pattern and its two linked bill patterns into fields and then runs
 * startSetting. Saving goes from saveDraft or saveFinal through saveBill to updateBill or
 * insertBill. Each of those first calls postPatternEntries, which writes both bills through
 * BillingUtils before the AssembleOperation row is written. patternType, read once from the
 * pattern, decides which bill gets the entered lines and which the expanded ones, and which bill's
 * items are loaded and reported as current.
 */
package acc.app.accapp;

import app.main.AssembleRunnable;
import app.main.AssembleTask;
import app.main.BillScreen;
import app.main.BillingUtils;
import app.main.DialogCanceller;
import app.main.QueryHelper;
import app.main.SetButtonTextTask;

import acc.app.acclib.CalendarEdit;
import acc.db.arbdatabase.AccessLevel;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.CodeGenerator;
import acc.db.arbdatabase.DbPaths;
import acc.db.arbdatabase.DbRecordEditor;
import acc.db.arbdatabase.InvoiceLine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.util.ArrayList;

public class AssembleOperation extends BillScreen {

	/**
	 * Pattern GUIDs of the two linked bills; bindSourceButton sets them when a record loads, and
	 * the source buttons pass them on to the Bills screen.
	 */
	public String billInPatternGuid = "00000000-0000-0000-0000-000000000000";
	public String billOutPatternGuid = "00000000-0000-0000-0000-000000000000";
	/**
	 * GUIDs of the two bills this operation owns; resetForm gives them fresh values, and
	 * postPatternEntries, insertBill and updateBill all write under them.
	 */
	public String billInGuid = "00000000-0000-0000-0000-000000000000";

	public String billOutGuid = "00000000-0000-0000-0000-000000000000";

	public String patternName = "";
	/**
	 * Read from AssemblePatterns.Type; the value 1 sends the entered lines to the input bill, and
	 * any other value sends them to the output bill.
	 */
	public int patternType = 0;
	/**
	 * Starts true, then takes the output pattern's IsAutoWarehouses flag, and is forced false when
	 * that pattern has IsNotPostWarehouses set.
	 */
	public boolean isAutoWarehouses = true;

	// Pattern In
	public String inPatternGuid = "00000000-0000-0000-0000-000000000000";
	/**
	 * Default cash account and store of the input bill pattern, filled by loadPatternSettings and
	 * passed to BillingUtils.saveBill and deleteBill.
	 */
	public String inCashAccGuid = "00000000-0000-0000-0000-000000000000";
	public String inStoreGuid = "00000000-0000-0000-0000-000000000000";

	// Pattern Out
	public String outPatternGuid = "00000000-0000-0000-0000-000000000000";
	/**
	 * Same defaults for the output bill pattern, read from the PatternsOutGUID join.
	 */
	public String outCashAccGuid = "00000000-0000-0000-0000-000000000000";
	public String outStoreGuid = "00000000-0000-0000-0000-000000000000";

	public ArbDbButton source00Button;
	public ArbDbButton source01Button;

	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal; a null input stays
	 * null, and Java concatenation then writes it as the text null.
	 */
	private static String quoteText(String value) {
		return value == null ? null : value.replace("'", "''");
	}


	/**
	 * Looks up a bill with its pattern name, puts "PatternName: Number" on the button through the
	 * UI thread, and returns the bill's pattern GUID. When no row matches, or the query fails, it
	 * returns the initial GUID value unchanged, which the source-button code compares against.
	 */
	public static String bindSourceButton(
			AssembleOperation accc,
			ArbDbButton sourceButton, 
			String billGuid) {

		String patternGuid = "00000000-0000-0000-0000-000000000000";

		ArbDbCursor dbCur = null;

		try {

			String sql = "";

			sql += "select "; 
			sql += "Bills.Number, ";
			sql += "Bills.StoreGUID, ";
			sql += "BillsPatternsGUID, ";
			sql += "BillsPatterns." + AppDatabase.getNameColumn() + " as Name ";

			sql += "from Bills  ";

			sql += "inner join BillsPatterns on ";
			sql += "BillsPatterns.Guid = BillsPatternsGUID  ";

			sql += "where Bills.GUID = '" + quoteText(billGuid) + "' ";

			dbCur = AppDatabase.getDatabase().rawQuery(sql);

			dbCur.moveToFirst();

			if (!dbCur.isAfterLast()) {

				// The store GUID is read but not kept.
				dbCur.getGuid("StoreGUID");
				
				patternGuid = dbCur.getGuid("BillsPatternsGUID");
				
				String billName = dbCur.getStr("Name");
				billName += ": " + dbCur.getStr("Number");

				accc.runOnUiThread(new SetButtonTextTask(sourceButton, billName));
				
			}

		} catch (Exception e) {
			ArbGlobal.addError("Acc791", e);
		} finally {
			try {

				if (dbCur != null) {
					dbCur.close();
				}

			} catch (Exception e) {
				ArbGlobal.addError("Acc791", e);
			}
		}

		return patternGuid;
	}

	/**
	 * Reads the header row, loads the item lines of the bill chosen by patternType, then fills the
	 * editors on the UI thread. The cursor stays open until that runnable has read Date and Notes,
	 * which is why it is closed in the runnable's finally block and not here.
	 */
	@Override
	public final void loadRecordById(String guid, 
			int loadOptions) throws Exception {

		super.loadRecordById(guid, loadOptions);

		String sql = "";

		sql += QueryHelper.concat3(" where GUID = '", quoteText(guid), "'");

		sql = QueryHelper.concat(
				" select Number, Date, " +
						"Notes, " +
						"BillInGUID, " +
						"BillOutGUID, " +
						"SecurityID, " +
						"ModifiedDate, " +
						"UserGUID from " + tableName, sql);

		final ArbDbCursor billCursor = AppDatabase.getDatabase().rawQuery(sql);

		billCursor.moveToFirst();

		if (!billCursor.isAfterLast()) {

			readRecordFields(billCursor);

			// Same choice as getCurrentBillGuid: the input bill when patternType is 1, else the
			// output bill.
			String billGuid = 
					patternType == 1 ? 
							billCursor.getGuid("BillInGUID") : 
								billCursor.getGuid("BillOutGUID");
					
			itemsAdapter.queryBillItems(billGuid);

			runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					try {

						dateEdit.setDate(billCursor
								.getDate("Date"));

						notesEdit.setText(
								billCursor.getStr("Notes"));

						billInGuid = billCursor.getGuid("BillInGUID");
						billOutGuid = billCursor.getGuid("BillOutGUID");

						// The input bill goes on source01Button and the output bill on
						// source00Button; clickSource01 and clickSource00 open them in the same
						// pairing.
						billInPatternGuid = bindSourceButton(AssembleOperation.this,
								source01Button, 
								billInGuid);

						billOutPatternGuid = bindSourceButton(AssembleOperation.this,
								source00Button, 
								billOutGuid);
						updateSourceButtonsVisibility();
						
						clearItemEditor();

						refreshItemsList(true);

						updateTotals();

						refreshScreen();

					} catch (Exception e) {
						ArbGlobal.addError("Acc794", e);
					} finally {

						try {
							if (billCursor != null) {
								billCursor.close();
							}
							itemsAdapter.closeCursor();
						} catch (Exception e) {
							ArbGlobal.addError("Acc777", e);
						}
					}
				}
			});
		}

	}

	/**
	 * Table, filter and view fields are set before super.startSetting() so that the base screen
	 * builds with them. defaultFilter limits records to this pattern only, while extraWhere also
	 * drops records in the recycle bin.
	 */
	@Override
	public final void startSetting() {
		tableName = "AssembleOperation";
		codeField = "Number";
		nameField = "Date";
		latinNameField = "Date";

		defaultFilter = "(AssemblePatternsGUID = '" + quoteText(offerPatternGuid) + "')";
		extraWhere = "(AssemblePatternsGUID = '" + quoteText(offerPatternGuid) + "')";
		extraWhere += " and (IsRecycleBin = 0) ";

		hasCode = false;
		hasLatinName = false;

		// Permissions come from the assembly pattern GUID, which loadPatternSettings reads before
		// it calls this method.
		setupPermissions(offerPatternGuid, true, false);
		setupActionButtons(false);

		dateEdit = (CalendarEdit) 
				findViewById(R.id.editDate);

		dateEdit.setDataSource(this);

		source01Button = (ArbDbButton) 
				findViewById(R.id.butSource01);

		source00Button = (ArbDbButton) 
				findViewById(R.id.butSource00);

		titleText2 = patternName;

		super.startSetting();

		// Limits the material picker to materials marked both visible and for assembly.
		materialsEdit.extraWhere = "(IsView=1)";
		materialsEdit.extraWhere += " and (IsAssemble = 1)";

		hasItems = true;

		findViewById(R.id.layoutPrint).setVisibility(View.GONE);

		if (getAccessLevel() == AccessLevel.Block) {
			findViewById(R.id.layoutSave).setVisibility(View.GONE);
		}

		// The item entry area is hidden while the cash drawer is open, when the user can neither
		// add nor modify under this pattern, or when the account mode is 10.
		if (AppOptions.isCashDrawerOpen
				|| !(BillingUtils.canAdd(offerPatternGuid) 
						|| BillingUtils.canModify(offerPatternGuid))
				|| BillingUtils.accountMode == 10) {
			findViewById(R.id.layout_bill_details_items).setVisibility(View.GONE);
		}

	}

	/**
	 * Builds the search list query: an exact match on Number plus extraWhere, newest date first,
	 * capped at AppOptions.showMaxSearch rows. On MSSQL the cap is a TOP clause, so the query is
	 * reassigned, not appended; on other engines a LIMIT is added at the end. For example, the
	 * text 12 on MSSQL gives "where (CONVERT(varchar, AssembleOperation.Number) = '12') and
	 * (AssemblePatternsGUID = ...)".
	 */
	@Override
	public final String buildSearchQuery(String searchText) {
		super.buildSearchQuery(searchText);

		String query = "";

		try {

			String extraWhere = this.extraWhere;
			String searchWhere = "";

			// An empty search text adds no Number condition, so only extraWhere filters the list.
			if (!searchText.equals("")) {

				// Quotes are doubled so the search text stays a literal
				String safeText = searchText.replace("'", "''");

				if (AppDatabase.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
					searchWhere += 
							" (CONVERT(varchar, " +
									"AssembleOperation.Number) = '" + 
									safeText + "') ";
				} else {
					searchWhere += " (AssembleOperation.Number = '" + 
							safeText + "') ";
				}
			}

			query += " select ";

			if (AppDatabase.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				query = " select  top "+ Integer.toString(AppOptions.showMaxSearch);
			}

			query += " AssembleOperation.Number as Number, " +
					"AssembleOperation.GUID as GUID, " +
					"AssembleOperation.Number as Code,  ";

			query += " AssembleOperation.Notes as Name, ";

			query += " AssembleOperation.Date as Date ";

			query += " from AssembleOperation ";

			if (!searchWhere.equals("")) {
				query += " where " + searchWhere;
				if (!extraWhere.equals("")) {
					query += " and " + extraWhere;
				}
			} else {
				if (!extraWhere.equals("")) {
					query += " where " + extraWhere;
				}
			}

			query += 
					" order by " +
							"AssembleOperation.Date DESC, " +
							"AssembleOperation.Number DESC ";

			if (AppDatabase.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
				query += " LIMIT "  + Integer.toString(AppOptions.showMaxSearch);
			}

		} catch (Exception e) {
			ArbGlobal.addError("Acc259", e);
		}

		return query;
	}

	/**
	 * A draft save updates the current record; saveFinal inserts a new one.
	 */
	@Override
	public final boolean saveDraft(
			boolean printReceipt, 
			boolean isOffline) throws Exception {
		super.saveDraft(printReceipt, isOffline);
		return this.saveBill(printReceipt, isOffline, false);
	}

	@Override
	public final boolean saveFinal(
			boolean printReceipt, boolean isOffline) throws Exception {
		super.saveFinal(printReceipt, isOffline);
		return this.saveBill(printReceipt, isOffline, true);
	}

	/**
	 * Writes both bills first, then inserts the header row. If postPatternEntries throws, no row
	 * is inserted, the error is logged and false is returned. The new Number is one more than what
	 * AppDatabase.nextNumber returns for defaultFilter.
	 */
	public final boolean insertBill(
			String dateString, 
			String dateTime, String notes) {

		boolean result = false;

		try {

			String sql;

			postPatternEntries(dateString, dateTime);

			int number = AppDatabase.nextNumber(
					tableName, defaultFilter) + 1;

			String guid = ArbSQLGlobal.newGuid();

			sql = " insert into " + tableName + " " +
					" (Number, GUID, " +
					"Date, DateTime, " +
					"Notes, " +
					"BillInGUID, " +
					"BillOutGUID, " +
					"AssemblePatternsGUID, " +
					"DeviceSave, " +
					"DeviceID, " +
					"SecurityID, " +
					"IsOffline, " +
					"ModifiedDate, UserGUID) " +
					" values " +
					" (?, ?, " +
					"?, ?, " +
					"?, " +
					"?, " +
					"?, " +
					"?, " +
					"?, " +
					"?, " +
					"?, " +
					"?, " +
					"?, ?) ";

			ArbDbStatement statement = 
					AppDatabase.getDatabase().compileStatement(sql);

			// Parameter positions count up from 1 and must follow the column list: the device ID
			// goes to DeviceSave, the activity ID to DeviceID, and there are 14 binds for 14
			// columns.
			int dp = 1;

			statement.bindInt(dp++, number);
			statement.bindGuid(dp++, guid);
			statement.bindDate(dp++, dateString);
			statement.bindDateTime(dp++, dateTime);

			statement.bindStr(dp++, notes);

			statement.bindGuid(dp++, billInGuid);
			statement.bindGuid(dp++, billOutGuid);

			statement.bindGuid(dp++, offerPatternGuid);

			statement.bindInt(dp++, AppDatabase.getDeviceId());
			statement.bindInt(dp++, AppOptions.activityID);
			statement.bindInt(dp++, securityId);

			statement.bindBool(dp++, AppDatabase.session.offline);
			statement.bindDateTime(dp++, AppDatabase.getDateTimeNow());
			statement.bindGuid(dp++, AppDatabase.userGuid);

			statement.executeInsert();

			// Later updateBill calls find the row by currentGuid, so it must be set only after the
			// insert succeeds.
			currentGuid = guid;

			runOnUiThread(new AssembleRunnable(this));

			showMes(R.string.meg_added_successfully);

			result = true;

		} catch (Exception e) {
			ArbGlobal.addError("Acc649", e);
		}

		return result;
	}

	/**
	 * Left empty, so the base class's item submission does nothing on this screen; items reach the
	 * database only as bill lines in postPatternEntries.
	 */
	@Override
	public final void submitItems(String billGuid, boolean clearExisting, boolean expand) {

	}

	/**
	 * Rewrites both bills through postPatternEntries, then updates the header row found by
	 * currentGuid. Number, AssemblePatternsGUID and SecurityID keep their stored values.
	 */
	public final boolean updateBill(
			String dateString, 
			String dateTime, 
			String notes) {
		boolean result = false;

		try {

			String sql;

			postPatternEntries(dateString, dateTime);

			sql = " update " + tableName + " " +
					"set  Date = ?, " +
					"DateTime = ?, " +
					"Notes = ?, " +
					"BillInGUID = ?, " +
					"BillOutGUID = ?, " +
					"IsOffline = ?, " +
					"DeviceSave = ?, " +
					"DeviceID = ?, " +
					"ModifiedDate = ?, " +
					"UserGUID = ?  " +
					"where GUID = ? ";

			ArbDbStatement statement = 
					AppDatabase.getDatabase().compileStatement(sql);

			// Eleven binds in column order, with the row GUID last for the where clause.
			int dp = 1;

			statement.bindDate(dp++, dateString);
			statement.bindDateTime(dp++, dateTime);

			statement.bindStr(dp++, notes);

			statement.bindGuid(dp++, billInGuid);
			statement.bindGuid(dp++, billOutGuid);

			statement.bindBool(dp++, AppDatabase.session.offline);
			statement.bindInt(dp++, AppDatabase.getDeviceId());
			statement.bindInt(dp++, AppOptions.activityID);
			statement.bindDateTime(dp++, AppDatabase.getDateTimeNow());
			statement.bindGuid(dp++, AppDatabase.userGuid);

			statement.bindGuid(dp++, currentGuid);

			statement.executeUpdate();

			runOnUiThread(new AssembleTask(this));

			showMes(R.string.meg_update_successfully);

			result = true;

		} catch (Exception e) {
			ArbGlobal.addError("Acc650", e);
		}

		return result;
	}

	/**
	 * Reads the pattern GUID from the intent extras, then runs three queries on the second
	 * database: the pattern name and type with the output pattern's flags, the output pattern's
	 * defaults, and the input pattern's defaults. Any failure, including a DefPrice outside
	 * PRICE_LEVELS_EXTENDED, is logged and the screen is closed through errorSettingClose.
	 */
	public final void loadPatternSettings() {

		try {

			offerPatternGuid = 
					getExtrasGUID("PatternsGUID");

			String sql = "";

			sql += " select "; 
			sql += "AssemblePatterns." + AppDatabase.getNameColumn() + " as AssembleName, ";
			sql += "AssemblePatterns.Type as AssembleType, ";
			sql += " BillsPatterns.* ";

			sql += "from AssemblePatterns  ";

			sql += "inner join BillsPatterns ";
			sql += "on BillsPatterns.GUID = AssemblePatterns.PatternsOutGUID  ";

			sql += "where AssemblePatterns.GUID = '" + 
					quoteText(offerPatternGuid) + "' ";

			ArbDbCursor dbCur = AppDatabase.getDatabase2().rawQuery(sql);

			try {

				dbCur.moveToFirst();

				if (!dbCur.isAfterLast()) {
					patternType = dbCur.getInt("AssembleType");

					patternName = dbCur.getStr("AssembleName");
					// The flags IsInput, IsUnity, IsAutoEntry and IsDeleteFinal come from the
					// output bill pattern, because this query joins on PatternsOutGUID.
					settings.label = dbCur.getStr("AssembleName");

					settings.isInput = dbCur.getBool("IsInput");

					settings.isUnity = dbCur.getBool("IsUnity");

					settings.isAutoEntry = dbCur.getBool("IsAutoEntry");

					settings.isDeleteFinal = dbCur.getBool("IsDeleteFinal");

				}

			} finally {
				dbCur.close();
			}

			//--------------- SetOutput ---------------//
			sql = " select BillsPatterns.* from AssemblePatterns  ";

			sql += "inner join BillsPatterns ";
			sql += "on BillsPatterns.GUID = AssemblePatterns.PatternsOutGUID  ";

			sql += "where AssemblePatterns.GUID = '" + 
					quoteText(offerPatternGuid) + "' ";

			ArbDbCursor dbCur2 = AppDatabase.getDatabase2().rawQuery(sql);

			try {

				dbCur2.moveToFirst();

				if (!dbCur2.isAfterLast()) {

					outPatternGuid = dbCur2.getGuid("GUID");
					dbCur2.getGuid("DefBillAccGUID");
					dbCur2.getGuid("DefDiscAccGUID");
					outCashAccGuid = dbCur2.getGuid("DefCashAccGUID");
					dbCur2.getGuid("DefBankAccGUID");
					outStoreGuid = dbCur2.getGuid("DefStoreGUID");
					dbCur2.getGuid("DefExtraAccGUID");
					dbCur2.getGuid("DefTaxAccGUID");
					dbCur2.getGuid("CostGUID");

					settings.defaultCostPrice = dbCur2.getInt("DefCostPrice");

					dbCur2.getBool("IsAutoEntry");

					isAutoWarehouses = dbCur2.getBool("IsAutoWarehouses");

					boolean isNotPostWarehouses = 
							dbCur2.getBool("IsNotPostWarehouses");

					settings.isUnity = dbCur2.getBool("IsUnity");
					settings.isPrice = dbCur2.getBool("IsPrice");
					// DefPrice is used as an index into PRICE_LEVELS_EXTENDED.
					settings.defPrice = DbPaths.PRICE_LEVELS_EXTENDED[dbCur2.getInt("DefPrice")];
					settings.isNotes = dbCur2.getBool("IsNotes");

					if (isNotPostWarehouses) {
						isAutoWarehouses = false;
					}

				}

			} finally {
				dbCur2.close();
			}

			//--------------- SetInput ---------------//
			ArbGlobal.addMes("setAssemble: 03");

			sql = " select BillsPatterns.* from AssemblePatterns  ";

			sql += "inner join BillsPatterns ";
			sql += "on BillsPatterns.GUID = AssemblePatterns.PatternsInGUID  ";

			sql += "where AssemblePatterns.GUID = '" + 
					quoteText(offerPatternGuid) + "' ";

			ArbDbCursor dbCur3 = AppDatabase.getDatabase2().rawQuery(sql);

			try {

				dbCur3.moveToFirst();

				if (!dbCur3.isAfterLast()) {

					inPatternGuid = dbCur3.getGuid("GUID");
					dbCur3.getGuid("DefBillAccGUID");
					dbCur3.getGuid("DefDiscAccGUID");
					inCashAccGuid = dbCur3.getGuid("DefCashAccGUID");
					dbCur3.getGuid("DefBankAccGUID");
					inStoreGuid = dbCur3.getGuid("DefStoreGUID");
					dbCur3.getGuid("DefExtraAccGUID");
					dbCur3.getGuid("DefTaxAccGUID");
					dbCur3.getGuid("CostGUID");

				}

			} finally {
				dbCur3.close();
			}

			// When receipts cannot be printed, isDeleteFinal is turned off, so publishBill takes
			// the recycle-bin path.
			if (!AppOptions.canPrintReceipt()) {
				settings.isDeleteFinal = false;
			}
			// startSetting needs offerPatternGuid, patternName and the settings read above, so it
			// must run after the three queries.
			this.startSetting();

			gravityTextView(R.id.layoutCards2);

			updateLayoutVisibility();

		} catch (Exception e) {
			ArbGlobal.addError("Acc1079", e);
			this.errorSettingClose();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			if (AppOptions.screenLandscape) {
				setContentView(R.layout.assemble_operation_landscape);
			} else {
				setContentView(R.layout.assemble_operation_portrait);
			}

			// loadPatternSettings must run after setContentView, because startSetting looks up
			// views in this layout.
			this.loadPatternSettings();

			gravityLayoutView(R.id.layoutTitleMain);
			gravityLayoutView(R.id.layoutTitleMain2);
			gravityLayoutView(R.id.layoutTitleItems);

			findViewById(R.id.butPrint).setEnabled(false);

		} catch (Exception e) {
			ArbGlobal.addError("Acc286", e);
		}
	}

	/**
	 * Turns the screen items into invoice lines and writes both bills. Deleted items and zero
	 * quantities are skipped. The quantity is multiplied by the unit factor, with a factor of 0
	 * treated as 1: 3 units at factor 12 give 36, and at factor 0 give 3. When no line is left, no
	 * bill is written, but the calling insert or update still goes ahead.
	 */
	public final void postPatternEntries(
			String dateString, 
			String dateTime) throws Exception {

		ArrayList<InvoiceLine> invItems = 
				new ArrayList<InvoiceLine>();

		for (int i = 0; i < itemsAdapter.count; i++) {

			int recipeIndex = 
					itemsAdapter.
					indexOfDeleted(
							itemsAdapter.items[i].guid);

			// Only items that indexOfDeleted does not find (-1) go into the bills; every deleted
			// item is skipped.
			if (recipeIndex == -1) {

			} else {
				continue;
			}

			if (itemsAdapter.items[i].qty == 0
					|| itemsAdapter.items[i].qty == 0) {
				continue;
			}

			double unitRate = itemsAdapter.items[i].unitFactor;

			if (unitRate == 0) {
				unitRate = 1;
			}

			InvoiceLine invLine = new InvoiceLine();

			invLine.itemGuid = itemsAdapter.items[i].materialGuid;
			invLine.price = itemsAdapter.items[i].price;
			invLine.quantity = itemsAdapter.items[i].qty * unitRate;

			invLine.status = itemsAdapter.items[i].unitIndex;
			invLine.unitFactor = unitRate;

			invItems.add(invLine);


		}

		if (invItems.size() > 0) {

			String userId = AppDatabase.session.userId;

			// Costs are computed on the entered lines, then expandAssemblyItems builds the second
			// line list from them at the same date and default cost price.
			BillingUtils.computeAssemblyCosts(
					invItems, 
					dateString, 
					settings.defaultCostPrice);

			ArrayList<InvoiceLine> expandedItems = BillingUtils.expandAssemblyItems(
					invItems, 
					dateString, 
					settings.defaultCostPrice);

			// With patternType 1 the input bill holds the entered lines and is saved first, and
			// the output bill holds the expanded lines; otherwise the roles and the save order are
			// swapped. Totals, discounts and extras are passed as zero, and the rate as 1.0.
			if (patternType == 1) {

				BillingUtils.saveBill(
						AssembleOperation.this, 
						billInGuid, 
						settings.isAutoEntry, 
						inPatternGuid, 
						dateString, 
						dateTime, 
						"", 0, 
						"00000000-0000-0000-0000-000000000000", 
						inCashAccGuid, 
						inStoreGuid, 
						0.0, 0.0, 0.0, 0.0, 0.0, 
						false, AppDatabase.userGuid, userId, 1.0, 
						invItems, 
						isAutoWarehouses);

				BillingUtils.saveBill(
						AssembleOperation.this, 
						billOutGuid, 
						settings.isAutoEntry, 
						outPatternGuid, 
						dateString, 
						dateTime, 
						"", 0, 
						"00000000-0000-0000-0000-000000000000", 
						outCashAccGuid, 
						outStoreGuid, 
						0.0, 0.0, 0.0, 0.0, 0.0,
						false, AppDatabase.userGuid,  userId, 1.0, 
						expandedItems, 
						isAutoWarehouses);

			} else {

				BillingUtils.saveBill(
						AssembleOperation.this, 
						billOutGuid, 
						settings.isAutoEntry, 
						outPatternGuid, 
						dateString, 
						dateTime, 
						"", 0, 
						"00000000-0000-0000-0000-000000000000", 
						outCashAccGuid, 
						outStoreGuid, 
						0.0, 0.0, 0.0, 0.0, 0.0, 
						false, AppDatabase.userGuid, userId, 1.0, 
						invItems, 
						isAutoWarehouses);

				BillingUtils.saveBill(
						AssembleOperation.this, 
						billInGuid, 
						settings.isAutoEntry, 
						inPatternGuid, 
						dateString, 
						dateTime, 
						"", 0, 
						"00000000-0000-0000-0000-000000000000", 
						inCashAccGuid, 
						inStoreGuid, 
						0.0, 0.0, 0.0, 0.0, 0.0, 
						false, AppDatabase.userGuid, userId, 1.0, 
						expandedItems, 
						isAutoWarehouses);

			}

		}
	}

	/**
	 * addItem(false) first moves any line still in the item editor into the list, so that the
	 * count of priced rows includes it; with no priced rows the save is refused with a message.
	 */
	@Override
	public final boolean validateBill() {
		try {

			addItem(false);

			if (itemsAdapter.countPricedRows() == 0) {
				showMes(R.string.meg_no_details);
				return false;
			} else {
				return super.validateBill();
			}

		} catch (Exception e) {
			ArbGlobal.addError("Acc1127", e);
			return false;
		}
	}

	/**
	 * When isDeleteFinal is set, the base publish runs and both bills are deleted through
	 * BillingUtils.deleteBill. Otherwise the record goes to the recycle bin and, unless stored
	 * procedures are used, both bills and their entries are deleted here. The input bill is passed
	 * true and the output bill false in both paths.
	 */
	@Override
	public final void publishBill() throws Exception {

		if (settings.isDeleteFinal) {

			super.publishBill();

			BillingUtils.deleteBill(
					billInGuid, inStoreGuid, true);

			BillingUtils.deleteBill(
					billOutGuid, outStoreGuid, false);

		} else {

			String billInGuid = this.billInGuid;
			String billOutGuid = this.billOutGuid;

			CodeGenerator.moveToRecycleBin("AssembleOperation", currentGuid);

			if (!AppOptions.usesStoredProcs()) {
				BillingUtils.deleteBillAndEntry(
						billInGuid, inStoreGuid, true);

				BillingUtils.deleteBillAndEntry(
						billOutGuid, outStoreGuid, false);
			}

			DbRecordEditor.setStatusText("");

		}
	}

	/**
	 * Commits the pending item line, then shows an indeterminate progress dialog that
	 * DialogCanceller is given to close; printing itself is disabled by onCreate and startSetting.
	 */
	@Override
	public void clickPrint(View view) {
		try {

			addItem(false);

			String message = 
					getLang(R.string.print_please_wait);

			ProgressDialog pd = ProgressDialog.show(
					this, "", message, true);

			new DialogCanceller(pd).start();

		} catch (Exception e) {
			ArbGlobal.addError("Acc904", e);
		}
	}

	/**
	 * Opens the output bill in the Bills screen, but only once a bill GUID other than the initial
	 * value is set.
	 */
	@Override
	public void clickSource00(View view) {
		try {
			if (!billOutGuid.equals("00000000-0000-0000-0000-000000000000")) {
				Intent intent = 
						new Intent(this, Bills.class);
				intent.putExtra("PatternsGUID", billOutPatternGuid);
				intent.putExtra("GUID", billOutGuid);
				startActivity(intent);
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc793", e);
		}
	}

	/**
	 * Opens the input bill in the same way, with its own pattern GUID.
	 */
	@Override
	public void clickSource01(View view) {
		try {
			if (!billInGuid.equals("00000000-0000-0000-0000-000000000000")) {
				Intent intent = 
						new Intent(this, Bills.class);
				intent.putExtra("PatternsGUID", billInPatternGuid);
				intent.putExtra("GUID", billInGuid);
				startActivity(intent);
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc792", e);
		}
	}

	/**
	 * Reads date, time and notes from the editors and sends them to insertBill when insertNew is
	 * true, else to updateBill; any exception gives false.
	 */
	public final boolean saveBill(boolean printReceipt,
			boolean isOffline, 
			boolean insertNew) {
		boolean result = false;

		try {

			String dateString = dateEdit.getDate();
			String dateTime = dateEdit.getDateTime();

			String notes = notesEdit.getStr();

			if (insertNew) {
				result = this.insertBill(
						dateString, dateTime, notes);
			} else {
				result = this.updateBill(
						dateString, dateTime, notes);
			}

		} catch (Exception e) {
			ArbGlobal.addError("Acc402", e);
		}

		return result;
	}

	/**
	 * New bill GUIDs are made before the base reset, so the next insert writes its two bills under
	 * fresh GUIDs and not over those of the record shown before. Both source layouts are hidden
	 * until a saved record is loaded.
	 */
	@Override
	public final void resetForm() {

		billInGuid = ArbSQLGlobal.newGuid();
		billOutGuid = ArbSQLGlobal.newGuid();

		super.resetForm();

		try {

			findViewById(R.id.layoutSource01).setVisibility(View.GONE);
			findViewById(R.id.layoutSource00).setVisibility(View.GONE);

			updateTotals();

			refreshScreen();

		} catch (Exception e) {
			ArbGlobal.addError("Acc499", e);
		}
	}

	/**
	 * Assembly bills are always valued at a rate of 1, the same rate postPatternEntries passes to
	 * BillingUtils.saveBill.
	 */
	@Override
	public final double getCurrencyRate() {
		double currencyRate = 1;

		return currencyRate;
	}

	/**
	 * Each source layout is shown only when bindSourceButton found a pattern for its bill.
	 * layoutSource00 follows the input bill's pattern and layoutSource01 the output bill's.
	 */
	public final void updateSourceButtonsVisibility() {

		if (!billInPatternGuid.equals("00000000-0000-0000-0000-000000000000")) {
			findViewById(R.id.layoutSource00).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layoutSource00).setVisibility(View.GONE);
		}

		if (!billOutPatternGuid.equals("00000000-0000-0000-0000-000000000000")) {
			findViewById(R.id.layoutSource01).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layoutSource01).setVisibility(View.GONE);
		}

	}

	/**
	 * Returns the bill whose items loadRecordById loads into the list, the input bill for
	 * patternType 1, so item operations in the base screen act on that bill.
	 */
	@Override
	public final String getCurrentBillGuid() {
		if (patternType == 1) {
			return billInGuid;
		} else {
			return billOutGuid;
		}
	}

}
