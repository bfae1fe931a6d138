/*
 * Gathers filter, price and unit choices for a materials profit report and turns them into SQL
 * that is handed to MaterialsProfitsPreview. startReport binds the selector widgets from the
 * layout and shows or hides sections according to app options. onOptionsLoaded registers result
 * columns whose keys match the aliases produced by the query. saveAndApply reads every selector,
 * then either builds an EXECUTE call to proMaterialsProfits or composes a grouped select over
 * posted bills plus an optional previous-balance query, and sends them with the report flags in an
 * Intent.
 */
package acc.app.accapp;

import app.main.AppContext;
import app.main.BillingUtils;
import app.main.GeneralReportActivity;

import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialsEdit;
import acc.app.acclib.PartsEdit;
import acc.app.acclib.PricePolicySpinner;
import acc.app.acclib.PriceSpinner;
import acc.app.acclib.StoresEdit;
import acc.app.acclib.UnitySpinner;
import acc.app.acclib.UsersEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.SqlText;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class MaterialsProfitsReport extends GeneralReportActivity {
	
	public UsersEdit usersEdit3;
	public GroupsEdit groupsEdit;
	public MaterialsEdit materialsEdit;
	public StoresEdit storesEdit;
	public PartsEdit partsEdit;
	public PriceSpinner priceSpinner;
	public PricePolicySpinner pricePolicySpinner;
	public TextView textPricePolicy;
	public CheckBox checkIncludeTax;
	public CheckBox checkEmptyMaterials;
	public CheckBox checkServiceMaterials;
	public CheckBox checkShowPreviousBalance;
	public CurrencySpinner currencySpinner;
	public CostEdit costEdit;
	public UnitySpinner unitySpinner;
	/**
	 * Initial selection of the price spinner; index 0 is also the only price choice that enables
	 * the price policy.
	 */
	public static final int DEFAULT_INDEX = 0;
	
	@Override
	public void startReport(View parent) {
		// The base report setup runs before this report binds and loads its own selectors.
		super.startReport(parent);
		usersEdit3 = (UsersEdit) parent.findViewById(R.id.editUsers);
		usersEdit3.loadUsers(this);
		groupsEdit = (GroupsEdit) parent.findViewById(R.id.editGroups);
		groupsEdit.loadGroups(this, false);
		materialsEdit = (MaterialsEdit) parent.findViewById(R.id.editMaterials);
		materialsEdit.loadMaterials(this, false);
		storesEdit = (StoresEdit) parent.findViewById(R.id.editStores);
		storesEdit.loadStores(this);
		partsEdit = (PartsEdit) parent.findViewById(R.id.editParts);
		partsEdit.loadParts(this);
		textPricePolicy = (TextView) parent.findViewById(R.id.textPricePolicy);
		priceSpinner = (PriceSpinner) parent.findViewById(R.id.spinnerPrice);
		priceSpinner.fillPriceItems(this, true);
		priceSpinner.setSelection(DEFAULT_INDEX);
		costEdit = (CostEdit) parent.findViewById(R.id.editCost);
		costEdit.loadCosts(this);
		checkIncludeTax = (CheckBox) parent.findViewById(R.id.checkIncludeTax);
		checkEmptyMaterials = (CheckBox) parent.findViewById(R.id.checkEmptyMaterials);
		checkServiceMaterials = (CheckBox) parent.findViewById(R.id.checkServiceMaterials);
		checkShowPreviousBalance = (CheckBox) parent.findViewById(R.id.checkShowPreviousBalance);
		// At price index 0 the policy spinner and its label are enabled; any other index disables
		// both and greys the label. saveAndApply follows the same rule when it checks policy
		// permission and when it computes typePrice.
		priceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public final void onNothingSelected(AdapterView<?> arg0) {
				
			}
			@Override
			public final void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				try{
					if (priceSpinner.getIndex() == 0){
						pricePolicySpinner.setEnabled(true);
						textPricePolicy.setEnabled(true);
						textPricePolicy.setTextColor(-16777216);
					}else{
						pricePolicySpinner.setEnabled(false);
						textPricePolicy.setEnabled(false);
						textPricePolicy.setTextColor(-6250336);
					}
				}catch(Exception ex){
					// Errors here are logged under the same code that saveAndApply uses, so a
					// failing widget does not stop the screen.
					ArbGlobal.addError("Acc460", ex);
				}
			}
			
		});
		pricePolicySpinner = (PricePolicySpinner) parent.findViewById(R.id.spinnerPricePolicy);
		pricePolicySpinner.fillPolicyItems(this);
		// The policy defaults to its second item.
		pricePolicySpinner.setSelection(1);

		currencySpinner = (CurrencySpinner) parent.findViewById(R.id.spinnerCurrency);
		currencySpinner.loadCurrencies(this, false, false);
		unitySpinner = (UnitySpinner) parent.findViewById(R.id.spinnerUntis);
		unitySpinner.fillUnityItems(this);
		// The unit chooser is hidden when fewer than two unit columns are configured.
		if (AppOptions.getMaxColumns() < 2){
			parent.findViewById(R.id.layoutUnity).setVisibility(View.GONE);
		}
		if (BillingUtils.appMode == 13){
			parent.findViewById(R.id.layoutStores).setVisibility(View.GONE);
		}		
		// The currency GUID is sent only in the stored procedure call, so the currency section is
		// shown only when that path is used and part currency is on.
		if (AppOptions.isPartCurrency && useStoredProcedure){
			parent.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);
		}
		if (AppOptions.canManageStock()){
			parent.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
		}else{
			// Without stock management the cost section stays hidden and the cost editor's tag is
			// cleared.
			costEdit.setTag(null);
		}
		// Registers the sources selector; checkSourcesSelected and getSourcesValue read it in
		// saveAndApply.
		addSourcesReport("", true, false, false, false, false);
	}
	
	@Override
	public final int getLayoutId() {
		// Sets reportKey as a side effect, so the key is fixed as soon as the layout is requested.
		reportKey = "materials_profits_report";
		return R.layout.materials_profits_report;
	}

	@Override
	public final int getTitleId() {
		return R.string.materials_profits_report;
	}

	@Override
	public final void onOptionsLoaded() {
		// Each key equals a column alias in the query built by saveAndApply. avg is switched off
		// for identifying columns such as code, barcode, ratio, user and store.
		addPriceOption(1, R.string.code, "MaterialCode").avg = false;
		addPriceOption(1, R.string.barcode, "MaterialBarcode").avg = false;
		addPriceOption(2, R.string.acc_name, "MaterialName");
		addPriceOption(1, R.string.unity, "Unity");
		addFilterOption(1, R.string.balance, "Balance");
		addFixedOption(R.string.purchases_qty, "PurchasesQty");
		addFixedOption(R.string.sales_qty, "SalesQty");
		addFilterOption(1, R.string.purchases_cost, "PurchasesCost");
		addFilterOption(1, R.string.average_sales, "SalesCost");
		addFilterOption(1, R.string.profit, "Profit");
		addFilterOption(1, R.string.profit_ratio, "ProfitRatio").avg = false;
		addPriceOption(1, R.string.users, "UserName").avg = false;
		addLabelOption("MaterialGUID");
		addLabelOption("UnitFact");
		// This is the same appMode test that hides the stores section in startReport, so the store
		// name becomes a label option there.
		if (BillingUtils.appMode == 13){
			addLabelOption("StoreName");
		}else{
			addPriceOption(1, R.string.store, "StoreName").avg = false;
		}
		addLabelOption("MaterialPrice");

		addLabelOption("TaxPrice");// سعر الضريبة
		addLabelOption("TaxType");
		addLabelOption("VAT");//مبلغ الضريبة
		
	}
	
	/**
	 * The value is spliced straight into the SQL Case expressions: 1 to 4 pick Unit2 to Unit5 and
	 * their factors, and any other value picks the base unit with factor 1.
	 */
	public final String getUnity(){
		return unitySpinner.getUnity();
	}
	
	@Override
	public final void saveAndApply(boolean openReport) {
		// The base class runs first; the checks below can then abandon the report before any query
		// is built.
		super.saveAndApply(openReport);
		try{
			if (checkSourcesSelected()){
				return;
			}
			if (!priceSpinner.checkPermission()){
				return;
			}
			// Policy permission matters only at price index 0, the one case where the policy
			// spinner is enabled.
			if (priceSpinner.getIndex() == 0 && !pricePolicySpinner.checkPermission()){
				return;
			}
			// n names the localized name column used for materials, users and stores in the
			// select, group by and order by. openReport switches it to the other name field.
			String n = AppDatabase.getNameField();
			if (openReport){
				n = AppDatabase.getOtherNameField(); 
			}
			dateFrom = startDateEdit.getDate();
			dateTo = endDateEdit.getDateEnd();
			String groupGUID = groupsEdit.getReportGUID();
			String materialGUID = materialsEdit.getGUID();
			String storeGUID = storesEdit.getReportGUID();
			String userGUID = usersEdit3.getGUID();
			String costGUID = costEdit.getReportGUID();
			String partGUID = partsEdit.getGUID();
			boolean isIncludeTax = checkIncludeTax.isChecked();
			boolean isEmptyMaterials =  checkEmptyMaterials.isChecked();
			
			applyGroupFilter(groupsEdit, materialsEdit, currencySpinner, costEdit);
			
			// These two options also change the joins and grouping. When they are unchecked, rows
			// for all users or stores merge into one row per material.
			boolean isShowUser = isOptionChecked("UserName");
			boolean isShowStore = isOptionChecked("StoreName");
			String price = priceSpinner.getGUID();
			int indexCost = pricePolicySpinner.getIndex();
			boolean isCost = false;
			// "PriceNull" selects cost mode, with price 0 in the query. Any other value names a
			// Materials column and is used in both the select list and the group by.
			if (price.equals("PriceNull")){
				isCost = true;
				price = "0";
			}else{
				price = "Materials." + price;
			}
			String s = "";
			String sql = "";
			String sql2 = "";
			// Report computed by the proMaterialsProfits procedure
			if (useStoredProcedure){
				// At price index 0 the policy index is added past the end of the price list. For
				// example, with 5 price items and policy index 2, typePrice is 7; price index 3
				// stays 3.
				int typePrice = priceSpinner.getIndex();
				if (typePrice == 0){
					typePrice += priceSpinner.getCount() + pricePolicySpinner.getIndex();
				}
				ArbGlobal.addMes("typePrice: " + typePrice);
				// Arguments are positional, so their order must match the procedure's parameter
				// list.
				String exec = "EXECUTE proMaterialsProfits '" + dateFrom + "', '" + dateTo + "' ";
				exec += ", " + SqlText.quoteGuid(storeGUID);
				exec += ", " + SqlText.quoteGuid(groupGUID);
				exec += ", " + SqlText.quoteGuid(materialGUID);
				exec += ", " + SqlText.quoteGuid(userGUID);
				exec += ", " + SqlText.intToString(typePrice);
				// The unit index is shifted down by one, so the first unit entry is sent as -1.
				exec += ", " + SqlText.intToString (unitySpinner.getIndex() - 1);
				exec += ", " + SqlText.quoteGuid(costGUID);
				exec += ", " + SqlText.quoteGuid(currencySpinner.getGUID());
				exec += ", " + SqlText.booleanToSql(isShowStore);
				exec += ", " + SqlText.booleanToSql(isShowUser);
				exec += ", " + SqlText.quoteGuidOrEmpty(getSourcesValue());
				exec += ", " + SqlText.booleanToSql(openReport);
				exec += ", " + SqlText.booleanToSql(isEmptyMaterials);
				exec += ", " + SqlText.booleanToSql(checkServiceMaterials.isChecked());
				exec += ", " + SqlText.booleanToSql(true);
				exec += ", " + SqlText.quoteGuid(partGUID);
				exec += ", " + SqlText.booleanToSql(checkIncludeTax.isChecked());
				exec += ", " + SqlText.booleanToSql(false);
				exec += ", " + SqlText.booleanToSql(false);
				exec += ", " + SqlText.intToString(0);
				exec += ", " + SqlText.booleanToSql(SettingsActivity.usePriceLastCardReport);
				exec += ", " + SqlText.booleanToSql(false);
				exec += ", " + SqlText.booleanToSql(false);
				sql = exec;
			}else{
				// One row per material, and per user and store when those columns are shown, built
				// from posted bill lines in the date range.
				String sq = " select ";
				sq += " Materials.Code as MaterialCode";
				// The barcode follows the chosen unit: unit 2 gives Barcode3, and anything outside
				// 1 to 4 gives the main Barcode.
				sq += " ,Case " + getUnity();
				sq += "   When 1 then Materials.Barcode2";
				sq += "    When 2 then Materials.Barcode3";
				sq += "    When 3 then Materials.Barcode4";
				sq += "    When 4 then Materials.Barcode5";
				sq += "    else Materials.Barcode ";
				sq += " end as MaterialBarcode,";
				sq += "  Materials." + n;
				sq += " as MaterialName";
				// Balance, PurchasesCost, Profit and ProfitRatio come out of this query as 0; it
				// does not compute them.
				sq += ", 0 as Balance ";
				// Input-bill quantities are summed and converted to the chosen unit. For example,
				// a line with Qty 24 and Unit2Fact 12, with unit 1 chosen, adds 2 to PurchasesQty.
				sq += ",sum(  Case BillsPatterns.IsInput ";
				sq += "   When 0 then 0";
				sq += "    else BillItems.Qty ";
				sq += " end  /  Case " + getUnity();
				sq += "   When 1 then Materials.Unit2Fact";
				sq += "    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end ) as PurchasesQty";
				
				sq += ",sum(  Case BillsPatterns.IsInput ";
				sq += "   When 0 then BillItems.Qty";
				sq += "    else 0 ";
				sq += " end  /  Case " + getUnity();
				sq += "   When 1 then Materials.Unit2Fact";
				sq += "    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end ) as SalesQty ";
				sq += " , 0 as PurchasesCost";
				// Sales value per output line is qty in its own unit times price plus the line's
				// extra minus discount spread per unit. With Qty 10, factor 1, Price 5, Extra 0
				// and Disc 4, the line gives 10 * (5 - 0.4) = 46.
				sq += " ,sum( ";
				sq += " Case BillsPatterns.IsInput";
				sq += "    When 0 then BillItems.Qty";
				sq += "     /";
				sq += "     Case BillItems.Unity";
				sq += "       When 1 then Materials.Unit2Fact";
				sq += "       When 2 then Materials.Unit3Fact";
				sq += "       When 3 then Materials.Unit4Fact";
				sq += "       When 4 then Materials.Unit5Fact";
				sq += "       else 1";
				sq += "     end";
				sq += "      * (";
				sq += "         BillItems.Price";
				sq += "         +";
				sq += "         case BillItems.Qty";
				sq += "            When 0 then 0";
				sq += "            else (BillItems.Extra-BillItems.Disc)/";
				sq += "                (BillItems.Qty";
				sq += "                /";
				sq += "                case BillItems.Unity";
				// Zero factors are replaced by 1 inside the divisor so the per-unit extra/discount
				// share never divides by zero.
				sq += "                  when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end";
				sq += "                  when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end";
				sq += "                  when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end";
				sq += "                  when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end";
				sq += "                  else 1";
				sq += "                end";
				sq += "                )";
				sq += "           end ";
				sq += "      )";
				sq += "    else 0";
				sq += "  end";
				sq += "  ) as SalesCost";

				sq += "  , 0 as Profit";
				sq += "  , 0 as ProfitRatio";
				sq += " ,Case " + getUnity();
				sq += "   When 1 then Materials.Unit2";
				sq += "    When 2 then Materials.Unit3";
				sq += "    When 3 then Materials.Unit4";
				sq += "    When 4 then Materials.Unit5";
				sq += "    else Materials.Unity";
				sq += "  end as Unity ";
				if (isShowUser){
					sq += " , Coalesce(Users.";
					sq += n;
					sq += ", '') as UserName ";
				}else{
					sq += " , '' as UserName ";
				}
				sq += " , Materials.Guid as MaterialGUID ";
				sq += ",Case " + getUnity();
				sq += "   When 1 then Materials.Unit2Fact";
				sq += "    When 2 then Materials.Unit3Fact";
				sq += "    When 3 then Materials.Unit4Fact";
				sq += "    When 4 then Materials.Unit5Fact";
				sq += "    else 1  end as UnitFact";
				if (isShowStore){
					sq += " , Coalesce(Stores.";
					sq += n;
					sq += ", '') as StoreName ";
				}else{
					sq += " , '' as StoreName ";
				}
				// In cost mode MaterialPrice is the literal 0; otherwise it is the selected
				// Materials price column.
				sq += " , " + price + " as MaterialPrice ";
				sq += " , Coalesce(Taxes.Price, 0) as TaxPrice ";
				sq += " , Coalesce(Taxes.Type, 0) as TaxType ";
				// VAT is summed only from output lines with a nonzero quantity.
				sq += " ,sum(";
				sq += "     Case BillsPatterns.IsInput";
				sq += "       When 0 then";
				sq += "        case BillItems.Qty";
				sq += "           When 0 then 0";
				sq += "          else BillItems.VAT";
				sq += "        end";
				sq += "     else 0";
				sq += "   end";
				sq += "   )as VAT ";
				sq += " from BillItems ";
				sq += " inner join Bills on Bills.Guid = BillItems.ParentGUID ";
				sq += " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
				sq += " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
				// TaxGUID is resolved by the database from the joined tables; a missing tax row
				// yields TaxPrice and TaxType 0 through Coalesce.
				sq += " left join Taxes on Taxes.GUID = TaxGUID ";
				if(isShowStore){
					sq += " left join Stores on Stores.Guid = BillItems.StoreGUID ";
				}
				if(isShowUser){
					sq += " left join Users on Users.Guid = Bills.UserGUID ";
				}
				// Only posted bills that are not in the recycle bin count, with both date bounds
				// inclusive.
				sq += " where Bills.Date >= '" + dateFrom + "'";
				sq += " and Bills.Date <= '" + dateTo + "'";
				sq += " and (Bills.IsRecycleBin = 0) ";
				sq += " and (Bills.IsPosted = 1) ";
				if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")){
					sq += " and (Materials.GroupGUID in (" + AppContext.getGroupsList(groupGUID) + ")) ";
				}
				if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")){
					sq += " and BillItems.MaterialGUID = '" + materialGUID + "'";
				}
				if (!userGUID.equals("00000000-0000-0000-0000-000000000000")){
					sq += " and Bills.UserGUID = '" + userGUID + "'";
				}
				if (!storeGUID.equals("00000000-0000-0000-0000-000000000000")){
					sq += " and (BillItems.StoreGUID in (" + AppContext.getStoresList(storeGUID) + ")) ";
				}
				if (!costGUID.equals("00000000-0000-0000-0000-000000000000")){
					sq += " and (BillItems.CostGUID in (" + AppContext.getCostsList(costGUID) + ")) ";
				}
				// Service materials, those whose Type is not 0, are kept only when their check box
				// is ticked.
				sq += " and (Materials.Type = 0 or " + SqlText.booleanToSql(checkServiceMaterials.isChecked()) + " = 1) ";
				if (!partGUID.equals("00000000-0000-0000-0000-000000000000")){
					sq += " and Materials.PartGUID = '" + partGUID + "' ";
				}
			
				// Rows whose chosen-unit factor is zero are dropped, which keeps the PurchasesQty
				// and SalesQty divisions defined.
				sq += " and (Case " + getUnity();
				sq += "   When 1 then Materials.Unit2Fact";
				sq += "    When 2 then Materials.Unit3Fact";
				sq += "    When 3 then Materials.Unit4Fact";
				sq += "    When 4 then Materials.Unit5Fact";
				sq += "    else 1  end <> 0)";
				// The pattern filter is written into s rather than sq so that it still lands
				// before the group by.
				String s2 = getPatternsGUIDs();
				if (!s2.equals("")){
					s += " and BillsPatternsGUID in (" + s2 + ")";
				}
				// Every non-aggregated select column must be grouped. The price column is added
				// only outside cost mode, because in cost mode it is the constant 0.
				s += " group by Taxes.Price, Taxes.Type, Materials.Guid, Materials.Code, Materials.Barcode";
				s += ", Materials.Barcode2, Materials.Barcode3, Materials.Barcode4, Materials.Barcode5";
				s += ", Materials." + n;
				s += " , Materials.DefUnit";
				s += ", Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact, Materials.Unity";
				s += ", Materials.Unit2, Materials.Unit3, Materials.Unit4, Materials.Unit5";
				if (!isCost)
					s += " , " + price;
				if (isShowUser){
					s += " , Users." + n;
				}
				if (isShowStore){
					s += ", BillItems.StoreGUID , Stores." + n;
				}
				// Rows are ordered by the same localized name column that is shown.
				s += " order by Materials." + n;
				sql = (sq + s);

				//حساب الرصيد
				String sqr = " select Materials.GUID as MaterialGUID, ";
				// Opening quantity is input lines minus output lines, in raw line quantities
				// without unit conversion. For example, 10 bought and 3 sold give 7.
				sqr += " sum(    (BillItems.Qty)";
				sqr += " *  Case BillsPatterns.IsInput";
				sqr += "    When 1 then 1    else -1  end) as Qty, "; 
				sqr += " BillItems.StoreGUID as StoreGUID ";
				sqr += " from BillItems ";
				sqr += " inner join Bills on Bills.Guid = BillItems.ParentGUID ";
				sqr += " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
				sqr += " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
				// Only bills strictly before the start date count, and only those whose pattern
				// has IsAutoWarehouses set. The pattern list from getPatternsGUIDs is not applied
				// to this query.
				String ss = " where Bills.Date < '" + dateFrom + "'";
				ss += " and BillsPatterns.IsAutoWarehouses = 1 ";
				ss += " and (Bills.IsRecycleBin = 0) ";
				ss += " and (Bills.IsPosted = 1) ";
				if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")){
					ss += " and (Materials.GroupGUID in (" + AppContext.getGroupsList(groupGUID) + ")) ";
				}
				if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")){
					ss += " and BillItems.MaterialGUID = '" + materialGUID + "'";
				}
				if (!userGUID.equals("00000000-0000-0000-0000-000000000000")){
					ss += " and Bills.UserGUID = '" + userGUID + "'";
				}
				if (!storeGUID.equals("00000000-0000-0000-0000-000000000000")){
					ss += " and (BillItems.StoreGUID in (" + AppContext.getStoresList(storeGUID) + ")) ";
				}
				if (!costGUID.equals("00000000-0000-0000-0000-000000000000")){
					ss += " and (BillItems.CostGUID in (" + AppContext.getCostsList(costGUID) + ")) ";
				}
				ss += " and (Materials.Type = 0 or " + SqlText.booleanToSql(checkServiceMaterials.isChecked()) + " = 1) ";
				
				if (!partGUID.equals("00000000-0000-0000-0000-000000000000")){
					// The part filter is appended to the shared where text only when a part is
					// chosen.
					sqr += ss + " and Materials.PartGUID = '" + partGUID + "' ";
				}else{
					sqr += ss;
				}
				// The balance is grouped per material and store, regardless of whether the store
				// column is shown.
				sqr += " group by Materials.GUID, BillItems.StoreGUID ";
				sql2 = sqr;

			}
			
			// The Intent carries the final SQL and every flag the preview needs; sql2 is still
			// empty on the stored procedure path.
			reportType = getLang(R.string.materials_profits_preview);
			Intent i = new Intent(this, MaterialsProfitsPreview.class);
			i.putExtra("sql", sql);
			i.putExtra("isCost", isCost);
			i.putExtra("indexCost", indexCost);
			i.putExtra("StartDate", dateFrom);
			i.putExtra("EndDate", dateTo);
			i.putExtra("isIncludeTax", isIncludeTax);
			i.putExtra("isEmptyMaterials", isEmptyMaterials);
			// An empty sql2 is sent when previous balance is not requested, even if the balance
			// query was built.
			if (checkShowPreviousBalance.isChecked()){
				i.putExtra("sql2", sql2);
			}else{
				i.putExtra("sql2", "");
			}
			
			// putReportExtras receives the prepared Intent with the openReport flag.
			putReportExtras(i, openReport);
		}catch(Exception ex){
			ArbGlobal.addError("Acc460", ex);
		}
	}

	@Override
	public final void setEndHistory() {
		super.setEndHistory();
		// Restores the material selector from materialGUID only when that field holds a specific
		// material; otherwise the selector keeps its current value.
		if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")){
			materialsEdit.setGUID(materialGUID);
		}
	}

}
