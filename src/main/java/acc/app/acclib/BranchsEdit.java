/*
 * Provides a search field over visible Branchs rows in the main database. It lists by name only:
 * codeField is cleared and showCode is off. The card methods give the branch card label and class,
 * gated by restriction, accountMode 7 and the card_branchs view right.
 */
package acc.app.acclib;

import app.main.BillingUtils;
import app.pos.tables.PosBillList;

import acc.app.accapp.CardBranchs;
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

public class BranchsEdit extends DbSearchField {

	public BranchsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void loadBranches(ArbBaseActivity currentActivity){
		tableName = "Branchs";
		nameField = AppDatabase.getNameField();
		nameWhenEmpty = AppDatabase.getAltNameField();
		// An empty codeField, together with showCode false, leaves the rows without any code
		// column.
		codeField = "";
		showCode = false;
		setOrderField(false);
		
		extraWhere = "(IsView=1)";
		
		super.init(currentActivity, AppDatabase.getDb());
	}

	/**
	 * Builds the picker rows from the dialog's where clause. It passes an empty string where
	 * AccountsEdit passes the database folder.
	 */
	@Override
	public final DbRowAdapter createLocalAdapter(TitledDialog dlg, ArbDbSQL db, String where) {	
		PosBillList adapter = new PosBillList(23);
		adapter.loadRows(null, dlg, db, where, this.showCode, "", this.nameField, -1, AppOptions.isShowImageCard);
		return adapter;
	}
	
	@Override
	public String getCardText(){
		return AppDatabase.getString(R.string.card_company_branches);
	}
	
	/**
	 * Returns null in any of three cases: the app is restricted, accountMode is 7, or the
	 * card_branchs right is missing.
	 */
	@Override
	public final Class<?> getCardClass(){
		if(AppDatabase.isRestricted() || BillingUtils.accountMode == 7)
			return null;
		
		if(!BillingUtils.canView("card_branchs"))
			return null;
		
		return CardBranchs.class;
	}
}
