/*
 * Provides a search field over visible BillsPatterns rows in the patterns database. Rows of Type 0
 * are always excluded, and codes are never shown.
 */
package acc.app.acclib;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.DbSearchField;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Rows are kept by "(IsView = 1) and (Type <> 0)".
 */
public class BillsPatternsEdit extends DbSearchField {

	public BillsPatternsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void loadBillsPatterns(ArbBaseActivity currentActivity){
		tableName = "BillsPatterns";
		nameField = AppDatabase.getNameField();
		nameWhenEmpty = AppDatabase.getAltNameField();
		showCode = false;
		extraWhere = "(IsView = 1) and (Type <> 0)";
		setOrderField(true);
		
		super.init(currentActivity, AppDatabase.getPatternsDb());
	}

}
