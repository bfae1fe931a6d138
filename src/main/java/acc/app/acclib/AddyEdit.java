/*
 * Provides a search field over visible rows of the Addy table. loadAddresses configures the
 * inherited fields and initialises against the main database. The card methods give the label and
 * card class, gated by restriction, accountMode 7 and the card_address view right.
 */
package acc.app.acclib;

import app.main.BillingUtils;
import app.pos.tables.PosBillList;

import acc.app.accapp.CardAddy;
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

public class AddyEdit extends DbSearchField {

	public AddyEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void loadAddresses(ArbBaseActivity currentActivity){
		tableName = "Addy";
		nameField = AppDatabase.getNameField();
		extraWhere = "(IsView=1)";
		setOrderField(false);
		// Codes are never shown here, whatever AppOptions.isShowCode says.
		showCode = false;
		
		super.init(currentActivity, AppDatabase.getDb());
	}
	
	@Override
	public final DbRowAdapter createLocalAdapter(TitledDialog dlg, ArbDbSQL db, String where) {	
		// Unlike AccountsEdit, this passes an empty string where the database folder would go.
		PosBillList adapter = new PosBillList(17);
		adapter.loadRows(null, dlg, db, where, this.showCode, "", this.nameField, -1, AppOptions.isShowImageCard);
		
		return adapter;
	}
	
	@Override
	public String getCardText(){
		return AppDatabase.getString(R.string.card_regions);
	}
	
	@Override
	public final Class<?> getCardClass(){
		if(AppDatabase.isRestricted() || BillingUtils.accountMode == 7)
			return null;
		
		if(!BillingUtils.canView("card_address"))
			return null;
		
		return CardAddy.class;
	}
	
}
