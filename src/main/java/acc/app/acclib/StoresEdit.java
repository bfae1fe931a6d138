/*
 * A search field over the Stores table that, for locked non-admin sessions, narrows both the pick
 * list and the report scope to the session's store. loadStores builds the filter and calls init.
 * getReportGUID puts in the session store when the selection is the all-zero GUID, and
 * getCardClass controls access to the store card.
 */
package acc.app.acclib;

import app.main.BillingUtils;

import acc.app.accapp.CardStores;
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

public class StoresEdit extends DbSearchField {
	
	/**
	 * showCode follows AppSettings.isShowCode. The session restriction is appended after
	 * extraWhere is set, so it narrows the IsView filter instead of replacing it.
	 */
	public final void loadStores(ArbBaseActivity activity) {
		tableName = "Stores";
		nameField = AppDatabase.getNameColumn();
		nameWhenEmpty = AppDatabase.getNameWhenEmpty();
		showCode = AppSettings.isShowCode;
		setOrderField(true);
		extraWhere = "(IsView=1)";
        // whr stays empty unless the lock condition holds, so the emptiness check below also tells
        // whether the restriction was added.
        String whr = "";
		// a locked non-admin user only sees the session's store and its children
		if (BillingUtils.userSession.isLocked 
				&& !BillingUtils.isAdmin 
				&& !BillingUtils.userSession.guid.equals("00000000-0000-0000-0000-000000000000")) {
			// Example: for session GUID g the filter becomes "(IsView=1) and  (GUID = 'g' or
			// ParentGUID = 'g')". This matches the store itself and its direct children only, not
			// deeper descendants.
			whr += " and  (GUID = '" + BillingUtils.userSession.guid + "'" 
					+ " or ParentGUID = '" + BillingUtils.userSession.guid + "')";
		}
		if (!whr.equals("")) {
			extraWhere += whr;
			// The red icon is turned on only when the restriction was actually appended.
			useRedIcon();
		}
        ArbDbSQL sql = AppDatabase.createSql();
        init(activity, sql);
	}

	public StoresEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    @Override
    public final DbRowAdapter createLocalAdapter(TitledDialog titledDialog, ArbDbSQL sql, String where) {
        PosBillList list = new PosBillList(21);
        list.loadRows(null, titledDialog, sql, where, showCode, "", nameField,
                -1, AppSettings.isShowImageCard);
        return list;
    }

    @Override
    public String getCardText() {
        return AppDatabase.translate(R.string.card_stores);
    }

    /**
     * Returns the selected GUID, except for a locked non-admin session whose selection equals the
     * all-zero GUID. In that case it writes the session's store GUID back into the field and
     * returns it, so the report is scoped to that store.
     */
    public String getReportGUID() {
    	String g = getGUID();
        if (BillingUtils.userSession.isLocked 
        		&& !BillingUtils.isAdmin 
				&& g.equals("00000000-0000-0000-0000-000000000000")
				&& !BillingUtils.userSession.guid.equals("00000000-0000-0000-0000-000000000000")) {
        	g = BillingUtils.userSession.guid;
        	setGUID(g);
        }
        return g;
    }

    @Override
    public final Class<?> getCardClass() {
        if (AppDatabase.isRestricted() || BillingUtils.accountMode == 7) {
            return null;
        }
        if (!BillingUtils.canView("card_stores")) {
            return null;
        }
        return CardStores.class;
    }

}
