/*
 * Search field over the Patients table: loadPatients sets the table, name column, IsView filter
 * and default order before calling init, and local searches list rows in a PosBillList adapter.
 * getCardClass offers CardPatients outside limited mode, when accountMode isn't 7 and
 * card_patients may be viewed, otherwise null.
 */
package acc.app.acclib;

import app.main.BillingUtils;

import acc.app.accapp.CardPatients;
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

import com.taldavik.delivery.R;

public class PatientsEdit extends DbSearchField {

	public PatientsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
		
	@Override
	public final Class<?> getCardClass() {
		if (!AppDatabase.isLimitedMode())		
		if (BillingUtils.accountMode != 7)
		{
			if (!BillingUtils.canView("card_patients"))
				return null;
			
			return CardPatients.class;
		}
		
		return null;
	}
	
	@Override
	public String getCardText() {
		return AppDatabase.getResourceText(R.string.card_patients);
	}
	
	public final void loadPatients(ArbBaseActivity dataSource) {
		tableName = "Patients";
		// Uses a fixed Name column instead of the language-dependent one, with nameWhenEmpty left
		// empty rather than pointing at a Latin column.
		nameField = "Name";
		nameWhenEmpty = "";
		showCode = AppSettings.isShowCode;
		extraWhere = "(IsView=1)";
		setOrderField(false);
		orderClause = AppDatabase.getDefaultOrder();
		init(dataSource, AppDatabase.getDb());
	}
	
	@Override
	public final DbRowAdapter createLocalAdapter(TitledDialog context, ArbDbSQL connector, String filter) {		
		DbRowAdapter adapter;
		adapter = new PosBillList(7);				
		adapter.loadRows((ArbBaseActivity) null, context, connector, filter, showCode, "", nameField, -1, AppSettings.isShowImageCard);
		
		return adapter;
	}
	
	
}
