/*
 * Provides a search field over visible AssemblePatterns rows, read from the patterns database
 * rather than the main one. The boolean passed to the loader picks which Type is listed.
 */
package acc.app.acclib;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.DbSearchField;

import android.content.Context;
import android.util.AttributeSet;

public class AssemblePatternsEdit extends DbSearchField {


	public AssemblePatternsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void loadAssemblePatterns(ArbBaseActivity currentActivity, boolean danger){
		tableName = "AssemblePatterns";
		nameField = AppDatabase.getNameField();
		nameWhenEmpty = AppDatabase.getAltNameField();
		showCode = AppOptions.isShowCode;
		
		extraWhere = "(IsView = 1)";
		
		// danger set lists Type 2 patterns; otherwise Type 1 patterns are listed.
		if(danger)
			extraWhere += " and (Type = 2) ";
		else
			extraWhere += " and (Type = 1) ";
		
		setOrderField(true);
		
		
		super.init(currentActivity, AppDatabase.getPatternsDb());
	}

}
