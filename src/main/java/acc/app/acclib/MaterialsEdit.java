/*
 * Searches the Materials table by name and five barcode columns, with optional price, quantity and
 * unit columns shown beside each row. loadMaterials sets the query fields and calls init. When a
 * StoreGuidSource supplies a store, adjustSelect replaces the select with one joined to that
 * store's stock, and getWhereSearch can then keep only items in stock. The public fields are read
 * by these calls, so changes take effect on the next load or search.
 */
package acc.app.acclib;

import app.main.BillingUtils;

import acc.app.accapp.ArticleMovementReport;
import acc.app.accapp.CardMaterials;
import acc.app.accapp.MaterialsInventoryReport;
import acc.app.accapp.MaterialsPosReport;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.DbRowAdapter;
import acc.db.arbdatabase.DbSearchField;
import acc.db.arbdatabase.TitledDialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import arb.mhm.arbsqlserver.ArbDbSQL;

import app.pos.tables.PosBillList;

import com.taldavik.delivery.R;

public class MaterialsEdit extends DbSearchField {

	/**
	 * With isShowUnitySearch on, -1 makes adjustSelect use each row's Materials.DefUnit, 1 to 4
	 * pick Unit2 to Unit5, and any other value falls to the base unit.
	 */
	public int unitIndex = -1; 
	public StoreGuidSource storeGuidSource;
	public boolean hasPosReport = false;	
	/**
	 * Read by getWhereSearch; the loadMaterials parameter of the same name does not set it.
	 */
	public boolean onlyInStock = false;
	/**
	 * PriceNull or Last shows no price; any other value is inserted into the SQL as the price
	 * column behind Addition1.
	 */
	public String priceType = "PriceNull";

	public MaterialsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	
	@Override
	public final Class<?> getCardClass() {
		if (!AppDatabase.isLimitedMode())		
		if (BillingUtils.accountMode != 7)
		{
			if (!BillingUtils.canView("card_materials"))
				return null;
			
			return CardMaterials.class;
		}
		
		return null;
	}

	@Override
	public final Class<?> getReportClass() {
		// Only accountMode 1, 10, 12 or 15 with article_movement_report rights gets this report;
		// every other case returns null.
		int accountMode = BillingUtils.accountMode;		 
		if (accountMode != 1 && accountMode != 12 && accountMode != 15 && 
				accountMode != 10) return null;
				
		if (!BillingUtils.canView("article_movement_report"))
			return null;		
		
		return ArticleMovementReport.class;
	}
	
	@Override
	public final Class<?> getReport2Class() {
		int accountMode = BillingUtils.accountMode;		 
		if (accountMode != 1 && accountMode != 12 && accountMode != 15 && 
				accountMode != 10) return null;
		
		if (!BillingUtils.canView("materials_inventory_report"))
			return null;		
		
		return MaterialsInventoryReport.class;
	}

	@Override
	public final Class<?> getReport3Class() {
		int accountMode = BillingUtils.accountMode;		 
		// Same modes as the other reports plus 11, and hasPosReport must also be set.
		if (accountMode != 1 && accountMode != 12 && 
				accountMode != 15 && accountMode != 10 && 
				accountMode != 11) return null;
		
		if (!hasPosReport)
			return null;
		
		if (!BillingUtils.canView("materials_report"))
			return null;		
		
		return MaterialsPosReport.class;
	}
	
	/**
	 * Supplies the store GUID; it is asked anew in every adjustSelect and getWhereSearch call.
	 */
	public interface StoreGuidSource {

		String getGuid();
	}
	
	@Override
	public String getCardText() {
		return AppDatabase.getResourceText(R.string.card_materials);
	}
	
	public final void loadMaterials(ArbBaseActivity dataSource, boolean onlyInStock) {
		tableName = "Materials";
		nameField = AppDatabase.getNameColumn();
		nameWhenEmpty = AppDatabase.getLatinNameColumn();
		
		searchField1 = "Barcode";
		searchField2 = "Barcode2";
		searchField3 = "Barcode3";
		searchField4 = "Barcode4";
		searchField5 = "Barcode5";
		addition2Field = AppSettings.isWritableDb() ? "Qty" : "";
		// The price column appears only for a real price type, the same test adjustSelect uses.
		addition1Field = this.priceType.equals("PriceNull") || this.priceType.equals("Last") ? "" : this.priceType;
		addition3Field = AppSettings.isShowUnitySearch ? "Unity" : "";
		showCode = AppSettings.isShowCode;
		setOrderField(true);
		extraWhere = "(IsView=1)";
		if (BillingUtils.userSession.isLocked && !BillingUtils.isAdmin && !BillingUtils.userSession.priceGuid.equals("00000000-0000-0000-0000-000000000000")) {
			extraWhere += " and ";
			// Matches the session group and its direct children; groups two levels down are not in
			// the subquery.
			extraWhere += " (GroupGUID = '" + BillingUtils.userSession.priceGuid + "' or GroupGUID in (select GUID from Groups where ParentGUID = '" + 
			BillingUtils.userSession.priceGuid + "'))";		
			useRedIcon();
		}
		
		// Code order is used only when onlyInStock is true and isSpeedQtyMaterialsSearch is off.
		orderClause = !onlyInStock || AppSettings.isSpeedQtyMaterialsSearch ? AppDatabase.getDefaultOrder() : AppDatabase.getOrderByCode();
		init(dataSource, AppDatabase.getDb());
	}
	
	// With a store selected, the select also returns the price, the unit and the stock quantity in that store
	@Override
	public final String adjustSelect(String input) {
		String unitIndex;	
		// Without unit search the literal 0 sends every case below to its else branch: factor 1
		// and the Unity name.
		if (AppSettings.isShowUnitySearch)
			unitIndex = this.unitIndex == -1 ? 
					"Materials.DefUnit"	: 				
					Integer.toString(this.unitIndex);
		else
			unitIndex = "0";
		
		String storeGuid = storeGuidSource != null ? 
				storeGuidSource.getGuid() :
				"00000000-0000-0000-0000-000000000000";

		// With no store to join against, the base select is kept unchanged.
		if (storeGuid.equals("00000000-0000-0000-0000-000000000000"))
			return input;
		
		String select = " Select Materials.GUID, Materials.Code, Materials.Number as Number, Materials.Ord, Materials.CostGUID as Hold6, ";
		// A unit factor of 0 counts as 1, so the price is never zeroed. Example: unitIndex 2,
		// Unit3Fact 12 and a price of 5 give Addition1 = 60.
		if (!priceType.equals("PriceNull") && !priceType.equals("Last"))
			select = select + priceType + " * "
					+ " case " + unitIndex
					+ "   when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end "
					+ "   when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end "
					+ "   when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end "
					+ "   when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end "
					+ "   else 1 "
					+ " end "
					+ " as Addition1, ";
		
		if (AppSettings.isShowUnitySearch)
			select = select
					+ " case " + unitIndex
					+ "   when 1 then case Materials.Unit2Fact when 0 then Materials.Unity else Materials.Unit2 end "
					+ "   when 2 then case Materials.Unit3Fact when 0 then Materials.Unity else Materials.Unit3 end "
					+ "   when 3 then case Materials.Unit4Fact when 0 then Materials.Unity else Materials.Unit4 end "
					+ "   when 4 then case Materials.Unit5Fact when 0 then Materials.Unity else Materials.Unit5 end "
					+ "   else Materials.Unity "
					+ " end "
					+ " as Addition3, ";
		
		// Left joins keep materials that have no stock rows, and Coalesce turns their missing
		// quantities into 0. Example: 30 in StoresInventory plus 6 in StoresPos with unitIndex 1
		// and Unit2Fact 12 gives Addition2 = 3.
		return select
				+ " (Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0)) "
				+ " / "
				+ " case " + unitIndex
				+ "   when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end "
				+ "   when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end "
				+ "   when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end "
				+ "   when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end "
				+ "   else 1 "
				+ " end "
				+ " as Addition2 ,"
				+ " Materials." + AppDatabase.getNameColumn() + " as Name, Materials." + 
				AppDatabase.getLatinNameColumn() + " as LatinName From Materials "
				+ " left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '" + storeGuid + "')"
				+ " left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '" + storeGuid + "')";

	}
	
	@Override
	public String getWhereSearch() {
		if (!onlyInStock)
			return super.getWhereSearch();
		
		String guid = storeGuidSource != null ? 
				storeGuidSource.getGuid() :
				"00000000-0000-0000-0000-000000000000";

		if (guid.equals("00000000-0000-0000-0000-000000000000"))
			return super.getWhereSearch();
			
		// This condition names StoresInventory and StoresPos, which exist only in the select
		// adjustSelect builds for the same store; both methods fall back the same way when no
		// source is set.
		return " and (Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) > 0) ";
	}
	
	public void setOnSetGuid(View.OnFocusChangeListener listener) {
		
	}	
	
	@Override
	public String getReportText() {
		return AppDatabase.getResourceText(R.string.article_movement_report);
	}
	
	@Override
	public String getReport2Text() {
		return AppDatabase.getResourceText(R.string.materials_inventory_report);
	}

	@Override
	public String getReport3Text() {
		// Empty whenever hasPosReport is false, matching the same check in getReport3Class.
		if (!hasPosReport)
			return "";
		
		return AppDatabase.getResourceText(R.string.materials_report);
	}
	
	public void setOnGetStoreGUID(StoreGuidSource storeGuidSource) {
		this.storeGuidSource = storeGuidSource;
	}
	
	@Override
	public final DbRowAdapter createLocalAdapter(TitledDialog context, ArbDbSQL connector, String filter) {		
		DbRowAdapter adapter;
		// Loads rows the same way as the other search fields; only the PosBillList argument
		// differs.
		adapter = new PosBillList(5);				
		adapter.loadRows((ArbBaseActivity) null, context, connector, filter, showCode, "", nameField, -1, AppSettings.isShowImageCard);
		
		return adapter;
	}
}
