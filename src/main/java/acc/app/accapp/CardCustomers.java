/*
 * Edits a row of the Customers table as an AccountEdit card. startSetting binds the layout views
 * and table settings, prepareCard lists the extra columns, loadExtraValues copies a cursor row
 * into the views, and bindOrderParam writes them back in the same column order. Each row is tied
 * to an account whose balance type (0, 1 or 2) follows three radio buttons. Changing a radio
 * re-derives the parent account through syncGuid. Before the superclass saves, validation fills
 * blank mobile and address fields and rejects repeated or wrong-length phone numbers.
 */
package acc.app.accapp;

import app.main.AccountDeleter;
import app.main.AccountEdit;
import app.main.AppContext;
import app.main.BillingUtils;
import app.main.LocationUpdater;
import app.main.QueryHelper;
import app.main.ActiveDataDeleteThread;

import acc.app.acclib.AddyEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.PriceSpinner;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.AppUtil;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.DbSearchField;
import acc.db.arbdatabase.LocationHelper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

import com.taldavik.delivery.R;

public class CardCustomers extends AccountEdit
{
    public PriceSpinner priceSpinner;
    public CostEdit costEdit;
    public AddyEdit addyEdit, addy2Edit;
    public ArbDBEditText passwordEdit, phoneEdit, mobileEdit, addressEdit, address2Edit, latitudeEdit, longitudeEdit, emailEdit, taxNumberEdit, commercialRegistryEdit;
    public CheckBox viewPosCheck, webCheck;
    public RadioButton customerSupplierRadio, customerRadio, supplierRadio;
    /**
     * dateJoin holds the join date as the string that getDate and bindDate exchange. fingerprint
     * has no edit view: it is only loaded, cleared by FingerprintClearListener, and written back
     * on save.
     */
    public String dateJoin, fingerprint = "";
    public LinearLayout fingerprintLayout;

    /**
     * Starts a location request for this card through getLocation.
     */
    public final class LocationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            CardCustomers.this.getLocation();
        }
    }

    public final class MapClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Opens a map query built from the raw latitude and longitude text; for example, 24.7
            // and 46.6 give q=loc:24.7,46.6.
            ArbInternet.openURL(CardCustomers.this, "http://maps.google.com/maps?q=loc:" + CardCustomers.this.latitudeEdit.getStr() + "," + CardCustomers.this.longitudeEdit.getStr());
        }
    }

    // Binds the customer columns after position i_binder and returns the last position used.
    @Override
    public final int bindOrderParam(ArbDbStatement arbDbStatement, int i_binder) throws Exception {
    	// Binding starts one past i_binder and mirrors the column list in prepareCard field for
    	// field, so the two must be kept in the same order. Each QueryHelper call returns the
    	// position to use next, while direct binds advance i by hand. If each step advances by one
    	// and i_binder is 5, Password lands at 6 and the account GUID at 24.
    	int i = i_binder + 1;
    	i = QueryHelper.bindString(passwordEdit, arbDbStatement, i, i, 1);
    	i = QueryHelper.bindString(phoneEdit, arbDbStatement, i, i, 1);
    	i = QueryHelper.bindString(mobileEdit, arbDbStatement, i, i, 1);
    	i = QueryHelper.bindString(addressEdit, arbDbStatement, i, i, 1);
    	i = QueryHelper.bindString(address2Edit, arbDbStatement, i, i, 1);
    	i = QueryHelper.bindString(latitudeEdit, arbDbStatement, i, i, 1);
    	i = QueryHelper.bindString(longitudeEdit, arbDbStatement, i, i, 1);
    	arbDbStatement.bindStr(i, fingerprint);
    	i++;
    	i = QueryHelper.bindString(emailEdit, arbDbStatement, i, i, 1);
    	i = QueryHelper.bindString(taxNumberEdit, arbDbStatement, i, i, 1);
    	i = QueryHelper.bindString(commercialRegistryEdit, arbDbStatement, i, i, 1);
    	arbDbStatement.bindInt(i, priceSpinner.getIndex());
    	i++;
    	i = QueryHelper.bindCheck(viewPosCheck, arbDbStatement, i, i, 1);
    	i = QueryHelper.bindCheck(webCheck, arbDbStatement, i, i, 1);
    	arbDbStatement.bindGuid(i, costEdit.getGUID());
    	i++;
    	arbDbStatement.bindGuid(i, addyEdit.getGUID());
    	i++;
    	arbDbStatement.bindGuid(i, addy2Edit.getGUID());
    	i++;
    	arbDbStatement.bindDate(i, dateJoin);
    	i++;
    	// saveAccount receives the balance type chosen by the radios: customer 1, supplier 2,
    	// otherwise 0. loadExtraValues reads this same mapping back. i is not advanced after this
    	// final bind.
    	arbDbStatement.bindGuid(i, saveAccount(customerRadio.isChecked() ? 1 : supplierRadio.isChecked() ? 2 : 0));
    	return i;
    }

    @Override
    public final void loadExtraValues(ArbDbCursor arbDbCursor) throws Exception {
        // The superclass loads its own columns first. The reads below use the names registered in
        // prepareCard.
        super.loadExtraValues(arbDbCursor);
        passwordEdit.setText(arbDbCursor.getStr("Password"));
        phoneEdit.setText(arbDbCursor.getStr("Phone"));
        mobileEdit.setText(arbDbCursor.getStr("Mobile"));
        addressEdit.setText(arbDbCursor.getStr("Address"));
        address2Edit.setText(arbDbCursor.getStr("Address2"));
        latitudeEdit.setText(arbDbCursor.getStr("Latitude"));
        longitudeEdit.setText(arbDbCursor.getStr("Longitude"));
        fingerprint = arbDbCursor.getStr("Fingerprint");
        emailEdit.setText(arbDbCursor.getStr("Email"));
        taxNumberEdit.setText(arbDbCursor.getStr("TaxNumber"));
        commercialRegistryEdit.setText(arbDbCursor.getStr("CommercialRegistry"));
        priceSpinner.setSelection(arbDbCursor.getInt("DefPrice"));
        viewPosCheck.setChecked(arbDbCursor.getBool("IsViewPos"));
        webCheck.setChecked(arbDbCursor.getBool("IsWeb"));
        costEdit.setGUID(arbDbCursor.getGuid("CostGUID"));
        addyEdit.setGUID(arbDbCursor.getGuid("AddyGUID"));
        addy2Edit.setGUID(arbDbCursor.getGuid("Addy2GUID"));
        dateJoin = arbDbCursor.getDate("DateJoin");

        // The radios are only updated when the row's account GUID differs from the all-zero value;
        // otherwise they keep their current state. TypeBalance 0, 1 and 2 checks the
        // customer-supplier, customer and supplier radio respectively, matching bindOrderParam.
        String accountGuid = arbDbCursor.getGuid("AccountGUID");
        if (!accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
    	    String where = QueryHelper.concat3("GUID = '", accountGuid, "'");
    	    int typeBalance = AppUtil.getDb().getValueInt("Accounts", "TypeBalance", where, 0);
            customerSupplierRadio.setChecked(typeBalance == 0);
            customerRadio.setChecked(typeBalance == 1);
            supplierRadio.setChecked(typeBalance == 2);
        }
        // 8 is View.GONE and 0 is View.VISIBLE, so the fingerprint block shows only when a
        // fingerprint is stored.
        if (fingerprint.equals("")) {
            fingerprintLayout.setVisibility(8);
        } else {
            fingerprintLayout.setVisibility(0);
        }
    }

    @Override
    public final void clearFields(boolean z) {
        // The superclass is always called with true, whatever z is.
        super.clearFields(true);
        try {
            // In account modes 7 and 11 a cleared card defaults to the customer radio. In other
            // modes the radios keep their state.
            if (BillingUtils.accountMode == 7 || (BillingUtils.accountMode == 11)) {
                customerSupplierRadio.setChecked(false);
                customerRadio.setChecked(true);
                supplierRadio.setChecked(false);
            }
            passwordEdit.setText("");
            phoneEdit.setText("");
            mobileEdit.setText("");
            addressEdit.setText("");
            address2Edit.setText("");
            latitudeEdit.setText("");
            longitudeEdit.setText("");
            emailEdit.setText("");
            taxNumberEdit.setText("");
            commercialRegistryEdit.setText("");

            // A new card gets today's join date and the session's costGuid as defaults. The
            // fingerprint and its block are reset together.
            dateJoin = AppUtil.getDateNow();
            costEdit.setGUID(BillingUtils.userSession.costGuid);
            addyEdit.clearValue();
            addy2Edit.clearValue();
            fingerprint = "";
            viewPosCheck.setChecked(true);
            webCheck.setChecked(true);
            fingerprintLayout.setVisibility(8);

            priceSpinner.setSelection(0);
        } catch (Exception e) {
            ArbGlobal.addError("Acc176", e);
        }
    }

    @Override
    public final void onPostLoad() {
        // The GUID is read when the dialog is built, so OK passes that value to AccountDeleter
        // even if the field changes while the dialog is open. The dialog cannot be cancelled by
        // other means, so the user must pick OK or Cancel; Cancel only closes it.
        final String accountGuid = accountEdit.getGUID();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getLang(com.taldavik.delivery.R.string.meg_do_want_delete_linked_account));
        builder.setCancelable(false);
        builder.setPositiveButton(getLang(com.taldavik.delivery.R.string.acc_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new AccountDeleter(accountGuid).start();
            }
        });
        builder.setNegativeButton(getLang(com.taldavik.delivery.R.string.acc_cancel), new CancelClickListener());
        builder.create().show();
    }

    @Override
    public final void setupLayout() {
        setContentView(com.taldavik.delivery.R.layout.card_customers);
        // startSetting must run after setContentView because it looks up views in the
        // card_customers layout.
        this.startSetting();
    }

    @Override
    public final void prepareCard() {
        // The column names registered here are the ones loadExtraValues reads and, in the same
        // order, the ones bindOrderParam binds. Adding a column means updating all three methods.
        addExtraField("Password");
        addExtraField("Phone");
        addExtraField("Mobile");
        addExtraField("Address");
        addExtraField("Address2");
        addExtraField("Latitude");
        addExtraField("Longitude");
        addExtraField("Fingerprint");
        addExtraField("Email");
        addExtraField("TaxNumber");
        addExtraField("CommercialRegistry");
        addExtraField("DefPrice");
        addExtraField("IsViewPos");
        addExtraField("IsWeb");
        addExtraField("CostGUID");
        addExtraField("AddyGUID");
        addExtraField("Addy2GUID");
        addExtraField("DateJoin");
        addExtraField("AccountGUID");
    }

    @Override
    public final String defaultCostGuid() {
        // Offers the cost edit's current selection, which clearFields seeds from the session, as
        // the default cost GUID.
        return costEdit.getGUID();
    }

    public void getLocation() {
        try {
            // A LocationUpdater for this card is set as the listener before the request starts.
            // Any exception is logged under Acc985 rather than thrown.
            LocationHelper helper = new LocationHelper();
            helper.listener = new LocationUpdater(this);
            helper.requestLocation(this);
        } catch (Exception e) {
            ArbGlobal.addError("Acc985", e);
        }
    }

    @Override
    public final String defaultParentGuid() {
        // A customer uses the session's parentAccountGuid unless it is the all-zero value, falling
        // back to the saved customer default. Supplier and customer-supplier each use their own
        // SettingsActivity default.
        if (customerRadio.isChecked()) {
            if (!BillingUtils.userSession.parentAccountGuid.equals("00000000-0000-0000-0000-000000000000")) {
                return BillingUtils.userSession.parentAccountGuid;
            }
            return AppOptions.parentCustomerDef;
        } else if (supplierRadio.isChecked()) {
            return SettingsActivity.parentSupplierDef;
        } else {
            return SettingsActivity.parentCustomerSupplierDef;
        }
    }

    @Override
    public final void onAccountSet(String srr) {
        // A parent equal to the all-zero GUID is ignored, so it never replaces a stored default.
        if (srr.equals("00000000-0000-0000-0000-000000000000")) {
            return;
        }
        String key = "";
        // The chosen parent becomes the default for whichever type radio is checked. It updates
        // both the static field that defaultParentGuid reads and the stored option.
        // Customer-supplier goes through setUserOption; the other two types go through setStr.
        if (customerSupplierRadio.isChecked()) {
            SettingsActivity.parentCustomerSupplierDef = srr;
            AppOptions.setUserOption("parentCustomerSupplierDef", srr);
        } else if (customerRadio.isChecked()) {
            AppOptions.parentCustomerDef = srr;
            key = "parentCustomerDef";
        	AppOptions.setStr(key, srr);
        } else {
            SettingsActivity.parentSupplierDef = srr;
            key = "parentSupplierDef";
        	AppOptions.setStr(key, srr);
        }
    }

    @Override
    public final boolean validateBeforeSave() {
        ArbGlobal.addMes("isBeforeTransactionSave:Customer");
        try {
            // mobile is only a local copy. When only the phone is filled, the phone value stands
            // in for the mobile in the checks below, but mobileEdit itself is left unchanged;
            // validateInput writes it.
            String phone = phoneEdit.getStr().trim();
            String mobile = mobileEdit.getStr().trim();
            if (!phone.equals("") && mobile.equals("")) {
                mobile = phone;
            }

            // Repeat checks run only when repeats are disallowed and the value is non-empty. They
            // compare case-insensitively and exclude the current record. Both repeat checks come
            // before the length checks, and the first failure shows its message and stops.
            if (!AppOptions.isAllowPhoneRepeat && !phone.equals("")
            		&& !isUniqueValue(tableName, "Phone", phone, currentGuid, filterWhere)) {
                showMes(com.taldavik.delivery.R.string.repeater_phone);
                return false;
            }
            if (!AppOptions.isAllowPhoneRepeat && !mobile.equals("")
            		&& !isUniqueValue(tableName, "Mobile", mobile, currentGuid, filterWhere)) {
                showMes(com.taldavik.delivery.R.string.repeater_mobile);
                return false;
            }
            // A phoneLengthDefault of 0 turns the length check off. Otherwise a non-empty number
            // must match it exactly: with 10, the phone 05123 fails and an empty phone passes.
            if (SettingsActivity.phoneLengthDefault != 0 && phone.length() != 0 && phone.length() != SettingsActivity.phoneLengthDefault) {
                showMes(com.taldavik.delivery.R.string.meg_check_phone);
                return false;
            } else if (SettingsActivity.phoneLengthDefault != 0 && mobile.length() != 0 && mobile.length() != SettingsActivity.phoneLengthDefault) {
                showMes(com.taldavik.delivery.R.string.meg_check_mobile);
                return false;
            }
            return super.validateBeforeSave();
        } catch (Exception e) {
            // Any exception blocks the save.
            ArbGlobal.addError("Acc827", e);
            return false;
        }
    }

    @Override
    public final boolean validateInput() {
        try {
            // A blank address is filled from the text of the selected addy entry, when one is
            // chosen, so a picked address is also stored as text.
            if (addressEdit.getStr().equals("") && !addyEdit.isNullGuid()) {
                addressEdit.setText(addyEdit.getStr());
            }
            if (address2Edit.getStr().equals("") && !addy2Edit.isNullGuid()) {
                address2Edit.setText(addy2Edit.getStr());
            }
            String phone = phoneEdit.getStr().trim();
            String mobile = mobileEdit.getStr().trim();
            // Unlike validateBeforeSave, this writes the phone into the mobile field so the copy
            // gets saved.
            if (!phone.equals("") && mobile.equals("")) {
                mobileEdit.setText(phone);
            }
            return super.validateInput();
        } catch (Exception e) {
            ArbGlobal.addError("Acc742", e);
            return false;
        }
    }

    @Override
    public final void startSetting() {
        // Table and card settings are assigned here, before the super.startSetting() call at the
        // end.
        titleText2 = AppUtil.getLangStr(com.taldavik.delivery.R.string.card_customers_supplier);
        tableName = "Customers";
        extrasLoaded = true;
        autoCodeEnabled = true;
        hasCard = true;
        addRelatedTable("Pos");
        addUsageCheck("Bills", "CustGUID");

        // Phone and Mobile are the primary and secondary search columns.
        searchField = "Phone";
        secondSearchField = "Mobile";
        setupPermissions("card_customers", true, false);

        customerSupplierRadio = (RadioButton) findViewById(com.taldavik.delivery.R.id.radioCustomerSupplier);
        customerRadio = (RadioButton) findViewById(com.taldavik.delivery.R.id.radioCustomer);
        supplierRadio = (RadioButton) findViewById(com.taldavik.delivery.R.id.radioSupplier);
        
        passwordEdit = (ArbDBEditText) findViewById(com.taldavik.delivery.R.id.editPassword);
        phoneEdit = (ArbDBEditText) findViewById(com.taldavik.delivery.R.id.editPhone);
        mobileEdit = (ArbDBEditText) findViewById(com.taldavik.delivery.R.id.editMobile);
        addressEdit = (ArbDBEditText) findViewById(com.taldavik.delivery.R.id.editAddress);
        address2Edit = (ArbDBEditText) findViewById(com.taldavik.delivery.R.id.editAddress2);
        latitudeEdit = (ArbDBEditText) findViewById(com.taldavik.delivery.R.id.editLatitude);
        longitudeEdit = (ArbDBEditText) findViewById(com.taldavik.delivery.R.id.editLongitude);
        emailEdit = (ArbDBEditText) findViewById(com.taldavik.delivery.R.id.editEmail);
        taxNumberEdit = (ArbDBEditText) findViewById(com.taldavik.delivery.R.id.editTaxNumber);
        commercialRegistryEdit = (ArbDBEditText) findViewById(com.taldavik.delivery.R.id.editCommercialRegistry);
        viewPosCheck = (CheckBox) findViewById(com.taldavik.delivery.R.id.checkIsViewPos);
        webCheck = (CheckBox) findViewById(com.taldavik.delivery.R.id.checkIsWeb);
        
        ((ImageView) findViewById(com.taldavik.delivery.R.id.imageLocation2)).setOnClickListener(new LocationClickListener());
        ((ImageView) findViewById(com.taldavik.delivery.R.id.imageWeb)).setOnClickListener(new MapClickListener());

        // Each radio change re-derives the parent account through syncGuid. These listeners are
        // attached before the mode 11 default below, so that setChecked call also triggers it.
        customerSupplierRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                syncGuid(CardCustomers.this);
            }
        });
        customerRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                syncGuid(CardCustomers.this);
            }
        });
        supplierRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                syncGuid(CardCustomers.this);
            }
        });

        
        // The web flag row is always hidden. The POS flag row is hidden only when business mode is
        // off.
        findViewById(com.taldavik.delivery.R.id.layoutIsWeb).setVisibility(8);
        if (!AppOptions.isBusinessModeOn()) {
            findViewById(com.taldavik.delivery.R.id.layoutIsViewPos).setVisibility(8);
        }
        
        priceSpinner = (PriceSpinner) findViewById(com.taldavik.delivery.R.id.spinnerDefPrice);
        priceSpinner.fillPriceItems(this, false);
        costEdit = (CostEdit) findViewById(com.taldavik.delivery.R.id.editCost);
        costEdit.infoLabel = (TextView) findViewById(com.taldavik.delivery.R.id.textCost);
        costEdit.loadCosts(this);

        // Both addy edits get info labels, and stay visible, only when printBalanceCust is set.
        // loadAddresses runs either way.
        addyEdit = (AddyEdit) findViewById(com.taldavik.delivery.R.id.editAddy);
        if (SettingsActivity.printBalanceCust) {
            addyEdit.infoLabel = (TextView) findViewById(com.taldavik.delivery.R.id.textAddress);
        }
        addyEdit.loadAddresses(this);
        
        addy2Edit = (AddyEdit) findViewById(com.taldavik.delivery.R.id.editAddy2);
        if (SettingsActivity.printBalanceCust) {
            addy2Edit.infoLabel = (TextView) findViewById(com.taldavik.delivery.R.id.textAddress2);
        }
        addy2Edit.loadAddresses(this);

        
        ((Button) findViewById(com.taldavik.delivery.R.id.buttontFingerprint)).setOnClickListener(new FingerprintClearListener());
        fingerprintLayout = (LinearLayout) findViewById(com.taldavik.delivery.R.id.layoutFingerprint);
        hasExtraLayout = true;
        if (!SettingsActivity.printBalanceCust) {
            addyEdit.setVisibility(8);
            addy2Edit.setVisibility(8);
        }
        // The cost row is only ever made visible here; when stock can't be managed it keeps its
        // layout visibility.
        if (AppOptions.canManageStock()) {
            findViewById(com.taldavik.delivery.R.id.layoutCost).setVisibility(0);
        }
        if (!AppOptions.isShowCodeCust) {
            findViewById(com.taldavik.delivery.R.id.layoutCode).setVisibility(8);
        }


        // In mode 11 the customer radio is preselected. In modes 7 and 11, the parent-account row
        // is hidden when the session's parent account differs from the all-zero value.
        if (BillingUtils.accountMode == 11) {
        	customerRadio.setChecked(true);
        }

        if ((BillingUtils.accountMode == 7 || BillingUtils.accountMode == 11)) {
            if (!BillingUtils.userSession.parentAccountGuid.equals("00000000-0000-0000-0000-000000000000")) {
            	findViewById(com.taldavik.delivery.R.id.layoutPartAcc).setVisibility(View.GONE);
            }
        }

        // Mode 15 hides the delete row.
        if (BillingUtils.accountMode == 15) {
        	findViewById(com.taldavik.delivery.R.id.layoutDelete).setVisibility(View.GONE);
        }

        super.startSetting();
        // Name repeats are skipped if either the customer-specific option or the global option
        // allows them.
        skipNameCheck = SettingsActivity.allowCustNameRepeat || AppOptions.isAllowNamesRepeat;
    }

    @Override
    public final void setCodeText(String code) {
        try {
            // A code that StrToDouble turns into 0.0 goes to the name field. Any other code fills
            // both phone and mobile; for example, 0551234 parses to 551234.
            if (ArbConvert.StrToDouble(code) == 0.0d) {
                nameEdit.setText(code);
            } else {
                phoneEdit.setText(code);
                mobileEdit.setText(code);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc746", e);
        }
    }

    public final class FingerprintClearListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only the in-memory value is cleared. The empty fingerprint reaches the database when
            // the card is next saved through bindOrderParam.
            fingerprint = "";
            fingerprintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * This is the row count that isUniqueValue compares against; it is set in the static
     * initializer.
     */
    public final static int ZERO_VALUE;
	static
    {
    ZERO_VALUE = 0;
    }

    /**
     * Builds a WHERE clause that excludes the row with guid and matches fieldName
     * case-insensitively by upper-casing both sides. filterWhere is appended when it is non-empty.
     * Returns true only when no row matches. Any exception is logged and gives false, which
     * validateBeforeSave reports as a repeat.
     */
    public static boolean isUniqueValue(String tableName, String fieldName, String value, String guid, String filterWhere)
    {
        boolean bool = false;
        String where;

    	try {    		
		      where = " GUID <> '" + guid + "' and upper(" + fieldName + ") = '" +
		      ArbGlobal.restoreCurrectSQL(value.toUpperCase()) + "' ";
		   
		      if(!(filterWhere.equals("")))
		        where = where + " and " + filterWhere; 
		
		      bool = (AppUtil.getConnection().getCount(tableName, where) == ZERO_VALUE);
    	} catch(Exception e) {
    		ArbGlobal.addError("DB242",e);
    	}
    	
        return bool;
    }
    
    
    public static void syncGuid(CardCustomers context) {
        try {
            // Nothing happens while parentEdit is null. After defaultParentGuid is applied, an
            // empty result falls back to the session's parent account GUID, provided that GUID
            // differs from the all-zero value.
            DbSearchField activeSearch = context.parentEdit;
            if (activeSearch != null) {
                activeSearch.setGUID(context.defaultParentGuid());
                if (!BillingUtils.userSession.parentAccountGuid.equals("00000000-0000-0000-0000-000000000000") && activeSearch.isNullGuid()) {
                    activeSearch.setGUID(BillingUtils.userSession.parentAccountGuid);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1069", e);
        }
    }

	@Override
	public final void onDeleteResult(boolean success, boolean softDelete) {
		// In mode 15 with an activation present, an ActiveDataDeleteThread is started for the
		// current GUID and trimmed name before the superclass handles the result. It starts
		// whether or not success is true.
		if(BillingUtils.accountMode == 15 && AppContext.activation != null)
			new ActiveDataDeleteThread(AppContext.activation, currentGuid, nameEdit.getStr().trim()).start();
		
		super.onDeleteResult(success, softDelete);
	}
	
}
