/*
 * Sets up the filter screen for a materials inventory report and turns the chosen filters into one
 * SQL text that is handed to MaterialsInventoryPreview. startReport binds and loads the filter
 * widgets and builds the sort list. onOptionsLoaded registers the report columns. saveAndApply
 * reads the widgets that startReport prepared and writes either a stored procedure call or a local
 * grouped select, depending on useStoredProcedure. The widget fields are shared state assigned in
 * startReport and read back on every apply. setEndHistory writes into materialsEdit, which is only
 * assigned in startReport.
 */
package acc.app.accapp;

import app.main.AppContext;
import app.main.BillingUtils;
import app.main.GeneralReportActivity;
import app.main.OptionLabels;

import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialsEdit;
import acc.app.acclib.OrderReportSpinner;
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
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

//***********************************
public class MaterialsInventoryReport extends GeneralReportActivity
{
	/**
	 * Matters only when the price spinner is at index 0: the listener in startReport enables it
	 * then, and saveAndApply checks its permission and folds its index into the procedure's price
	 * type only in that case. Its index is still sent to the preview as indexCost in every case.
	 */
	public PricePolicySpinner pricePolicySpinner;
	public CostEdit costEdit;
	public UnitySpinner unitySpinner;
	public CheckBox includeTaxCheck;
	public CheckBox storeMaterialsCheck;
	public CheckBox serviceMaterialsCheck;
	public CheckBox emptyMaterialsCheck;
	public OrderReportSpinner orderSpinner;
	public CurrencySpinner currencySpinner;
	public UsersEdit usersEdit6;
	public GroupsEdit groupsEdit;
	public MaterialsEdit materialsEdit;
	public StoresEdit storesEdit;
	public PartsEdit partsEdit;
	public PriceSpinner priceSpinner;
	/**
	 * Label of the price policy spinner, enabled and greyed together with it by the price
	 * listener.
	 */
	public TextView pricePolicyText;

	/**
	 * Position selected in the sort spinner once its items are set, so the first kept column is
	 * the default sort.
	 */
	public static final int defaultIndex = 0;

	//---------------------  setEndHistory  -----------------------
	@Override
	public final void setEndHistory()	{
		super.setEndHistory();

		// guid and materialGuid are each skipped when equal to the all-zero GUID. materialGuid is
		// applied second, so when both are set it decides the selected material.
		if (!guid.equals("00000000-0000-0000-0000-000000000000"))
		{
			materialsEdit.setGUID(guid); 
		}

		if (!materialGuid.equals("00000000-0000-0000-0000-000000000000"))
		{
			materialsEdit.setGUID(materialGuid);
		}
	}
	
	//---------------------  getTitleId  --------------------
	@Override
	public final int getTitleId() {
		return(R.string.materials_inventory_report);
	}
	//---------------------  getLayoutId  -------------------
	@Override
	public final int getLayoutId(){
		// reportKey is assigned as a side effect of supplying the layout, so it is set whenever
		// the base class asks for the layout.
		reportKey = "materials_inventory_report";
		return (R.layout.materials_inventory_report);
	}
	//---------------------  onOptionsLoaded  -------------------
	@Override
	public final void onOptionsLoaded(){
		// Options are registered in the same order and under the same names as the columns of the
		// local select in saveAndApply, Code through ExpireDate.
		addPriceOption(1, R.string.code, "Code");	
		addPriceOption(2, R.string.acc_name, "Name");
		addPriceOption(1.5, R.string.group, "GroupName").visible = false;
		addPriceOption(1.5, R.string.part, "PartName").visible = false;
		// Each two-way branch here registers the same column name either way, once as a label
		// option and once as a choosable one, so the number of options does not depend on the
		// settings. With fewer than two columns allowed, Unity is only a label, and startReport
		// also hides the unit filter.
		if (AppOptions.getMaxColumns() < 2)
		{
			addLabelOption("Unity");
		}
		else
		{
			addPriceOption(1, R.string.unity, "Unity").visible = false;
		}
		addFixedOption(R.string.qty, "Qty");
		if (AppOptions.isBusinessModeOn())
		{
			addFixedOption(R.string.qty_sales, "QtyPos").visible = false;
		}
		else
		{
			addLabelOption("QtyPos");
		}
		addSwitchOption(R.string.price, "Price");
		addSwitchOption(R.string.total, "Total");
		addPriceOption(1, R.string.user, "UserName").visible = false;
		addLabelOption("MaterialGUID");
		addLabelOption("UnitFact");
		addPriceOption(1, R.string.barcode, "MatBarcode").visible = false;
		addPriceOption(1, R.string.description, "Notes").visible = false;
		// In account mode 13 StoreName is only a label, matching the stores filter that
		// startReport hides in that mode.
		if (BillingUtils.accountMode == 13)
		{
			addLabelOption("StoreName");
		}
		else
		{
			addPriceOption(1, R.string.store, "StoreName").visible = false;
		}

		// ExpireDate can be chosen only on the stored procedure path. The local select always
		// returns it as an empty string.
		if (useStoredProcedure)
		{
			addSpecialOption(1, R.string.expiry_date, "ExpireDate").visible = false;
		}
		else
		{
			addLabelOption("ExpireDate");
		}
	}
	//---------------------  startReport  -------------------
	@Override
	public void startReport(View view)	{
		super.startReport(view);

		// Each filter widget is bound and loaded here before saveAndApply reads it.
		// pricePolicySpinner is bound further down, after the price listener that uses it has been
		// attached.
		pricePolicyText = (TextView)view.findViewById (R.id.textPricePolicy);

		usersEdit6 = (UsersEdit)view.findViewById (R.id.editUsers);
		usersEdit6.loadUsers(this);

		groupsEdit = (GroupsEdit)view.findViewById(R.id.editGroups);
		groupsEdit.loadGroups(this, false);

		materialsEdit = (MaterialsEdit)view.findViewById (R.id.editMaterials);
		materialsEdit.loadMaterials (this, false);

		storesEdit = (StoresEdit)view.findViewById (R.id.editStores);
		storesEdit.loadStores(this);

		partsEdit = (PartsEdit)view.findViewById (R.id.editParts);
		partsEdit.loadParts(this);

		costEdit = (CostEdit)view.findViewById (R.id.editCost);
		costEdit.loadCosts(this);

		includeTaxCheck = (CheckBox)view.findViewById (R.id.checkIncludeTax);

		storeMaterialsCheck = (CheckBox)view.findViewById (R.id.checkStoreMaterials);

		serviceMaterialsCheck = (CheckBox)view.findViewById (R.id.checkServiceMaterials);
		emptyMaterialsCheck = (CheckBox)view.findViewById (R.id.checkEmptyMaterials);
		priceSpinner = (PriceSpinner)view.findViewById (R.id.spinnerPrice);
		priceSpinner.fillPriceItems(this, true);
		// Index 0 of the price spinner is the choice that brings the price policy into play; see
		// the listener below and the price type in saveAndApply.
		priceSpinner.setSelection(0);

		orderSpinner = (OrderReportSpinner)view.findViewById (R.id.spinnerOrder);

		// These eight flags, all false, decide which of columns 4 to 11 the loop below leaves out
		// of the sort list.
		orderSpinner.canTotal = orderSpinner.isTotal = orderSpinner.isPrice =orderSpinner.isStoreName = false;
		orderSpinner.canUser = orderSpinner.canUnFact = orderSpinner.canBarcode = orderSpinner.canNotes = false;
		
		try {
			// the eight columns switched off above are left out of the order list
			int size = OptionLabels.materialColumns.length - 1 - 1 - 1 - 1 - 1 - 1 - 1 - 1;
			String[] names = new String[size];
			int[] values = new int[size];
			// index starts at -1 and is raised before each write, so the first kept column lands
			// in slot 0 of names and values.
			int index = -1;
			// Each kept entry takes its original position i as its name text. Example: with twelve
			// columns, positions 0 to 3 are kept and 4 to 11 are dropped, giving four entries
			// named "0" to "3". saveAndApply parses the spinner's GUID as an int to get the sort
			// order.
			for (int i = 0; i < OptionLabels.materialColumns.length; i++)
			{
				boolean isVisible = true;
				if (!orderSpinner.canTotal && i == 4)
				{
					isVisible = false;
				}
				if (!orderSpinner.isPrice && i == 5)
				{
					isVisible = false;
				}
				if (!orderSpinner.isTotal && i == 6)
				{
					isVisible = false;
				}
				if (!orderSpinner.canUser && i == 7)
				{
					isVisible = false;
				}
				if (!orderSpinner.canUnFact && i == 8)
				{
					isVisible = false;
				}
				if (!orderSpinner.canBarcode && i == 9)
				{
					isVisible = false;
				}
				if (!orderSpinner.canNotes && i == 10)
				{
					isVisible = false;
				}
				if (!orderSpinner.isStoreName && i == 11)
				{
					isVisible = false;
				}
				
				if (isVisible)
				{
					index++;
					values[index] = OptionLabels.materialColumns[i];
					names[index] = Integer.toString(i);
				}
			}

			orderSpinner.setItemsWithNumbers(this, names, values);

		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc229", e);
		}
		
		orderSpinner.setIndex(defaultIndex);
		currencySpinner = (CurrencySpinner)view.findViewById (R.id.spinnerCurrency);
		currencySpinner.loadCurrencies(this, false, false);

		// Price index 0 enables the policy spinner and shows its label in black. Any other index
		// disables both and greys the label, because only index 0 uses a policy.
		priceSpinner.setOnItemSelectedListener
		(
			new AdapterView.OnItemSelectedListener()
			{
				@Override
				public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
				{
					try
					{
						if (priceSpinner.getIndex() == 0)
						{
							pricePolicySpinner.setEnabled(true); 
							pricePolicyText.setEnabled(true); 
							pricePolicyText.setTextColor(Color.BLACK);

						}
						else
						{
							pricePolicySpinner.setEnabled(false); 
							pricePolicyText.setEnabled(false); 
							pricePolicyText.setTextColor(0xFFA0A0A0);
						}
					}
					catch (Exception e)
					{
						ArbGlobal.addError("Acc460", e);
					}

				}

				@Override
				public final void onNothingSelected(AdapterView<?> arg0){}
			 }
		 );

		unitySpinner = (UnitySpinner)view.findViewById (R.id.spinnerUntis);
		unitySpinner.fillUnityItems(this);

		// The unit filter is hidden when fewer than two columns are allowed, matching the Unity
		// label option registered in onOptionsLoaded.
		if (AppOptions.getMaxColumns() < 2) view.findViewById(R.id.layoutUnity).setVisibility(View.GONE);

		// The currency filter is shown only when part currency is on and the stored procedure path
		// is used. Only the procedure call puts currencySpinner's GUID into the query.
		boolean isSyncEnabled = AppOptions.isPartCurrency && useStoredProcedure;
		if (isSyncEnabled) view.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);

		if (BillingUtils.accountMode == 13)
		{
			view.findViewById(R.id.layoutStores).setVisibility(View.GONE);
		}

		pricePolicySpinner = (PricePolicySpinner)view.findViewById (R.id.spinnerPricePolicy);
		pricePolicySpinner.fillPolicyItems(this);
		// Policy position 2 is preselected. Its index feeds the procedure's price type and the
		// preview's indexCost.
		pricePolicySpinner.setSelection(2);
		
		// Without stock management, the cost filter layout is not made visible and its tag is
		// cleared.
		if (AppOptions.canManageStock())
		{
			view.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
		}
		else
		{
			costEdit.setTag(null);
		}
		
		addSourcesReport("", true, false, false, false, false);
	} 
	//-------------------------------------------------------
	public final String getUnity()
	{
		// Gives the selected unit as text, which is spliced into every CASE of the local select.
		// Values 1 to 4 pick the second to fifth unit columns, and any other value falls to the
		// base unit.
		return(unitySpinner.getUnity());
	}
	//--------------------------  saveAndApply -------------------
	@Override
	public final void saveAndApply(boolean isPreview)	{ 
		// Builds either a stored procedure call or a local select, depending on useStoredProcedure,
		// and passes it to MaterialsInventoryPreview through putReportExtras.
		super.saveAndApply(isPreview);

		try	{
			// The apply stops when checkSourcesSelected returns true, before any option or query
			// is touched.
			if (checkSourcesSelected()) return;
		
			ArbGlobal.addMes("isShowPrices: " + previewPrices);
			// When prices may not be shown, the Price and Total columns are hidden before the
			// query is built. Nothing here shows them again.
			if (!previewPrices)	
			{
				findOption("Price").visible = previewPrices;
				findOption("Total").visible = previewPrices;
			}

			// Either permission check can end the apply. The policy's permission matters only at
			// price index 0, where a policy is used.
			if (!priceSpinner.checkPermission())
				return;
			if (priceSpinner.getIndex() == 0 && !pricePolicySpinner.checkPermission())
				return;

			boolean isPriceZero = false;
		
			dateFrom = startDateEdit.getDate(); 
			dateTo = endDateEdit.getDateEnd();
			
			String groupGUID = groupsEdit.getReportGUID();
			String materialGUID = materialsEdit.getGUID();
			String storeGUID = storesEdit.getReportGUID();
			String userGUID = usersEdit6.getGUID();
			boolean isIncludeTax = includeTaxCheck.isChecked();
			String costGUID = costEdit.getReportGUID();
			String partGUID = partsEdit.getGUID();
			
			boolean isEmptyMaterials = emptyMaterialsCheck.isChecked();
			int indexCost = pricePolicySpinner.getIndex();

			// order falls back to 0 when the GUID is not a number. The local select treats 0 like
			// any value other than 1 to 3 and sorts by code.
			int order = ArbConvert.StrToInt(orderSpinner.getGUID(), 0);
			applyGroupFilter(groupsEdit, materialsEdit, currencySpinner, costEdit);

			boolean isShowStoreName = isOptionChecked("StoreName");
			boolean isShowUserName = isOptionChecked("UserName");

			String sqlQuery = null;
			if (useStoredProcedure)
			{
				// typePrice folds the two spinners into one number. Index 1 or higher is sent as
				// it is, while index 0 becomes the spinner's item count plus the policy index.
				// Example: 6 price items and policy 2 give 6 + 2 = 8, which no direct price index
				// (at most 5) can reach.
				int typePrice = priceSpinner.getIndex();
				if (typePrice == 0)
				{
					typePrice += priceSpinner.getCount() + pricePolicySpinner.getIndex();
				}
				ArbGlobal.addMes("typePrice: " + typePrice);
				
				// The procedure takes its arguments by position, so each append below must stay in
				// step with its parameter list. The dates are quoted as plain text, while the
				// GUIDs and captions go through SqlText quoting.
				sqlQuery = "EXECUTE proMaterialsInventoryReports '" + dateFrom + "', '" + dateTo + "' ";
				sqlQuery += ", " + SqlText.quoteGuid(storeGUID); 
				sqlQuery += ", " + SqlText.quoteGuid(groupGUID); 
				sqlQuery += ", " + SqlText.quoteGuid(materialsEdit.getGUID()); 
				sqlQuery += ", " + SqlText.quoteGuid(usersEdit6.getGUID());
				sqlQuery += ", " + SqlText.intToString(typePrice);
				sqlQuery += ", " + SqlText.intToString(unitySpinner.getIndex() - 1);
				sqlQuery += ", " + SqlText.quoteGuid(costGUID);
				sqlQuery += ", " + SqlText.quoteGuid(currencySpinner.getGUID()); 
				sqlQuery += ", " + SqlText.booleanToSql(isEmptyMaterials);
				sqlQuery += ", " + SqlText.booleanToSql(isShowStoreName);
				sqlQuery += ", " + SqlText.booleanToSql(isShowUserName);
				sqlQuery += ", " + SqlText.booleanToSql(isOptionChecked("ExpireDate"));
				sqlQuery += ", " + SqlText.quoteGuidOrEmpty(getSelectedGuid());
				sqlQuery += ", " + SqlText.booleanToSql(isPreview); 
				sqlQuery += ", " + SqlText.quoteUnicode(getLang("Total material")); 
				sqlQuery += ", " + SqlText.quoteUnicode(getLang("Total negative material"));
				sqlQuery += ", " + SqlText.quoteUnicode(getLang("Total Final"));
				sqlQuery += ", " + SqlText.booleanToSql(true); 
				
				// Outside business mode both QtyPos flags are sent as false, matching QtyPos being
				// only a label option in that mode.
				if (AppOptions.isBusinessModeOn())
				{
					sqlQuery += ", " + SqlText.booleanToSql(isOptionChecked("QtyPos"));
					sqlQuery += ", " + SqlText.booleanToSql(isOptionChecked("QtyPos"));
				}
				else
				{
					sqlQuery += ", " + SqlText.booleanToSql(false);
					sqlQuery += ", " + SqlText.booleanToSql(false);
				}
				
				sqlQuery += ", " + SqlText.booleanToSql(storeMaterialsCheck.isChecked());
				sqlQuery += ", " + SqlText.booleanToSql(serviceMaterialsCheck.isChecked());
				sqlQuery += ", " + SqlText.booleanToSql(false);
				sqlQuery += ", " + SqlText.quoteGuid(partsEdit.getGUID()); 
				sqlQuery += ", " + SqlText.booleanToSql(false); 
				sqlQuery += ", " + SqlText.booleanToSql(false); 
				sqlQuery += ", " + SqlText.intToString(-1); 
				sqlQuery += ", " + Double.toString(0); 
				sqlQuery += ", " + SqlText.booleanToSql(false);
				sqlQuery += ", " + SqlText.booleanToSql(false); 
				sqlQuery += ", " + SqlText.booleanToSql(false);
				sqlQuery += ", " + SqlText.booleanToSql(false); 
				sqlQuery += ", " + SqlText.intToString(order); 
				sqlQuery  += ", " +  SqlText.booleanToSql(SettingsActivity.usePriceLastCardReport);  
				sqlQuery  += ", " +  SqlText.booleanToSql(false);   
				sqlQuery += ", " + SqlText.booleanToSql(false);
			}
			else
			{
				// Preview builds use the local name column. Otherwise the general name field is
				// used, and the same field is used for every name in the select, group by and
				// order by.
				String nameField = AppDatabase.getNameField();
				
				if (isPreview)
				{
					nameField = AppDatabase.getLocalNameField();
				}

				// The price spinner's GUID is a Materials column name. The CASE below appends 2 to
				// 5 to it for the second to fifth units.
				String priceText = priceSpinner.getGUID();
				ArbGlobal.addMes("fieldPrice: " + priceSpinner.getGUID());
				// "PriceNull" marks a zero-price choice: the query gives price 0 and isPriceZero
				// reaches the preview as isCost.
				if (priceText.equals("PriceNull"))
					isPriceZero = true;
				else
					priceText = "Materials." + priceText;
				
				ArbGlobal.addMes("fieldPrice: " + priceText);

				sqlQuery = " select ";
				sqlQuery += " Materials.Code, ";
				sqlQuery += " Materials." + nameField + " as Name, ";
				sqlQuery += " Groups." + nameField + " as GroupName, ";
				sqlQuery += " Coalesce(Parts." + nameField + ", '') as PartName, ";
				sqlQuery += " Case " + "" + getUnity();
				sqlQuery += "   When 1 then Materials.Unit2 ";
				sqlQuery += "   When 2 then Materials.Unit3 ";
				sqlQuery += "   When 3 then Materials.Unit4 ";
				sqlQuery += "   When 4 then Materials.Unit5 ";
				sqlQuery += "   else Materials.Unity ";
				sqlQuery += " end as Unity, ";
				// Qty adds quantity and bonus, negates it for patterns whose IsInput is 0, and
				// divides by the chosen unit's factor. Example: with unit 1 and Unit2Fact 12, an
				// input line of 24 adds 2 and an output line of 6 subtracts 0.5, for a Qty of 1.5.
				sqlQuery += " sum(";
				sqlQuery += " (BillItems.Qty + BillItems.BonusQty)";
				sqlQuery += " * ";
				sqlQuery += " Case ";
				sqlQuery += "BillsPatterns.IsInput ";
				sqlQuery += "   When 0 then -1 ";
				sqlQuery += "   else 1 ";
				sqlQuery += " end "; 
				sqlQuery += " / Case " + "" + getUnity();
				sqlQuery += "   When 1 then Materials.Unit2Fact ";
				sqlQuery += "   When 2 then Materials.Unit3Fact ";
				sqlQuery += "   When 3 then Materials.Unit4Fact ";
				sqlQuery += "   When 4 then Materials.Unit5Fact ";
				sqlQuery += "   else 1 ";
				sqlQuery += " end";
				// QtyPos is read from Materials rather than summed from the bills, so it is also
				// listed in the group by.
				sqlQuery += " ) as Qty , Materials.QtyPos as QtyPos ,";

				if (isPriceZero)
					sqlQuery += "0 ";
				else {
				sqlQuery += "Case " + "" + getUnity();
				sqlQuery += "   When 1 then " + priceText + "2";
				sqlQuery += "   When 2 then " + priceText + "3";
				sqlQuery += "   When 3 then " + priceText + "4";
				sqlQuery += "   When 4 then " + priceText + "5";
				sqlQuery += "   else " + priceText;
				sqlQuery += " end ";
				}
				sqlQuery += "as Price  ,";
				
				sqlQuery += " 0 as Total ";

				// When the user or store column is not shown, a constant empty string takes its
				// place. The column still exists and needs no group by entry.
				if (isShowUserName)
				{
					sqlQuery += " , Coalesce(Users." + nameField + ", '') as UserName ";
				}
				else
				{
					sqlQuery += " , '' as UserName ";
				}

				sqlQuery += " , Materials.Guid as MaterialGUID ";

				sqlQuery += ",Case " + "" + getUnity();
				sqlQuery += "   When 1 then Materials.Unit2Fact ";
				sqlQuery += "   When 2 then Materials.Unit3Fact ";
				sqlQuery += "   When 3 then Materials.Unit4Fact ";
				sqlQuery += "   When 4 then Materials.Unit5Fact ";
				sqlQuery += "   else 1 ";
				sqlQuery += " end as UnitFact, ";
				
				sqlQuery += " Case " + "" + getUnity();
				sqlQuery += "   When 1 then Materials.Barcode2 ";
				sqlQuery += "   When 2 then Materials.Barcode3 ";
				sqlQuery += "   When 3 then Materials.Barcode4 ";
				sqlQuery += "   When 4 then Materials.Barcode5 ";
				sqlQuery += "   else Materials.Barcode ";
				sqlQuery += " end as MatBarcode, ";
				sqlQuery += " Materials.Notes as Notes, ";
				if (isShowStoreName)
				{
					sqlQuery += " Coalesce(Stores." + nameField + ", '') as StoreName ";
				}
				else
				{
					sqlQuery += " '' as StoreName ";
				}
				// ExpireDate is always empty on this path, which keeps the column set equal to the
				// options list.
				sqlQuery += " , '' as ExpireDate ";
				sqlQuery += " from BillItems ";
				// Groups and Stores are inner joins, so a line whose material group or store has
				// no match drops out. Parts and Users are left joins, wrapped in Coalesce to empty
				// text.
				sqlQuery += " inner join Bills on Bills.Guid = BillItems.ParentGUID ";
				 sqlQuery += " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
				sqlQuery += " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
				sqlQuery += " inner join Groups ON Groups.GUID = Materials.GroupGUID  ";
				sqlQuery += " left join Parts ON Parts.GUID = Materials.PartGUID  ";
				sqlQuery += " inner join Stores on Stores.Guid = BillItems.StoreGUID ";

				sqlQuery += " left join Users on Users.Guid = Bills.UserGUID ";
				// Only posted bills outside the recycle bin whose dates fall between dateFrom and
				// dateTo are counted. dateTo comes from getDateEnd.
				sqlQuery += " where Bills.Date >= '" + dateFrom + "'";
				sqlQuery += " and Bills.Date <= '" + dateTo + "'";
				sqlQuery += " and (Bills.IsRecycleBin = 0) ";  
				sqlQuery += " and (Bills.IsPosted = 1) ";  

				// Group, store and cost filters expand to IN lists built by AppContext, while the
				// material, user and part filters each compare a single GUID. Each one is skipped
				// when its GUID is the all-zero one.
				if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) sqlQuery += " and (Materials.GroupGUID in (" + AppContext.getGroupsIn(groupGUID) + ")) ";
		
				if (!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
				{
					sqlQuery += " and BillItems.MaterialGUID = '" + materialGUID + "'"; 
				}

				if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
				{
					sqlQuery += " and Bills.UserGUID = '" + userGUID + "'";
				}

				if (!storeGUID.equals("00000000-0000-0000-0000-000000000000")) sqlQuery += " and (BillItems.StoreGUID in (" + AppContext.getStoresIn(storeGUID) + ")) ";

				if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) sqlQuery += " and (BillItems.CostGUID in (" + AppContext.getCostsIn(costGUID) + ")) ";

				if (!partGUID.equals("00000000-0000-0000-0000-000000000000")) sqlQuery += " and Materials.PartGUID = '" + partGUID + "' ";

				// A Type 0 material passes only when the store materials box is checked, and a
				// Type 1 material only when the service materials box is checked. Any other type
				// needs both boxes.
				sqlQuery += " and (Materials.Type = 1 or " + SqlText.booleanToSql(storeMaterialsCheck.isChecked()) + " = 1) ";
				sqlQuery += " and (Materials.Type = 0 or " + SqlText.booleanToSql(serviceMaterialsCheck.isChecked()) + " = 1) ";
				
				// Rows whose chosen unit factor is 0 are excluded, which keeps the Qty division
				// above from dividing by zero.
				sqlQuery += "and (Case " + "" + getUnity();
				sqlQuery += "   When 1 then Materials.Unit2Fact ";
				sqlQuery += "   When 2 then Materials.Unit3Fact ";
				sqlQuery += "   When 3 then Materials.Unit4Fact ";
				sqlQuery += "   When 4 then Materials.Unit5Fact ";
				sqlQuery += "   else 1 ";
				sqlQuery += " end <> 0)";

				// An empty pattern list adds no pattern filter.
				String gssPatternGUIDs = getPatternGuids();

				if (!gssPatternGUIDs.equals(""))
				{
					sqlQuery += " and BillsPatternsGUID in (" + gssPatternGUIDs + ")";
				}

				// The group by repeats every non-aggregated select expression, including each unit
				// CASE. With a zero price the price is a constant, so it is left out.
				sqlQuery += " group by Materials.Guid, "; 

				sqlQuery += "Materials.Code, ";

				sqlQuery += "Materials.Barcode, ";
				sqlQuery += "Materials.Notes, ";

				sqlQuery += "Materials.QtyPos, ";

				sqlQuery += "Materials." + nameField;
				sqlQuery += " , Groups." + nameField;
				sqlQuery += " , Parts." + nameField;

				if (!isPriceZero) {
				sqlQuery  += ",Case " + "" + getUnity();
				sqlQuery  += "   When 1 then " + priceText + "2";
				sqlQuery  += "   When 2 then " + priceText + "3";
				sqlQuery  += "   When 3 then " + priceText + "4";
				sqlQuery  += "   When 4 then " + priceText + "5";
				sqlQuery  += "   else " + priceText;
				sqlQuery  += " end ";
				}

				sqlQuery  += ",Case " + "" + getUnity();
				sqlQuery  += "   When 1 then Materials.Unit2 ";
				sqlQuery  += "   When 2 then Materials.Unit3 ";
				sqlQuery  += "   When 3 then Materials.Unit4 ";
				sqlQuery  += "   When 4 then Materials.Unit5 ";
				sqlQuery  += "   else Materials.Unity ";
				sqlQuery  += " end ";

				sqlQuery += ",Case " + "" + getUnity();
				sqlQuery += "   When 1 then Materials.Barcode2 ";
				sqlQuery += "   When 2 then Materials.Barcode3 ";
				sqlQuery += "   When 3 then Materials.Barcode4 ";
				sqlQuery += "   When 4 then Materials.Barcode5 ";
				sqlQuery += "   else Materials.Barcode ";
				sqlQuery += " end ";

				sqlQuery  += ",Case " + "" + getUnity();
				sqlQuery  += "   When 1 then Materials.Unit2Fact ";
				sqlQuery  += "   When 2 then Materials.Unit3Fact ";
				sqlQuery  += "   When 3 then Materials.Unit4Fact ";
				sqlQuery  += "   When 4 then Materials.Unit5Fact ";
				sqlQuery  += "   else 1 ";
				sqlQuery  += " end";

				if (isShowUserName)	sqlQuery += " , Users." + nameField;
				// StoreGUID is grouped next to the store name, so two stores with the same name
				// still give separate rows.
				if (isShowStoreName)	sqlQuery += " , BillItems.StoreGUID, Stores." + nameField;

				// Orders 1, 2 and 3 sort by material, group and part name. Any other order,
				// including the fallback 0, sorts by code.
				if (order == 1)
				{
					sqlQuery += " order by Materials." + nameField;
				}
				else if (order == 2)
				{
					sqlQuery += " order by Groups." + nameField;
				}
				else if (order == 3)
				{
					sqlQuery += " order by Parts." + nameField;
				}
				else
				{
					sqlQuery += " order by Materials.Code ";
				}
			}

			reportType = getLabel(R.string.materials_inventory_preview);
			Intent intent = new Intent(this, MaterialsInventoryPreview.class);
			intent.putExtra("sql", sqlQuery);

			// isCost carries isPriceZero, which only the local path can set.
			intent.putExtra("isCost", isPriceZero);
			intent.putExtra("indexCost", indexCost); 
			intent.putExtra("isIncludeTax", isIncludeTax);
			intent.putExtra("isEmptyMaterials", isEmptyMaterials);

			putReportExtras(intent, isPreview);		
		}
		catch (Exception e)	{
			ArbGlobal.addError("Acc460", e);
		}
	}  
}
