/*
 * A search field over the Printers table. loadPrinters sets the table, name column, empty-name
 * text, filter and ordering, and then calls init with a new SQL object. createLocalAdapter later
 * lists rows using those settings, and getCardClass allows the printer card only when one
 * permission is viewable.
 */
package acc.app.acclib;

import app.main.BillingUtils;

import acc.app.accapp.CardPrinters;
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

public class PrintersEdit extends DbSearchField {

	public final void loadPrinters(ArbBaseActivity activity) {
		// Every field is assigned before init because init receives only the activity and the SQL
		// object, and the adapter reads showCode and nameField later.
		tableName = "Printers";
		nameField = AppDatabase.getNameColumn();
		nameWhenEmpty = AppDatabase.getNameWhenEmpty();
		showCode = false;
		// With an empty extraWhere, printers are not filtered by IsView.
		extraWhere = "";
		setOrderField(true);
		
        ArbDbSQL sql = AppDatabase.createSql();
        init(activity, sql);
	}

	public PrintersEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    @Override
    public final DbRowAdapter createLocalAdapter(TitledDialog titledDialog, ArbDbSQL sql, String where) {
        PosBillList list = new PosBillList(18);
        list.loadRows(null, titledDialog, sql, where, showCode, "", nameField,
                -1, AppSettings.isShowImageCard);
        return list;
    }

    @Override
    public String getCardText() {
        return AppDatabase.translate(R.string.card_printers);
    }

    @Override
    public final Class<?> getCardClass() {
        if (!BillingUtils.canView("card_printers")) {
            return null;
        }
        return CardPrinters.class;
    }

}
