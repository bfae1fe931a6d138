/*
 * Bill editor for a single bills pattern. onCreate sets the bills-pattern flags and chooses a
 * portrait or landscape layout. loadPattern then fills the shared BillSettings from the pattern
 * row, and loadRecord opens the bill named in the extras or a new bill. loadPattern clears any
 * flag that a missing account or a global setting rules out, and only then calls startSetting,
 * which sets the table, filter and permissions. Saving passes header values from small helpers to
 * insertBill or updateBill, and deleting either removes the bill and its entry or moves them to
 * the recycle bin.
 */
package acc.app.accapp;

import app.main.BillEditActivity;
import app.main.BillMenu;
import app.main.BillingUtils;

import acc.app.acclib.CustomersEdit;
import acc.db.arbdatabase.AccessLevel;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.AppUtil;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.BillSettings;
import acc.db.arbdatabase.CodeGenerator;
import acc.db.arbdatabase.DbPaths;
import acc.db.arbdatabase.MaterialCostHelper;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Bill editor for one bill pattern. The pattern row sets up settings before the base class
 * builds its query.
 */
public class Bills extends BillEditActivity {
	/** The sales pattern the screen was opened for ("PatternsGUID"). */
	public String patternsGuid = "00000000-0000-0000-0000-000000000000";
	/** The bills list query of the pattern (AppUtil.getBillsQuery). */
	public String billsQuery = "";
	/** Set before the base creates the screen: no default record is loaded, the pattern is a bills pattern. */
	public boolean isLoadDefault = true, isBillsPattern = false;
	/** A pattern row was found and read into settings. */
	public boolean isSettingLoaded = false;
	/** Printing is restricted for this pattern (see loadPattern). */
	public boolean isRestricted = false;

	/** Opens the bill given by the "GUID" extra, else a new bill. */
	public final void loadRecord() throws Exception {
		String guid = getExtrasGUID("GUID");
		if (guid.equals("00000000-0000-0000-0000-000000000000"))
			newRecord();
		else
			loadRecordById(guid, -1);
	}

	/**
	 * Register numbers can be checked only against a validation service; this program has none,
	 * so a pattern asking for it falls back to a plain register number.
	 */
	public final boolean canValidateNumber() {
		return false;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Both flags are set before super.onCreate runs.
		isLoadDefault = false;
		isBillsPattern = true;
		super.onCreate(savedInstanceState);
		try {
			if (AppSettings.isLandscape)
				setContentView(R.layout.bills_landscape);
			else
				setContentView(R.layout.bills_portrait);

			// loadPattern must come before loadRecord because it calls startSetting, which sets
			// the table and filter that records are read within. Any exception closes the screen
			// through errorSettingClose.
			loadPattern();

			loadRecord();
		} catch (Exception err) {
			ArbGlobal.addError("Acc1077", err);
			errorSettingClose();
		}
	}

	/**
	 * Reads the BillsPatterns row named by the PatternsGUID extra into settings, then derives
	 * dependent flags from it. If there is no row, the screen closes.
	 */
	public final void loadPattern() throws Exception {
		BillSettings bs = settings;
		patternsGuid = getExtrasGUID("PatternsGUID");
		String pattern = patternsGuid;
		// The GUID has its single quotes doubled before it is joined into the SQL. NameMain is the
		// column that AppUtil.getNameField returns.
		String sql = " select " + AppUtil.getNameField()
				+ " as NameMain, BillsPatterns.* from BillsPatterns where GUID = '"
				+ String.valueOf(pattern).replace("'", "''") + "' ";
		ArbDbCursor cursor = null;

		try {
			cursor = AppUtil.getDatabase().rawQuery(sql);
			cursor.moveToFirst();
			// Only the first matching row is read.
			if (!cursor.isAfterLast()) {
				bs.isInput = cursor.getBool("IsInput");
				bs.isUnity = cursor.getBool("IsUnity");
				bs.isPrice = cursor.getBool("IsPrice");
				bs.isNotes = cursor.getBool("IsNotes");
				bs.nameMain = cursor.getStr("NameMain");
				bs.isAutoEntry = cursor.getBool("IsAutoEntry");
				bs.defCashAccGuid = cursor.getGuid("DefCashAccGUID");
				bs.defBankAccGuid = cursor.getGuid("DefBankAccGUID");
				bs.defPointsAccGuid = cursor.getGuid("DefPointsAccGUID");
				bs.defCardAccGuid = cursor.getGuid("DefCardAccGUID");
				bs.defGiftAccGuid = cursor.getGuid("DefGiftAccGUID");
				bs.defPaypalAccGuid = cursor.getGuid("DefPaypalAccGUID");
				bs.defBillAccGuid = cursor.getGuid("DefBillAccGUID");
				bs.defDiscAccGuid = cursor.getGuid("DefDiscAccGUID");
				bs.defExtraAccGuid = cursor.getGuid("DefExtraAccGUID");
				bs.defTaxAccGuid = cursor.getGuid("DefTaxAccGUID");
				bs.defVatAccGuid = cursor.getGuid("DefVatAccGUID");
				bs.defGroupGuid = cursor.getGuid("DefGroupGUID");
				bs.costGuid = cursor.getGuid("CostGUID");
				bs.branchGuid = cursor.getGuid("BranchGUID");
				cursor.getDouble("RoundTotal");
				// DefUnit is stored one-based. For example, a stored 1 becomes index 0.
				bs.defUnit = cursor.getInt("DefUnit") - 1;
				bs.isShowUserOnlyBills = cursor.getBool("IsShowUserOnlyBills");
				bs.isAccReadonly = cursor.getBool("IsAccReadonly");
				bs.isNotGenerateEntry = cursor.getBool("IsNotGenerateEntry");
				bs.isAllowModifiedDate = cursor.getBool("IsAllowModifiedDate");
				cursor.getBool("IsAllowModifiedTime");
				bs.isShowEditor = cursor.getBool("IsShowEditor");
				bs.isCostCenter = cursor.getBool("IsCostCenter");
				bs.isForceCostCenter = cursor.getBool("IsForceCostCenter");
				bs.isAutoWarehouses = cursor.getBool("IsAutoWarehouses");
				bs.isNotPostWarehouses = cursor.getBool("IsNotPostWarehouses");
				cursor.getBool("IsTableAdditional");
				bs.isShowNumberRegester = cursor.getBool("IsShowNumberRegester");
				bs.isMandatoryNumberRegester = cursor.getBool("IsMandatoryNumberRegester");
				bs.isAllowRepeatNumberRegester = cursor.getBool("IsAllowRepeatNumberRegester");
				bs.isValidationNumberRegester = cursor.getBool("IsValidationNumberRegester");
				int price = cursor.getInt("DefPrice");
				// DefPrice is used as an index into DbPaths.PRICE_LEVELS_EXTENDED. A value outside
				// that array throws, and onCreate's catch then closes the screen.
				bs.defPrice = DbPaths.PRICE_LEVELS_EXTENDED[price];
				bs.isDeleteFinal = cursor.getBool("IsDeleteFinal");
				cursor.getBool("IsPerpetualInventory");
				bs.defStoreGuid = cursor.getGuid("DefStoreGUID");
				bs.type = cursor.getInt("Type");
				bs.billType = cursor.getInt("BillType");
				bs.defPayType = cursor.getInt("DefPayType");
				bs.isImposeCustomer = cursor.getBool("IsImposeCustomer");
				bs.isDiscValue = cursor.getBool("IsDiscValue");
				bs.isDiscRate = cursor.getBool("IsDiscRate");
				bs.isExtraValue = cursor.getBool("IsExtraValue");
				bs.isExtraRate = cursor.getBool("IsExtraRate");
				bs.isFieldBonusQty = cursor.getBool("IsFieldBonusQty");
				bs.isShowVat = cursor.getBool("IsShowVAT");
				bs.isVat = cursor.getBool("IsVAT");
				bs.isVatRate = cursor.getBool("IsVATRate");
				bs.isReadOnlyVat = cursor.getBool("IsReadOnlyVAT");
				bs.isCalVat = cursor.getBool("IsCalVAT");
				bs.isCostCenterItems = cursor.getBool("IsCostCenterItems");
				bs.isFieldStore = cursor.getBool("IsFieldStore");
				bs.isModifyPost = cursor.getBool("IsModifyPost");
				bs.isUseDiscRatio = cursor.getBool("IsUseDiscRatio");
				bs.isUseTaxRatio = cursor.getBool("IsUseTaxRatio");
				bs.isUseExtraRatio = cursor.getBool("IsUseExtraRatio");
				bs.defExtra = cursor.getDouble("DefExtra");
				bs.defTax = cursor.getDouble("DefTax");
				bs.defDisc = cursor.getDouble("DefDisc");
				bs.isShowDiscTable = cursor.getBool("IsShowDiscTable");
				bs.isShowExtraTable = cursor.getBool("IsShowExtraTable");
				bs.isShowDisc = cursor.getBool("IsShowDisc");
				bs.isShowExtra = cursor.getBool("IsShowExtra");
				bs.isShowTax = cursor.getBool("IsShowTax");
				bs.isShowPayFirst = cursor.getBool("IsShowPayFirst");
				bs.isShowPayFirstBank = cursor.getBool("IsShowPayFirstBank");
				// The points first-payment field needs both the pattern flag and the global points
				// switch.
				bs.isShowPayFirstPoints = cursor.getBool("IsShowPayFirstPoints") && AppSettings.isPointsEnabled;
				bs.color1 = AppUtil.toColor(cursor.getColor("Color1"));
				bs.color2 = AppUtil.toColor(cursor.getColor("Color2"));

				// From here on, derived rules override what the row said.
				if (bs.isNotPostWarehouses) {
					bs.isAutoWarehouses = false;
				}

				// Without a discount account, all discount value, rate and table options are
				// switched off. The extras block below does the same when there is no extra
				// account.
				if (bs.defDiscAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
					bs.isDiscValue = false;
					bs.isDiscRate = false;
					bs.isShowDisc = false;
					bs.isShowDiscTable = false;
				}

				if (bs.defExtraAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
					bs.isShowExtra = false;
					bs.isExtraValue = false;
					bs.isExtraRate = false;
					bs.isShowExtraTable = false;
				}

				// Each extra pay method needs both its own pattern account and its global switch.
				// For example, a bank account with banking disabled still leaves isPayBank false.
				bs.isPayBank = !bs.defBankAccGuid.equals("00000000-0000-0000-0000-000000000000") && AppSettings.isBankEnabled;
				bs.isPayCard = !bs.defCardAccGuid.equals("00000000-0000-0000-0000-000000000000") && AppSettings.isCardEnabled;
				bs.isPayGift = !bs.defGiftAccGuid.equals("00000000-0000-0000-0000-000000000000") && AppSettings.isGiftEnabled;
				bs.isPayPaypal = !bs.defPaypalAccGuid.equals("00000000-0000-0000-0000-000000000000") && AppSettings.isPaypalEnabled;

				isSettingLoaded = true;
			} else {
				// With no pattern row, the screen closes and the method returns before
				// startSetting is reached.
				errorSettingClose();
				return;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		// Register-number validation stays on only if canValidateNumber allows it. While it is on,
		// the number is hidden, may repeat and is not mandatory.
		if (bs.isValidationNumberRegester) {
			if (!canValidateNumber()) {
				bs.isValidationNumberRegester = false;
			}
		}

		if (bs.isValidationNumberRegester) {
			bs.isShowNumberRegester = false;
			bs.isAllowRepeatNumberRegester = true;
			bs.isMandatoryNumberRegester = false;
		}

		// For bill types 0 to 3, when branches are both enabled and required, a pattern without a
		// branch shows a message and closes the screen.
		if (bs.billType == 0 || bs.billType == 1 || bs.billType == 2
				|| bs.billType == 3) {

			if (AppSettings.isBranchesEnabled) {
				if (AppSettings.isBranchRequired) {
					if (bs.branchGuid.equals("00000000-0000-0000-0000-000000000000")) {
						showMesDialog(R.string.mes_please_make_sure_branch);
						errorSettingClose();
					}
				}
			}
		}
		
		// A pattern that generates no entries can never post one automatically.
		if(bs.isNotGenerateEntry){
			bs.isAutoEntry = false;
		}

		// Final deletion is switched off when receipts cannot be printed, so such bills go to the
		// recycle bin.
		if (!AppSettings.canPrintReceipt()) {
			bs.isDeleteFinal = false;
		}

		// Fewer than two columns leave no room for the unit field.
		if (AppSettings.getMaxColumns() < 2) {
			bs.isUnity = false;
		}

		titleText2 = bs.nameMain;

		// Type 2 patterns lock the customer field.
		if (bs.type == 2) {
			findViewById(R.id.textCustomers).setEnabled(false);
			findViewById(R.id.layoutCustomers).setEnabled(false);
			((CustomersEdit) findViewById(R.id.editCustomers)).setReadOnly();
		}

		if (!bs.isCostCenter) {
			findViewById(R.id.editCost).setVisibility(View.GONE);
		}

		// Automatic entries need both the bill account and the cash account. If either is missing,
		// the screen closes before startSetting.
		if (bs.isAutoEntry) {
			if (bs.defBillAccGuid.equals("00000000-0000-0000-0000-000000000000")
					|| bs.defCashAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
				errorSettingClose();
				return;
			}
		}

		originalBillsButton = (ArbDbButton) findViewById(R.id.butOriginalBills);

		// Runs after all settings adjustments, since the query and filter depend on billType,
		// branchGuid and isShowUserOnlyBills.
		startSetting();

		// Printing is restricted only when sync is inactive, the bill type is 1 or 3 and the type
		// is 1. For example, type 1 with bill type 3 and no sync sets isRestricted.
		boolean canPrint = AppSettings.isSyncActive()
				|| (!(bs.billType == 1 || bs.billType == 3) || bs.type != 1);
		if(!canPrint) isRestricted = true;
		
		// The recycle bin is used exactly when the pattern does not delete finally, and this
		// follows the adjustment to isDeleteFinal above.
		useRecycleBin = !bs.isDeleteFinal;

		gravityLayoutView(R.id.layoutTitleMain);
		gravityLayoutView(R.id.layoutTitleMain2);
		gravityLayoutView(R.id.layoutTitleItems);

		if (bs.isShowPayFirst)
			findViewById(R.id.layoutFirstPaymentCash).setVisibility(View.VISIBLE);

		if (bs.isShowPayFirstBank)
			findViewById(R.id.layoutFirstPaymentBank).setVisibility(View.VISIBLE);

		if (bs.isShowPayFirstPoints)
			findViewById(R.id.layoutFirstPaymentPoints).setVisibility(View.VISIBLE);

		ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
		imageMenu.setImageResource(R.drawable.arb_db_menu);
		imageMenu.setOnClickListener(new BillsMenuClickListener());

		if (getSaveAccess() == AccessLevel.Block) {
			findViewById(R.id.layoutSave).setVisibility(View.GONE);
		}

		// The details block is hidden by the global setting, when the user can neither add nor
		// modify this pattern, or in account mode 10.
		if (AppSettings.hideBillDetails
				|| !BillingUtils.canAdd(patternsGuid) && !BillingUtils.canModify(patternsGuid)
				|| BillingUtils.accountMode == 10) {
			findViewById(R.id.layout_bill_details_items).setVisibility(View.GONE);
		}
	}

	public final class BillsMenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				BillMenu billMenu = new BillMenu();

				BillSettings bs = settings;
				// Cost prices are offered only for bill types 1 and 3.
				if ((bs.billType == 1 || bs.billType == 3)) {
					billMenu.hasCostPrices = true;
				}
				// isEnabled holds the IsPosted flag that loadRecordById reads. A pattern that does
				// not post to warehouses always counts as posted.
				billMenu.billPosted = isEnabled || bs.isNotPostWarehouses;
				// An entry can be generated only for a saved bill that has no entry yet, in a
				// pattern that generates entries.
				billMenu.canGenerateEntry = (!(bs.isNotGenerateEntry || billGuid.equals("00000000-0000-0000-0000-000000000000"))
						&& entryGuid.equals("00000000-0000-0000-0000-000000000000"));
				billMenu.openMenu(Bills.this, v);
			} catch (Exception err) {
				ArbGlobal.addError("Acc955", err);
			}
		}
	}

	@Override
	public final void startSetting() {
		tableName = "Bills";
		String pattern = patternsGuid;
		BillSettings bs = settings;
		// The list query depends on the bill type and branch, so it needs the settings that
		// loadPattern finished adjusting.
		billsQuery = AppUtil.getBillsQuery(bs.billType, pattern, bs.branchGuid);
		// The base filter limits the list to this pattern's bills that are not in the recycle bin.
		extraWhere = " (BillsPatternsGUID = '" + String.valueOf(pattern).replace("'", "''")
				+ "') and (IsRecycleBin = 0) ";

		// Non-admin users see only the bills they edited, when the pattern asks for this.
		if (bs.isShowUserOnlyBills && !BillingUtils.isAdmin) {
			extraWhere += " and (EditorGUID = '" + AppUtil.userGuid + "') ";
		}

		// Account modes 11 and 14 set up permissions in report mode.
		boolean isReport = BillingUtils.accountMode == 11
				|| BillingUtils.accountMode == 14;

		setupPermissions(patternsGuid, true, isReport);
		setupActionButtons(true);
		((CustomersEdit) findViewById(R.id.editCustomers)).loadCustomers(this);

		// The base setup runs last so that it works with the table name and filter set above.
		super.startSetting();
	}

	/**
	 * Stores a new bill of this pattern: BillScreen.insertBill writes the header row, its item
	 * rows and the entry history. The bill is numbered within its pattern.
	 */
	@Override
	public boolean insertDocument(boolean realTime, boolean ifNeeded) throws Exception {
		// Every insert gets a fresh bill GUID. The entry GUID is created first so insertBill can
		// write the entry under it.
		String guid = ArbSQLGlobal.newGuid();
		String pattern = " (BillsPatternsGUID = '" + patternsGuid.replace("'", "''") + "') ";
		newEntryGuid();
		boolean saved = insertBill(false, true, guid, billDate(), billDateTime(), patternsGuid, settings.defPayType,
				notesText(), custAccGuid(), customerGuid(), storeGuid(), costGuid(), calcTotals(1.0),
				getCurrencyGuid(), getCurrencyRate(), "", pattern, true);
		// transactionSaved is set only on success. A failed save leaves it as it was.
		if (saved)
			transactionSaved = true;
		return saved;
	}

	/** Rewrites the bill on screen (header and rows) through BillScreen.updateBill. */
	@Override
	public boolean updateDocument(boolean realTime, boolean ifNeeded) throws Exception {
		newEntryGuid();
		boolean saved = updateBill(currentGuid, billDate(), billDateTime(), patternsGuid, settings.defPayType,
				notesText(), custAccGuid(), customerGuid(), storeGuid(), costGuid(), calcTotals(1.0),
				getCurrencyGuid(), getCurrencyRate(), "", false);
		if (saved)
			transactionSaved = true;
		return saved;
	}

	/** A pattern with automatic entries gives a bill without one a new entry GUID (insertBill then writes the entry). */
	final void newEntryGuid() {
		// A new GUID is created only while auto entries are on and the bill has none, so an update
		// keeps the bill's existing entry GUID.
		if (settings.isAutoEntry && entryGuid.equals(ZERO_GUID))
			entryGuid = ArbSQLGlobal.newGuid();
	}

	/**
	 * The account the bill is charged to, as BillMigration.saveDay chooses it: pay types 0, 2, 3, 4 and 5
	 * post to the pattern's cash, bank, card, gift and PayPal accounts; futures (1) to the customer's
	 * account, else the pattern's cash account.
	 */
	final String custAccGuid() throws Exception {
		int payType = settings.defPayType;
		if (payType == 0) return settings.defCashAccGuid;
		if (payType == 2) return settings.defBankAccGuid;
		if (payType == 3) return settings.defCardAccGuid;
		if (payType == 4) return settings.defGiftAccGuid;
		if (payType == 5) return settings.defPaypalAccGuid;
		// Any pay type not listed above looks up the chosen customer's account. If there is no
		// customer row, or its account is the zero GUID, the pattern's cash account is used.
		String account = ZERO_GUID;
		ArbDbCursor cursor = AppDatabase.getDb().rawQuery(" select AccountGUID from Customers where GUID = ? ", customerGuid());
		try {
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
				account = cursor.getGuid("AccountGUID");
		} finally {
			// The cursor is closed in finally, even if reading the row throws.
			cursor.close();
		}
		return account.equals(ZERO_GUID) ? settings.defCashAccGuid : account;
	}

	/** Shows a stored bill: its lines through BillScreen, its header (customer, notes, totals, posting) here. */
	@Override
	public final void loadRecordById(String guid, int record) throws Exception {
		// The base loads the lines first. If the header row is missing, only what the base loaded
		// is shown.
		super.loadRecordById(guid, record);
		final ArbDbCursor cursor = AppDatabase.getDb().rawQuery(" select * from Bills where GUID = ? ", guid);
		cursor.moveToFirst();
		if (cursor.isAfterLast()) {
			cursor.close();
			return;
		}
		readRecordFields(cursor);
		// The views are set on the UI thread, so the cursor is closed inside the Runnable after
		// its last read, not in this method.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					((CustomersEdit) findViewById(R.id.editCustomers)).setGUID(cursor.getGuid("CustGUID"));
					if (notesEdit != null)
						notesEdit.setText(cursor.getStr("Notes"));
					entryGuid = cursor.getGuid("EntryGUID");
					// The posted flag read here later drives the menu's billPosted and the stock
					// reversal on delete.
					isEnabled = cursor.getBool("IsPosted");
					loadTotalsFromCursor(cursor);
					updateTotals();
				} catch (Exception e) {
					ArbGlobal.addError("Acc1802", e);
				} finally {
					cursor.close();
				}
			}
		});
	}

	/** The toolbar's delete: the bill and its entry go to the recycle bin, or are deleted when the pattern deletes finally. */
	@Override
	public void publishBill() throws Exception {
		// Final delete removes the bill and its entry together and skips the recycle bin.
		if (settings.isDeleteFinal) {
			BillingUtils.deleteBillAndEntry(currentGuid, getStoreGuid(), settings.isInput);
			return;
		}
		// A posted bill's quantities go back out of the stores, as BillScreen.updateBill takes them back.
		if (isEnabled) MaterialCostHelper.applyBillItemQty("BillItems", currentGuid, getStoreGuid(), settings.isInput, false);
		CodeGenerator.moveToRecycleBin("Bills", currentGuid);
		// The entry goes to the recycle bin only when stored procedures are not in use.
		if (!AppSettings.usesStoredProcs()) CodeGenerator.moveToRecycleBin("EntryBonds", entryGuid);
	}

	/**
	 * Sentinel that this class's lookups and edits are compared against.
	 */
	static final String ZERO_GUID = "00000000-0000-0000-0000-000000000000";

	final String notesText() {
		// Returns an empty string when the layout has no notes field.
		return notesEdit != null ? notesEdit.getStr() : "";
	}

	final String customerGuid() {
		View v = findViewById(R.id.editCustomers);
		// Returns the zero GUID when the customers view is absent or is not a CustomersEdit.
		return v instanceof CustomersEdit ? ((CustomersEdit) v).getGUID() : ZERO_GUID;
	}

	/** The pattern's store: the bill's and its lines' store when none is chosen. */
	@Override
	public String getStoreGuid() {
		return settings.defStoreGuid;
	}

	final String storeGuid() {
		// A chosen store wins. With no store field, or a zero selection, the pattern's default
		// store is used.
		return storesEdit != null && !storesEdit.getGUID().equals(ZERO_GUID) ? storesEdit.getGUID() : getStoreGuid();
	}

	final String costGuid() {
		// The cost edit's GUID is used unless the field is absent or returns an empty string, in
		// which case getDefaultCostGuid supplies it.
		return costEdit != null && !costEdit.getGUID().equals("") ? costEdit.getGUID() : getDefaultCostGuid();
	}
}
