/*
 * Builds the daily movement report from a date range and filters on account, customer, group,
 * material, user, cost center, store, currency and bill patterns. saveAndApply turns them into
 * SQL, either a call to proDailyMovementReport or an inline select over posted bill items, and
 * passes it with the effect-price flag to DailyMovementPreview through an Intent. startReport must
 * run first: it binds and loads the filter widgets that saveAndApply reads. onOptionsLoaded
 * declares the columns in the inline select's order, which the preview's column indexes depend on.
 */
package acc.app.accapp;

import app.main.AppContext;
import app.main.GeneralReportActivity;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.CustomersEdit;
import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialsEdit;
import acc.app.acclib.StoresEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.SqlText;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class DailyMovementReport extends GeneralReportActivity
{
	/**
	 * Filter widgets are assigned in startReport; saveAndApply reads them, so it relies on
	 * startReport having run.
	 */
	public AccountsEdit accountsEdit;
	public CustomersEdit customersEdit;
	public GroupsEdit groupsEdit;
	public MaterialsEdit materialsEdit;
	public CheckBox effectPriceCheck;
	public CostEdit costEdit;
	public CurrencySpinner currencySpinner;
	public StoresEdit storesEdit;
	
	@Override
	public final void saveAndApply(boolean isLatin)
	{
     	// The base class runs first; if checkSourcesSelected then returns true, no SQL is built
     	// and no intent is prepared.
     	super.saveAndApply(isLatin);	     	
    	try
    	{
    		// Check report sources 
    		if(checkSourcesSelected())    		
    			return;  
    		// Initialize variables    		
    		String accountNameField = AppDatabase.getNameField();
    		// For Latin reports every name column below reads the report name field instead of the
    		// default name field.
    		if(isLatin)
    			accountNameField = AppDatabase.getReportNameField();
    		String dateBegin = startDateEdit.getDate();
    		String dateEnd = endDateEdit.getDateEnd();    		
    		String accountGuid = accountsEdit.getGUID();    		
    		String customerGuid = customersEdit.getGUID();    		
    		String groupGuid = groupsEdit.getReportGUID();    		
    		String materialGuid = materialsEdit.getGUID();    		
    		String userGuid = usersEdit.getGUID();    		
    		String costGuid = costEdit.getReportGUID();  
    		String storeGuid = storesEdit.getReportGUID();  
    		String currencyGuid = currencySpinner.getGUID();  
    		applyGroupFilter(groupsEdit, materialsEdit, currencySpinner, costEdit); 	
    	    String sql;
	    	if(useStoredProcedure)
	    	{
	    		// Arguments are positional: dates, account, customer, group, material, user, cost,
	    		// currency, the Latin flag, a constant true, the report title, store and two
	    		// all-zero GUIDs; their order must match the procedure's parameters.
	    		sql = "EXECUTE proDailyMovementReport '" + dateBegin + "', '" + dateEnd + "' ";
	    		sql += ", " + SqlText.quoteGuid(accountGuid);
	    		sql += ", " + SqlText.quoteGuid(customerGuid);
	    		sql += ", " + SqlText.quoteGuid(groupGuid);
	    		sql += ", " + SqlText.quoteGuid(materialGuid);
	    		sql += ", " + SqlText.quoteGuid(userGuid);
	    		sql += ", " + SqlText.quoteGuid(costGuid);	    		
	    		sql += ", " + SqlText.quoteGuid(currencyGuid);
	    		sql += ", " + SqlText.booleanToSql(isLatin);
		        sql += ", " + SqlText.booleanToSql(true);
		        sql += ", " + SqlText.quoteUnicode(getReportTitle());
	    		sql += ", " + SqlText.quoteGuid(storeGuid);
	    		sql += ", " + SqlText.quoteGuid("00000000-0000-0000-0000-000000000000");
	    		sql += ", " + SqlText.quoteGuid("00000000-0000-0000-0000-000000000000");    		
	    	}
	    	else
	    	{
	    		sql = " select ";
	    		sql += " Bills.Number as BillNumber, ";
	    		sql += "BillsPatternsGUID, ";	    		
	    		sql += "BillsPatterns.IsInput as IsInput, ";	    		
	    		sql += "Coalesce(BillsPatterns." + accountNameField + ", '') as BillNameNum, ";	    		
		        sql += "Bills.Date, ";
	    		sql += "Coalesce(Customers." + accountNameField + ", '') as CustomerName, ";	    		
		        sql += " Materials.Code as MaterialCode, ";
		        sql += "Materials." + accountNameField + " as MaterialName ";	    		
		        // BillItems.Unity 1 to 4 selects Unit2 to Unit5; any other value falls back to the
		        // base Unity column.
		        sql += " , Case BillItems.Unity ";
		        sql += "     When 4 then Materials.Unit5 ";
		        sql += "     When 3 then Materials.Unit4 ";
		        sql += "     When 2 then Materials.Unit3 ";
		        sql += "     When 1 then Materials.Unit2 ";
		        sql += "     else Materials.Unity ";
		        sql += "   end as Unity ";
	
		        // Quantity is divided by the chosen unit's factor, or by 1 for the base unit: 24
		        // stored with Unity 2 and Unit3Fact 12 reads as 2.
		        sql += " , BillItems.Qty / ";
		        sql += "   Case BillItems.Unity ";
		        sql += "     When 4 then Materials.Unit5Fact ";
		        sql += "     When 3 then Materials.Unit4Fact ";
		        sql += "     When 2 then Materials.Unit3Fact ";
		        sql += "     When 1 then Materials.Unit2Fact ";
		        sql += "     else 1 ";
		        sql += "   end as Qty ";
	
		        // QtyIn and QtyOut use the same conversion but keep the quantity only on the side
		        // given by the pattern's IsInput, so one of them is always zero.
		        sql += " ,Case BillsPatterns.IsInput    When 1 then BillItems.Qty    else 0  end / ";
		        sql += "   Case BillItems.Unity ";
		        sql += "     When 4 then Materials.Unit5Fact ";
		        sql += "     When 3 then Materials.Unit4Fact ";
		        sql += "     When 2 then Materials.Unit3Fact ";
		        sql += "     When 1 then Materials.Unit2Fact ";
		        sql += "     else 1 ";
		        sql += "   end as QtyIn ";
	
		        sql += " ,Case BillsPatterns.IsInput    When 1 then 0    else BillItems.Qty  end / ";
		        sql += "   Case BillItems.Unity ";
		        sql += "     When 4 then Materials.Unit5Fact ";
		        sql += "     When 3 then Materials.Unit4Fact ";
		        sql += "     When 2 then Materials.Unit3Fact ";
		        sql += "     When 1 then Materials.Unit2Fact ";
		        sql += "     else 1 ";
		        sql += "   end as QtyOut ";	    		        	        
		        // Total is selected as 0; DailyMovementPreview writes column 17 when the price is
		        // non-zero in left-to-right layout.
		        sql += ", BillItems.Price as Price, BillItems.Disc as Disc, BillItems.Extra as Extra, BillItems.VAT as VAT, BillItems.VATCelsius as VATRate, 0 as Total ";
		        sql += ", Stores." + accountNameField + " as StoreName ";
		        sql += " , Coalesce(Cost." + accountNameField + " ,'') as CostName, Coalesce(Users." + accountNameField + ", '') as UserName, Bills.Guid as BillGUID, Materials.Guid as MaterialGUID, Bills.Total as BillTotal, Bills.TotalNet as BillTotalNet ";
		        sql += " from BillItems ";
		        // Inner joins drop items whose bill, pattern, material, customer account or store
		        // row is missing; customer, user and cost are left joins with Coalesce giving
		        // blank names.
		        sql += " inner join Bills on Bills.Guid = BillItems.ParentGUID ";
		        sql += " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
		        sql += " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
		        sql += " inner join Accounts on Accounts.Guid = Bills.CustAccGUID ";
		        sql += " inner join Stores on Stores.Guid = BillItems.StoreGUID ";
		        sql += " left join Customers on Customers.Guid = Bills.CustGUID ";
		        sql += " left join Users on Users.Guid = Bills.UserGUID ";
		        sql += " left join Cost on Cost.GUID = BillItems.CostGUID "; 	    		
		        // Both date bounds are inclusive; recycled and unposted bills are excluded.
		        sql += " where Bills.Date >= '" + dateBegin + "'";
		        sql += " and Bills.Date <= '" + dateEnd + "'";
		        sql += " and (Bills.IsRecycleBin = 0) ";
		        sql += " and (Bills.IsPosted = 1) ";    
	    		// Each optional filter below is appended only when its GUID differs from the
	    		// all-zero GUID.
	    		if(!accountGuid.equals("00000000-0000-0000-0000-000000000000"))
	        		sql += " and Bills.CustAccGUID = '" + accountGuid + "'";
	        	if(!customerGuid.equals("00000000-0000-0000-0000-000000000000"))
	        		sql += " and Bills.CustGUID = '" + customerGuid + "'";	        		    	
	    		if(!groupGuid.equals("00000000-0000-0000-0000-000000000000"))
	    		{	    			
	        		// Group, cost and store expand the chosen GUID through AppContext lists and
	        		// match with IN, while account, customer, material and user match a single
	        		// GUID.
	        		sql += " and (Materials.GroupGUID in (" + AppContext.getGroupsList(groupGuid) + ")) ";
	    		}
	    		if(!materialGuid.equals("00000000-0000-0000-0000-000000000000"))
	    			sql += " and BillItems.MaterialGUID = '" + materialGuid + "'";
	        	if(!userGuid.equals("00000000-0000-0000-0000-000000000000"))
	        		sql += " and Bills.UserGUID = '" + userGuid + "'";
				if(!costGuid.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and (BillItems.CostGUID in (" + AppContext.getCostsList(costGuid) + ")) ";
				if(!storeGuid.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and (BillItems.StoreGUID in (" + AppContext.getStoresList(storeGuid) + ")) ";
				String patterns = getPatternsList();
	        	// An empty pattern list adds no pattern filter.
	        	if(!patterns.equals(""))
	        		sql += " and BillsPatternsGUID in (" + patterns + ")";
		        // Ordering by date, bill number, pattern order and item number keeps each bill's
		        // items together in item order.
		        sql += " order by Bills.Date, Bills.Number, BillsPatterns.Ord, BillItems.Number ";
	    	}
         	// Show report
	    	reportType = getLang(R.string.daily_movement_preview);
	    	Intent activity = new Intent(this, DailyMovementPreview.class);
			activity.putExtra("sql", sql);
			// Read back in DailyMovementPreview as the isEffectPrice extra.
			activity.putExtra("isEffectPrice", effectPriceCheck.isChecked());
			putReportExtras(activity, isLatin);
    	}
    	catch(Exception e)
    	{
    		ArbGlobal.addError("Acc296", e);
    	}
	}

	@Override
	public final int getLayoutId()
	{
		// Sets reportKey as a side effect each time the layout id is requested.
		reportKey = "daily_movement_report";
		return R.layout.daily_movement_report;
	}

	@Override
	public final int getTitleId()
	{
		return R.string.daily_movement_report;
	}

	@Override
	public final void onOptionsLoaded()
	{		
		// Options are added in the inline select's column order, one slot per call, so label
		// options keep hidden columns such as the number, pattern GUID and IsInput in place.
		addLabelOption("BillNumber");
		addLabelOption("BillsPatternsGUID");
		addLabelOption("IsInput");
		addPriceOption(2, R.string.type_bill, "BillNameNum");
		addSpecialOption(2, R.string.acc_date, "Date");
		addPriceOption(2, R.string.customer, "CustomerName");		
		addPriceOption(1.5, R.string.material_code, "MaterialCode").enableOption = false;
		addPriceOption(2.5, R.string.materials, "MaterialName");
		// With fewer than two allowed columns, Unity is kept only as a hidden label.
		if(AppOptions.getMaxColumns() < 2)
			addLabelOption("Unity");
		else
			addPriceOption(1.5, R.string.unity, "Unity").enableOption = false;
		addFixedOption(R.string.qty, "Qty");
		// The stored-procedure path fills the QtyIn and QtyOut slots with two Qty labels, so later
		// columns keep the same positions.
		if(useStoredProcedure)
		{
			addLabelOption("Qty");
			addLabelOption("Qty");
		}
		else
		{
			addFixedOption(R.string.qty_in, "QtyIn").enableOption = false;
			addFixedOption(R.string.qty_out, "QtyOut").enableOption = false;
		}
		addSwitchOption(R.string.price, "Price");
		addSwitchOption(R.string.discount, "Disc").enableOption = false;
		addSwitchOption(R.string.acc_extra, "Extra").enableOption = false;
		addSwitchOption(R.string.vat, "VAT").enableOption = false;
		addSwitchOption(R.string.vat_rate, "VATRate").enableOption = false;
		addSwitchOption(R.string.total, "Total");
		addPriceOption(1, R.string.store, "StoreName").enableOption = false;
		// The cost center column is shown only when stock management is allowed, as is the cost
		// filter in startReport.
		if(AppOptions.canManageStock())
			addPriceOption(1, R.string.cost_center, "CostName").enableOption = false;
		else
			addLabelOption("CostName");
		addPriceOption(1.5, R.string.user, "UserName").enableOption = false;		
		// Trailing GUID and bill total columns are hidden labels that the preview reads by
		// position, 21 to 24.
		addLabelOption("BillGUID");
		addLabelOption("MaterialGUID");
		addLabelOption("BillTotal");
		addLabelOption("BillTotalNet");
	}		
	
	@Override
	public void startReport(View view)
	{

        super.startReport(view);

		accountsEdit = (AccountsEdit) view.findViewById(R.id.editAccounts);
		accountsEdit.loadLeafAccounts(this);		
		customersEdit = (CustomersEdit) view.findViewById(R.id.editCustomers);
		customersEdit.loadCustomers(this);		
		groupsEdit = (GroupsEdit) view.findViewById(R.id.editGroups);
		groupsEdit.loadGroups(this, false);		
        materialsEdit = (MaterialsEdit) view.findViewById(R.id.editMaterials);
		materialsEdit.loadMaterials(this, false);		
		effectPriceCheck = (CheckBox) view.findViewById(R.id.checkEffectPrice);		
		costEdit = (CostEdit) view.findViewById(R.id.editCost);
		costEdit.loadCosts(this);		
		currencySpinner = (CurrencySpinner) view.findViewById(R.id.spinnerCurrency);
		currencySpinner.loadCurrencies(this, false, false);		
        storesEdit = (StoresEdit) view.findViewById(R.id.editStores);
		storesEdit.loadStores(this);

		// Without stock management the cost layout is left as the layout defines it and the cost
		// widget's tag is cleared.
		if(AppOptions.canManageStock())
			view.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
		else
			costEdit.setTag(null);
		// The currency filter is shown only for part-currency setups using the stored procedure,
		// the only path that passes currencyGuid.
		if(AppOptions.isPartCurrency && useStoredProcedure)
			view.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);
		addSourcesReport("", true, false, false, false, false);		
	}
	
	public void clickCancel(View view)
	{
		// Closes the activity without building a report.
		finish();
	}	
	
	@Override
    public final void setEndHistory()
    {
		super.setEndHistory();
		// A history GUID other than the all-zero one is loaded into the material filter after the
		// base handling.
		if(!historyGUID.equals("00000000-0000-0000-0000-000000000000"))
		{
     		materialsEdit.setGUID(historyGUID);
		}
    }

}
