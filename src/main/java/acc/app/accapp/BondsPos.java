/*
 * Edits one bond row of the PosBonds table under a bond pattern read from PosBondsPatterns.
 * onCreate takes the pattern GUID from the intent extras, copies the pattern's flags into the
 * inherited recycleState, resolves the currency and whether the default contra account has child
 * accounts, and only then calls startSetting to wire the widgets and list filters before
 * loadExtras shows a bond. Text watchers on the amount and VAT fields call onPrepareReport, which
 * derives VAT and totals, while autoCalcEnabled keeps code-driven edits from re-triggering the
 * watchers. insertRecord and updateRecord multiply the amounts by getCurrencyFactor before storing
 * them, and loadRecordById divides by it when reading. printDocument can save inside a database
 * transaction on a background thread and then print.
 */
package acc.app.accapp;

import app.main.BillBaseActivity;
import app.main.BillingUtils;
import app.main.PrintMenu;
import app.main.QueryHelper;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CalendarEdit;
import acc.db.arbdatabase.AccessLevel;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDBEditTotal;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.ArbDbEditButton;
import acc.db.arbdatabase.BillState;
import acc.db.arbdatabase.ChangeNotifier;
import acc.db.arbdatabase.CodeGenerator;
import acc.db.arbdatabase.DbSearchField;
import acc.db.arbdatabase.MaterialCostHelper;
import acc.db.arbdatabase.PreviewLabels;
import acc.db.arbdatabase.ReportStorage;
import acc.db.arbdatabase.RowData;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Per-screen widgets and state for one bond; the pattern's settings, such as which side takes the
 * amount, the VAT options and the default accounts, are held in the inherited recycleState that
 * onCreate fills.
 */
public class BondsPos extends BillBaseActivity {

	/** Set once startSetting has wired the screen. */
	public boolean isLoaded = false;

	public TextView titleView;

	public CalendarEdit dateEdit;

	/**
	 * accountEdit is saved as AccountGUID and contraAccountEdit as ContraAccGUID; validate rejects
	 * either one unset or both the same, compared without regard to case.
	 */
	public AccountsEdit accountEdit, contraAccountEdit;

	/**
	 * Values are typed in the pattern's currency and stored multiplied by getCurrencyFactor; the
	 * sign of vatRateEdit selects how onPrepareReport computes VAT.
	 */
	public ArbDBEditText amountEdit, vatValueEdit, vatRateEdit;

	/**
	 * Display-only totals that onPrepareReport fills; onCreate hides the layouts of the debit
	 * total and the VAT total, so only the credit total is visible.
	 */
	public ArbDBEditTotal debitTotalEdit, creditTotalEdit, vatTotalEdit;
	
	/**
	 * Stored in the NumberRegester column; onCreate hides it when the pattern has
	 * IsShowNumberRegester off.
	 */
	public ArbDbEditButton numberRegisterEdit;

	public static final int DEFAULT_CODE = 0;

	/**
	 * Rate of the bond on screen: the pattern's default rate for a new bond, or the stored
	 * CurrencyVal for a loaded one; getCurrencyFactor uses it only when the pattern has a
	 * currency.
	 */
	public double currencyRate = 1.0;

	/**
	 * Written to EditorGUID; insertRecord and updateRecord replace it with the current user unless
	 * the pattern shows the editor field.
	 */
	public String editorGuid = "00000000-0000-0000-0000-000000000000";

	/**
	 * True when the pattern's default contra account has children in Accounts; startSetting then
	 * restricts the contra picker to those children, and resetForm leaves the contra account
	 * unset.
	 */
	public boolean hasChildAccounts = false;

	// suppresses the text watchers while fields are filled from code
	public boolean autoCalcEnabled = false;

	/**
	 * Prepares a blank bond: beginNewRecord runs first, then the fields are cleared and the
	 * default accounts and rate are reapplied; any failure is logged rather than thrown.
	 */
	@Override
	public final void resetForm() {

		final BillState recycleState = this.recycleState;

		beginNewRecord(true);

		try {

			// Restores the pattern's rate so that a new bond does not keep the CurrencyVal of a
			// bond loaded earlier.
			currencyRate = recycleState.defaultRate;

			notesEdit.setText("");

			amountEdit.setText("");

			vatValueEdit.setText("");

			vatRateEdit.setText("");

			numberRegisterEdit.clear();
			
			editorGuid = AppDatabase.userGuid;

			// Main account precedence: the pattern's DefAccGUID, then the session's default GUID,
			// then SettingsActivity.accountBoxId, with the first two tested against the zero GUID.
			if (!recycleState.defAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
				accountEdit.setGUID(recycleState.defAccGuid);
			} else {
				if (!BillingUtils.userSession.defaultGuid
						.equals("00000000-0000-0000-0000-000000000000"))
					accountEdit.setGUID(BillingUtils.userSession.defaultGuid);
				else
					accountEdit.setGUID(SettingsActivity.accountBoxId);
			}

			// When hasChildAccounts is set, the pattern's contra account is a parent that the
			// ParentGUID filter built in startSetting does not list, so the user picks a child
			// instead.
			if (!hasChildAccounts) {
				contraAccountEdit.setGUID(recycleState.defAccFaceGuid);
			}

			changeBalance("00000000-0000-0000-0000-000000000000");

			// Loading an exported bond disables saving, so a new bond turns it back on.
			setSaveEnabled(true);

			refreshView();

		} catch (Exception e) {
			ArbGlobal.addError("Acc166", e);
		}
	}

	/**
	 * Deletes the current bond outright when the pattern's IsDeleteFinal is on, which onCreate
	 * forces off when the SQL feature is disabled; otherwise the row goes to the recycle bin.
	 * Listeners are notified either way.
	 */
	@Override
	public final void deleteRecord2() throws Exception {
		final BillState recycleState = this.recycleState;

		if (recycleState.deleteFinal) {

			String sql = "delete from PosBonds where GUID = '" + currentGuid
					+ "'";
			AppDatabase.getDatabase().execSQL(sql);

		} else {
			CodeGenerator.moveToRecycleBin(tableName, currentGuid);

		}

		ChangeNotifier.notifyChanged("");
	}

	/** The screen's save writes the bond through insertRecord/updateRecord. */
	@Override
	public final boolean insert(boolean realTime, boolean ifNeeded) throws Exception {
		return insertRecord(realTime, ifNeeded);
	}

	@Override
	public final boolean update(boolean realTime, boolean ifNeeded) throws Exception {
		return updateRecord(realTime, ifNeeded);
	}

	/**
	 * Saves the form as a new row, binding 26 parameters in the same order as the column list. The
	 * amount goes to Credit or to Debit depending on the pattern, and the VAT is split by sign.
	 */
	@Override
	public final boolean insertRecord(boolean silent, boolean disableButtons)
			throws Exception {
		super.insertRecord(silent, disableButtons);

		// Numbering is per pattern because defaultFilter limits the max to this pattern. If the
		// highest number is 41, the new bond gets 42.
		int number = AppDatabase.getMaxNumber(tableName, defaultFilter) + 1;

		final BillState recycleState = this.recycleState;

		String date = this.dateEdit.getDate();

		String dateTime = this.dateEdit.getDateTime();

		String GUID = ArbSQLGlobal.newGuid();

		String notes = this.notesEdit.getStr();

		String mainGUID = this.accountEdit.getGUID();

		String contraGUID = this.contraAccountEdit.getGUID();

		// Converted to the stored value: with a factor of 3.75, a typed 100 is stored as 375, and
		// loadRecordById divides by the same factor to show 100 again.
		double amount = this.amountEdit.getDouble() * getCurrencyFactor();

		double vat = this.vatValueEdit.getDouble() * getCurrencyFactor();

		double vatCelsius = this.vatRateEdit.getDouble();
		
		String numberRegester = this.numberRegisterEdit.getStr();

		// A positive VAT goes to VATExclusive and the magnitude of a negative VAT to VATInclusive,
		// while VAT keeps its sign: a VAT of -15 stores VAT -15, VATInclusive 15 and VATExclusive
		// 0.
		double vatExclusive = vat > 0 ? vat : 0;

		double vatInclusive = vat < 0 ? (-1 * vat) : 0;

		// Without the editor field, the bond is attributed to the current user; otherwise
		// editorGuid keeps its loaded or reset value.
		if (!recycleState.showEditor)
			editorGuid = AppDatabase.userGuid;

		// The placeholders are numbered by their position, so any column added here needs a
		// matching bind at the same index below.
		String sql = " insert into " + tableName + ""
				+ "  (Number, GUID, Date, DateTime, NumberRegester, "
				+ "BondsPatternsGUID, "
				+ "Notes, AccountGUID, ContraAccGUID, Debit, Credit"
				+ ", VAT, VATInclusive, VATExclusive, VATCelsius"
				+ ", IsExport, DeviceSave, DeviceID, ExportGUID, EditorGUID"
				+ ", CurrencyGUID, CurrencyVal, SecurityID, IsOffline, ModifiedDate, UserGUID) "
				+ " values "
				+ " (?, ?, ?, ?, ?"
				+ ", ?, ?, ?, ?, ?"
				+ ", ?, ?, ?, ?, ?"
				+ ", ?, ?, ?, ?, ?"
				+ ", ?, ?, ?, ?, ?, ?) ";

		ArbDbStatement dbStatement = AppDatabase.getDatabase().compileStatement(sql);
		dbStatement.bindInt(1, number);
		dbStatement.bindGuid(2, GUID);
		dbStatement.bindDate(3, date);
		dbStatement.bindDateTime(4, dateTime);
		dbStatement.bindStr(5, numberRegester);
		// accountGuid holds the pattern GUID taken from the PatternsGUID extra, not the selected
		// account, which is mainGUID at index 8.
		dbStatement.bindGuid(6, accountGuid);

		dbStatement.bindStr(7, notes);
		dbStatement.bindGuid(8, mainGUID);
		dbStatement.bindGuid(9, contraGUID);

		// With isFieldDebit the amount is stored in Credit, otherwise in Debit, and the other
		// column gets 0; loadRecordById reads Debit first and falls back to Credit, so either side
		// loads back.
		if (recycleState.isFieldDebit) {
			dbStatement.bindDouble(10, 0);
			dbStatement.bindDouble(11, amount);
		} else {
			dbStatement.bindDouble(10, amount);
			dbStatement.bindDouble(11, 0);
		}

		dbStatement.bindDouble(12, vat);
		dbStatement.bindDouble(13, vatInclusive);
		dbStatement.bindDouble(14, vatExclusive);
		dbStatement.bindDouble(15, vatCelsius);

		dbStatement.bindBool(16, false);// isExport
		dbStatement.bindInt(17, AppDatabase.getDeviceId()); // deviceSave
		dbStatement.bindInt(18, AppOptions.activityID);// deviceId

		dbStatement.bindGuid(19, "00000000-0000-0000-0000-000000000000"); // exportGUID
		dbStatement.bindGuid(20, editorGuid); // EditorGUID

		dbStatement.bindGuid(21, recycleState.currencyGuid); // currencyGUID
		dbStatement.bindDouble(22, getCurrencyFactor());// CurrencyVal
		dbStatement.bindInt(23, securityLevel);
		dbStatement.bindBool(24, AppDatabase.session.isOffline);
		dbStatement.bindDateTime(25, AppDatabase.getDateTimeNow());
		dbStatement.bindGuid(26, AppDatabase.userGuid);

		dbStatement.executeInsert();

		AppDatabase.showMessage(R.string.meg_added_successfully);

		// The screen moves to the new row unless the call is silent and leaves the buttons
		// enabled.
		if (!silent || disableButtons) {
			currentGuid = GUID;
			currentId = number;
		}
		// Passes status code 0 for an insert; updateRecord passes 1 for the same call.
		insertUserStatus(number, GUID, 0, amount, 0);

		refreshView();

		return true;
	}

	/**
	 * Rewrites the current bond in place with the same conversions as insertRecord; Number, GUID
	 * and DateTime are left unchanged, and the row is matched by currentGuid.
	 */
	@Override
	public final boolean updateRecord(boolean disableButtons, boolean disableUi)
			throws Exception {
		super.updateRecord(disableButtons, disableUi);

		String date = this.dateEdit.getDate();

		String notes = this.notesEdit.getStr();

		String mainGUID = this.accountEdit.getGUID();

		String contraGUID = this.contraAccountEdit.getGUID();

		double amount = this.amountEdit.getDouble() * getCurrencyFactor();

		double vat = this.vatValueEdit.getDouble() * getCurrencyFactor();

		double vatCelsius = vatRateEdit.getDouble();

		String numberRegester = this.numberRegisterEdit.getStr();
		
		double vatExclusive = vat > 0 ? vat : 0;

		double vatInclusive = vat < 0 ? (-1 * vat) : 0;

		final BillState recycleState = this.recycleState;

		if (!recycleState.showEditor)
			editorGuid = AppDatabase.userGuid;

		String sql = " update " + tableName + " set " + ""
				+ " Date = ?" + ", BondsPatternsGUID = ?" + ", NumberRegester = ?"
				+ ", Notes = ? " + ", AccountGUID = ?" + ", ContraAccGUID = ?"
				+ ", Debit = ?" + ", Credit = ?"
				+ ", VAT = ?, VATInclusive = ?, VATExclusive = ?"
				+ ", VATCelsius = ?"
				+ ", IsExport = ?, DeviceSave = ?, DeviceID = ?, ExportGUID = ?, EditorGUID = ?"
				+ ", CurrencyGUID = ?, CurrencyVal = ?, SecurityID = ?"
				+ ", IsOffline = ?, ModifiedDate = ?, UserGUID = ? "
				+ " where GUID = ? ";

		ArbDbStatement dbStatement = AppDatabase.getDatabase().compileStatement(sql);

		dbStatement.bindDate(1, date);
		// Pattern GUID again, as in insertRecord, not the selected account.
		dbStatement.bindGuid(2, accountGuid);
		
		dbStatement.bindStr(3, numberRegester);
		dbStatement.bindStr(4, notes);

		dbStatement.bindGuid(5, mainGUID);
		dbStatement.bindGuid(6, contraGUID);

		if (recycleState.isFieldDebit) {
			dbStatement.bindDouble(7, 0);
			dbStatement.bindDouble(8, amount);
		} else {
			dbStatement.bindDouble(7, amount);
			dbStatement.bindDouble(8, 0);
		}

		dbStatement.bindDouble(9, vat);
		dbStatement.bindDouble(10, vatInclusive);
		dbStatement.bindDouble(11, vatExclusive);
		dbStatement.bindDouble(12, vatCelsius);

		dbStatement.bindBool(13, false);// isExport

		dbStatement.bindInt(14, AppDatabase.getDeviceId());// DeviceSave
		dbStatement.bindInt(15, AppOptions.activityID);// deviceId
		dbStatement.bindGuid(16, "00000000-0000-0000-0000-000000000000");// Export
																			// GUID
		dbStatement.bindGuid(17, editorGuid);// Editor GUID
		
		dbStatement.bindGuid(18, recycleState.currencyGuid); // currencyGUID
		dbStatement.bindDouble(19, getCurrencyFactor());// CurrencyVal

		dbStatement.bindInt(20, securityLevel);
		dbStatement.bindBool(21, AppDatabase.session.isOffline);
		dbStatement.bindDateTime(22, AppDatabase.getDateTimeNow());
		dbStatement.bindGuid(23, AppDatabase.userGuid);

		
		// The WHERE parameter comes last; currentGuid must name the bond that loadRecordById put
		// on screen.
		dbStatement.bindGuid(24, currentGuid);

		dbStatement.executeUpdate();

		insertUserStatus(currentId, currentGuid, 1, amount, 0);

		AppDatabase.showMessage(R.string.meg_update_successfully);

		return true;
	}

	/**
	 * Report name built from the run index for private or normal printing, the base name "BondPos"
	 * and the date suffix.
	 */
	@Override
	public final String getReportFileName(boolean printPrivate) {
		return ReportStorage.applyLanguageSuffix(
				AppOptions.getRunIndex(printPrivate), "BondPos",
				AppDatabase.getDateSuffix());
	}

	/**
	 * Reads one bond by GUID on the calling thread, then fills the widgets inside a UI-thread
	 * runnable, which also closes the cursor; a GUID that matches no row leaves the form as it
	 * was.
	 */
	@Override
	public final void loadRecordById(String guid, int id) throws Exception {
		super.loadRecordById(guid, id);

		String sql = " select Number, Date, AccountGUID, ContraAccGUID, Debit, Credit, EditorGUID, NumberRegester, Notes, CurrencyVal, IsExport, VAT, VATCelsius, SecurityID, IsRecycleBin, ModifiedDate, UserGUID from "
				+ tableName + " where GUID = '" + guid + "'";

		final ArbDbCursor dbCursor = AppDatabase.getDatabase().rawQuery(sql);
		dbCursor.moveToFirst();

		// The rate must be set before the runnable divides the stored amounts by
		// getCurrencyFactor.
		currencyRate = recycleState.hasCurrency ? dbCursor
				.getDouble("CurrencyVal") : 1.0;

		if (dbCursor.isAfterLast())
			return;

		readRecordFields(dbCursor);

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {

					String dateValue = dbCursor.getDate("Date");
					dateEdit.setDate(dateValue);

					accountEdit.setGUID(dbCursor.getGuid("AccountGUID"));

					contraAccountEdit.setGUID(dbCursor
							.getGuid("ContraAccGUID"));

					notesEdit.setText(dbCursor.getStr("Notes"));

					editorGuid = dbCursor.getGuid("EditorGUID");
					
					numberRegisterEdit.setText(dbCursor.getStr("NumberRegester"));
					
					double vat = dbCursor.getDouble("VAT")
							/ getCurrencyFactor();
					double vatCelsius = dbCursor
							.getDouble("VATCelsius");

					// Only one of Debit and Credit holds the amount, depending on the pattern:
					// Debit 0 with Credit 375 at a rate of 3.75 shows 100.
					double amount = dbCursor.getDouble("Debit")
							/ getCurrencyFactor();

					if (amount == 0)
						amount = dbCursor.getDouble("Credit")
								/ getCurrencyFactor();

					final boolean isExport = dbCursor
							.getBool("IsExport");

					// An exported bond (IsExport) is shown with saving disabled.
					setSaveEnabled(!isExport);

					changeBalance(dbCursor
							.getGuid("ContraAccGUID"));

					amountEdit.setPrice(amount);

					// With autoCalcEnabled off, setting vatValueEdit does not run its watcher,
					// which would clear the rate that was just loaded; after that, onPrepareReport
					// recomputes the totals.
					autoCalcEnabled = false;

					vatValueEdit.setPrice(vat);
					vatRateEdit.setPrice(vatCelsius);

					autoCalcEnabled = true;

					refreshView();

					onPrepareReport();

					dbCursor.close();

				} catch (Exception e) {
					ArbGlobal.addError("Acc818", e);
				}
			}
		});
	}

	/**
	 * Prints the bond. With lock set and the record not locked, the form is validated and then
	 * saved in a transaction on a worker thread before printing; otherwise the form is printed as
	 * it stands. isUseLatinPrintAll inverts the Latin choice.
	 */
	public final void printDocument(final View parent, boolean isLatin,
			boolean preview, boolean addDate, boolean lock) {

		final boolean latin = AppOptions.isUseLatinPrintAll ? !isLatin : isLatin;

		if (lock && !isLocked()) {

			if (!validate())
				return;

			try {
				showWaitMessage(parent, R.string.print_please_wait, false);

				new Thread() {
					public void run() {

						if (!checkBeforeSave(parent)) {
							closeDialogWait(parent);
							return;
						}

						boolean success = false, saved = false;

						// Starts from the bond on screen so that a read-only bond, which is not
						// saved, still prints itself.
						String printGUID = currentGuid;
						int printId = currentId;
						try {
							try {
								AppDatabase.getDatabase().transactionBegin();
								// save record; a record that may not be saved is still printed

								if (isReadOnly()) {
									success = true;
									printGUID = currentGuid;
									printId = currentId;
								} else if (saveIfAllowed(false, false)) {
									success = true;
									saved = true;
									printGUID = currentGuid;
									printId = currentId;
								}
								// The printer count is incremented only for a bond saved here.
								if (success && saved)
									incrementPrinterCount(printGUID);
								AppDatabase.getDatabase().transactionSuccess();
							} catch (Exception e) {
								ArbGlobal.addError("Acc686", e);
								AppDatabase.getDatabase().transactionRollback();
								AppDatabase.resetAfterError(BondsPos.this);
							}
						} finally {
							// Printing runs in the finally block and only after a successful save
							// or on a read-only bond; the wait dialog is closed on every path.
							if (success) {
								printRecord(latin,
										AppDatabase.userGuid, preview, addDate, buildPrintData(BondsPos.this));
								// In kitchen-print mode the whole view reloads; otherwise the bond
								// that was just printed is shown again by its id and GUID.
								if (AppOptions.isKitchenPrint) {
									reloadView();
								} else {
									showRecord(printId, printGUID);
								}
								refreshView();
								
							}
							closeDialogWait(parent);
						}
					}
				}.start();

			} catch (Exception e) {
				ArbGlobal.addError("Acc899", e);
			}
		} else {
			showWaitMessage(parent, R.string.print_please_wait, false);

			new Thread() {
				public void run() {

					try {
						printRecord(latin, AppDatabase.userGuid, preview, addDate, buildPrintData(BondsPos.this));
						
					} catch (Exception e) {
						ArbGlobal.addError("Acc1130", e);
					} finally {
						closeDialogWait(parent);
					}
				}
			}.start();
		}
	}

	// Print Data: PreviewLabels
	public static PreviewLabels buildPrintData(BondsPos activity) {
		PreviewLabels labels = new PreviewLabels(0);
		labels.label = activity.recycleState.title;
		labels.accountName = activity.contraAccountEdit.getName();
		return labels;
	}

	/**
	 * Request code 10 is a barcode scan: a GUID found in the SCAN_RESULT extra is treated as a
	 * customer, and that customer's account becomes the contra account. A cancelled scan shows a
	 * message.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == 10) {
			try {
				if (resultCode == RESULT_OK) {
					String custGUID = intent.getStringExtra(
							"SCAN_RESULT").trim();

					if (ArbSQLGlobal.isValueGUID(custGUID)) {
						ArbGlobal.addMes("custGUID: " + custGUID);
						selectCustomerByGuid(custGUID);
					}

				} else if (resultCode == RESULT_CANCELED) {
					showMes(AppDatabase
							.getMessage(R.string.cancel_barcode));
				}
			} catch (Exception ex) {
				ArbGlobal.addError("Acc347", ex);
			}
		}
	}

	/**
	 * Looks up Customers.AccountGUID for the scanned customer and returns without changes when the
	 * lookup gives the zero GUID. Any open search dialog of the contra picker is dismissed before
	 * its value is set.
	 */
	public final void selectCustomerByGuid(String custGUID) {

		try {

			String customerGUID = AppDatabase.getReadDatabase().getValueGuid(
					"Customers", "AccountGUID", "GUID = '" + custGUID + "'");

			if (customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
				return;
			}

			DbSearchField searchField = contraAccountEdit;
			try {
				Dialog dialog = searchField.searchDialog;
				if (dialog != null) {
					dialog.dismiss();
					searchField.searchDialog = null;
				}
			} catch (Exception e) {
				ArbGlobal.addError("DB200", e);
			}

			contraAccountEdit.setGUID(customerGUID);

		} catch (Exception e) {
			ArbGlobal.addError("Acc1098", e);
		}
	}

	/**
	 * Ordering matters: loadExtrasOnStart is cleared before super.onCreate so that the base class
	 * does not load a bond before the pattern is read. A missing pattern GUID, or a pattern that
	 * is not IsView = 1, closes the screen.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		final BillState recycleState = this.recycleState;

		loadExtrasOnStart = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bonds_pos);

		try {

			accountGuid = getExtrasGUID("PatternsGUID");

			if (!ArbSQLGlobal.isValueGUID(accountGuid)) {
				errorSettingClose();
				return;
			}

			String sql = " select * from PosBondsPatterns where IsView = 1 and GUID = '"
					+ accountGuid + "' ";
			ArbDbCursor dbCursor = null;

			try {
				dbCursor = AppDatabase.getReadDatabase().rawQuery(sql);

				dbCursor.moveToFirst();

				if (!dbCursor.isAfterLast()) {

					// The title comes from the pattern's column for the current language.
					recycleState.title = dbCursor.getStr(AppDatabase.getLangColumn());

					recycleState.isFieldDebit = dbCursor.getInt("IsFieldDebit") == 1;

					recycleState.defAccGuid = dbCursor.getGuid("DefAccGUID");
					recycleState.defAccFaceGuid = dbCursor.getGuid("DefAccFaceGUID");

					recycleState.showEditor = dbCursor.getBool("IsShowEditor");

					recycleState.showVatValue = dbCursor
							.getBool("IsFieldVATValue");

					recycleState.showVatRate = dbCursor
							.getBool("IsFieldVATRate");

					recycleState.calcVat = dbCursor.getBool("IsCalVAT");

					recycleState.readOnlyVat = dbCursor.getBool("IsReadOnlyVAT");

					recycleState.defVatAccGuid = dbCursor
							.getGuid("DefVatAccGUID");

					recycleState.deleteFinal = dbCursor.getBool("IsDeleteFinal");

					recycleState.lockAccount = dbCursor.getBool("IsNotChangeAccount");
					recycleState.showNumberRegister = dbCursor.getBool("IsShowNumberRegester");
					
					recycleState.showUserOnlyBonds = dbCursor.getBool("IsShowUserOnlyBonds");

					recycleState.currencyGuid = dbCursor.getGuid("DefCurrencyGUID");

				} else {
					errorSettingClose();
					return;
				}
			} finally {
				if (dbCursor != null) {
					dbCursor.close();
				}
			}

			// Falls back to the session's default currency; if that is empty too, hasCurrency
			// stays false and getCurrencyFactor returns 1.
			if (recycleState.currencyGuid.equals("00000000-0000-0000-0000-000000000000")) {
				recycleState.currencyGuid = AppDatabase.session.defaultCurrencyGuid;
			}

			if (!AppDatabase.isEmptyGuid(recycleState.currencyGuid)) {
				recycleState.hasCurrency = true;

				recycleState.defaultRate = AppDatabase.getCurrencyRate(
						recycleState.currencyGuid, AppDatabase.getDateNow());

				AppDatabase.getReadDatabase().getValueStr(
						"Currency", "Code",
						"GUID = '" + recycleState.currencyGuid + "'", "");

				currencyRate = recycleState.defaultRate;
			}

			if (!recycleState.defAccFaceGuid
					.equals("00000000-0000-0000-0000-000000000000")) {

				// Counts the accounts whose ParentGuid is the pattern's default contra account; at
				// least one child sets hasChildAccounts.
				int childCnt = AppDatabase.getReadDatabase().getCount("Accounts",
						"ParentGuid = '" + recycleState.defAccFaceGuid + "'");

				if (childCnt > 0) {
					hasChildAccounts = true;
				}
			}

			titleText2 = recycleState.title;

			// Without the SQL feature, deletes always go to the recycle bin.
			if (!AppOptions.isSqlFeatureEnabled())
				recycleState.deleteFinal = false;

			ArbDbButton butPrint = (ArbDbButton) findViewById(R.id.butPrint);
			butPrint.setOnClickListener(new PrintClickListener());
			butPrint.setOnLongClickListener(new PrintLongClickListener());
			butPrint.setIcon(R.drawable.but_print);

			ArbDbButton butSave = (ArbDbButton) findViewById(R.id.butSave);
			butSave.setOnClickListener(new SaveClickListener());
			butSave.setIcon(R.drawable.but_save);

			findViewById(R.id.layoutDebitTotal)
			.setVisibility(View.INVISIBLE);

			findViewById(R.id.layoutOrigin)
			.setVisibility(View.INVISIBLE);

			debitTotalEdit = (ArbDBEditTotal) findViewById(R.id.editDebitTotal);

			creditTotalEdit = (ArbDBEditTotal) findViewById(R.id.editCreditTotal);
			vatTotalEdit = (ArbDBEditTotal) findViewById(R.id.editVatTotal);

			numberRegisterEdit = (ArbDbEditButton) findViewById(R.id.editNumberRegester);
			
			TextView totalLabel = (TextView) findViewById(R.id.textCreditTotal);
			totalLabel.setText(getLang(R.string.total));

			if (!recycleState.showVatValue) {
				findViewById(R.id.textVatValue).setVisibility(View.GONE);
				findViewById(R.id.editVatValue).setVisibility(View.GONE);
			}

			if (!recycleState.showVatRate) {
				findViewById(R.id.textVatRate).setVisibility(View.GONE);
				findViewById(R.id.editVatRate).setVisibility(View.GONE);
			}
			
			if (!recycleState.showNumberRegister) {
				findViewById(R.id.textNumberRegester).setVisibility(View.GONE);
				findViewById(R.id.editNumberRegester).setVisibility(View.GONE);
			}	
			
			findViewById(R.id.layoutVatTotal).setVisibility(View.GONE);
			editorGuid = AppDatabase.userGuid;

			useRecycleBin = recycleState.deleteFinal;

			// startSetting reads the pattern fields and hasChildAccounts set above when it builds
			// its filters, so it must run after them.
			startSetting();

			refreshView();

			gravityLayoutView(R.id.layoutTitleMain);

			isLoaded = true;
			// The bond of the GUID extra, or a new bond with the pattern's accounts.
			loadExtras();
			// With blocked access to new bonds, the save area is hidden.
			if (getNewAccess() == AccessLevel.Block) {
				findViewById(R.id.layoutSave).setVisibility(View.GONE);
			}

			amountEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

					// Runs only for user edits; while code fills fields, autoCalcEnabled is false.
					if (autoCalcEnabled) {
						onPrepareReport();
					}

				}
			});

			vatValueEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

					// A VAT value typed by hand clears the rate, with the watchers suspended
					// during the clear, so that onPrepareReport does not recompute the VAT from
					// the old rate and overwrite the typed value.
					if (autoCalcEnabled) {

						autoCalcEnabled = false;

						vatRateEdit.setText("");

						autoCalcEnabled = true;

						onPrepareReport();
					}

				}
			});

			vatRateEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

					if (autoCalcEnabled) {
						autoCalcEnabled = true;

						onPrepareReport();
					}

				}
			});

			// From here on the watchers react to edits, since setup and the initial load are done.
			autoCalcEnabled = true;

			refreshForm();
		} catch (Exception ex) {
			ArbGlobal.addError("Acc163", ex);
			errorSettingClose();
		}
	}

	public final class SaveClickListener implements View.OnClickListener {

		@Override
		public final void onClick(View parent) {
			BondsPos.this.clickSave(parent);
		}
	}

	public final class PrintClickListener implements View.OnClickListener {

		@Override
		public final void onClick(View parent) {
			BondsPos.this.clickPrint(parent);
		}
	}

	/**
	 * Returning true consumes the long press, so the normal print click does not also fire.
	 */
	public final class PrintLongClickListener implements View.OnLongClickListener {

		@Override
		public final boolean onLongClick(View parent) {

			new PrintMenu(1).show(BondsPos.this, parent);
			return true;

		}
	}

	public void clickPrint(View v) {
		// lock is true, so the bond is validated and saved before it prints.
		printDocument(v, false, SettingsActivity.printPreview, false, true);
	}

	@Override
	public void printingWithout(View v) {
		super.printingWithout(v);
		// lock is false: prints the form as it stands, without saving.
		printDocument(v, false, SettingsActivity.printPreview, false, false);
	}

	@Override
	public void printingLatin(View v) {
		super.printingLatin(v);
		printDocument(v, true, SettingsActivity.printPreview, false, true);
	}

	@Override
	public void previewWithout(View v) {
		super.previewWithout(v);
		// Preview without saving first, since lock is false.
		printDocument(v, false, true, false, false);
	}

	@Override
	public void previewLatin(View v) {
		super.previewLatin(v);
		printDocument(v, true, true, false, true);
	}

	@Override
	public void previewBill(View v) {
		super.previewBill(v);
		printDocument(v, false, true, false, true);
	}

	@Override
	public void previewA4Latin(View v) {
		super.previewA4Latin(v);

		// The A4 variants are the only ones that pass addDate as true.
		printDocument(v, true, true, true, true);

	}

	@Override
	public void previewA4(View v) {
		super.previewA4(v);

		printDocument(v, false, true, true, true);

	}

	/**
	 * Sets the base class's table and query fields from the pattern, then the pickers and the
	 * contra-change listener, and calls super.startSetting last, once everything it may read is
	 * set.
	 */
	@Override
	public final void startSetting() {
		// Leaving the screen shows the saved bonds in the main screen's balances.
		reloadOnQuit = true;
		isAttachment = true;
		isMerged = true;
		numberColumn = "Number";
		dateColumn = "Date";
		orderColumn = "Date";
		// defaultFilter limits numbering to this pattern; extraWhere also hides exported and
		// recycled bonds from browsing.
		defaultFilter = "(BondsPatternsGUID = '" + accountGuid + "')";
		extraWhere = "(BondsPatternsGUID = '" + accountGuid
				+ "') and (IsExport = 0) and (IsRecycleBin = 0) ";

		// In account mode 7, or for a non-admin user when the pattern shows only the user's own
		// bonds, the list is limited to bonds whose editor is the current user.
		if (BillingUtils.accountMode == 7
				|| (recycleState.showUserOnlyBonds && !BillingUtils.isAdmin)) {
			extraWhere += " and (PosBonds.EditorGUID = '"
					+ AppDatabase.userGuid + "') ";
		}

		tableName = "PosBonds";
		

		setupPermissions(accountGuid, true, false);

		hasLatinName = false;
		hasCard = false;
		hasColor = false;
		hideSearchBox = true;
		hasCode = false;

		titleView = (TextView) findViewById(R.id.textTitle);

		dateEdit = (CalendarEdit) findViewById(R.id.editDate);
		dateEdit.setDataSource(this);
		
		if (!BillingUtils.canView("allow_changes_date")) {
			dateEdit.setEnabled(false);
		}

		accountEdit = (AccountsEdit) findViewById(R.id.editAccounts);
		accountEdit.leafOnly = true;
		// Main account choices: visible accounts of type 1 or 4 that are not the parent of any
		// account.
		accountEdit
		.loadAccounts(
				this,
				" (IsView = 1) and (Type = 1 or Type = 4) and (Accounts.GUID not in (select ParentGuid from Accounts)) ");

		contraAccountEdit = (AccountsEdit) findViewById(R.id.editAccFace);
		contraAccountEdit.infoLabel = (TextView) findViewById(R.id.textAccFace);
		contraAccountEdit.cardMode = SettingsActivity.useBarcodeCard;
		contraAccountEdit.leafOnly = true;
		contraAccountEdit.loadLeafAccounts(this);
		
		// In account mode 7, the contra picker leaves out the pattern's default main account.
		if (!recycleState.defAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
			if (BillingUtils.accountMode == 7) {
				contraAccountEdit.extraWhere += " and (GUID <> '"
						+ recycleState.defAccGuid + "') ";
			}
		}

		if (hasChildAccounts) {
			if (!recycleState.defAccFaceGuid
					.equals("00000000-0000-0000-0000-000000000000")) {
				// Adds " and " only when a filter already exists, for example "(IsView = 1) and
				// (ParentGUID = '...')", and just "(ParentGUID = '...')" when there is none.
				if (!contraAccountEdit.extraWhere.equals("")) {
					contraAccountEdit.extraWhere += " and ";
				}
				contraAccountEdit.extraWhere += "(ParentGUID = '"
						+ recycleState.defAccFaceGuid + "')";
			}
		}

		TextView textAccounts = (TextView) findViewById(R.id.textAccounts);

		textAccounts
		.setText(recycleState.isFieldDebit ? getLang(R.string.payment_account)
				: getLang(R.string.receipt_account));

		// On each contra change the balance is refreshed and, when the pattern computes VAT, the
		// account's tax is loaded. A tax of type 0 sets a negative rate and any other type a
		// positive one, and a zero tax price leaves the rate as it is.
		contraAccountEdit.setOnSetGuid(new DbSearchField.OnGuidSetListener() {

			@Override
			public void onGuidChanged(RowData rowData, String text) {
				final String contraAccountGuid = rowData.guid;

				changeBalance(contraAccountGuid);

				if (recycleState.calcVat) {

					try {
						String sql = " select Accounts.GUID, Accounts."
								+ AppDatabase.getLangColumn()
								+ " as Name   ,"
								+ " Coalesce(Taxes.GUID, '"
								+ "00000000-0000-0000-0000-000000000000"
								+ "')"
								+ " as TaxGUID  , Coalesce(Taxes."
								+ AppDatabase.getLangColumn()
								+ ", '') as TaxName  , Coalesce(Taxes.Price, 0) as TaxPrice  , Coalesce(Taxes.Type, 0) as TaxType "
								+ " from Accounts  left join Taxes on Taxes.GUID = TaxGUID "
								+ " where Accounts.GUID = '" + contraAccountGuid
								+ "'";

						ArbDbCursor dbCursor = null;
						try {
							dbCursor = AppDatabase.getReadDatabase().rawQuery(sql);
							dbCursor.moveToFirst();
							if (!dbCursor.isAfterLast()) {

								dbCursor.getGuid("TaxGUID");
								dbCursor.getStr("TaxName");
								double vatCelsius = dbCursor
										.getDouble("TaxPrice");
								int taxType = dbCursor.getInt("TaxType");
								if (recycleState.calcVat) {
									if (vatCelsius != 0) {

										if (taxType == 0) {
											vatRateEdit
											.setPrice(vatCelsius * -1);
										} else {
											vatRateEdit.setPrice(vatCelsius);
										}
									}
								}
							}
						} finally {
							if (dbCursor != null) {
								dbCursor.close();
							}
						}
					} catch (Exception ex) {

						ArbGlobal.addError("Acc157", ex);
					}
				}

			}
		});

		amountEdit = (ArbDBEditText) findViewById(R.id.editAmount);
		vatValueEdit = (ArbDBEditText) findViewById(R.id.editVatValue);
		vatRateEdit = (ArbDBEditText) findViewById(R.id.editVatRate);

		// A read-only VAT pattern still lets the rate be set from the contra account's tax and the
		// value be computed from it.
		if (recycleState.readOnlyVat) {
			vatValueEdit.setReadOnly();
			vatRateEdit.setReadOnly();
		}

		if (recycleState.lockAccount) {
			accountEdit.setEnabled(false);
		}

		super.startSetting();

		refreshView();
	}

	/**
	 * Builds the browse query. A non-empty filter matches a substring of the notes or an exact
	 * bond number, with quotes doubled; a filter of 12 gives ((PosBonds.Notes LIKE '%12%') or
	 * (PosBonds.Number = '12')), joined to extraWhere with "and". MSSQL limits rows with TOP, and
	 * other databases with LIMIT.
	 */
	@Override
	public final String buildSearchQuery(String filter) {
		super.buildSearchQuery(filter);

		String whereStr = "";
		String sql = "";
		try {

			String tmpFullFilter = extraWhere;

			if (!filter.equals("")) {
				String safeFilter = filter.replace("'", "''");

				whereStr = " ((PosBonds.Notes LIKE '%" + safeFilter + "%') ";

				if (AppDatabase.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
					whereStr += " or (CONVERT(varchar, PosBonds.Number) = '"
							+ safeFilter + "') ";
				} else {
					whereStr += " or (PosBonds.Number = '" + safeFilter + "') ";
				}

				whereStr += ") ";
			}

			sql = " select ";

			if (AppDatabase.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				sql = " select  top "
						+ Integer.toString(AppOptions.showMaxSearch);
			}

			// Columns are aliased to the Number, GUID, Code, Name, Date and Notes names, and Notes
			// carries the main account's name instead of the bond notes.
			sql += " PosBonds.Number, PosBonds.GUID, '' as Code, PosBonds.Number as Name, PosBonds.Date as Date, ";

			sql += " coalesce(Accounts." + AppDatabase.getLangColumn()
					+ ", '') as Notes, ";

			sql += " PosBonds.Notes as Notes2 from PosBonds ";

			sql += " inner join Accounts on Accounts.GUID = PosBonds.AccountGUID ";

			if (!whereStr.equals("")) {
				sql += " where " + whereStr;
				if (!tmpFullFilter.equals("")) {
					sql += " and " + tmpFullFilter;
				}
			} else if (!tmpFullFilter.equals("")) {
				sql += " where " + tmpFullFilter;
			}

			sql += " order by PosBonds.Date DESC, PosBonds.Number DESC";

			if (AppDatabase.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
				sql += " LIMIT " + Integer.toString(AppOptions.showMaxSearch);
			}

		} catch (Exception e) {
			ArbGlobal.addError("Acc259", e, sql);
		}
		return sql;
	}

	/**
	 * Runs on the UI thread because it can be called from the print worker thread. After a new row
	 * with isNewAfterAdd, a blank form is shown; otherwise a toolbar refresh reloads the current
	 * bond.
	 */
	@Override
	public final void onReloadRequested(final boolean newRow,
			final boolean refreshToolbar) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				try {

					if (newRow && AppOptions.isNewAfterAdd) {
						resetForm();
					} else if (refreshToolbar
							&& !AppOptions.isNewAfterAdd) {
						loadRecordById(currentGuid, currentId);
					}

				} catch (Exception ex) {
					ArbGlobal.addError("Acc820", ex);
				}

			}
		});
	}

	@Override
	public final void setSaveEnabled(boolean enabled) {
		// State type 1 means editable and 2 means read-only.
		setStateTypes(enabled ? 1 : 2);
		View butSave = findViewById(R.id.butSave);

		butSave.setEnabled(enabled);
	}

	@Override
	public final void onClearRequested(final boolean newRow, final boolean wait) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				try {

					// Clears the form only for a new row when isNewAfterModified is on.
					if (newRow && AppOptions.isNewAfterModified)
						resetForm();
				} catch (Exception ex) {
					ArbGlobal.addError("Acc821", ex);
				}

			}
		});
	}

	/**
	 * Derives the VAT from the rate, using the absolute amount, with a positive rate selecting
	 * mode 1 of calcPercentAmount and a negative one mode 0. The total then adds only a positive
	 * VAT: an amount of 100 with VAT 15 shows 115, and with VAT -15 shows 100.
	 */
	@Override
	public final void onPrepareReport() {
		// Keeps vatValueEdit's watcher from clearing the rate when the computed VAT is set; the
		// finally block turns the watchers back on even after an error.
		autoCalcEnabled = false;
		try {

			final BillState recycleState = this.recycleState;

			double amount = amountEdit.getDouble();

			double rate = vatRateEdit.getDouble();

			if (rate != 0) {
				boolean isPlus = true;
				if (rate < 0) {
					isPlus = false;
					rate = rate * (-1);
				}

				double tmpVal;
				if (amount < 0) {
					tmpVal = -1 * amount;
				} else {
					tmpVal = amount;
				}

				double vat = (tmpVal == 0 || rate == 0) ? 0
						: MaterialCostHelper.calcPercentAmount(isPlus ? 1
								: 0, tmpVal, rate);

				vatValueEdit.setPrice(vat);
			}

			double vat = vatValueEdit.getDouble();

			double netTotal = amount;
			if (vat > 0) {
				netTotal += vat;
			}

			creditTotalEdit.setPrice(netTotal);

			vatTotalEdit.setPrice(vat);

			// The totals are colored by the pattern's side: blue and green with isFieldDebit, red
			// otherwise.
			if (recycleState.isFieldDebit) {
				creditTotalEdit.setTextColor(Color.BLUE);
				debitTotalEdit.setTextColor(0xFF069006);
			} else {
				creditTotalEdit.setTextColor(Color.RED);
				debitTotalEdit.setTextColor(Color.RED);
			}

			updateTitleCurrency();
		} catch (Exception ex) {
			ArbGlobal.addError("Acc570", ex);
		} finally {
			autoCalcEnabled = true;
		}
	}

	/**
	 * Checks in order: both accounts are set, they differ without regard to case, the amount is
	 * not zero, and the date lies in the fiscal period; then the base checks run. Any exception
	 * counts as invalid.
	 */
	@Override
	public final boolean validate() {
		try {

			String accountGUID = accountEdit.getGUID();
			String contraGUID = contraAccountEdit.getGUID();
			double amount = amountEdit.getDouble();
			if (accountGUID
					.equals("00000000-0000-0000-0000-000000000000")) {
				AppDatabase
				.showMessage(R.string.meg_check_account);
				return false;
			} else if (contraGUID
					.equals("00000000-0000-0000-0000-000000000000")) {
				AppDatabase
				.showMessage(R.string.meg_check_account);
				return false;
			} else if (contraGUID.toUpperCase().equals(
					accountGUID.toUpperCase())) {
				AppDatabase
				.showMessage(R.string.meg_check_account);
				return false;
			} else if (amount == 0) {
				AppDatabase
				.showMessage(R.string.meg_check_amount);
				return false;
			}

			if (!checkFiscalDate(dateEdit.getDateNoTime())) {
				return false;
			}
			return super.validate();
		} catch (Exception ex) {
			ArbGlobal.addError("Acc568", ex);
		}
		return false;
	}

	public final void updateTitleCurrency() {
		final BillState recycleState = this.recycleState;

		ArbGlobal.addMes("reloadTitleCurrency:00"
				+ recycleState.hasCurrency);

		// With a currency, the title becomes the pattern title, " / ", the translated tie label,
		// ":" and the formatted rate.
		if (recycleState.hasCurrency) {
			String title = QueryHelper
					.newBuilderPair(recycleState.title, " / ")
					.append(getLang(R.string.tie))
					.append(":")
					.append(BillingUtils.formatAmount(
							getCurrencyFactor(), true)).toString();

			ArbGlobal.addMes("reloadTitleCurrency:01" + title);

			titleView.setText(title);
		}
	}

	/**
	 * With a currency and a rate of 3.75 this returns 3.75; without a currency it returns 1, so
	 * stored and shown amounts are the same.
	 */
	public final double getCurrencyFactor() {
		return recycleState.hasCurrency ? currencyRate : 1.0;
	}
}
