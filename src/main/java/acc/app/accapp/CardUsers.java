/*
 * Provides the Android form for creating and editing rows of the Users table, covering address,
 * discount limit, password, default printer, store, cost center and branch, flags, type,
 * price-alert settings and a device fingerprint id. setupLayout inflates the layout and then calls
 * startSetting, which finds the views, fills the pickers and adds only the tabs the current
 * account mode allows. loadExtraValues copies a cursor row into the widgets. bindExtraValues, or
 * buildSetClause with bindGuidIndex, writes the widgets back in the column order that each
 * statement expects. Six UserPowerAdapter lists of permission ids are rebuilt whenever the form is
 * cleared or a record is loaded, and onRecordSaved rewrites the UserPower rows from those
 * adapters. The mac field is shared by the fingerprint listeners, validation and the bind methods.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.OptionLabels;
import app.main.UserPowerAdapter;

import acc.app.acclib.BranchsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.PriceCostSpinner;
import acc.app.acclib.PrintersEdit;
import acc.app.acclib.StoresEdit;
import acc.app.acclib.UserTypeSpinner;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.FingerprintAuth;
import acc.db.arbdatabase.GeneralCardActivity;
import acc.db.arbdatabase.LicenseManager;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Extends the card base class, filling in its hooks for the Users table and adding the permission
 * lists and the fingerprint controls.
 */
public class CardUsers extends GeneralCardActivity {

	public CostEdit      costEdit;
	public PriceCostSpinner alertPriceSpinner;
	public PriceCostSpinner banPriceSpinner;
	public ArbDBEditText passwordEdit;
	public ArbDBEditText confirmPasswordEdit;
	public ArbDBEditText addressEdit;
	public ArbDBEditText maxDiscRateEdit;
	public StoresEdit    storesEdit;
	public BranchsEdit   branchsEdit;
	public PrintersEdit  printersEdit;
	public CheckBox      adminCheck;
	public CheckBox      userCustomizationCheck;
	public CheckBox      patternsOnlyCheck;
	public CheckBox      offlineOnlyCheck;
	public UserTypeSpinner typeSpinner;
	/**
	 * Fingerprint id bound to this user, stored in the Mac column; an empty string means no
	 * fingerprint is bound, and the duplicate check and updateFingerprintView both test for that.
	 */
	public String        mac = "";
	public ImageView     fingerprintImage;
	public TextView      fingerprintText;
	public ImageView     fingerprintDeleteImage;
	/**
	 * One permission adapter per tab list. Each is created by its load*List method with the
	 * currentGuid of that moment, and onRecordSaved reads all six, so all six must have been
	 * loaded before a save.
	 */
	public UserPowerAdapter ordersAdapter, cardsAdapter, billsAdapter, bondsAdapter, reportsAdapter, generalAdapter;

	
	@Override
	public final void clearFields(boolean showDate) {
		// Passes true to the base class whatever showDate holds.
		super.clearFields(true);
		try {
			passwordEdit.setText("");
			confirmPasswordEdit.setText("");
			addressEdit.setText("");
			// A blank card starts with a maximum discount rate of 100.
			maxDiscRateEdit.setPrice(100);
			printersEdit.clearValue();
			costEdit.clearValue();
			storesEdit.clearValue();
			branchsEdit.clearValue();
			// Index 0 on both price spinners is later stored as -1 by the bind methods.
			typeSpinner.setIndex(0);
			alertPriceSpinner.setIndex(0);
			banPriceSpinner.setIndex(0);
			mac = "";
			adminCheck.setChecked(false);
			// Re-enabled here because loadExtraValues disables it for one fixed record, and
			// deleteRecord and validateInput read the disabled state.
			adminCheck.setEnabled(true);
			userCustomizationCheck.setChecked(false);
			patternsOnlyCheck.setChecked(false);
			offlineOnlyCheck.setChecked(false);
			try {
				// The lists are rebuilt so their adapters pick up the current currentGuid; one
				// failing list is logged without stopping the fingerprint view reset below.
				loadCardsList();
				loadPosPatternList();
				loadBillPatternList();
				loadBondPatternList();
				loadReportsList();
				loadGeneralList();
			} catch (Exception e) {
				ArbGlobal.addError("Acc197", e);
			}
			updateFingerprintView();
		} catch (Exception e) {
			ArbGlobal.addError("Acc191", e);
		}
	}

	@Override
	public final boolean validateBeforeSave() throws Exception {
		// The duplicate check only runs when a fingerprint is bound, so any number of users may
		// have an empty Mac.
		if (!mac.equals("")) {
			// Excludes the record being edited by GUID, so saving a user again with its own
			// fingerprint does not count against itself.
			String where = " GUID <> '"+currentGuid+"' and Mac = '"+mac+"' ";
			// The save is refused when the count of other rows holding this Mac equals one.
			if (AppDatabase.getDatabase().getCount(tableName, where) == 1) {
				showMes(R.string.meg_place_device_fingerprint_user);
				return false;
			}
		}
		return super.validateBeforeSave();
	}

	
	@Override
	public final void startSetting() {
		// These base-class settings are assigned before super.startSetting() at the end of this
		// method, which runs after them.
		hasCode       = false;
		hasOrder      = true;
		titleText2    = getLang(R.string.card_users);
		tableName     = "Users";
		// Registers the Bills, Pos, Bonds and EntryBonds tables as linked to the Users table.
		setupPermissions("card_users", false, false);
		addLinkedTable("Bills");
		addLinkedTable("Pos");
		addLinkedTable("Bonds");
		addLinkedTable("EntryBonds");
		numberField = "Number";
		fingerprintText         = (TextView)    findViewById(R.id.textFingerprint);
		fingerprintImage        = (ImageView)   findViewById(R.id.imageFingerprint);
		fingerprintImage.setOnClickListener(new FingerprintClickListener());
		fingerprintDeleteImage  = (ImageView)   findViewById(R.id.imageFingerprintDelete);
		fingerprintDeleteImage.setOnClickListener(new FingerprintClearListener());
		passwordEdit            = (ArbDBEditText) findViewById(R.id.editPassword);
		confirmPasswordEdit     = (ArbDBEditText) findViewById(R.id.editConfirmPassword);
		addressEdit             = (ArbDBEditText) findViewById(R.id.editAddress);
		maxDiscRateEdit         = (ArbDBEditText) findViewById(R.id.editMaxDiscRate);
		adminCheck              = (CheckBox)    findViewById(R.id.checkIsAdmin);
		userCustomizationCheck  = (CheckBox)    findViewById(R.id.checkIsUserCustomization);
		patternsOnlyCheck       = (CheckBox)    findViewById(R.id.checkIsShowPatternsOnly);
		offlineOnlyCheck        = (CheckBox)    findViewById(R.id.checkIsOfflineWorkOnly);
		alertPriceSpinner       = (PriceCostSpinner) findViewById(R.id.spinnerAlertPrice);
		banPriceSpinner         = (PriceCostSpinner) findViewById(R.id.spinnerBanPrice);
		typeSpinner             = (UserTypeSpinner)  findViewById(R.id.spinnerType);
		try {
			// A failure to fill the type spinner is logged, and setup carries on with the other
			// views.
			typeSpinner.setItemsWithNumbers(this, null, OptionLabels.generalSettingTabs);
		} catch (Exception e) {
			ArbGlobal.addError("Acc229", e);
		}
		branchsEdit             = (BranchsEdit)    findViewById(R.id.editBranchDef);
		// Each picker gets its caption TextView before its load call, and is then filled from the
		// database with this activity as context.
		branchsEdit.infoLabel       = (TextView)       findViewById(R.id.textBranchDef);
		branchsEdit.loadBranches(this);
		printersEdit            = (PrintersEdit) findViewById(R.id.editPrinters);
		printersEdit.infoLabel      = (TextView)     findViewById(R.id.textPrinters);
		printersEdit.loadPrinters(this);
		storesEdit              = (StoresEdit)   findViewById(R.id.editStores);
		storesEdit.infoLabel        = (TextView)     findViewById(R.id.textStores);
		storesEdit.loadStores(this);
		costEdit                = (CostEdit)     findViewById(R.id.editCost);
		costEdit.infoLabel          = (TextView)     findViewById(R.id.textCost);
		costEdit.loadCosts(this);
		// Both price spinners are filled with the same cost items, so their indexes share one
		// scale.
		alertPriceSpinner.fillCostItems(this);
		banPriceSpinner.fillCostItems(this);
		// Shows the cost layout when canManageStock() returns true; otherwise the layout keeps
		// whatever visibility it has in the XML.
		if (AppSettings.canManageStock())
			findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
		// Account modes 4 and 13 hide the printer and store pickers; every other mode leaves them
		// as laid out.
		switch (BillingUtils.accountMode) {
		case 4:
		case 13:
			findViewById(R.id.layoutPrinters).setVisibility(View.GONE);
			findViewById(R.id.layoutStores).setVisibility(View.GONE);
			break;
		}
		try { // add tabs
			TabHost host = (TabHost) findViewById(R.id.tab_host);
			// TabHost.setup() must run before any addTab call, because the tabs are defined by
			// content ids inside this host.
			host.setup();
			TabHost.TabSpec spec;
			// The main tab is always added. Each later spec is built whether or not it is added,
			// and a spec whose mode is not listed is simply not added, so its content is never
			// shown as a tab.
			spec = host.newTabSpec("tabMain");
			spec.setIndicator(getLang(R.string.main));
			spec.setContent(R.id.tabMain);
			host.addTab(spec);
			spec = host.newTabSpec("tabPOS");
			spec.setIndicator(getLang(R.string.pos));
			spec.setContent(R.id.tabPOS);
			// POS tab only for account modes 1 and 11.
			switch (BillingUtils.accountMode) {
			case 1:
			case 11:
				host.addTab(spec);
				break;
			}
			spec = host.newTabSpec("tabCards");
			spec.setIndicator(getLang(R.string.cards));
			spec.setContent(R.id.tabCards);
			// Cards tab for modes 1, 12, 15 and 11; the bills and bonds tabs below leave out mode
			// 11.
			switch (BillingUtils.accountMode) {
			case 1:
			case 12:
			case 15:
			case 11:
				host.addTab(spec);
				break;
			}
			spec = host.newTabSpec("tabBills");
			spec.setIndicator(getLang(R.string.bills));
			spec.setContent(R.id.tabBills);
			switch (BillingUtils.accountMode) {
			case 1:
			case 12:
			case 15:
				host.addTab(spec);
				break;
			}
			spec = host.newTabSpec("tabBonds");
			spec.setIndicator(getLang(R.string.bonds));
			spec.setContent(R.id.tabBonds);
			switch (BillingUtils.accountMode) {
			case 1:
			case 12:
			case 15:
				host.addTab(spec);
				break;
			}
			spec = host.newTabSpec("tabReports");
			spec.setIndicator(getLang(R.string.reports));
			spec.setContent(R.id.tabReports);
			switch (BillingUtils.accountMode) {
			case 1:
			case 12:
			case 15:
			case 11:
				host.addTab(spec);
				break;
			}
			spec = host.newTabSpec("tabGeneral");
			spec.setIndicator(getLang(R.string.general));
			spec.setContent(R.id.tabGeneral);
			// General tab for every mode except 13 and 4, the same two modes that hide the printer
			// and store pickers.
			switch (BillingUtils.accountMode) {
			case 13:
			case 4:
				break;
			default:
				host.addTab(spec);
				break;
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc196", e); 
		}
		// When the database type is MSSQL, a warning dialog is shown each time the screen is set
		// up.
		if (AppDatabase.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			showMesDialog(R.string.mes_warning_best_modify_windows_version);
		}
        super.startSetting();
        // Text gravity is set after super.startSetting(), so nothing run by that call can change
        // it afterwards.
        fingerprintText.setGravity(Gravity.CENTER);
	}
	
	/**
	 * Returns arr with count copies of value appended, which keeps a section array as long as the
	 * id arrays it belongs to. For example, ["A"], "B", 2 gives ["A","B","B"]; a count of 0
	 * returns the same arr object.
	 */
	public static String[] appendRepeated(String[] arr, String value, int count) {
		if (count == 0)
			return arr;
	    String[] addition = new String[count];
	    for (int i = 0; i < count; i++)
	    	addition[i] = value;
        // When arr is null, concatArrays returns the new addition array itself.
        return concatArrays(arr, addition);
	}
	
	/**
	 * Builds a new array with the items of a followed by the items of b, for example ["x"] and
	 * ["y","z"] giving ["x","y","z"]. A null a returns b itself rather than a copy.
	 */
	public static String[] concatArrays(String[] a, String[] b) {
		if (a == null)
			return b;
	    String[] c = new String[a.length + b.length];
	    for (int i = 0; i < a.length; i++) 
	    	c[i] = a[i];
	    for (int i = 0; i < b.length; i++)
	    	c[a.length + i] = b[i];
	    return c;
	}

	@Override
	public final void deleteRecord() {
		// adminCheck is disabled only while the fixed-GUID record is loaded, so that record cannot
		// be deleted from this screen.
		if (!adminCheck.isEnabled()) {
			showMes(R.string.meg_manager_deleted);
			return;
		}
		super.deleteRecord();
	}

	/**
	 * Insert binding. The order Address, MaxDiscRate, Password, then the GUIDs, Mac, flags and
	 * ints matches the addField order in prepareCard, so one list must be changed along with the
	 * other.
	 */
	@Override
	public final void bindExtraValues(ArbDbStatement st, int i) {
		try {
			st.bindStr(++i, addressEdit.getStr());
			st.bindDouble(++i, maxDiscRateEdit.getDouble());
			// The password is trimmed, encrypted and trimmed again before it is stored.
			st.bindStr(++i, AppDatabase.encrypt(passwordEdit.getStr().trim()).trim());
			st.bindGuid(++i, printersEdit.getGUID());
			st.bindGuid(++i, storesEdit.getGUID());
			st.bindGuid(++i, costEdit.getGUID());
			st.bindGuid(++i, branchsEdit.getGUID());
			st.bindStr(++i, mac);
			st.bindBool(++i, adminCheck.isChecked());
			st.bindBool(++i, userCustomizationCheck.isChecked());
			st.bindBool(++i, patternsOnlyCheck.isChecked());
			st.bindBool(++i, offlineOnlyCheck.isChecked());
			st.bindInt(++i, typeSpinner.getIndex());
			// The spinner index is shifted down by one for storage, so index 0 stores -1 and index
			// 2 stores 1; loadExtraValues adds the one back.
			st.bindInt(++i, alertPriceSpinner.getIndex() - 1);
			st.bindInt(++i, banPriceSpinner.getIndex() - 1);
		} catch (Exception e) {
			// A failing bind is logged and not rethrown, so the statement may still run with the
			// later parameters unbound.
			ArbGlobal.addError("Acc194", e);
		}
	}

	@Override
	public final void loadExtraValues(ArbDbCursor cursor) throws Exception {
		addressEdit.setText(cursor.getStr("Address"));
		maxDiscRateEdit.setPrice(cursor.getDouble("MaxDiscRate"));
		// Both password fields receive the same fixed string instead of the stored value.
		// buildSetClause and bindGuidIndex compare against this string to decide whether Password
		// is written on update.
		passwordEdit.setText("{85AE6C66-8EC0-4979-9F2F-3EC667E0666E}");
		confirmPasswordEdit.setText("{85AE6C66-8EC0-4979-9F2F-3EC667E0666E}");
		printersEdit.setGUID(cursor.getGuid("PrinterGUID"));
		storesEdit.setGUID(cursor.getGuid("StoreGUID"));
		costEdit.setGUID(cursor.getGuid("CostGUID"));
		branchsEdit.setGUID(cursor.getGuid("BranchGUID"));
		mac = cursor.getStr("Mac");
		adminCheck.setChecked(cursor.getBool("IsAdmin"));
		userCustomizationCheck.setChecked(cursor.getBool("IsUserCustomization"));
		patternsOnlyCheck.setChecked(cursor.getBool("IsShowPatternsOnly"));
		offlineOnlyCheck.setChecked(cursor.getBool("IsOfflineWorkOnly"));
		typeSpinner.setIndex(cursor.getInt("Type"));
		// Reverses the -1 shift done when binding: a stored AlertPrice of 1 selects spinner index
		// 2.
		alertPriceSpinner.setIndex(cursor.getInt("AlertPrice") + 1);
		banPriceSpinner.setIndex(cursor.getInt("BanPrice") + 1);
		// Disables the admin checkbox only when this row's GUID equals the fixed constant;
		// deleteRecord and validateInput depend on that state.
		adminCheck.setEnabled(!"8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2".equals(cursor.getGuid("GUID")));
		updateFingerprintView();
	}

	@Override
	public final void setupLayout() {
		// The content view must be set before startSetting, because every findViewById there reads
		// from this layout.
		setContentView(R.layout.card_users);
		startSetting();
	}

	@Override
	public final int bindGuidIndex(ArbDbStatement st, int i) {
		try {
			// Leaving the password untouched skips both the placeholder in buildSetClause and this
			// bind, so the stored password stays as it was.
			if (!passwordEdit.getStr().equals("{85AE6C66-8EC0-4979-9F2F-3EC667E0666E}"))
				st.bindStr(++i, AppDatabase.encrypt(passwordEdit.getStr().trim()).trim());
			st.bindStr(++i, addressEdit.getStr());
			st.bindDouble(++i, maxDiscRateEdit.getDouble());
			st.bindGuid(++i, printersEdit.getGUID());
			st.bindGuid(++i, storesEdit.getGUID());
			st.bindGuid(++i, costEdit.getGUID());
			st.bindGuid(++i, branchsEdit.getGUID());
			st.bindStr(++i, mac);
			st.bindBool(++i, adminCheck.isChecked());
			st.bindBool(++i, userCustomizationCheck.isChecked());
			st.bindBool(++i, patternsOnlyCheck.isChecked());
			st.bindBool(++i, offlineOnlyCheck.isChecked());
			st.bindInt(++i, typeSpinner.getIndex());
			st.bindInt(++i, alertPriceSpinner.getIndex() - 1);
			st.bindInt(++i, banPriceSpinner.getIndex() - 1);
		} catch (Exception e) {
			ArbGlobal.addError("Acc195", e);
		}
		// Returns the last index used, so the caller can bind any further parameters after these.
		return i;
	}

	@Override
	public final String buildSetClause() {
		// Each returned fragment begins with a comma, so it is appended to a SET clause the caller
		// has already started. The two fragments differ only in the leading Password column.
		if (!passwordEdit.getStr().equals("{85AE6C66-8EC0-4979-9F2F-3EC667E0666E}"))
			return ", Password = ?, Address = ?, MaxDiscRate = ?, PrinterGUID = ?, StoreGUID = ?, CostGUID = ?, BranchGUID = ?, Mac = ?, IsAdmin = ?, IsUserCustomization = ?, IsShowPatternsOnly = ?, IsOfflineWorkOnly = ?, Type = ?, AlertPrice = ?, BanPrice = ? ";
		return ", Address = ?, MaxDiscRate = ?, PrinterGUID = ?, StoreGUID = ?, CostGUID = ?, BranchGUID = ?, Mac = ?, IsAdmin = ?, IsUserCustomization = ?, IsShowPatternsOnly = ?, IsOfflineWorkOnly = ?, Type = ?, AlertPrice = ?, BanPrice = ? ";
	}

	@Override
	public final void onRecordSaved(String guid) {
		try {
			String s = "delete from UserPower where ParentGUID = '" + guid + "'";
			AppDatabase.getDatabase().execSQL(s);
			// An adapter left null by a failed list load throws here, and the catch below then
			// skips the adapters after it.
			ordersAdapter.saveUserPowers(guid);
			cardsAdapter.saveUserPowers(guid);
			billsAdapter.saveUserPowers(guid);
			bondsAdapter.saveUserPowers(guid);
			reportsAdapter.saveUserPowers(guid);
			generalAdapter.saveUserPowers(guid);
		} catch (Exception e) {
			ArbGlobal.addError("Acc198", e);
		}
	}

	@Override
	public final void prepareCard() {
		// Extra columns for the insert, in the order that bindExtraValues binds them.
		addField("Address");
		addField("MaxDiscRate");
		addField("Password");
        addField("PrinterGUID");
        addField("StoreGUID");
        addField("CostGUID");
        addField("BranchGUID");
		addField("Mac");
		addField("IsAdmin");
		addField("IsUserCustomization");
		addField("IsShowPatternsOnly");
		addField("IsOfflineWorkOnly");
		addField("Type");
		addField("AlertPrice");
		addField("BanPrice");
	}
	
	public final void loadBillPatternList() {
		try {
			String filter = "";
			// Outside account modes 1, 12 and 15, the filter adds a condition that is never true,
			// so the assemble and transfer queries return no rows while bill patterns still
			// appear.
			switch (BillingUtils.accountMode) {
			case 1:
			case 12:
			case 15:
				break;
			default:
				filter = " and (1=2) ";
				break;
			}
			String s = " select GUID, " + AppDatabase.getNameColumn() + " as Name from BillsPatterns  where IsView = 1 and Type <> 0  order by Type, Ord ",
			    sa = " select GUID, " + AppDatabase.getNameColumn() + " as Name from AssemblePatterns  where IsView = 1 " + filter + " order by Ord ",
			    st = " select GUID, " + AppDatabase.getNameColumn() + " as Name from TransferPatterns  where IsView = 1 " + filter + " order by Ord ";
			ArbDbCursor csr = null, csrA = null, csrT = null;
			try {
				csr  = AppDatabase.getDatabase().rawQuery(s);
				csrA = AppDatabase.getDatabase().rawQuery(sa);
				csrT = AppDatabase.getDatabase().rawQuery(st);
				// The arrays are sized to the total row count of all three cursors and filled in
				// query order. For example, 3 bill, 2 assemble and 0 transfer rows give a length
				// of 5, filled at indexes 0 to 4 because i starts at -1 and is pre-incremented.
				int len = csr.getCountRow() + csrA.getCountRow() + csrT.getCountRow();
				String[] guids = new String[len];
				String[] names = new String[len];
				csr.moveToFirst();
				int i = -1;
				while (!csr.isAfterLast()) {
					guids[++i] = csr.getGuid("GUID");
					names[i] = csr.getStr("Name");
					csr.moveToNext();
				}
				csrA.moveToFirst();
				while (!csrA.isAfterLast()) {
					guids[++i] = csrA.getGuid("GUID");
					names[i] = csrA.getStr("Name");
					csrA.moveToNext();
				}
				csrT.moveToFirst();
				while (!csrT.isAfterLast()) {
					guids[++i] = csrT.getGuid("GUID");
					names[i] = csrT.getStr("Name");
					csrT.moveToNext();
				}
				ListView list = (ListView) findViewById(R.id.listUserBills);
				billsAdapter = new UserPowerAdapter(this, currentGuid, names, guids, null, true);
				list.setAdapter(billsAdapter);
			} finally {
				if (csr != null) {
					csr.close();
				}
				if (csrA != null) {
					csrA.close();
				}
				if (csrT != null) {
					csrT.close();
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc201", e);
		}
	}

	@Override
	public final void loadRecordById(String id, int position) {
		// After the base load, the lists are rebuilt on the UI thread so each new adapter is
		// created with the loaded record's currentGuid and reads its saved powers.
		super.loadRecordById(id, position);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					try {
						loadCardsList();
						loadPosPatternList();
						loadBillPatternList();
						loadBondPatternList();
						loadReportsList();
						loadGeneralList();
					} catch (Exception e) {
						ArbGlobal.addError("Acc197", e);
					}
				} catch (Exception e) {
					ArbGlobal.addError("Acc194", e);
				}
			}
		});
	}

	public final void loadBondPatternList() {
		try {
			String s = " select GUID, " + AppDatabase.getNameColumn() + " as Name from BondsPatterns  where IsView = 1  order by Type, Ord ";
			ArbDbCursor csr = null;
			try {
				csr = AppDatabase.getDatabase().rawQuery(s);
				// Two extra slots hold fixed entries ahead of the database rows.
				int len = csr.getCountRow() + 2;
				String[] guids = new String[len];
				String[] names = new String[len];
				guids[0] = "entry_bonds";
				names[0] = getLang(R.string.entry_bonds);
				guids[1] = "entry_open_bond";
				names[1] = getLang(R.string.open_entry_bond);
				csr.moveToFirst();
				// i starts at 1, so the first database row lands at index 2, after the two fixed
				// entries.
				int i = 1;
				while (!csr.isAfterLast()) {
					guids[++i] = csr.getGuid("GUID");
					names[i] = csr.getStr("Name");
					csr.moveToNext();
				}
				ListView list = (ListView) findViewById(R.id.listUserBonds);
				bondsAdapter = new UserPowerAdapter(this, currentGuid, names, guids, null, true);
				list.setAdapter(bondsAdapter);
			} finally {
				if (csr != null) {
					csr.close();
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc202", e);
		}
	}

	public final void loadCardsList() {
		try {
			ListView list = (ListView) findViewById(R.id.listUserCards);
			// Permission ids and display names are paired by array index, so both arrays must keep
			// the same length and order; each has 29 entries here.
			String[] guids = { 
					"chart_accounts", "chart_materials", "list_materials", "inventory_store",
					"card_accounts", "card_customers", "card_waiters", "card_tables",
					"card_showrooms", "card_parts", "card_groups", "card_materials",
					"card_stores", "card_taxes", "card_prices", "card_branchs",
					"card_printers", "card_notes", "card_notes_cancel", "card_appointments",
					"card_type_appointments", "smart_materials", "barcode_printer", "cost_center_card",
					"card_currencies", "exchange_currencies", "offers_materials",
					"card_users", "bills_patterns" };
			String[] names = {
					getLang(R.string.chart_accounts), getLang(R.string.chart_materials), getLang(R.string.inventory_settlement),
					getLang(R.string.manual_inventory), getLang(R.string.card_accounts), getLang(R.string.card_customers_supplier),
					getLang(R.string.card_waiters), getLang(R.string.card_tables), getLang(R.string.card_showrooms),
					getLang(R.string.card_parts), getLang(R.string.card_groups), getLang(R.string.card_materials),
					getLang(R.string.card_stores), getLang(R.string.card_taxes), getLang(R.string.card_prices), 
					getLang(R.string.card_company_branches), getLang(R.string.card_printers),  getLang(R.string.card_notes), 
					getLang(R.string.card_notes_orders), getLang(R.string.card_appointments), getLang(R.string.types_appointments),
					getLang(R.string.smart_input), getLang(R.string.barcode_printer), getLang(R.string.card_cost), 
					getLang(R.string.card_currencies), getLang(R.string.exchange_rates_bulletin), getLang(R.string.offers_materials),
					getLang(R.string.card_users), getLang(R.string.accounting_patterns_management) };
			// Employee ids are appended only when isMenuUnlocked() returns true, and the names are
			// appended the same way so the two arrays stay aligned.
			if (AppSettings.isMenuUnlocked()) {
				String[] idsEmployees = { "card_employees", "card_salary_system", "card_permanences" };
				String[] namesEmployees = {getLang(R.string.card_employees), getLang(R.string.calculating_salary_system), 
						getLang(R.string.card_permanences) };
				guids = concatArrays(guids, idsEmployees);
				names = concatArrays(names, namesEmployees);
			}
			// The review and patient ids are added only when canManageSuppliers() returns true.
			if (AppSettings.canManageSuppliers()) {
				String[] idsReviews = { "reviews", "revisions_report", "card_patients" };
				String[] namesReviews = {getLang(R.string.reviews), getLang(R.string.reviews_report), 
						getLang(R.string.card_patients) };
				guids = concatArrays(guids, idsReviews);
				names = concatArrays(names, namesReviews);
			}
			cardsAdapter = new UserPowerAdapter(this, currentGuid, names, guids, null, true);
			list.setAdapter(cardsAdapter);
		} catch (Exception e) {
			ArbGlobal.addError("Acc199", e);
		}
	}

	public final void loadGeneralList() {
		try {
			ListView list = (ListView) findViewById(R.id.listUserGeneral);
			// The 16 ids match the 16 names below by index.
			String[] guids = {
					"confidentiality", "sync", "setting", "merger_and_send_billing",
					"merger_and_send_user_billing", "appointments", "state_table", "customer_screen",
					"search_window", "allow_price_change", "show_cost_prices_materials", "balances_screen",
					"allow_discount", "allow_extra", "allow_futures", "allow_sale_none_material"};
			String[] names = {
					getLang(R.string.confidentiality), getLang(R.string.sync), getLang(R.string.acc_setting), getLang(R.string.merger_and_send_billing), 
					getLang(R.string.merge_all_users), getLang(R.string.appointments), getLang(R.string.state_tables), getLang(R.string.customer_screen),
					getLang(R.string.search_window), getLang(R.string.allow_price_change), getLang(R.string.show_cost_prices_materials), getLang(R.string.show_balances_accounts_screen),
					getLang(R.string.allow_discount), getLang(R.string.allow_extra), getLang(R.string.allow_sell_futures), getLang(R.string.allow_sale_material_found_warehouse)};
			if (AppSettings.isMenuUnlocked()) {
				String[] newGuids = {"employee_permanence"};
				String[] newNames = {getLang(R.string.employee_permanence)};
				guids = concatArrays(guids, newGuids);
				names = concatArrays(names, newNames);
			}
			// Activation entries are appended only while LicenseManager reports activation as
			// pending.
			if (LicenseManager.isActivationPending()) {
				String[] newGuids = {"activation_options", "activation_report", "activation_movement_report"};
				String[] newNames = {getLang(R.string.activation_manager), getLang(R.string.activation_report), getLang(R.string.activation_record)};
				guids = concatArrays(guids, newGuids);
				names = concatArrays(names, newNames);
			}
			// Unlike the other list loaders except loadReportsList, this adapter is created with
			// false as its last argument.
			generalAdapter = new UserPowerAdapter(this, currentGuid, names, guids, null, false);
			list.setAdapter(generalAdapter);
		} catch (Exception e) {
			ArbGlobal.addError("Acc833", e);
		}
	}

	public final void loadPosPatternList() {
		try {
			String s = " select GUID, " + AppDatabase.getNameColumn() + " as Name from PosPatterns  where IsView = 1  order by Type, Ord ",
					sBond = " select GUID, " + AppDatabase.getNameColumn() + " as Name from PosBondsPatterns  where IsView = 1  order by Type, Ord ";
			ArbDbCursor   csr  = null,
			  csrBond = null;
			int len;
			try {
				csr  = AppDatabase.getDatabase().rawQuery(s);
				csrBond  = AppDatabase.getDatabase().rawQuery(sBond);
				// The length is the sum of both cursors' rows; POS patterns fill the front and POS
				// bond patterns follow, using one running index.
				len = csr.getCountRow() + csrBond.getCountRow();
				String[] guids = new String[len];
				String[] names = new String[len];
				csr.moveToFirst();
				int i = -1;
				while (!csr.isAfterLast()) {
					guids[++i] = csr.getGuid("GUID");
					names[i] = csr.getStr("Name");
					csr.moveToNext();
				}
				csrBond.moveToFirst();
				while (!csrBond.isAfterLast()) {
					guids[++i] = csrBond.getGuid("GUID");
					names[i] = csrBond.getStr("Name");
					csrBond.moveToNext();
				}
				ListView list = (ListView) findViewById(R.id.listUserOrders);
				ordersAdapter = new UserPowerAdapter(this, currentGuid, names, guids, null, true);
				list.setAdapter(ordersAdapter);
			} finally {
				if (csr != null) {
					csr.close();
				}
				if (csrBond != null) {
					csrBond.close();
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc201", e);
		}
	}

	public final void loadReportsList() {
		try {
			// Three parallel arrays are built: ids, names and a section label for each entry.
			// Every append must add the same count to all three.
			String[] mainGuids = { 
					"report_graph" };
			String[] mainNames = { 
					getLang(R.string.graph_report) };
			String[] mainSections = { 
					getLang(R.string.accounts) };
			String[] guids = null, names = null;
			// Modes 1 and 11 add 9 POS report entries, each under the POS section.
			switch (BillingUtils.accountMode) {
			case 1:
			case 11:
				guids = new String[] { 
						"sales_report", "materials_report", "bills_report", 
						"users_report", "bond_report", "bond_movement_report_pos",
						"tax_pos_report", "recycle_bin_pos_report", "allow_cancel_order"} ;
				names = new String[] { 
						getLang(R.string.sales_report),
						getLang(R.string.materials_report),
						getLang(R.string.parts_report),
						getLang(R.string.users_report),
						getLang(R.string.bonds_report),
						getLang(R.string.bond_movement_report),
						getLang(R.string.vat_report),
						getLang(R.string.recycle_bin),
						getLang(R.string.allowing_cancellation_orders) };
				mainGuids = concatArrays(mainGuids, guids);
				mainNames = concatArrays(mainNames, names);
				// The count 9 must equal the length of the guids array just appended, or the
				// section array falls out of step with the ids.
				mainSections = appendRepeated(mainSections, getLang(R.string.pos), 9);
				break;
			}
			// Modes 1, 12 and 15 add 17 accounting reports. Mode 1 takes both branches and ends
			// with 1 + 9 + 17 = 27 entries, while a mode in neither switch, such as 13, keeps only
			// the graph report.
			switch (BillingUtils.accountMode) {
			case 1:
			case 12:
			case 15:
				guids = new String[] { 
						"account_statement", "balances_customers", "daily_movement_report", 
						"article_movement_report", "materials_inventory_report", "materials_profits_report", 
						"movements_summary_report", "bills_profits_report", "sales_bill_report", 
						"tax_bill_report", "report_ledger", "bond_movement_report_pos",
						"tax_bond_report", "trial_balance", "final_accounts",
						"record_usage_status", "recycle_bin_report"};
				names = new String[] { 
						getLang(R.string.account_statement), getLang(R.string.balances_customers), getLang(R.string.daily_movement_report), 
						getLang(R.string.article_movement_report), getLang(R.string.materials_inventory_report), getLang(R.string.materials_profits_report), 
						getLang(R.string.movements_summary), getLang(R.string.bills_profits_report), getLang(R.string.bills_report), 
						getLang(R.string.vat_report_department_accounting), getLang(R.string.report_ledger),
						getLang(R.string.bond_movement_report), getLang(R.string.bond_tax_report), getLang(R.string.trial_balance), 
						getLang(R.string.final_accounts), getLang(R.string.record_usage_status),
						getLang(R.string.recycle_bin)	
						};
				mainGuids = concatArrays(mainGuids, guids);
				mainNames = concatArrays(mainNames, names);
				// The count 17 matches the 17 entries in the guids array above.
				mainSections = appendRepeated(mainSections, getLang(R.string.accounts), 17);
				break;
			}
			if (AppSettings.isMenuUnlocked()) {
				// With the menu unlocked, one more entry is added under the human resources
				// section, for example 28 entries in mode 1.
				guids = new String[] {"permanence_report"};
				names = new String[] {getLang(R.string.permanence_report)};
				mainGuids = concatArrays(mainGuids, guids);
				mainNames = concatArrays(mainNames, names);
				mainSections = appendRepeated(mainSections, getLang(R.string.human_resources), 1);
			}
			ListView list = (ListView) findViewById(R.id.listUserReports);
			reportsAdapter = new UserPowerAdapter(this, currentGuid, mainNames, mainGuids, mainSections, false);
			list.setAdapter(reportsAdapter);
		} catch (Exception e) {
			ArbGlobal.addError("Acc203", e);
		}
	}

	/**
	 * Unbinds the fingerprint from the form only; the Mac column changes when the record is next
	 * saved.
	 */
	public final class FingerprintClearListener implements View.OnClickListener {
		@Override
		public final void onClick(View view) {
			mac = "";
			updateFingerprintView();
		}
	}

	public final class FingerprintClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View view) {
			try {
				int version = android.os.Build.VERSION.SDK_INT;
				// Below API level 23, the click only shows a message and authentication is not
				// started.
				if (version < 23) {
					fingerprintText.setText(getLang(R.string.mes_not_support_versions_android));
					return;
				}
				fingerprintText.setText(getLang(R.string.mes_please_press_fingerprint_button));
				fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_wait);
				FingerprintAuth fi = new FingerprintAuth();
				// Both listeners are attached before authenticate() is called, so the callbacks
				// for this attempt go to them.
				fi.errorListener = new FingerprintAuth.ErrorListener2() {
					@Override
					public void onError(String error) {
						try {
							fingerprintText.setText(error);
						} catch (Exception e) {
							ArbGlobal.addError("Acc832", e);
						}
					}
				};
				fi.resultListener = new FingerprintAuth.ResultListener() {
					@Override
					public void onResult(String error, boolean result) {
						try {
							if (result) {
								fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_true);
								fingerprintText.setText(error);
								// On success, mac becomes this device's fingerprint id from
								// LicenseManager, which validateBeforeSave checks for duplicates
								// and the bind methods store.
								mac = LicenseManager.getFingerprintId(CardUsers.this);
								fingerprintDeleteImage.setVisibility(View.VISIBLE);
							} else {
								fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_false);
								fingerprintText.setText(error);
								// A failed attempt clears any fingerprint the form held before.
								mac = "";
							}
						} catch (Exception e) {
							ArbGlobal.addError("Acc834", e);
						}
					}
				};
				fi.authenticate(CardUsers.this);
			} catch (Exception e) {
				ArbGlobal.addError("Acc835", e);
			}
		}
	}

	/**
	 * Picks the icon from mac: empty shows the neutral image with the delete icon hidden.
	 * Otherwise mac is compared with this device's fingerprint id, showing the true image on a
	 * match and the false image for an id from another device, with the delete icon visible in
	 * both cases.
	 */
	public final void updateFingerprintView() {
		try {
			if (this.mac.equals("")) {
				fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint);
				fingerprintDeleteImage.setVisibility(View.GONE);
			} else {
				String realMac = LicenseManager.getFingerprintId(this);
				if (this.mac.equals(realMac)) {
					fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_true);
					fingerprintDeleteImage.setVisibility(View.VISIBLE);
				} else {
					fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_false);
					fingerprintDeleteImage.setVisibility(View.VISIBLE);
				}
			}
			// The prompt text is reset after every update, which replaces any result message left
			// by an earlier attempt.
			fingerprintText.setText(getLang(R.string.mes_put_fingerprint_image));
		} catch (Exception e) {
			ArbGlobal.addError("Acc836", e);
		}
	}

	@Override
	public final boolean validateInput() {
		// Admin and offline-only cannot both be set; admin wins and offline-only is cleared
		// without a message.
		if (adminCheck.isChecked() && offlineOnlyCheck.isChecked()) {
			offlineOnlyCheck.setChecked(false);
		}
		String pass = passwordEdit.getStr();
		// Both fields hold the same fixed string after a load, so an untouched record passes this
		// check.
		if (!confirmPasswordEdit.getStr().equals(pass)) {
			showMes(R.string.meg_check_Password);
			return false;
		}
		// While the fixed-GUID record is open, only a logged-in user with that same GUID may save
		// it. The current user's GUID is upper-cased because the constant is written in upper
		// case.
		if (!adminCheck.isEnabled() && !"8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2".equals(AppDatabase.currentUserGUID.toUpperCase())) {
			showMes(R.string.meg_you_have_permission_modify_master_user);
			return false;
		}
		return super.validateInput();
	}
}
