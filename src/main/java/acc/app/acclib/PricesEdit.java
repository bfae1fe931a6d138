/*
 * A search field for price cards that builds its pick list with a PosBillList and decides whether
 * the price card screen may be opened.
 */
package acc.app.acclib;

import app.main.BillingUtils;

import acc.app.accapp.CardPrices;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.DbRowAdapter;
import acc.db.arbdatabase.DbSearchField;
import acc.db.arbdatabase.TitledDialog;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import com.taldavik.delivery.R;

import app.pos.tables.PosBillList;

public class PricesEdit extends DbSearchField {

	public PricesEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    @Override
    public final DbRowAdapter createLocalAdapter(TitledDialog titledDialog, ArbDbSQL sql, String where) {
        // Rows load with the field's current showCode and nameField and the global image setting,
        // so those fields must already hold their values when the dialog asks for an adapter.
        PosBillList list = new PosBillList(17);
        list.loadRows(null, titledDialog, sql, where, showCode, "", nameField,
                -1, AppSettings.isShowImageCard);
        return list;
    }

    @Override
    public String getCardText() {
        return AppDatabase.translate(R.string.card_prices);
    }

    @Override
    public final Class<?> getCardClass() {
        // A null result withholds the card when the database is restricted, the account mode is 7,
        // or "card_prices" is not viewable.
        if (AppDatabase.isRestricted() || BillingUtils.accountMode == 7) {
            return null;
        }
        if (!BillingUtils.canView("card_prices")) {
            return null;
        }
        return CardPrices.class;
    }

}
