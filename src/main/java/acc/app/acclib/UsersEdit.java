/*
 * A search field over the Users table. loadUsers sets the table, name column, empty code field and
 * IsView filter. For a dirty non-admin session in a branch other than the all-zero GUID, it
 * replaces the filter with one limited to the current user and that branch's users, and it marks
 * the field with a red icon.
 */
package acc.app.acclib;

import app.main.BillingUtils;

import acc.app.accapp.CardUsers;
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

public class UsersEdit extends DbSearchField {

	public final void loadUsers(ArbBaseActivity activity) {
		tableName = "Users";
		nameField = AppDatabase.getNameColumn();
		nameWhenEmpty = AppDatabase.getNameWhenEmpty();
		codeField = "";
		showCode = false;
		setOrderField(true);
		extraWhere = "(IsView=1)";
		
		String guidEmpty = "00000000-0000-0000-0000-000000000000";
		if (!AppDatabase.currentBranch.guid.equals(guidEmpty)) {
			if (BillingUtils.userSession.isDirty 
					&& !BillingUtils.isAdmin) {
				// The filter is replaced, not appended. Example: for user u in branch b it reads "
				// (IsView = 1) and (GUID = 'u' or BranchGUID = 'b')".
				String whr = " (IsView = 1)"
						+ " and (GUID = '" + AppDatabase.currentUserGuid + "'" 
						+ " or BranchGUID = '" + AppDatabase.currentBranch.guid + "')" ;
				extraWhere = whr;
				useRedIcon();
			}
		}
		
        ArbDbSQL sql = AppDatabase.createSql();
        init(activity, sql);
	}

	public UsersEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    @Override
    public final DbRowAdapter createLocalAdapter(TitledDialog titledDialog, ArbDbSQL sql, String where) {
        PosBillList list = new PosBillList(23);
        list.loadRows(null, titledDialog, sql, where, showCode, "", nameField,
                -1, AppSettings.isShowImageCard);
        return list;
    }

    @Override
    public String getCardText() {
        return AppDatabase.translate(R.string.card_users);
    }

    @Override
    public final Class<?> getCardClass() {
        // The users card is offered only when the database is not restricted, the account mode is
        // not 7, and "card_users" is viewable.
        if (AppDatabase.isRestricted() || BillingUtils.accountMode == 7) {
            return null;
        }
        if (!BillingUtils.canView("card_users")) {
            return null;
        }
        return CardUsers.class;
    }

}
