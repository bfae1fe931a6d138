/*
 * Provides a searchable field over the Hosts table. applyDefaults sets which table, name, search
 * and filter fields to use, and then calls init. The base class later calls createLocalAdapter to
 * list matching rows and getCardClass to decide whether a card can be opened from the field.
 */
package acc.app.acclib;

import app.main.BillingUtils;

import acc.app.accapp.CardWaiters;
import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.DbRowAdapter;
import acc.db.arbdatabase.DbSearchField;
import acc.db.arbdatabase.TitledDialog;

import android.content.Context;
import android.util.AttributeSet;

import app.pos.tables.PosBillList;

import arb.mhm.arbsqlserver.ArbDbSQL;

import com.taldavik.delivery.R;

public class WaitersEdit extends DbSearchField {

	public WaitersEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public final DbRowAdapter createLocalAdapter(TitledDialog d, ArbDbSQL localDb, String searchText){
		PosBillList adapter = new PosBillList(24);
		String whereStr = "";
		// An empty whereStr and -1 are passed, so only the search text, name field and name
		// ordering shape the list.
		adapter.loadRows(null, d, localDb, searchText, showCode, whereStr, nameField, -1, AppSettings.orderByName);
		return adapter;
	}
	@Override
	public String getCardText(){
		return AppDatabase.getString(com.taldavik.delivery.R.string.card_waiters);
	}
	
	@Override
	public final Class<?>getCardClass(){
		// No card is offered in restricted mode or when accountMode is 7, even if the user has
		// view rights.
		if(AppDatabase.isRestricted() || BillingUtils.accountMode == 7)
			return null;
		if(BillingUtils.canView("card_waiters"))
			return CardWaiters.class;
		return null;
	}
	
	public final void applyDefaults(ArbBaseActivity act){
		tableName = "Hosts";
		nameField = AppDatabase.getNameField();
		nameWhenEmpty = AppDatabase.getAltNameField();
		searchField1 = "Phone";
		int mode = BillingUtils.appMode;
		// Only rows with IsView=1 are offered.
		extraWhere = "(IsView=1)";
		setOrderField(false);
		showCode = false;
		// init must run last, after tableName and the other fields are set.
		init(act, AppDatabase.getDb());
	}
	
	

}
