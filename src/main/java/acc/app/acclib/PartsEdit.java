/*
 * Search field over the Parts table: loadParts sets the table, the language name column with a
 * Latin fallback, the IsView filter and the default order before calling init, and local searches
 * list rows in a PosBillList adapter. getCardClass offers CardParts outside limited mode, when
 * accountMode isn't 7 and card_parts may be viewed.
 */
package acc.app.acclib;

import app.main.BillingUtils;

import acc.app.accapp.CardParts;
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

public class PartsEdit extends DbSearchField {

	public PartsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
		
	@Override
	public final Class<?> getCardClass() {
		if (!AppDatabase.isLimitedMode())		
		if (BillingUtils.accountMode != 7)
		{
			if (!BillingUtils.canView("card_parts"))
				return null;
			
			return CardParts.class;
		}
		
		return null;
	}
	
	@Override
	public String getCardText() {
		return AppDatabase.getResourceText(R.string.card_parts);
	}
	
	public final void loadParts(ArbBaseActivity dataSource) {
		tableName = "Parts";
		nameField = AppDatabase.getNameColumn();
		nameWhenEmpty = AppDatabase.getLatinNameColumn();
		showCode = AppSettings.isShowCode;
		extraWhere = "(IsView=1)";
		// Unlike the groups and materials fields, the order field is turned off here.
		setOrderField(false);
		orderClause = AppDatabase.getDefaultOrder();
		init(dataSource, AppDatabase.getDb());
	}
	
	@Override
	public final DbRowAdapter createLocalAdapter(TitledDialog context, ArbDbSQL connector, String filter) {		
		DbRowAdapter adapter;
		adapter = new PosBillList(6);				
		adapter.loadRows((ArbBaseActivity) null, context, connector, filter, showCode, "", nameField, -1, AppSettings.isShowImageCard);
		
		return adapter;
	}	
	
}
