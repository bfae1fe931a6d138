/*
 * Provides a search field over visible Customers rows in the main database. Searches also match on
 * Phone and Mobile, and the list is narrowed by BillingUtils.accountScopeFilter. A caller can then
 * restrict it to customers whose accounts fit a balance type and currency. Besides the card, it
 * exposes an account statement and an optional sales report, each gated by accountMode and view
 * rights. getTitle picks the customer or supplier label from the linked account.
 */
package acc.app.acclib;

import app.main.BillingUtils;
import app.pos.tables.PosBillList;

import acc.app.accapp.CardCustomers;
import acc.app.accapp.CustomerAccountStatementReport;
import acc.app.accapp.SalesPosReport;
import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.DbRowAdapter;
import acc.db.arbdatabase.DbSearchField;
import acc.db.arbdatabase.TitledDialog;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import com.taldavik.delivery.R;

public class CustomersEdit extends DbSearchField {

	/**
	 * When false, the second report has no label and no class.
	 */
	public boolean showSalesReport = false;
	
	public CustomersEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void loadCustomers(ArbBaseActivity currentActivity){
		tableName = "Customers";
		nameField = AppDatabase.getNameField();
		nameWhenEmpty = AppDatabase.getAltNameField();
		// Searches also match on the Phone and Mobile columns, not only on the name.
		searchField1 = "Phone";
		searchField2 = "Mobile";
		// Codes show only when both code options are on and SettingsActivity.allowCustNameRepeat
		// is true.
		showCode = AppOptions.isShowCode && AppOptions.isShowCodeCust;
		if(showCode && !SettingsActivity.allowCustNameRepeat)
			showCode = false;
		extraWhere = "(IsView=1)";
		setOrderField(false);
		
		final int alertId = SettingsActivity.alertPurchaseId;
		
		// A non-empty scope clause is appended, and useRedIcon is called.
		String where = BillingUtils.accountScopeFilter();
        if(!where.equals("")){
        	extraWhere += where;
        	useRedIcon();
        }
		
		super.init(currentActivity, AppDatabase.getDb());
	}
	
	/**
	 * Appends to extraWhere, and loadCustomers resets extraWhere. So this must be called after
	 * loadCustomers, and each extra call stacks the clauses again. global also admits accounts
	 * with UseCurrencyID 0 or 1, or with the given currencyGuid.
	 */
	public final void applyCurrencyFilter(String currencyGuid, boolean global){
		extraWhere = extraWhere + " and (IsViewPos=1) ";
		if(global){
			extraWhere += " and (AccountGUID in (select GUID from Accounts where (TypeBalance = 0 or TypeBalance = 1) and (IsView = 1) and (UseCurrencyID = 0 or UseCurrencyID = 1 or CurrencyGUID = '"+currencyGuid+"' ) )) ";
		}
		else{
			extraWhere = extraWhere + " and (AccountGUID in (select GUID from Accounts where (TypeBalance = 0 or TypeBalance = 1) and (IsView = 1) )) ";
		}
	}
	
	/**
	 * Returns the supplier label only when the customer's linked account has TypeBalance 2. It
	 * returns the customer label in every other case: the all-zero GUID, a missing value read as
	 * 0, or any exception.
	 */
	public int getTitle(){
		try{
			String guid = this.getGUID();
			
			if(guid.equals("00000000-0000-0000-0000-000000000000"))
				return R.string.customer;
			
			if(AppDatabase.getDb().getValueInt("Accounts", "TypeBalance",
						  "GUID in (select AccountGUID from Customers where GUID = '"+guid+"') ", 0) == 2)
				return R.string.supplier;
			
			return R.string.customer;
		}
		catch (Exception e){
			return R.string.customer;
		}
	}
	
	@Override
	public final DbRowAdapter createLocalAdapter(TitledDialog dlg, ArbDbSQL db, String where) {	
		PosBillList adapter = new PosBillList(2);
		adapter.loadRows(null, dlg, db, where, this.showCode, "", this.nameField, -1, AppOptions.isShowImageCard);
		
		return adapter;
	}
	
	@Override
	public String getCardText(){
		return AppDatabase.getString(R.string.card_customers_supplier);
	}
	
	@Override
	public String getReportText(){
		return AppDatabase.getString(R.string.account_statement);
	}

	@Override
	public String getReport2Text(){
		if(!showSalesReport)
			return "";
		else
			return AppDatabase.getString(R.string.sales_report);
	}
	
	@Override
	public final Class<?> getCardClass(){
		if(AppDatabase.isRestricted())
			return null;
		
		if(!BillingUtils.canView("card_customers"))
			return null;
		
		return CardCustomers.class;
	}
	
	/**
	 * The statement report is offered for accountMode 1, 7, 10, 12 or 15, and only with the
	 * account_statement view right.
	 */
	@Override
	public final Class<?> getReportClass(){
		if(BillingUtils.accountMode != 1
			&& BillingUtils.accountMode != 12
			&& BillingUtils.accountMode != 15
			&& BillingUtils.accountMode != 10
			&& BillingUtils.accountMode != 7)
			return null;
		
		if(!BillingUtils.canView("account_statement"))
			return null;
		
		return CustomerAccountStatementReport.class;
	}
	
	/**
	 * The sales report accepts the same modes plus 11. It also needs showSalesReport and the
	 * sales_report view right.
	 */
	@Override
	public final Class<?> getReport2Class(){
		if(BillingUtils.accountMode != 1
			&& BillingUtils.accountMode != 12
			&& BillingUtils.accountMode != 15
			&& BillingUtils.accountMode != 10
			&& BillingUtils.accountMode != 7
			&& BillingUtils.accountMode != 11)
			return null;
		
		if(!showSalesReport)
			return null;
		
		else if(!BillingUtils.canView("sales_report"))
			return null;
		
		return SalesPosReport.class;
	}

}
