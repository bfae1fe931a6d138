/*
 * Screen for choosing six accounts and a quick-balance flag, moving values between account pickers
 * and static settings fields. onCreate inflates the layout, binds each picker and fills its list,
 * then calls loadSettings to copy the static values into the widgets; onSettingsSaved copies them
 * back. The static fields on SettingsActivity and AppSettings are the shared state, so both
 * methods must pair each widget with the same field. Any exception during setup is logged and the
 * screen is closed through errorSettingClose.
 */
package acc.app.accapp;

import acc.app.acclib.AccountsEdit;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.AppSettings;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.main.BillingUtils;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class SettingAccounts extends SettingsActivity{


    public CheckBox checkShowBalances;

    /**
     * These four pickers are filled with loadViewAccounts in onCreate.
     */
    public AccountsEdit accountBoxEdit;
    public AccountsEdit accountBankEdit;
    public AccountsEdit accountExpensesEdit;
    public AccountsEdit accountRevenueEdit;
	/**
	 * These two are filled with loadLeafAccounts instead, and are read-only for non-admin users.
	 */
	public AccountsEdit goodsLastAccountEdit;
	public AccountsEdit goodsAnotherAccountEdit;
	
	@Override
    public final void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or each lookup returns null and
        // the first call on it throws into the catch.
        this.setContentView(R.layout.setting_accounts);
        try { 	
			ImageView imageView = (ImageView) this.findViewById(R.id.imageMenu);
			imageView.setOnClickListener(new SettingsActivity.MenuClickListener());
			TextView txtTitle = (TextView) this.findViewById(R.id.textTitle);
			txtTitle.setText(R.string.accounts_setting);
			txtTitle.setOnClickListener(new ArbBaseActivity.ProcessorClickListener());
			txtTitle.setOnLongClickListener(new ArbBaseActivity.ProcessorLongClickListener());
			setLayoutColorAndLang();
			
			checkShowBalances = (CheckBox) this.findViewById(R.id.checkShowBalancesQuick);

			accountBoxEdit = (AccountsEdit) this.findViewById(R.id.editAccountBox);
			accountBoxEdit.loadViewAccounts(this);

            accountBankEdit = (AccountsEdit) this.findViewById(R.id.editAccountBank);
            accountBankEdit.loadViewAccounts(this);

            accountExpensesEdit = (AccountsEdit) this.findViewById(R.id.editAccountExpenses);
            accountExpensesEdit.loadViewAccounts(this);

            accountRevenueEdit = (AccountsEdit) this.findViewById(R.id.editAccountRevenue);
            accountRevenueEdit.loadViewAccounts(this);

            goodsLastAccountEdit = (AccountsEdit) this.findViewById(R.id.editAccGoodsLast);
            goodsLastAccountEdit.loadLeafAccounts(this);

            goodsAnotherAccountEdit = (AccountsEdit) this.findViewById(R.id.editAccGoodsAnother);
            goodsAnotherAccountEdit.loadLeafAccounts(this);
			// Non-admins still see the stored values, because loadSettings runs after this, but
			// cannot change them. onSettingsSaved still writes both GUIDs back.
			if (!BillingUtils.isAdmin) {
				goodsLastAccountEdit.setEnabled(false);
				goodsAnotherAccountEdit.setEnabled(false);
			}

            // Runs last so every widget is bound and its list loaded before setGUID is called on
            // it.
            loadSettings();
	    } catch (Exception e) {
		    ArbGlobal.addError("Acc330", e);
            this.errorSettingClose();
	    }
    } //onCreate

	@Override
	public final void onSettingsSaved() {
		try { 
			// Fields are overwritten in order. An exception midway leaves the earlier fields
			// updated and the later ones unchanged, and it is only logged.
			SettingsActivity.showBalancesQuick = checkShowBalances.isChecked();
            SettingsActivity.accountBoxId = accountBoxEdit.getGUID();
			ArbGlobal.addMes("Set AccBox: "+SettingsActivity.accountBoxId);
            SettingsActivity.accountBankId = accountBankEdit.getGUID();
            SettingsActivity.accountExpensesId = accountExpensesEdit.getGUID();
            SettingsActivity.accountRevenueId = accountRevenueEdit.getGUID();
			AppSettings.serverGuid = goodsLastAccountEdit.getGUID();
			AppSettings.secretGuid = goodsAnotherAccountEdit.getGUID();
		} catch (Exception e) {
		    ArbGlobal.addError("Acc330", e);
	    }
	}
	
	
	/**
	 * Mirror of onSettingsSaved. It needs every field bound first, or the first line throws on a
	 * null checkbox.
	 */
	public final void loadSettings() {
		checkShowBalances.setChecked(SettingsActivity.showBalancesQuick);
        ArbGlobal.addMes("GET AccBox: "+SettingsActivity.accountBoxId);
        accountBoxEdit.setGUID(SettingsActivity.accountBoxId);
        accountBankEdit.setGUID(SettingsActivity.accountBankId);
        accountExpensesEdit.setGUID(SettingsActivity.accountExpensesId);
        accountRevenueEdit.setGUID(SettingsActivity.accountRevenueId);
		goodsLastAccountEdit.setGUID(AppSettings.serverGuid);
		goodsAnotherAccountEdit.setGUID(AppSettings.secretGuid);
	}
	
}
