/*
 * Provides a search field over visible Employees rows in the main database. It uses the fixed Name
 * column rather than the localised name field, and orders rows with setOrderField(true). The card
 * methods give the employees card label and class, gated by restriction, accountMode 7 and the
 * card_employees view right.
 */
package acc.app.acclib;

import app.main.BillingUtils;
import app.pos.tables.PosBillList;

import acc.app.accapp.CardEmployees;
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

public class EmployeesEdit extends DbSearchField {

	public EmployeesEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void loadEmployees(ArbBaseActivity currentActivity){
		tableName = "Employees";
		// The fixed "Name" column is used here, with no alternative name when it is empty.
		nameField = "Name";
		nameWhenEmpty = "";
		showCode = AppOptions.isShowCode;
		
		extraWhere = "(IsView=1)";
		
		setOrderField(true);
		
		super.init(currentActivity, AppDatabase.getDb());
	}
	
	@Override
	public final DbRowAdapter createLocalAdapter(TitledDialog dlg, ArbDbSQL db, String where) {	
		PosBillList adapter = new PosBillList(3);
		adapter.loadRows(null, dlg, db, where, this.showCode, "", this.nameField, -1, AppOptions.isShowImageCard);
		
		return adapter;
	}
	
	@Override
	public String getCardText(){
		return AppDatabase.getString(R.string.card_employees);
	}
	
	/**
	 * Returns null in any of three cases: the app is restricted, accountMode is 7, or the
	 * card_employees right is missing.
	 */
	@Override
	public final Class<?> getCardClass(){
		if(AppDatabase.isRestricted() || BillingUtils.accountMode == 7)
			return null;
		
		if(!BillingUtils.canView("card_employees"))
			return null;
		
		return CardEmployees.class;
	}
	
}
