/*
 * Provides a search field that picks rows from the Accounts table of the main database.
 * loadAccounts sets the inherited table, name, code and filter fields, then calls the base init.
 * For a locked, non-admin session it adds an extra SQL scope built from the session's GUIDs. The
 * other methods supply the picker's row adapter, the card and report labels and classes, and the
 * GUID to report on, with a fallback to the session's store.
 */
package acc.app.acclib;

import app.main.BillingUtils;
import app.pos.tables.PosBillList;

import acc.app.accapp.CardAccounts;
import acc.app.accapp.LedgerReport;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.DbPaths;
import acc.db.arbdatabase.DbRowAdapter;
import acc.db.arbdatabase.DbSearchField;
import acc.db.arbdatabase.TitledDialog;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import com.taldavik.delivery.R;

public class AccountsEdit extends DbSearchField{

	public AccountsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Assigns every inherited setting and only then calls super.init. extraWhereSQL must not be
	 * null, because it is trimmed before use.
	 */
	public final void loadAccounts(ArbBaseActivity currentActivity, String extraWhereSQL){
		tableName = "Accounts";
		nameField = AppDatabase.getNameField();
		nameWhenEmpty = AppDatabase.getAltNameField();
		showCode = AppOptions.isShowCode;
		if(AppOptions.isWritableDb())
			addition2Field = "Debit-Credit";
		else
			addition2Field = "";
		
		extraWhere = extraWhereSQL;
		setOrderField(false);
        // A blank filter becomes "(IsView = 1)". This gives the security clause, which always
        // begins with " and ", a term to attach to.
        if(extraWhere.trim().equals(""))
            extraWhere = " (IsView = 1) ";
        
        // security
        String where = "";
        
        // The scope applies only when the session is locked and the user is not an admin. If both
        // the store and cost GUIDs are the all-zero GUID, it matches by CostGUID: the user GUID,
        // the all-zero GUID, or a Cost row whose parent is the user GUID. If the user GUID is also
        // all-zero and the session is active, it matches UserAcc links instead.
        if(BillingUtils.userSession.isLocked && !BillingUtils.isAdmin){
        	if(BillingUtils.userSession.storeGuid.equals("00000000-0000-0000-0000-000000000000")
				&& BillingUtils.userSession.costGuid.equals("00000000-0000-0000-0000-000000000000")){
    			
        		if(!BillingUtils.userSession.userGuid.equals("00000000-0000-0000-0000-000000000000")){
        			where = " and (CostGUID = '" + BillingUtils.userSession.userGuid + "' or CostGUID = '00000000-0000-0000-0000-000000000000' or CostGUID in (select GUID from Cost where ParentGUID = '" + BillingUtils.userSession.userGuid + "')) ";
        		}
        		else if(BillingUtils.userSession.isActive){
                    where = " and GUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '"+AppDatabase.currentUserGuid+"') ";
                }
        	}
        	else{
    			where = " and ((1=2) ";
    			// The "(1=2)" seed is always false, so each following " or ..." joins a valid
    			// chain. The UserAcc subquery is always added, and each other session GUID is
    			// added only when it is not the all-zero GUID.
    			if(!BillingUtils.userSession.storeGuid.equals("00000000-0000-0000-0000-000000000000")){
    				where += " or GUID = '"+BillingUtils.userSession.storeGuid+"' or ParentGUID = '"+BillingUtils.userSession.storeGuid+"' ";
    			}
    			if(!BillingUtils.userSession.costGuid.equals("00000000-0000-0000-0000-000000000000")){
    				where += " or GUID = '"+BillingUtils.userSession.costGuid+"' or ParentGUID = '"+BillingUtils.userSession.costGuid+"' ";
    			}
    			where += " or GUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '"+AppDatabase.currentUserGuid+"') ";
    			if(!BillingUtils.userSession.typeGuid.equals("00000000-0000-0000-0000-000000000000")){
    				where += " or GUID = '"+BillingUtils.userSession.typeGuid+"' ";
    			}
    			if(!BillingUtils.userSession.groupGuid.equals("00000000-0000-0000-0000-000000000000")){
    				where += " or GUID = '"+BillingUtils.userSession.groupGuid+"' ";
    			}
    			if(!BillingUtils.userSession.branchGuid.equals("00000000-0000-0000-0000-000000000000")){
    				where += " or GUID = '"+BillingUtils.userSession.branchGuid+"' ";
    			}
    			if(!BillingUtils.userSession.unitGuid.equals("00000000-0000-0000-0000-000000000000")){
    				where += " or GUID = '"+BillingUtils.userSession.unitGuid+"' ";
    			}
    			where += " ) ";
        	}
        	
        }
        // An empty string means no scope was built. Otherwise the clause is appended after the
        // base filter and useRedIcon is called.
        if(!where.equals("")){
        	extraWhere += where;
        	useRedIcon();
        }
		
		super.init(currentActivity, AppDatabase.getDb());
	}
	
	/**
	 * Type 1 accounts that are not the ParentGuid of any account, so only leaf rows are offered.
	 */
	public final void loadLeafAccounts(ArbBaseActivity currentActivity){
		loadAccounts(currentActivity, " (IsView = 1) and (Type = 1) and (Accounts.GUID not in (select ParentGuid from Accounts)) ");
    }
	
	/**
	 * Type 1 accounts, including those that are parents of other accounts.
	 */
	public final void loadViewAccounts(ArbBaseActivity currentActivity){
		loadAccounts(currentActivity, " (IsView = 1) and (Type = 1) ");
    }
	
	/**
	 * Builds the picker list from the dialog's where clause. It passes showCode, the database
	 * folder and the name field chosen in loadAccounts.
	 */
	@Override
	public final DbRowAdapter createLocalAdapter(TitledDialog dlg, ArbDbSQL db, String where) {	
		PosBillList adapter = new PosBillList(0);
		adapter.loadRows(null, dlg, db, where, this.showCode, DbPaths.getDbFolder(), this.nameField, -1, AppOptions.isShowImageCard);
		
		return adapter;
	}
	
	@Override
	public String getCardText(){
		return AppDatabase.getString(R.string.card_accounts);
	}
	
	@Override
	public String getReportText(){
		return AppDatabase.getString(R.string.report_ledger);
	}
	
	/**
	 * Returns null when the app is restricted, when accountMode is 7, or when the card_accounts
	 * view right is missing.
	 */
	@Override
	public final Class<?> getCardClass(){
		if(AppDatabase.isRestricted() || BillingUtils.accountMode == 7)
			return null;
		
		if(!BillingUtils.canView("card_accounts"))
			return null;
		
		return CardAccounts.class;
	}
	
	/**
	 * The ledger report is offered only for accountMode 1, 10, 12 or 15, and only with the
	 * report_ledger view right.
	 */
	@Override
	public final Class<?> getReportClass(){
		if(BillingUtils.accountMode != 1
			&& BillingUtils.accountMode != 12
			&& BillingUtils.accountMode != 15
			&& BillingUtils.accountMode != 10)
			return null;
		
		if(!BillingUtils.canView("report_ledger"))
			return null;
		
		return LedgerReport.class;
	}
	
	/**
	 * A locked, non-admin session with the all-zero GUID selected falls back to the session's
	 * store GUID, unless that is also all-zero. setGUID writes the fallback back into the field,
	 * so the field shows the GUID being reported on.
	 */
	public String getReportGUID(){
		String guid = this.getGUID();
		
		if(BillingUtils.userSession.isLocked && !BillingUtils.isAdmin){
			if(guid.equals("00000000-0000-0000-0000-000000000000")){
				String userStoreGuid = BillingUtils.userSession.storeGuid;
	        	if(!userStoreGuid.equals("00000000-0000-0000-0000-000000000000")){
	        		this.setGUID(userStoreGuid);
	        		guid = userStoreGuid;
	    		}
			}
		}
		
		return guid;
	}
	
}
