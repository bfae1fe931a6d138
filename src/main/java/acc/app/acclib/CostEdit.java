/*
 * Provides a search field over visible Type 0 rows of the Cost table in the main database. For a
 * locked, non-admin session it narrows the list to the session's userGuid row and that row's
 * direct children. The field is disabled when stock cannot be managed. getReportGUID falls back to
 * the same session GUID when nothing is selected.
 */
package acc.app.acclib;

import app.main.BillingUtils;
import app.pos.tables.PosBillList;

import acc.app.accapp.CardCost;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.DbRowAdapter;
import acc.db.arbdatabase.DbSearchField;
import acc.db.arbdatabase.TitledDialog;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class CostEdit extends DbSearchField{

	public CostEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void loadCosts(ArbBaseActivity currentActivity){
        try{
            tableName = "Cost";
            nameField = AppDatabase.getNameField();
            nameWhenEmpty = AppDatabase.getAltNameField();
            showCode = AppOptions.isShowCode;
            setOrderField(true);

            // Only Type 0 rows are listed, and they are ordered with setOrderField(true).
            extraWhere = "(IsView=1) and (Type = 0)";

            // security
            if(BillingUtils.userSession.isLocked && !BillingUtils.isAdmin){
                // The narrowing applies only for a locked, non-admin session whose userGuid is not
                // the all-zero GUID. It keeps the row with that GUID and rows whose ParentGUID
                // equals it, one level deep, and marks the field with useRedIcon.
                if(!BillingUtils.userSession.userGuid.equals("00000000-0000-0000-0000-000000000000")){
                    extraWhere += " and ";
                    extraWhere += " (GUID = '" + BillingUtils.userSession.userGuid + "' or ParentGUID = '" + BillingUtils.userSession.userGuid  + "')";
                    useRedIcon();
                }

            }
            
            // init runs only after the security clause is in extraWhere, so the narrowed filter is
            // what it receives.
            super.init(currentActivity, AppDatabase.getDb());
            
            // The field is disabled after init whenever AppOptions.canManageStock() is false. It
            // stays visible but cannot be used.
            if(!AppOptions.canManageStock()){
        		this.setEnabled(false);
            }
        }
        catch (Exception e){
            // Any exception, including one from init, is logged under "Acc229" and swallowed, so
            // the field may be left half configured.
            ArbGlobal.addError("Acc229", e);
        }
	}
	
	@Override
	public final DbRowAdapter createLocalAdapter(TitledDialog dlg, ArbDbSQL db, String where) {	
		PosBillList adapter = new PosBillList(1);
		adapter.loadRows(null, dlg, db, where, this.showCode, "", this.nameField, -1, AppOptions.isShowImageCard);
		
		return adapter;
	}
	
	@Override
	public String getCardText(){
		return AppDatabase.getString(R.string.card_cost);
	}
	
	/**
	 * Returns null in any of three cases: the app is restricted, accountMode is 7, or the
	 * cost_center_card right is missing.
	 */
	@Override
	public final Class<?> getCardClass(){
		if(AppDatabase.isRestricted() || BillingUtils.accountMode == 7)
			return null;
		
		if(!BillingUtils.canView("cost_center_card"))
			return null;
		
		return CardCost.class;
	}
	
	/**
	 * A locked, non-admin session with the all-zero GUID selected falls back to the session's
	 * userGuid, unless that is also all-zero. For example, an empty field with a userGuid of G
	 * becomes G, and setGUID shows G in the field.
	 */
	public String getReportGUID(){
		String guid = this.getGUID();
		
		if(BillingUtils.userSession.isLocked && !BillingUtils.isAdmin){
			if(guid.equals("00000000-0000-0000-0000-000000000000")){
				String userCostGuid = BillingUtils.userSession.userGuid;
	        	if(!userCostGuid.equals("00000000-0000-0000-0000-000000000000")){
	        		this.setGUID(userCostGuid);
	        		guid = userCostGuid;
	    		}
			}
		}
		
		return guid;
	}
	
}
