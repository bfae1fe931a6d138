/*
 * A search field over the Tables table with two loaders. loadTables lists visible tables.
 * loadActiveTables lists only visible tables that have a matching Pos bill, and it uses
 * createActiveSql. Both narrow the list by the default showroom when one is set, or else by host
 * in account modes 2 and 3, and both set localList before init. isSelectMode is copied into the
 * TableStateList that createLocalAdapter builds.
 */
package acc.app.acclib;

import app.main.BillingUtils;

import acc.app.accapp.CardTables;
import acc.app.accapp.SettingsActivity;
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

import app.pos.tables.TableStateList;

public class TablesEdit extends DbSearchField {

    public TablesEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
	public final void loadTables(ArbBaseActivity activity) {
		localList = true;
		tableName = "Tables";
		nameField = AppDatabase.getNameColumn();
		nameWhenEmpty = AppDatabase.getNameWhenEmpty();
		showCode = false;
		setOrderField(true);
		extraWhere = "(IsView=1)";

        // Example: with default showroom S, the list keeps tables whose ShowroomGUID is S, is the
        // all-zero GUID, or belongs to a showroom whose ParentGUID is S. Only direct children of S
        // count.
        if (!SettingsActivity.showroomsDefault.equals("00000000-0000-0000-0000-000000000000")) {
        	extraWhere += " and (";
        	extraWhere += " ShowroomGUID = '" + 
    		SettingsActivity.showroomsDefault + "'";
        	extraWhere += " or ShowroomGUID = '00000000-0000-0000-0000-000000000000'";
        	extraWhere += " or ShowroomGUID in " +
    		"(select sh.GUID from Showrooms as sh " +
    		"where sh.ParentGUID = '" + SettingsActivity.showroomsDefault + "')";
        	extraWhere += " )";
        } else if (BillingUtils.accountMode == 2 
        		|| BillingUtils.accountMode == 3) {
            String queryString = " and " +
                    " ((HostGUID = '00000000-0000-0000-0000-000000000000')" +
                    " or (HostGUID = '" + AppDatabase.hostGuid + "')) ";
            extraWhere += queryString;
        }
        ArbDbSQL sql = AppDatabase.createSql();
        init(activity, sql);
	}
	
	public final void loadActiveTables(ArbBaseActivity activity) {
		localList = true;
		
		String whr = "(IsView=1)";
		
		// only tables that have an open bill
		String cmString = Integer.toString(0);
		whr += " and (GUID in (select TableGUID from Pos where IsRecycleBin = 0 and StateBill = "
        		+ cmString + ")) ";
		
        if (!SettingsActivity.showroomsDefault.equals("00000000-0000-0000-0000-000000000000")) {
        	whr += " and (";
        	whr += " ShowroomGUID = '" + 
    		SettingsActivity.showroomsDefault + "'";
        	whr += " or ShowroomGUID = '00000000-0000-0000-0000-000000000000'";
        	whr += " or ShowroomGUID in " +
    		"(select sh.GUID from Showrooms as sh " +
    		"where sh.ParentGUID = '" + SettingsActivity.showroomsDefault + "')";
        	whr += " )";
        } else if (BillingUtils.accountMode == 2 
        		|| BillingUtils.accountMode == 3) {
        	whr += " and " +
                    " ((HostGUID = '00000000-0000-0000-0000-000000000000')" +
                    " or (HostGUID = '" + AppDatabase.hostGuid + "')) ";
        }
		
		tableName = "Tables";
		nameField = AppDatabase.getNameColumn();
		nameWhenEmpty = AppDatabase.getNameWhenEmpty();
		showCode = false;
		setOrderField(true);
		// Unlike loadTables, the whole filter is built in a local variable and assigned once,
		// replacing any earlier extraWhere.
		extraWhere = whr;
        ArbDbSQL sql = AppDatabase.createActiveSql();
        init(activity, sql);
	}

    /**
     * This value is copied into refreshOnDraw when the adapter is created, so it must be set
     * before the pick list is built to have any effect.
     */
    public boolean isSelectMode = false;

    @Override
    public final DbRowAdapter createLocalAdapter(TitledDialog titledDialog, ArbDbSQL sql, String where) {
        TableStateList list = new TableStateList();
        list.refreshOnDraw = isSelectMode;
        list.loadRows(null, titledDialog, sql, where, showCode, "", nameField,
                -1, AppSettings.isShowImageCard);
        return list;
    }

    @Override
    public String getCardText() {
        return AppDatabase.translate(R.string.card_tables);
    }

    @Override
    public final Class<?> getCardClass() {
        // The tables card is offered only when the database is not restricted, the account mode is
        // not 7, and "card_tables" is viewable.
        if (AppDatabase.isRestricted() || BillingUtils.accountMode == 7) {
            return null;
        }
        if (!BillingUtils.canView("card_tables")) {
            return null;
        }
        return CardTables.class;
    }

}
