/*
 * A search field over the Taxes table. loadTaxes sets the table, name column, IsView filter and
 * ordering, and then calls init. createLocalAdapter builds a PosBillList from those fields.
 * getCardClass returns the tax card only when the database is not restricted, the account mode is
 * not 7, and "card_taxes" is viewable.
 */
package acc.app.acclib;

import app.main.BillingUtils;

import acc.app.accapp.CardTaxes;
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

public class TaxesEdit extends DbSearchField {
	
	public final void loadTaxes(ArbBaseActivity activity) {
		tableName = "Taxes";
		nameField = AppDatabase.getNameColumn();
		showCode = false;
		extraWhere = "(IsView=1)";
		setOrderField(true);
		
        // init runs last, after all fields are set, with a new SQL object from createSql.
        ArbDbSQL sql = AppDatabase.createSql();
        init(activity, sql);
	}

	public TaxesEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    @Override
    public final DbRowAdapter createLocalAdapter(TitledDialog titledDialog, ArbDbSQL sql, String where) {
        PosBillList list = new PosBillList(22);
        list.loadRows(null, titledDialog, sql, where, showCode, "", nameField,
                -1, AppSettings.isShowImageCard);
        return list;
    }

    @Override
    public String getCardText() {
        return AppDatabase.translate(R.string.card_taxes);
    }

    @Override
    public final Class<?> getCardClass() {
        if (AppDatabase.isRestricted() || BillingUtils.accountMode == 7) {
            return null;
        }
        if (!BillingUtils.canView("card_taxes")) {
            return null;
        }
        return CardTaxes.class;
    }

}
