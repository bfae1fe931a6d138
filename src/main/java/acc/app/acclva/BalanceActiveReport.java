/*
 * Provides the filter screen for the activation balance report. The user picks one customer or all
 * customers, and applyScanResult builds a grouped SQL sum of nonzero prices per activation over
 * the date range. It then opens BalanceActivePreview with the query and report captions as extras.
 * startReport binds the customer field and closes the screen when activation settings are missing.
 */
package acc.app.acclva;

import app.main.AppContext;
import app.main.GeneralReportActivity;

import acc.app.acclib.CustomersEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ReportFilter;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class BalanceActiveReport extends GeneralReportActivity{

	public CustomersEdit editCustomers;

	@Override
	public final void onOptionsLoaded(){
		// The column order set here is the one BalanceActivePreview indexes: 0 name, 1 ID, 2
		// price, 3 system, 4 type, 5 customer GUID, 6 app ID, 7 active type.
		addPriceOption(1.5,R.string.customer,"CustomerName");
		addPriceOption(1,R.string.activation_number,"ID");
		addPriceOption(1,R.string.price,"Price");
		addPriceOption(1,R.string.system,"SystemName");
		addPriceOption(2.5,R.string.acc_type,"Type");
	    
		addLabelOption("CustomerGUID");
        addLabelOption("AppID");
        addLabelOption("CurrentActive");
	}
	
	@Override
	public final void applyScanResult(boolean scan, ReportFilter filter) {
		String customerId = editCustomers.getGUID();
		// The zero GUID means "all customers".
		boolean IsCustomerAll = customerId.equals("00000000-0000-0000-0000-000000000000");
		super.applyScanResult(scan, filter);
		try{
			String sql;
			dateFrom = startDateEdit.getDate();
			dateTo = endDateEdit.getDateEnd();
			String search = editCustomers.getName();
		
			//customer/s 
			String CustomerInSQL;
			if(IsCustomerAll){//user select all customer/s
				// For all customers, the GUID list from ActivationUtil goes into the IN clause
				// unquoted, while a single GUID is quoted below.
				customerId = ActivationUtil.getCustomerGuids();
				if(customerId.equals("00000000-0000-0000-0000-000000000000") || customerId.equals("")){
					// If there are no customers, a message is shown and no report is opened.
					AppDatabase.showMessage(R.string.meg_check_customer);
					return;
				}else
					CustomerInSQL = customerId;
			}
			else//user select one customer
				CustomerInSQL = "'"+customerId+"'";
		    
			// Prices are summed per ID, customer, app and active type.
			sql = " select '' as CustomerName, ID, sum(Price) as Price, '' as SystemName, '' as Type, CustomerGUID, AppID, CurrentActive from ActivationMovement ";
			sql += " where DateTime >= '"+dateFrom+"' ";
			sql += " and DateTime <= '"+dateTo+"'";
			sql += " and CustomerGUID in ("+CustomerInSQL + ") ";
			sql += " and (Price <> 0) ";
			sql += " group by ID, CustomerGUID, AppID, CurrentActive ";    
			// Ordering by CustomerGUID keeps each customer's rows together; the preview starts a
			// new header each time the GUID changes.
			sql += " order by CustomerGUID, AppID, ID ";    
			
			Intent intent = new Intent(this,BalanceActivePreview.class);
			intent.putExtra("typeReport", AppDatabase.getString(R.string.activation_balance_record));
			intent.putExtra("dateFrom", dateFrom);
			intent.putExtra("dateTo", dateTo);
			intent.putExtra("currencyReport", "");
			intent.putExtra("searchReport", search);
			intent.putExtra("sql", sql);
			startActivity(intent);	
		}
		catch(Exception e){
			ArbGlobal.addError("Acc307",e);
		}
	}
	
	@Override
	public void startReport(View v) {
		super.startReport(v);
		editCustomers = (CustomersEdit)v.findViewById(R.id.editCustomers);
		editCustomers.loadCustomers(this);
		if(AppContext.activation.settings==null)
			errorSettingClose();
	}
	@Override
	public final int getLayoutId(){
		layoutName = "activation_balance_report";
		return R.layout.balance_active_report;
	}
	
	@Override
	public final int getTitleId(){
		return R.string.activation_balance_record;
	}

}
