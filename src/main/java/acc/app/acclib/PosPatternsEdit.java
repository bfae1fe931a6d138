/*
 * Search field over the PosPatterns table that also yields SQL filters limiting other queries, and
 * its own list, to the patterns in BillingUtils.posPatternGuids. loadPosPatterns sets the query
 * fields and calls init; applyGuidFilter then narrows its own list for locked non-admin sessions.
 */
package acc.app.acclib;

import app.main.BillingUtils;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.DbRowAdapter;
import acc.db.arbdatabase.DbSearchField;
import acc.db.arbdatabase.TitledDialog;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import app.pos.tables.PosBillList;

public class PosPatternsEdit extends DbSearchField {

	public PosPatternsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	
	public final void loadPosPatterns(ArbBaseActivity dataSource) {
		tableName = "PosPatterns";
		nameField = AppDatabase.getNameColumn();
		nameWhenEmpty = AppDatabase.getLatinNameColumn();
		// Codes are hidden regardless of AppSettings.isShowCode.
		showCode = false;
		extraWhere = "(IsView=1)";
		setOrderField(true);
		orderClause = AppDatabase.getPatternsOrder();
		init(dataSource, AppDatabase.getDb());
	}
	
	// Restricts the given table to the user's POS patterns while no pattern is chosen
	public final String getPatternFilter(String subNodeTableName) {
		String patternFilter = "";
		// Admins and sessions whose isVisible is false get no filter.
		if (BillingUtils.isAdmin || !BillingUtils.userSession.isVisible)
			return "";
		
		if (!getGUID().equals("00000000-0000-0000-0000-000000000000")) 
			return "";
					
		if (!BillingUtils.posPatternGuids.equals("")) 
			patternFilter = " and " + subNodeTableName + ".PosPatternsGUID in " + BillingUtils.posPatternGuids;
		
		return patternFilter;
	}
	
	public final void applyGuidFilter() {
		String guidFilter = "";
		if (BillingUtils.userSession.isLocked && !BillingUtils.isAdmin) {
		String patternGuids = BillingUtils.posPatternGuids;
		    if (!patternGuids.equals(""))
		    	guidFilter = " and GUID in " + BillingUtils.posPatternGuids;
		    
		}

		if (!guidFilter.equals(""))  {
			// loadPosPatterns resets extraWhere, so call this after it; each further call appends
			// the condition again.
			extraWhere += guidFilter;
			useRedIcon();			
		}		
	}
	
	@Override
	public final DbRowAdapter createLocalAdapter(TitledDialog context, ArbDbSQL connector, String filter) {		
		DbRowAdapter adapter;
		adapter = new PosBillList(13);				
		adapter.loadRows((ArbBaseActivity) null, context, connector, filter, showCode, "", nameField, -1, AppSettings.isShowImageCard);
		
		return adapter;
	}
	
}
