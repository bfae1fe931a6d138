/*
 * Builds a new company database from the open one, in one of two modes chosen by the isRebuild
 * extra: a full copy, or a new fiscal year that keeps master data and carries stock and account
 * balances forward as opening records. Both paths start the same way on a worker thread:
 * generateDbName picks an unused display name, insertDbRecord registers the target in the settings
 * db table, and connectDatabase with openDatabase opens it, runs the table script and stores the
 * handle in sqlDb and connection. Every copy and insert helper after that writes through sqlDb, so
 * none may run before a successful connect. The form fields, the captured beginningDate and
 * closingDate, and the shared exportOk flag carry state between the UI thread, the worker threads
 * and the finish runnables that report the result.
 */
package acc.app.accapp;

import app.main.QueryHelper;
import app.main.BillingUtils;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.BillsPatternsEdit;
import acc.app.acclib.CalendarEdit;
import acc.app.acclib.PricePolicySpinner;
import acc.db.arbdatabase.AccountQueries;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.DatabaseRepair;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.CodeGenerator;
import acc.db.arbdatabase.MaterialCostHelper;
import acc.db.arbdatabase.SqlText;
import acc.db.arbdatabase.SyncService;
import acc.db.arbdatabase.TableSyncer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class RecyclingDatabase extends acc.db.arbdatabase.ArbBaseActivity {

	public static final int ZERO = 0;

	/**
	 * Matched against Accounts.FinalGUID in createOpeningBonds to pick which account balances are
	 * carried; onCreate replaces this zero default with a looked-up account.
	 */
	public String budgetGuid = "00000000-0000-0000-0000-000000000000";
	//General
	public ArbDBEditText nameEdit;
	public ArbDBEditText serverEdit;
	public ArbDBEditText databaseEdit;
	public ArbDBEditText usernameEdit;
	public ArbDBEditText passwordEdit;
	public ArbDBEditText portEdit;
	public RadioButton sqliteRadio;
	public RadioButton mysqlRadio;
	public RadioButton mssqlRadio;
	public RadioButton webRadio;
	public acc.app.acclib.BillsPatternsEdit billsPatternsEdit;
	public acc.app.acclib.PricePolicySpinner pricePolicySpinner;
	public acc.app.acclib.AccountsEdit firstAccountsEdit;
	public acc.app.acclib.AccountsEdit profitAccountsEdit;
	public acc.app.acclib.CalendarEdit beginningDateEdit;
	public acc.app.acclib.CalendarEdit closingDateEdit;
	public RadioButton typeAllRadio;
	public RadioButton typeMaterialsRadio;
	public RadioButton typeAccountsRadio;
	public CheckBox lockFiscalYearCheck;

	/**
	 * Copied from the date editors on the UI thread in clickRecyclingDatabase so the worker thread
	 * reads plain strings; setDefaultDates fills them as year-01-01 and year-12-31.
	 */
	public String beginningDate;
	public String closingDate;
	/**
	 * Handle to the target database, set by openDatabase; copyTableFiltered, renumberRows,
	 * createBillItems, getOrCreateBill and createOpeningBonds all write through it.
	 */
	public ArbDbSQL sqlDb;
	/**
	 * Target connection built by connectDatabase; exportDatabase and rebuildDatabase read its
	 * database name for the Version option.
	 */
	public ArbSQLClass.TConnection connection;

	/**
	 * Result shown by the finish runnables: exportDatabase sets it from row counts,
	 * RecyclingThread sets it true after rebuildDatabase, and clickRebuildDatabase clears it
	 * before a new run.
	 */
	public boolean exportOk = false;

	public final class CloseClickListener implements View.OnClickListener {
		@Override public final void onClick(View view) {
			finish();
		}
	}

	public final class BarcodeClickListener implements View.OnClickListener {
		@Override public final void onClick(View view) {
			try {
				// Request code 6 is the one onActivityResult checks before handing the scanned
				// text to parseScanResult.
				AppDatabase.startBarcodeScan(RecyclingDatabase.this, 6);
			} catch (Exception e) {
				ArbGlobal.addError("Acc632", e);
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recycling_database);
		try {
			// One layout serves both paths: rebuild mode hides every recycle-only section,
			// otherwise only the rebuild section is hidden.
			boolean isRebuild = getExtrasBool("isRebuild");
			if (isRebuild) {
				((TextView)findViewById(R.id.textTitle)).setText(getLang(R.string.rebuild_database));
				findViewById(R.id.layoutRecyclingDatabase).setVisibility(View.GONE);
				findViewById(R.id.layoutAccountsProfit).setVisibility(View.GONE);
				findViewById(R.id.layoutPricePolicy).setVisibility(View.GONE);
				findViewById(R.id.layoutAccount).setVisibility(View.GONE);
				findViewById(R.id.layoutBillsPatterns).setVisibility(View.GONE);
				findViewById(R.id.layoutLockFiscalYear).setVisibility(View.GONE);
				findViewById(R.id.layoutTypeRotation00).setVisibility(View.GONE);
				findViewById(R.id.layoutTypeRotation01).setVisibility(View.GONE);
			} else {
				((TextView)findViewById(R.id.textTitle)).setText(getLang(R.string.recycle_balances));
				findViewById(R.id.layoutRebuildDatabase).setVisibility(View.GONE);
			}

			//Processor
			View textTitle = (TextView)findViewById(R.id.textTitle);
			textTitle.setOnClickListener(new ArbBaseActivity.ProcessorClickListener());
			textTitle.setOnLongClickListener(new ArbBaseActivity.ProcessorLongClickListener());

			setLayoutColorAndLang();
			// Looks up a fixed account GUID; when that yields the zero GUID, the fallback takes a
			// top-level account of Type 2 with no parent and no final account.
			budgetGuid = AppDatabase.getMainDb().getValueGuid("Accounts", "GUID", "GUID = '57CD48F6-B213-4717-A425-90068E56EFCD'");

			ArbGlobal.addMes("accBudget: " + budgetGuid);
			if (budgetGuid.equals("00000000-0000-0000-0000-000000000000")) {
				budgetGuid = AppDatabase.getMainDb().getValueGuid("Accounts", "GUID", "ParentGUID = '00000000-0000-0000-0000-000000000000' and FinalGUID = '00000000-0000-0000-0000-000000000000' and Type = 2");
			}
			ArbGlobal.addMes("accBudget: " + budgetGuid);

			nameEdit = (ArbDBEditText)findViewById(R.id.editName);
			serverEdit = (ArbDBEditText)findViewById(R.id.editServer);
			databaseEdit = (ArbDBEditText)findViewById(R.id.editDatabase);
			usernameEdit = (ArbDBEditText)findViewById(R.id.editUsername);
			passwordEdit = (ArbDBEditText)findViewById(R.id.editPassword);
			portEdit = (ArbDBEditText)findViewById(R.id.editPort);

			sqliteRadio = (RadioButton)findViewById(R.id.radioSqlite);
			findViewById(R.id.radioClient).setVisibility(View.GONE);
			mysqlRadio = (RadioButton)findViewById(R.id.radioMysql);
			mssqlRadio = (RadioButton)findViewById(R.id.radioMSSQL);
			webRadio = (RadioButton)findViewById(R.id.radioWeb);

			lockFiscalYearCheck = (CheckBox)findViewById(R.id.checkLockFiscalYear);

			typeAllRadio = (RadioButton)findViewById(R.id.radioTypeAll);
			typeMaterialsRadio = (RadioButton)findViewById(R.id.radioTypeMaterials);
			typeAccountsRadio = (RadioButton)findViewById(R.id.radioTypeAccounts);
			RadioButton typeCardRadio = (RadioButton)findViewById(R.id.radioTypeCard);
			billsPatternsEdit = (BillsPatternsEdit)findViewById(R.id.editBillsPatterns);
			billsPatternsEdit.loadBillsPatterns(this);
			// This pattern is the default for the opening bills that getOrCreateBill creates.
			billsPatternsEdit.setGUID("8DC7CE8C-5275-5CD9-B2DD-89FD4D713CF2");
			pricePolicySpinner = (PricePolicySpinner)findViewById(R.id.spinnerPricePolicy);
			pricePolicySpinner.fillPolicyItems(this);
			// Index 1 is preselected; createBillItems passes the spinner index to
			// MaterialCostHelper.getCostByMethod to price the stock.
			pricePolicySpinner.setSelection(1);
			firstAccountsEdit = (AccountsEdit)findViewById(R.id.editAccountsFirst);
			firstAccountsEdit.loadLeafAccounts(this);
			firstAccountsEdit.setGUID("7A6A6172-8912-405D-92A5-7059E5464F4F");
			// If the preset GUID did not match in upper case, the same GUID is tried in lower
			// case; this account receives the stock value line in createOpeningBonds.
			if (firstAccountsEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
				firstAccountsEdit.setGUID("7A6A6172-8912-405D-92A5-7059E5464F4F".toLowerCase());
			}
			profitAccountsEdit = (AccountsEdit)findViewById(R.id.editAccountsProfit);
			profitAccountsEdit.infoLabel = (TextView)findViewById(R.id.textAccountsProfit);
			profitAccountsEdit.loadLeafAccounts(this);

			beginningDateEdit = (CalendarEdit)findViewById(R.id.editBeginningDate);
			beginningDateEdit.setDataSource(this);
			closingDateEdit = (CalendarEdit)findViewById(R.id.editClosingDate);
			closingDateEdit.setDataSource(this);
			// Must run after both date editors are found, since it writes into them.
			setDefaultDates();

			sqliteRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					updateConnectionFields();
				}});
			mysqlRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					updateConnectionFields();
				}});
			mssqlRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					updateConnectionFields();
				}});

			((ImageView)findViewById(R.id.imageMenu)).setOnClickListener(new CloseClickListener());
			((ImageView)findViewById(R.id.imageBarcode)).setOnClickListener(new BarcodeClickListener());
			// The default name is the localized word for database plus the current year;
			// generateDbName then appends a counter if that name is already registered.
			nameEdit.setText(getLang(R.string.database) + " " + AppDatabase.getYear());
			generateDbName();
			// Sets the enabled state of the server fields for whichever radio starts out checked.
			updateConnectionFields();

			gravityLayoutView(R.id.layoutTitleMain1);
			gravityLayoutView(R.id.layoutTitleMain2);
			((TextView)findViewById(R.id.textOption1)).setGravity(Gravity.CENTER);
			((TextView)findViewById(R.id.textOption2)).setGravity(Gravity.CENTER);
			((TextView)findViewById(R.id.textTitleType)).setGravity(Gravity.CENTER);

			// Rebuild mode shows only the database tab.
			setupTabs(isRebuild);
		} catch (Exception e) {
			ArbGlobal.addError("Acc334", e);
		}
	}

	/**
	 * Returns the form name, or the first of name(1), name(2), ... not yet used as Text in the
	 * settings db table; with Sales and Sales(1) registered it returns Sales(2) and writes it back
	 * to the form.
	 */
	public final String generateDbName() {
		try {
			String name = nameEdit.getStr().trim();
			String defName = name;
			int increment = 0;
			// Quotes are doubled so a name with an apostrophe stays a valid SQL literal.
			while (AppDatabase.settingsDb.getCount("db", "Text = '" + defName.replace("'", "''") + "'") > 0) {
				increment++;
				defName = name + "(" + Integer.toString(increment) + ")";
			}
			final String finalName = defName;
			// Posted to the UI thread because exportDatabase and rebuildDatabase call this from a
			// worker thread, and Android views may only be changed on the UI thread.
			runOnUiThread(new Runnable() {
				@Override public final void run() {
					nameEdit.setText(finalName);
				}});
			return defName;
		} catch (Exception e) {
			ArbGlobal.addError("Acc629", e);
			// On an exception a new GUID serves as the name.
			return ArbSQLGlobal.newGuid();
		}
	}

	public final int insertDbRecord(String dbName) {
		// Registers the target in the settings db table and returns its new Number; it returns -1
		// when a MySQL or MSSQL target lacks server, database, username or password, and 1000 if
		// an exception occurs.
		int retNumber = 1000;
		try {
			final String server = serverEdit.getStr().trim();
			final String database = databaseEdit.getStr().trim();
			final String username = usernameEdit.getStr().trim();
			final String password = passwordEdit.getStr().trim();
			final int port = ArbConvert.StrToInt(portEdit.getStr().trim());
			// SQLite and Web targets skip this check, and the port is not checked for any type.
			if (mysqlRadio.isChecked() || mssqlRadio.isChecked()) {
				if (server.equals("") || database.equals("") || username.equals("") || password.equals("")) {
					return -1;
				}
			}
			// The new Number is one above the current highest; connectDatabase deletes by this
			// same Number if the open fails.
			int number = AppDatabase.settingsDb.getValueMax("db", "Number", "") + 1;
			ArbDbStatement stmt = AppDatabase.settingsDb.compileStatement(
				" insert into db " +
				" (Number, Text, Server, [Database], Username, Password, Date, Type, Port, IsView, GUID) " +
				"values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			stmt.bindInt(1, number);
			stmt.bindStr(2, dbName);
			stmt.bindStr(3, server);
			// A local database is a file named after the database's name.
			stmt.bindStr(4, sqliteRadio.isChecked() ? dbName : database);
			stmt.bindStr(5, username);
			// Only the encrypted password is stored, matching what connectDatabase puts into the
			// connection.
			stmt.bindStr(6, AppDatabase.encrypt(password));
			stmt.bindStr(7, AppDatabase.getDateNow());
			// Stored type codes are 1 MySQL, 2 MSSQL, 3 Web and 0 SQLite; parseScanResult reads
			// the same 1 and 3 codes.
			if (mysqlRadio.isChecked()) {
				stmt.bindInt(8, 1);
			} else if (mssqlRadio.isChecked()) {
				stmt.bindInt(8, 2);
			} else if (webRadio.isChecked()) {
				stmt.bindInt(8, 3);
			} else {
				stmt.bindInt(8, 0);
			}
			stmt.bindInt(9, port);
			stmt.bindInt(10, 1);
			stmt.bindStr(11, ArbSQLGlobal.newGuid());
			stmt.executeInsert();
			retNumber = number;
		} catch (Exception e) {
			ArbGlobal.addError("Acc173", e);
		}
		return retNumber;
	}

	public final void updateConnectionFields() {
		try {
			boolean enabled = true;
			// A SQLite target is a local file named after the display name, so the server fields
			// are disabled for it.
			if (sqliteRadio.isChecked()) {
				enabled = false;
			}
			serverEdit.setEnabled(enabled);
			databaseEdit.setEnabled(enabled);
			usernameEdit.setEnabled(enabled);
			passwordEdit.setEnabled(enabled);
			portEdit.setEnabled(enabled);
		} catch (Exception e) {
			ArbGlobal.addError("Acc653", e);
		}
	}

	/**
	 * Full-copy path run by RebuildThread: it returns false when the target can't be registered or
	 * opened, and true once the copy and cleanup ran, leaving the success verdict in exportOk.
	 */
	public static boolean exportDatabase(RecyclingDatabase owner) {
		boolean isOk = false;
		try {
			String dbName = owner.generateDbName();
			int index = owner.insertDbRecord(dbName);
			// -1 means required server fields were empty; nothing was registered, so nothing needs
			// removing.
			if (index == -1) {
				return isOk;
			}
			// A failed open has already deleted the settings row inside connectDatabase.
			if (!owner.connectDatabase(index, dbName)) {
				ArbGlobal.addMes("Error Export Database");
				return isOk;
			}
			ArbGlobal.addMes("Start Export Database");
			// Reads the first 86 entries of CodeGenerator.TABLE_NAMES, so that array must hold at
			// least that many; each table has its own try, so a failing table is logged and the
			// rest still copy.
			for (int i = 0; i < 86; i++) {
				try {
					// Shows progress as name_position/86, for example the third table as its name
					// followed by _3/86.
					AppDatabase.showToastText(CodeGenerator.TABLE_NAMES[i] + "_" + Integer.toString(i + 1) + "/" + Integer.toString(86));
					boolean withoutData = (CodeGenerator.TABLE_NAMES[i].equals("Serial") ||
						CodeGenerator.TABLE_NAMES[i].equals("Network") ||
						CodeGenerator.TABLE_NAMES[i].equals("StoresInventory") ||
						CodeGenerator.TABLE_NAMES[i].equals("StoresPos") ||
						CodeGenerator.TABLE_NAMES[i].equals("UserAcc") ||
						CodeGenerator.TABLE_NAMES[i].equals("Options") ||
						CodeGenerator.TABLE_NAMES[i].equals("CurrencyBulletin") ||
						CodeGenerator.TABLE_NAMES[i].equals("LocationUser") ||
						CodeGenerator.TABLE_NAMES[i].equals("PosSeparate") ||
						CodeGenerator.TABLE_NAMES[i].equals("BarcodeMat") ||
						CodeGenerator.TABLE_NAMES[i].equals("Banknotes") ||
						CodeGenerator.TABLE_NAMES[i].equals("BalanceReconciliation") ||
						CodeGenerator.TABLE_NAMES[i].equals("RoleSystem") ||
						CodeGenerator.TABLE_NAMES[i].equals("PaymentTerms") ||
						CodeGenerator.TABLE_NAMES[i].equals("InventoryStore"));
					owner.copyTable(CodeGenerator.TABLE_NAMES[i]);
				} catch (Exception e) { ArbGlobal.addError("Acc623", e); }
			}

			int accCountSrc = 0;
			int accCountDst = 0;
			// Compares each table's row count in the open database and in the target, logs OK or
			// an error marker per table, and sums both sides for the overall check.
			for (int i = 0; i < 86; i++) {
				String tableName = CodeGenerator.TABLE_NAMES[i];
				int tableCountSrc = AppDatabase.getDb().getCount(tableName);
				int tableCountDst = owner.sqlDb.getCount(tableName);
				accCountSrc += tableCountSrc;
				accCountDst += tableCountDst;
				ArbGlobal.addMes((tableCountSrc == tableCountDst) ? "OK" : "---------------------------ERROR");
				ArbGlobal.addMes(tableName + "_" + Integer.toString(tableCountSrc) + "_" + Integer.toString(tableCountDst));
			}
			String database = owner.connection.database;
			ArbSQLClass.TypeSQL typeSQL = owner.sqlDb.typeSQL;
			// For server targets the Version option gets the database name typed in the form; for
			// SQLite it keeps connection.database, which is the display name.
			if (typeSQL == ArbSQLClass.TypeSQL.MySQL || typeSQL == ArbSQLClass.TypeSQL.MSSQL || typeSQL == ArbSQLClass.TypeSQL.Web) {
				final String databaseName = owner.databaseEdit.getStr().trim();
				database = databaseName;
				ArbGlobal.addMes("db:_____0_____" + databaseName);
			}
			ArbGlobal.addMes("db:_____1_____" + database);
			// The copied Options table carries the source's Version row, so its Name is
			// overwritten with the target's database name.
			owner.sqlDb.execSQL("update Options set Name = '" + database.replace("'", "''") + "' where KeyName = 'Version'");
			// Item rows whose parent header is not in the target are removed, for entries, bills
			// and POS alike.
			owner.sqlDb.execSQL("delete from EntryBondsItems where ParentGUID not in (select GUID from EntryBonds)");
			owner.sqlDb.execSQL("delete from BillItems where ParentGUID not in (select GUID from Bills)");
			owner.sqlDb.execSQL("delete from PosItems where ParentGUID not in (select GUID from Pos)");
			SyncService syncTables = new SyncService(owner.sqlDb);
			syncTables.execute(false);
			// With a source total of 0, exportOk keeps the false that clickRebuildDatabase set;
			// otherwise it is true only when the summed counts match, for example 1200 against
			// 1200.
			if (accCountSrc != 0) {
				owner.exportOk = (accCountSrc == accCountDst);
			}
			return true;
		} catch (Exception e) { ArbGlobal.addError("Acc178", e); }
		return isOk;
	}

	/**
	 * Returns false at the first store and material whose base-unit balance over posted,
	 * non-deleted bills is below zero, after logging it and showing toasts with its code, name and
	 * quantity; it returns true when none is, and false on an error.
	 */
	public static boolean checkMaterialBalances(RecyclingDatabase owner) {
		ArbDbCursor c = null;
		try {
			// Inputs add and outputs subtract, each divided by the factor of the material's
			// default unit; rows are grouped by store and material, so one material can yield
			// several rows.
			String sQuery =
				" select " +
				" Materials.Code, Materials.Name, Materials.Guid as MaterialGUID, " +
				" sum(" +
				" Case BillsPatterns.IsInput " +
				" When 0 then BillItems.Qty * -1 " +
				" else BillItems.Qty " +
				" end / " +
				" Case Materials.DefUnit" +
				" When 1 then Materials.Unit2Fact " +
				" When 2 then Materials.Unit3Fact " +
				" When 3 then Materials.Unit4Fact " +
				" When 4 then Materials.Unit5Fact " +
				" else 1 end ) as Qty," +
				"Case Materials.DefUnit" +
				" When 1 then Materials.Unit2 " +
				" When 2 then Materials.Unit3 " +
				" When 3 then Materials.Unit4 " +
				" When 4 then Materials.Unit5 " +
				" else Materials.Unity " +
				" end as Unity ," +
				"Case Materials.DefUnit " +
				" When 1 then Materials.Unit2Fact " +
				" When 2 then Materials.Unit3Fact " +
				" When 3 then Materials.Unit4Fact " +
				" When 4 then Materials.Unit5Fact " +
				" else 1 end as UnitFact " +
				" , Bills.StoreGUID " +
				" , Materials.DefUnit as UnityID " +
				" from BillItems " +
				" inner join Bills on Bills.Guid = BillItems.ParentGUID " +
				" inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " +
				" inner join Materials on Materials.Guid = BillItems.MaterialGUID " +
				" where (Materials.Type = 0) and (Bills.IsRecycleBin = 0) ";
			sQuery += " and (Bills.IsPosted = 1) ";
			sQuery += " group by Bills.StoreGUID, ";
			sQuery +=
				" Materials.Guid, Materials.Code, Materials.Name, Materials.DefUnit, Materials.Unity, Materials.Unit2, Materials.Unit3, " +
				" Materials.Unit4, Materials.Unit5, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact";
			sQuery +=
					" order by Materials.Code ";
			c = AppDatabase.getDb().rawQuery(sQuery);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				double unitFact = c.getDouble("UnitFact");
				// A zero factor counts as 1 so the quantity is not multiplied to zero.
				if (unitFact == 0) {
					unitFact = 1.0;
				}
				// Converts back to base units: received 24 and issued 36 with a default-unit
				// factor of 12 give (24 - 36) / 12 = -1, so qty is -12.
				double qty = c.getDouble("Qty") * unitFact;
				// Both extra checks let tiny negative residues through when they format to empty
				// text or count as zero.
				if (qty < 0 && !BillingUtils.formatQty(qty, false).equals("") && !AppDatabase.isZero(qty)) {
					ArbGlobal.addMes(c.getGuid("MaterialGUID") + ": " + c.getGuid("Name") + ": " + BillingUtils.formatQty(qty, false));
					AppDatabase.showToast(R.string.mes_balances_materials_negative);
					AppDatabase.showToastText(c.getStr("Code") + "-" + c.getStr("Name") + "\n" + BillingUtils.formatQty(qty, false));
					return false;
				}
				c.moveToNext();
			}
			return true;
		} catch (Exception e) {
			ArbGlobal.addError("Acc207", e);
			return false;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * Fiscal-year path run by RecyclingThread: it copies users, options and master tables into the
	 * target, writes opening bills and an opening entry according to the type radios, resets one
	 * option and stores the new fiscal dates. The result is true when insertDbRecord did not
	 * return -1 and no exception escaped.
	 */
	public static boolean rebuildDatabase(RecyclingDatabase owner) {
		boolean isOk = false;
		try {
			String dbName = owner.generateDbName();
			int index = owner.insertDbRecord(dbName);
			if (index != -1) {
				if (owner.connectDatabase(index, dbName)) {
					// Master tables go through renumberRows, which copies only rows with IsView =
					// 1.
					owner.renumberRows("Users");
					owner.copyTable("UserPower");
					// Options is copied before the Version update below, which needs the copied
					// row to exist.
					owner.copyTable("Options");
					owner.sqlDb.execSQL("update Options set Name = '" + owner.connection.database.replace("'", "''") + "' where KeyName = 'Version'");
					owner.renumberRows("Accounts");
					owner.renumberRows("Currency");
					owner.renumberRows("Parts");
					owner.renumberRows("Groups");
					owner.renumberRows("Materials");
					owner.renumberRows("Customers");
					owner.renumberRows("Hosts");
					owner.renumberRows("Tables");
					owner.renumberRows("Stores");
					owner.renumberRows("Notes");
					owner.renumberRows("Printers");
					owner.renumberRows("Taxes");
					owner.renumberRows("Prices");
					owner.renumberRows("Gallery");
					owner.renumberRows("Property");
					owner.renumberRows("Cost");
					owner.renumberRows("SalarySystems");
					owner.renumberRows("HrParts");
					owner.renumberRows("Shifts");
					owner.renumberRows("Jobs");
					owner.renumberRows("Employees");
					owner.renumberRows("PosPatterns");
					owner.renumberRows("PosBondsPatterns");
					owner.renumberRows("BillsPatterns");
					owner.renumberRows("TransferPatterns");
					owner.renumberRows("AssemblePatterns");
					owner.renumberRows("BondsPatterns");
					owner.renumberRows("AssembleMaterial");
					// Detail tables follow their masters and are copied without a filter.
					owner.copyTable("Fav");
					owner.copyTable("CostItems");
					owner.copyTable("GroupItems");
					owner.copyTable("PartItems");
					owner.copyTable("PropertyItems");
					owner.copyTable("AccountItems");
					// The stock value is computed even when the bills are not written, so an
					// accounts-only run still books it in the opening entry.
					double billsTotal = owner.createBillItems(owner.typeAllRadio.isChecked() || owner.typeMaterialsRadio.isChecked());
					// All or Accounts adds the opening entry; Materials alone writes only the
					// stock bills.
					if (owner.typeAllRadio.isChecked() || owner.typeAccountsRadio.isChecked()) {
						owner.createOpeningBonds(billsTotal);
					}
					// Delete then insert leaves exactly one isConsolidateTypePOS row, set to
					// false, whatever the source held.
					owner.sqlDb.execSQL("delete from Options where KeyName = 'isConsolidateTypePOS'");
					owner.sqlDb.execSQL("insert into Options (GUID, KeyName, Name, UserGUID, SystemID) values ('3DD5CF8C-6376-7FD3-B4DD-89FD4D713CF6', 'isConsolidateTypePOS', 'false', '00000000-0000-0000-0000-000000000000', '')");
					// The new fiscal dates come from the values captured on the UI thread.
					AppOptions.setDbOption(owner.sqlDb, "beginningDate", owner.beginningDate, "00000000-0000-0000-0000-000000000000");
					AppOptions.setDbOption(owner.sqlDb, "closingDate", owner.closingDate, "00000000-0000-0000-0000-000000000000");
					new SyncService(owner.sqlDb).execute(false);
				}
				isOk = true;
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc133", e);
		}
		return isOk;
	}

	/**
	 * Builds the line shown after a run: a leading newline plus the success or error text; the
	 * rebuild title remains only if getLang throws inside the branch.
	 */
	public static String getResultMessage(RecyclingDatabase owner, boolean isOk) {
		String message = owner.getLang(R.string.rebuild_database);
		try {
			if (isOk) {
				message = "\n" + owner.getLang(R.string.meg_export_success);
			} else {
				message = "\n" + owner.getLang(R.string.meg_export_error);
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc351", e);
		}
		return message;
	}

	/**
	 * Builds the connection from the form and opens it. A SQLite file is named after name, as
	 * insertDbRecord registers it. A failed MSSQL open is tried once more; a database that does
	 * not open leaves no row in the list.
	 */
	public final boolean connectDatabase(int index, String name) {
		try {
			boolean isOpen = false;
			String server = serverEdit.getStr().trim();
			String database = databaseEdit.getStr().trim();
			String username = usernameEdit.getStr().trim();
			String password = passwordEdit.getStr().trim();
			int port = portEdit.getInt();
			connection = new ArbSQLClass.TConnection(index - 1);
			if (sqliteRadio.isChecked()) {
				connection.type = ArbSQLClass.TypeSQL.SQLite2;
			} else if (mysqlRadio.isChecked()) {
				connection.type = ArbSQLClass.TypeSQL.MySQL;
			} else if (mssqlRadio.isChecked()) {
				connection.type = ArbSQLClass.TypeSQL.MSSQL;
			} else if (webRadio.isChecked()) {
				connection.type = ArbSQLClass.TypeSQL.Web;
			}
			connection.server = server;
			connection.username = username;
			// Encrypted here just as insertDbRecord stores it.
			connection.password = AppDatabase.encrypt(password);
			connection.port = port;
			// A SQLite target uses the display name as its file name, matching the Database column
			// that insertDbRecord wrote.
			connection.database = sqliteRadio.isChecked() ? name : database;
			connection.text = name;
			isOpen = openDatabase();
			// Only MSSQL gets a second open attempt; other types fail at once.
			if (!isOpen) {
				if (connection.type == ArbSQLClass.TypeSQL.MSSQL) {
					isOpen = openDatabase();
				}
			}
			if (!isOpen) {
				// The row insertDbRecord added for a database that can't be reached goes again.
				ArbDbStatement stmt = AppDatabase.settingsDb.compileStatement(" delete from db where Number = ? ");
				stmt.bindInt(1, index);
				stmt.executeUpdate();
			}
			return isOpen;
		} catch (Exception e) {
			ArbGlobal.addError("Acc627", e);
		}
		return false;
	}

	public final boolean openDatabase() {
		try {
			// Each call replaces sqlDb with a new handle, so a retry from connectDatabase starts
			// fresh.
			sqlDb = new ArbDbSQL(this, connection, false);
			if (sqlDb.open()) {
				sqlDb.IsTransaction = true;

				AppDatabase.showToast(arb.mhm.arbstandard.R.string.arb_open_database);
				//Tables
				ArbSQLClass.TypeSQL type = connection.type;
				// Every target runs the same table script, converted to its dialect: SQLite and
				// client files from MSSQL to SQLite, MySQL and Web to MySQL, and MSSQL as it
				// stands.
				if (type == ArbSQLClass.TypeSQL.SQLite2 || type == ArbSQLClass.TypeSQL.ClientSQL) {
					sqlDb.executeFile(R.raw.tables_mssql, ArbSQLClass.ConvertFile.MssqlToSqlite);
					// A local file is marked as made, so opening it (prepareDatabase) does not run the
					// script again.
					if (type == ArbSQLClass.TypeSQL.SQLite2) {
						DatabaseRepair.writeSyncInfo(this, sqlDb, false);
					}
				} else if (type == ArbSQLClass.TypeSQL.MySQL) {
					sqlDb.executeFile(R.raw.tables_mssql, ArbSQLClass.ConvertFile.MssqlToMySQL);
				} else if (type == ArbSQLClass.TypeSQL.MSSQL) {
					sqlDb.executeFile(R.raw.tables_mssql, ArbSQLClass.ConvertFile.None);
				} else if (type == ArbSQLClass.TypeSQL.Web) {
					sqlDb.executeFile(R.raw.tables_mssql, ArbSQLClass.ConvertFile.MssqlToMySQL);
				}
				return true;
			} else {
				// A failed open logs the driver message and returns false, with sqlDb still
				// holding the unopened handle.
				ArbGlobal.addMes("openConnectionDB: Error");
				ArbGlobal.addMes(sqlDb.mesSQL);
				ArbGlobal.addMes("openConnectionDB: Error------------------------------------------------------");
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc628", e);
		}
		return false;
	}

	public void clickRecyclingDatabase(View view) {
		// Stops before any work when an employee record lacks a salary system, HR part, shift or
		// job.
		if (checkEmployeesComplete()) {
			return;
		}
		try {
			// Without a chosen profit account, a new Net profit account for the current year is
			// created under a fixed parent and selected, but only when that parent exists exactly
			// once.
			if (profitAccountsEdit.isNullGuid()) {
				String guid = ArbSQLGlobal.newGuid();
				String name = getLang("Net profit") + " " + AppDatabase.getYear();
				String nameEng = "Net profit " + AppDatabase.getYear();
				if (AppDatabase.getDb().getCount("Accounts", "GUID = 'F82E60AD-62EF-4069-9E28-9E576CCD9AC9'") == 1) {
					AccountQueries.insertAccount(ZERO, "F82E60AD-62EF-4069-9E28-9E576CCD9AC9",
						name, nameEng, guid, true);
					profitAccountsEdit.setGUID(guid);
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc133", e);
		}
		// Read here on the UI thread because the worker thread uses these strings, not the
		// editors.
		beginningDate = beginningDateEdit.getDate();
		closingDate = closingDateEdit.getDate();
		final android.app.ProgressDialog progressDialog = android.app.ProgressDialog.show(this, "",
			getLang(R.string.sync_please_wait), true);
		// The thread cancels the dialog when it ends, whatever the outcome.
		RecyclingThread thread = new RecyclingThread(this, progressDialog);
		thread.start();
	}

	public void clickRebuildDatabase(View view) {
		if (checkEmployeesComplete()) {
			return;
		}
		// Cleared so that a run which never sets it reports an error rather than an earlier
		// success.
		exportOk = false;
		final android.app.ProgressDialog progressDialog = android.app.ProgressDialog.show(this, "",
			getLang(R.string.sync_please_wait), true);
		RebuildThread thread = new RebuildThread(this, progressDialog);
		thread.start();
	}

	/**
	 * Returns true, after showing a message, when at least one employee has a zero GUID in any of
	 * its four required links; it returns false otherwise or on an error, so callers stop on true.
	 */
	public final boolean checkEmployeesComplete() {
		try {
			//Check Employees
			int accCount = AppDatabase.getDb().getCount("Employees",
				"SalarySystemGUID = '00000000-0000-0000-0000-000000000000' " +
				" or HrPartGUID = '00000000-0000-0000-0000-000000000000' " +
				" or ShiftGUID = '00000000-0000-0000-0000-000000000000' " +
				" or JobGUID = '00000000-0000-0000-0000-000000000000' ");
			if (accCount > 0) {
				showMes(R.string.mes_please_check_employee_records);
				return true;
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc351", e);
		}
		return false;
	}

	public final void copyTable(String tableName) {
		// Copies the whole table: no filter and withoutData false.
		copyTableFiltered(tableName, "", false);
	}

	/**
	 * Copies one table from AppDatabase.sourceDb into sqlDb inside its own transaction; when the
	 * copy throws, the transaction is rolled back and false is returned, so the target keeps none
	 * of that table's partial copy.
	 */
	public final boolean copyTableFiltered(String tableName, String whereCond, boolean withoutData) {
		ArbGlobal.addMes("recyclingDatabase: " + tableName);
		sqlDb.transactionBegin();
		try {
			TableSyncer syncer = new TableSyncer(AppDatabase.sourceDb, sqlDb);
			syncer.useProcessLog = false;
			syncer.syncTable(tableName, whereCond, false, withoutData);
			sqlDb.transactionSuccess();
			return true;
		} catch (Exception e) {
			sqlDb.transactionRollback();
			ArbGlobal.addError("Acc351", e);
			return false;
		}
	}

	/**
	 * Copies only rows with IsView = 1; BillsPatterns and BondsPatterns are copied with
	 * withoutData false and every other table with true.
	 */
	public final void renumberRows(String tableName) throws Exception {
		boolean isPatterns = (tableName.equals("BillsPatterns") || tableName.equals("BondsPatterns"));
		if (!copyTableFiltered(tableName, " IsView = 1 ", !isPatterns)) {
			// A failed copy ends here without renumbering.
			return;
		}
		// only the patterns tables get renumbered per type
		if (!isPatterns) {
			return;
		}
		// Ordered by Type, then Number, so the counter below restarts at each type and keeps the
		// old relative order.
		String sQuery = QueryHelper.concat3(" select * from ", tableName, " order by Type, Number ");
		ArbDbCursor c = sqlDb.rawQuery(sQuery);
		try {
			c.moveToFirst();
			String oldPart = "";
			int number = 0;
			while (!c.isAfterLast()) {
				// The counter restarts whenever Type changes, including at the first row: types 0,
				// 0, 1 with numbers 3, 7, 2 become 1, 2, 1.
				if (oldPart.equals(c.getStr("Type"))) {
				} else
					number = 0;
				oldPart = c.getStr("Type");
				number++;
				sqlDb.execSQL("update " + tableName + " set Number = " + Integer.toString(number) + " where GUID = " + SqlText.quoteGuid(c.getGuid("GUID")));
				c.moveToNext();
			}
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Writes one opening bill per store into the target, holding each material's positive
	 * base-unit balance priced at cost. It returns the total value of those positive balances
	 * whether or not withData lets the rows be written.
	 */
	public final double createBillItems(boolean withData) throws Exception {
		double retTotal = 0;
		// Up to 100 stores get a bill; the paired arrays map each store GUID to its bill GUID, and
		// the zero GUID marks a free slot.
		String[] guids = new String[100];
		String[] stores = new String[100];
		for (int i = 0; i < guids.length; i++) {
			guids[i] = "00000000-0000-0000-0000-000000000000";
			stores[i] = "00000000-0000-0000-0000-000000000000";
		}
		// Every opening bill uses the pattern selected on the form, and that pattern's
		// DefCashAccGUID becomes the bills' customer account; a pattern that isn't found leaves
		// the zero GUID.
		String patternGuid = billsPatternsEdit.getGUID();
		ArbDbCursor c = null;
		ArbDbCursor patternCursor = null;
		String cashAccGuid = "00000000-0000-0000-0000-000000000000";
		try {
			String sQuery =
				" select DefStoreGUID, DefCashAccGUID, IsAutoEntry from BillsPatterns " +
				" where GUID = '" + patternGuid + "'";
			patternCursor = AppDatabase.getDb().rawQuery(sQuery);
			patternCursor.moveToFirst();
			if (!patternCursor.isAfterLast()) {
				cashAccGuid = patternCursor.getGuid("DefCashAccGUID");
			}
		} finally {
			if (patternCursor != null) patternCursor.close();
		}
		// Compiled once and rebound for each item row.
		ArbDbStatement stmt = sqlDb.compileStatement(
			" insert into BillItems " +
			" (Number, GUID, MaterialGUID, StoreGUID, Price, Qty, Unity, VAT, Notes, Printer, TotalFinal, ParentGUID) " +
			"values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
		try {
			// The same per-store, per-material aggregate as in checkMaterialBalances, without the
			// Name column.
			String sQuery =
				" select " +
				" Materials.Code, Materials.Guid as MaterialGUID, " +
				" sum(" +
				" Case BillsPatterns.IsInput " +
				" When 0 then BillItems.Qty * -1 " +
				" else BillItems.Qty " +
				" end / " +
				" Case Materials.DefUnit" +
				" When 1 then Materials.Unit2Fact " +
				" When 2 then Materials.Unit3Fact " +
				" When 3 then Materials.Unit4Fact " +
				" When 4 then Materials.Unit5Fact " +
				" else 1 end ) as Qty," +
				"Case Materials.DefUnit" +
				" When 1 then Materials.Unit2 " +
				" When 2 then Materials.Unit3 " +
				" When 3 then Materials.Unit4 " +
				" When 4 then Materials.Unit5 " +
				" else Materials.Unity " +
				" end as Unity ," +
				"Case Materials.DefUnit " +
				" When 1 then Materials.Unit2Fact " +
				" When 2 then Materials.Unit3Fact " +
				" When 3 then Materials.Unit4Fact " +
				" When 4 then Materials.Unit5Fact " +
				" else 1 end as UnitFact " +
				" , Bills.StoreGUID " +
				" , Materials.DefUnit as UnityID " +
				" from BillItems " +
				" inner join Bills on Bills.Guid = BillItems.ParentGUID " +
				" inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " +
				" inner join Materials on Materials.Guid = BillItems.MaterialGUID " +
				" where (Materials.Type = 0) and (Bills.IsRecycleBin = 0) ";
			sQuery += " and (Bills.IsPosted = 1) ";
			sQuery += " group by Bills.StoreGUID, ";
			sQuery +=
				" Materials.Guid, Materials.Code, Materials.DefUnit, Materials.Unity, Materials.Unit2, Materials.Unit3, " +
				" Materials.Unit4, Materials.Unit5, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact";
			sQuery +=
					" order by Materials.Code ";
			c = AppDatabase.getDb().rawQuery(sQuery);
			c.moveToFirst();
			int number = 0;
			while (!c.isAfterLast()) {
				String storeGuid = c.getGuid("StoreGUID");
				String materialGUID = c.getGuid("MaterialGUID");
				double unitFact = c.getDouble("UnitFact");
				if (unitFact == 0) {
					unitFact = 1.0;
				}
				// Quantity in base units, as in checkMaterialBalances.
				double qty = c.getDouble("Qty") * unitFact;
				int unity = c.getInt("UnityID");
				double p = 0.0;
				double price = 0.0;
				// Cost per base unit under the policy chosen in the spinner.
				p = MaterialCostHelper.getCostByMethod(materialGUID, pricePolicySpinner.getIndex(), false, false, "", "");
				// Price per default unit: a cost of 2 with a factor of 12 gives a price of 24.
				price = p * c.getDouble("UnitFact");
				if (withData) {
					// The bill is fetched or created before the quantity test, so a store whose
					// rows are all zero or negative still gets a bill with no items.
					String itemGuid = getOrCreateBill(guids, stores, patternGuid, cashAccGuid, storeGuid);
					// Only positive stock is carried; negative balances and rounding residue are
					// left out.
					if (qty > 0 && !AppDatabase.isZero(qty)) {
						number++;
						stmt.bindInt(1, number);
						stmt.bindGuid(2, ArbSQLGlobal.newGuid());
						stmt.bindGuid(3, materialGUID);
						stmt.bindGuid(4, storeGuid);
						stmt.bindDouble(5, price);
						stmt.bindDouble(6, qty);
						stmt.bindInt(7, unity);
						stmt.bindDouble(8, 0.0);
						stmt.bindStr(9, "");
						stmt.bindInt(10, 0);
						// The line total equals base quantity times unit cost: 24 base units at
						// price 24 and factor 12 give 24 * 24 / 12 = 48, the same as 24 * 2.
						stmt.bindDouble(11, (qty * price) / unitFact);
						stmt.bindGuid(12, itemGuid);
						stmt.executeInsert();
					}
				}
				if (qty > 0 && !AppDatabase.isZero(qty)) {
					// Adds to the returned value the same line total that the opening entry later
					// books.
					retTotal += (qty * price) / unitFact;
				}
				c.moveToNext();
			}
			// Headers were inserted with zero totals, so each bill's totals are set to the sum of
			// its items' TotalFinal.
			if (withData) {
				ArbDbCursor cSums = null;
				try {
					String sQueryRecalculate = " select sum(TotalFinal) as TotalFinal, ParentGUID from BillItems group by ParentGUID ";
					cSums = sqlDb.rawQuery(sQueryRecalculate);
					cSums.moveToFirst();
					while (!cSums.isAfterLast()) {
						double sum = cSums.getDouble("TotalFinal");
						String parentGuid = cSums.getGuid("ParentGUID");
						sqlDb.execSQL("update Bills set " +
							"Total = " + sum + ", " +
							"TotalMats = " + sum + ", " +
							"TotalFinal = " + sum + ", " +
							"TotalNet = " + sum +
							" where GUID = '" + parentGuid + "'");
						cSums.moveToNext();
					}
				} finally {
					if (cSums != null) {
						try {
							cSums.close();
						} catch (Exception e) {}
					}
				}
			}
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {}
			}
		}
		return retTotal;
	}

	/**
	 * Returns the bill already made for this store, or inserts a new posted bill into the first
	 * free slot and records it there; it returns the zero GUID when all 100 slots are taken.
	 */
	public final String getOrCreateBill(String[] guids, String[] stores, String patternGuid, String cashAccGuid, String storeGuid) throws Exception {
		String retGuid = "00000000-0000-0000-0000-000000000000";
		for (int i = 0; i < guids.length; i++) {
			if (stores[i].equals(storeGuid)) {
				retGuid = guids[i];
				return retGuid;
			}
		}
		for (int i = 0; i < guids.length; i++) {
			if (stores[i].equals("00000000-0000-0000-0000-000000000000")) {
				// Bill numbers continue after the highest existing number for the same pattern in
				// the target.
				int billNumber = sqlDb.getValueMax("Bills", "Number", QueryHelper.concat3("BillsPatternsGUID = '", patternGuid, "'")) + 1;
				String billGuid = ArbSQLGlobal.newGuid();
				ArbDbStatement stmt = sqlDb.compileStatement(
					" insert into Bills " +
					" (Number, Date, DateTime, DeliveryDate, IsPosted, Notes, " +
					" BillsPatternsGUID, PayType, CustGUID, CustAccGUID, StoreGUID, " +
					" Total, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, IsImport, " +
					" CurrencyGUID, CurrencyVal, Color, EntryGUID, GUID, ModifiedDate, UserGUID) " +
					" values " +
					" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
				stmt.bindInt(1, billNumber);
				// Dated from beginningDate, the first day of the new period; totals start at zero
				// and createBillItems fills them in afterwards.
				stmt.bindDate(2, beginningDate);
				stmt.bindDateTime(3, beginningDate);
				stmt.bindDate(4, beginningDate);
				stmt.bindInt(5, 1);
				stmt.bindStr(6, "");
				stmt.bindGuid(7, patternGuid);
				stmt.bindInt(8, 0);
				stmt.bindGuid(9, "00000000-0000-0000-0000-000000000000");
				stmt.bindGuid(10, cashAccGuid);
				stmt.bindGuid(11, storeGuid);
				stmt.bindDouble(12, 0.0);
				stmt.bindDouble(13, 0.0);
				stmt.bindDouble(14, 0.0);
				stmt.bindDouble(15, 0.0);
				stmt.bindDouble(16, 0.0);
				stmt.bindDouble(17, 0.0);
				stmt.bindDouble(18, 0.0);
				stmt.bindDouble(19, 0.0);
				stmt.bindBool(20, false);
				stmt.bindGuid(21, AppDatabase.defaultCurrency.guid);
				stmt.bindDouble(22, 1.0);
				stmt.bindInt(23, 16777215);
				stmt.bindGuid(24, "00000000-0000-0000-0000-000000000000");
				stmt.bindGuid(25, billGuid);
				stmt.bindDateTime(26, AppDatabase.getDateTimeNow());
				stmt.bindGuid(27, AppDatabase.userGuid);
				stmt.executeInsert();
				guids[i] = billGuid;
				stores[i] = storeGuid;
				retGuid = guids[i];
				return retGuid;
			}
		}
		return retGuid;
	}

	/**
	 * Writes one opening entry, made of a Bonds header, its EntryBonds row and EntryBondsItems
	 * lines, dated beginningDate. It carries account balances and the stock value, plus a
	 * balancing line on the profit account when one is chosen.
	 */
	public final void createOpeningBonds(double currentBillProfit) throws Exception {
		ArbDbCursor c = null;
		String profitAccGuid = "00000000-0000-0000-0000-000000000000";
		profitAccGuid = profitAccountsEdit.getGUID();
		// With no profit account chosen, every account's balance is carried and no balancing line
		// is written.
		boolean skipProfit = profitAccGuid.equals("00000000-0000-0000-0000-000000000000");
		try {
			String bondGuid = ArbSQLGlobal.newGuid();
			String currencyGUID = AppDatabase.defaultCurrency.guid;
			// The Bonds row points through EntryGUID to the EntryBonds row inserted next, which
			// takes bondGuid as its own GUID; every item line uses bondGuid as ParentGUID.
			ArbDbStatement stmt = sqlDb.compileStatement(
				" insert into Bonds " +
				" (Number, Date, DateTime, Notes, BondsPatternsGUID, AccountGUID, EntryGUID, " +
				" CurrencyGUID, CurrencyVal, GUID, ModifiedDate, EditorGUID, UserGUID) " +
				"values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			stmt.bindInt(1, 1);
			stmt.bindDate(2, beginningDate);
			stmt.bindDateTime(3, beginningDate);
			stmt.bindStr(4, getLang(R.string.open_entry_bond));
			stmt.bindGuid(5, "8DD7CE8C-6299-6CD1-B2DD-99FD4D713CF2");
			stmt.bindGuid(6, "00000000-0000-0000-0000-000000000000");
			stmt.bindGuid(7, bondGuid);
			stmt.bindGuid(8, currencyGUID);
			stmt.bindDouble(9, 1.0);
			stmt.bindGuid(10, ArbSQLGlobal.newGuid());
			stmt.bindDateTime(11, AppDatabase.getDateTimeNow());
			stmt.bindGuid(12, AppDatabase.userGuid);
			stmt.bindGuid(13, AppDatabase.userGuid);
			stmt.executeInsert();

			stmt = sqlDb.compileStatement(
				" insert into EntryBonds " +
				" (Number, Date, DateTime, Notes, CurrencyGUID, CurrencyVal, GUID, ModifiedDate, UserGUID) " +
				" values " +
				" (?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			stmt.bindInt(1, 1);
			stmt.bindDate(2, beginningDate);
			stmt.bindDateTime(3, beginningDate);
			stmt.bindStr(4, getLang(R.string.open_entry_bond));
			stmt.bindGuid(5, currencyGUID);
			stmt.bindDouble(6, 0.0);
			stmt.bindGuid(7, bondGuid);
			stmt.bindDateTime(8, AppDatabase.getDateTimeNow());
			stmt.bindGuid(9, AppDatabase.userGuid);
			stmt.executeInsert();

			stmt = sqlDb.compileStatement(
				" insert into EntryBondsItems " +
				" (Number, AccountGUID, ContraAccGUID, Debit, Credit, Notes, CurrencyGUID, CurrencyVal, CostGUID, ParentGUID, GUID) " +
				" values " +
				" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			// Balance per account, debit minus credit, over posted, non-deleted entries in the
			// open database.
			String sQuery =
				" select sum(" +
				" EntryBondsItems.Debit - EntryBondsItems.Credit) as Balance, " +
				" EntryBondsItems.AccountGUID " +
				" from EntryBondsItems " +
				" inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID " +
				" inner join EntryBonds on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
				" where (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";
			// With a profit account chosen, only accounts whose FinalGUID is budgetGuid are
			// carried.
			if (!skipProfit) {
				sQuery +=
					" and (Accounts.FinalGUID = '" + budgetGuid + "')";
			}
			sQuery +=
				" group by EntryBondsItems.AccountGUID ";
			c = AppDatabase.getDb().rawQuery(sQuery);
			c.moveToFirst();
			int number = 0;
			double balance = 0;
			double balanceSum = 0;
			while (!c.isAfterLast()) {
				String accGuid = c.getStr("AccountGUID");
				String costGuid = AccountQueries.getForcedCostGuid(accGuid);
				balance = c.getDouble("Balance");
				ArbGlobal.addMes("-------------acc: " + accGuid);
				ArbGlobal.addMes("Balance: " + Double.toString(balance));
				// Positive balances go to debit and negative ones to credit as their absolute
				// value; zero and amounts that format to empty are skipped.
				if (balance != 0 && !BillingUtils.formatAmount(balance, false).equals("")) {
					number++;
					stmt.bindInt(1, number);
					stmt.bindGuid(2, accGuid);
					stmt.bindGuid(3, "00000000-0000-0000-0000-000000000000");
					if (balance > 0) {
						stmt.bindDouble(4, balance);
						stmt.bindDouble(5, 0);
					} else {
						stmt.bindDouble(4, 0);
						stmt.bindDouble(5, balance * -1);
					}
					stmt.bindStr(6, getLang(R.string.opening_balance));
					stmt.bindGuid(7, AppDatabase.defaultCurrency.guid);
					stmt.bindDouble(8, 1.0);
					stmt.bindGuid(9, costGuid);
					stmt.bindGuid(10, bondGuid);
					stmt.bindGuid(11, ArbSQLGlobal.newGuid());
					stmt.executeInsert();
					// balanceSum is the signed total of the lines written, and the profit line
					// uses it.
					balanceSum += balance;
				}
				c.moveToNext();
			}
			// The stock value from createBillItems is debited to the account chosen in
			// firstAccountsEdit when positive, and credited when negative.
			if (currentBillProfit != 0 && !BillingUtils.formatAmount(currentBillProfit, false).equals("")) {
				String costGuid = AccountQueries.getForcedCostGuid(firstAccountsEdit.getGUID());
				number++;
				stmt.bindInt(1, number);
				stmt.bindGuid(2, firstAccountsEdit.getGUID());
				stmt.bindGuid(3, "00000000-0000-0000-0000-000000000000");
				if (currentBillProfit > 0) {
					stmt.bindDouble(4, currentBillProfit);
					stmt.bindDouble(5, 0);
				} else {
					stmt.bindDouble(4, 0);
					stmt.bindDouble(5, currentBillProfit * -1);
				}
				stmt.bindStr(6, getLang(R.string.opening_balance));
				stmt.bindGuid(7, AppDatabase.defaultCurrency.guid);
				stmt.bindDouble(8, 1.0);
				stmt.bindGuid(9, costGuid);
				stmt.bindGuid(10, bondGuid);
				stmt.bindGuid(11, ArbSQLGlobal.newGuid());
				stmt.executeInsert();
			}
			if (!skipProfit) {
				// The profit line takes the opposite side so the entry balances: lines of +500 and
				// -200 plus stock of 300 give balanceSum 300 and totalProfit 600 credited, so
				// debits of 500 + 300 equal credits of 200 + 600.
				double totalProfit = balanceSum + currentBillProfit;
				if (totalProfit != 0 && !BillingUtils.formatAmount(totalProfit, false).equals("")) {
					String costGuid = AccountQueries.getForcedCostGuid(profitAccountsEdit.getGUID());
					// Numbered one after the last line; number itself is not advanced because
					// nothing follows.
					stmt.bindInt(1, number + 1);
					stmt.bindGuid(2, profitAccountsEdit.getGUID());
					stmt.bindGuid(3, "00000000-0000-0000-0000-000000000000");
					if (totalProfit > 0) {
						stmt.bindDouble(4, 0.0);
						stmt.bindDouble(5, totalProfit);
					} else {
						stmt.bindDouble(4, totalProfit * -1);
						stmt.bindDouble(5, 0.0);
					}
					stmt.bindStr(6, getLang(R.string.opening_balance));
					stmt.bindGuid(7, AppDatabase.defaultCurrency.guid);
					stmt.bindDouble(8, 1.0);
					stmt.bindGuid(9, costGuid);
					stmt.bindGuid(10, bondGuid);
					stmt.bindGuid(11, ArbSQLGlobal.newGuid());
					stmt.executeInsert();
				}
			}
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * The General tab is added only outside rebuild mode, so tab 0 is General when recycling and
	 * Database when rebuilding.
	 */
	public final void setupTabs(boolean isRebuild) {
		try {
			TabHost tabHost = (TabHost)findViewById(R.id.tab_host);
			tabHost.setup();

			TabHost.TabSpec tabSpec;

			//General
			tabSpec = tabHost.newTabSpec("tabGeneral");
			tabSpec.setIndicator(getLang(R.string.general));
			tabSpec.setContent(R.id.tabGeneral);
			if (!isRebuild) {
				tabHost.addTab(tabSpec);
			}
			//Database
			tabSpec = tabHost.newTabSpec("tabInfo");
			tabSpec.setIndicator(getLang(R.string.database));
			tabSpec.setContent(R.id.tabInfo);
			tabHost.addTab(tabSpec);

			tabHost.setCurrentTab(0);
		} catch (Exception e) {
			ArbGlobal.addError("Acc196", e);
		}
	}

	public final void setDefaultDates() {
		int year = AppDatabase.getYear();
		// In December the defaults move to the next calendar year, and any other month uses the
		// current year; month 12 of year Y gives Y+1-01-01 to Y+1-12-31.
		if (AppDatabase.getMonth() == 12) {
			year = year + 1;
		}
		beginningDate = year + "-01-01";
		closingDate = year + "-12-31";
		ArbGlobal.addMes("beginningDate: " + beginningDate);
		ArbGlobal.addMes("closingDate: " + closingDate);
		beginningDateEdit.setDate(beginningDate);
		closingDateEdit.setDate(closingDate);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 6 is the request code BarcodeClickListener used; other codes are ignored here.
		if (requestCode == 6) {
			try {
				if (resultCode == RESULT_OK) {
					parseScanResult(intent.getStringExtra("SCAN_RESULT"));
				} else if (resultCode == RESULT_CANCELED) {
					showMes(getLang(R.string.cancel_barcode));
				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc631", e);
			}
		}
	}

	/**
	 * Fills the connection form from scanned text, taking non-empty lines in this order: name,
	 * server, database, username, password, port and type.
	 */
	public final void parseScanResult(String buffer) {
		try {
			int i = -1;
			String result;
			// The port is cleared first so a code without a port line leaves it empty rather than
			// stale.
			portEdit.setText("");
			if (buffer.equals("")) return;
			// Only text followed by a newline is consumed here; what remains after the last
			// newline is handled below.
			while (buffer.indexOf("\n") > 0) {
				final int pos = buffer.indexOf("\n");
				result = buffer.substring(0, pos);
				buffer = buffer.substring(pos + 1, buffer.length());
				if (result.equals("")) continue;
				i++;
				if (i == 0) nameEdit.setText(result);
				else if (i == 1) serverEdit.setText(result);
				else if (i == 2) databaseEdit.setText(result);
				else if (i == 3) usernameEdit.setText(result);
				else if (i == 4) passwordEdit.setText(result);
				else if (i == 5) portEdit.setText(result);
				else if (i == 6) {
					// Type 1 selects MySQL and 3 selects Web, matching insertDbRecord's codes; any
					// other value, including 0 and 2, selects MSSQL, so a scan never selects
					// SQLite.
					if (ArbConvert.StrToInt(result) == 1) {
						sqliteRadio.setChecked(false);
						mssqlRadio.setChecked(false);
						mysqlRadio.setChecked(true);
						webRadio.setChecked(false);
					} else if (ArbConvert.StrToInt(result) == 3) {
						sqliteRadio.setChecked(false);
						mssqlRadio.setChecked(false);
						mysqlRadio.setChecked(false);
						webRadio.setChecked(true);
					} else {
						sqliteRadio.setChecked(false);
						mysqlRadio.setChecked(false);
						mssqlRadio.setChecked(true);
						webRadio.setChecked(false);
					}
				}
			}
			// Text after the last newline is taken as the type only when exactly six lines came
			// before it; for example name, server, database, user, password and port lines
			// followed by 2 select MSSQL.
			if (!buffer.equals("") && i + 1 == 6) {
				if (ArbConvert.StrToInt(buffer) == 1) {
					sqliteRadio.setChecked(false);
					mssqlRadio.setChecked(false);
					mysqlRadio.setChecked(true);
					webRadio.setChecked(false);
				} else if (ArbConvert.StrToInt(buffer) == 3) {
					sqliteRadio.setChecked(false);
					mssqlRadio.setChecked(false);
					mysqlRadio.setChecked(false);
					webRadio.setChecked(true);
				} else {
					sqliteRadio.setChecked(false);
					mysqlRadio.setChecked(false);
					mssqlRadio.setChecked(true);
					webRadio.setChecked(false);
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc630", e);
		}
	}
}
