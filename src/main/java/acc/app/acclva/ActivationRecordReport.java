/*
 * Provides the filter screen for the activation movement report. onOptionsLoaded declares the
 * report columns, and startReport binds the customer, ID and checkbox views. applyScanResult then
 * builds a SQL query over ActivationMovement from those inputs and opens ActivationRecordPreview
 * with the query and report captions as intent extras.
 */
package acc.app.acclva;

import app.main.AppContext;
import app.main.GeneralReportActivity;

import acc.app.acclib.CustomersEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbDbBarcodeEdit;
import acc.db.arbdatabase.ReportFilter;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class ActivationRecordReport extends GeneralReportActivity{

	public CheckBox checkDaily;
	public CheckBox checkUpdate;
	public CustomersEdit editCustomers;
	public ArbDbBarcodeEdit editId;

	@Override
	public final void onOptionsLoaded(){
		// The order of these options sets the column indexes that ActivationRecordPreview reads.
		addPriceOption(1,R.string.activation_number,"ID");
		addPriceOption(2,R.string.customer,"CustomerName");
		addSpecialOption(1,R.string.acc_date,"Date");
		addLinkOption(1,R.string.time,"Time").visible = false;
		addFilterOption(1,R.string.price,"Price");
		addFilterOption(1,R.string.previous_activation,"PreviousBalance").visible = false;
		addFilterOption(1,R.string.current_activation,"CurrentBalance").visible = false;
		addFilterOption(1,R.string.previous_balance,"PreviousBox").visible = false;
		addFilterOption(1,R.string.current_balance,"CurrentBox");
		addPriceOption(1.5,R.string.operation,"Operation");
		addPriceOption(2,R.string.previous_type,"PreviousType");
		addPriceOption(2,R.string.current_type,"CurrentType");
		addPriceOption(1,R.string.user,"UserName").visible = false;
		
		// These columns carry the GUIDs, active types and app ID that the preview needs to fill in
		// names and type labels.
		addLabelOption("UserGUID");
        addLabelOption("CustomerGUID");
        addLabelOption("PreviousActive");
        addLabelOption("CurrentActive");
        addLabelOption("AppID");
        
        
	}
	@Override
	public final void applyScanResult(boolean scan, ReportFilter filter) {
		super.applyScanResult(scan, filter);
		try{
			String sql;
			
			int id = editId.getInt();
			String custId = editCustomers.getGUID();
			dateFrom = startDateEdit.getDate();
			dateTo = endDateEdit.getDateEnd();
			String search = editCustomers.getName();

			// The columns selected as empty strings are placeholders that the preview fills in;
			// each selected column lines up with a declared option.
			sql = " select '' as CustomerName, ID, DateTime as Date, DateTime as Time, Price, PreviousBalance, CurrentBalance, PreviousBox, CurrentBox, Operation, '' as PreviousType, '' as CurrentType, '' as UserName, UserGUID, CustomerGUID, PreviousActive, CurrentActive, AppID from ActivationMovement ";
			sql += " where DateTime >= '"+dateFrom+"' ";
			sql += " and DateTime <= '"+dateTo+"'";
			// The zero GUID means no customer was chosen, so rows from all customers are included.
			if (!custId.equals("00000000-0000-0000-0000-000000000000"))
				sql += " and (CustomerGUID = '"+custId+"') ";
			if (id!=0)
				sql += " and (ID = "+id+") ";
			// Daily operations are hidden unless checkDaily is ticked; a specific ID bypasses
			// this, so searching ID 5 also shows its daily rows.
			if(!checkDaily.isChecked()&&id==0)
				sql += " and (Operation <> 'Daily') ";
			
			// Zero-price rows are dropped only when both boxes are unticked and no ID was given.
			// Ticking checkDaily alone therefore also keeps them.
			if (!checkUpdate.isChecked()&&!checkDaily.isChecked()&&id==0)
				sql += " and (Price <> 0) ";
			// Newest movements come first.
			sql += " order by DateTime DESC  ";    
		
			Intent intent = new Intent(this,ActivationRecordPreview.class);
			intent.putExtra("typeReport", AppDatabase.getString(R.string.activation_record));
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
		editId = (ArbDbBarcodeEdit)v.findViewById(R.id.editID);
		editId.attach(this);
		checkDaily = (CheckBox)v.findViewById(R.id.checkDaily);
		checkUpdate = (CheckBox)v.findViewById(R.id.checkUpdate);
		// Without activation settings the screen is closed with an error.
		if(AppContext.activation.settings==null)
			errorSettingClose();
		// A positive ID passed in by the caller pre-fills the ID filter.
		int id = getExtrasInt("ID");
		if(id>0)
			editId.setInt(id);
	}
	@Override
	public final int getLayoutId(){
		layoutName = "activation_movement_report";
		return R.layout.activation_movement_report;
	}
	
	@Override
	public final int getTitleId(){
		return R.string.activation_record;
	}
}
