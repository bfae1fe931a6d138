/*
 * A search field over the Showrooms table. loadShowrooms sets the table, name column, IsView
 * filter and ordering before calling init, and createLocalAdapter builds the pick list from those
 * fields. getCardClass returns the showroom card only when the database is not restricted, the
 * account mode is not 7, and "card_showrooms" is viewable.
 */
package acc.app.acclib;

import app.main.BillingUtils;

import acc.app.accapp.CardShowrooms;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.DbRowAdapter;
import acc.db.arbdatabase.DbSearchField;
import acc.db.arbdatabase.TitledDialog;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import com.taldavik.delivery.R;

import app.pos.tables.PosBillList;

public class ShowroomsEdit extends DbSearchField {

	public ShowroomsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    public final DbRowAdapter createLocalAdapter(TitledDialog titledDialog, ArbDbSQL sql, String where) {
        PosBillList list = new PosBillList(20);
        list.loadRows(null, titledDialog, sql, where, showCode, "", nameField,
                -1, AppSettings.isShowImageCard);
        return list;
    }

    @Override
    public String getCardText() {
        return AppDatabase.translate(R.string.card_showrooms);
    }

    @Override
    public final Class<?> getCardClass() {
        if (AppDatabase.isRestricted() || BillingUtils.accountMode == 7) {
            return null;
        }
        if (!BillingUtils.canView("card_showrooms")) {
            return null;
        }
        return CardShowrooms.class;
    }
    
    public final void loadShowrooms(ArbBaseActivity activity) {
		tableName = "Showrooms";
		nameField = AppDatabase.getNameColumn();
		nameWhenEmpty = AppDatabase.getNameWhenEmpty();
		showCode = false;
		// Only rows with IsView=1 are offered. setOrderField receives false here, while the
		// printer, store, table, tax and user loaders pass true.
		extraWhere = "(IsView=1)";
		setOrderField(false);
		
        ArbDbSQL sql = AppDatabase.createSql();
        init(activity, sql);
	}

}
