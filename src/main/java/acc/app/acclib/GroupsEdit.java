/*
 * Lets a user pick a group from the Groups table, opening the group card when allowed and listing
 * local search rows in a PosBillList adapter. loadGroups fills the inherited query settings and
 * then calls init. A locked, non-admin session that has a priceGuid narrows the list to the GUIDs
 * built from that priceGuid, and getReportGUID falls back to the priceGuid itself.
 */
package acc.app.acclib;

import app.main.AppContext;
import app.main.BillingUtils;

import acc.app.accapp.CardGroups;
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

public class GroupsEdit extends DbSearchField {

	public GroupsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	
	// A locked user with no group chosen reports on the group assigned to the session
	public String getReportGUID()
	{
		String reportGuid = getGUID();
		if (BillingUtils.userSession.isLocked && !BillingUtils.isAdmin && reportGuid.equals("00000000-0000-0000-0000-000000000000"))
			if (!BillingUtils.userSession.priceGuid.equals("00000000-0000-0000-0000-000000000000"))
			{
				reportGuid = BillingUtils.userSession.priceGuid;
				// Writing the session GUID back into the field means later getGUID calls return it
				// too, not just this report.
				setGUID(reportGuid);
			}
		
		return reportGuid;
	}
	
	@Override
	public final Class<?> getCardClass() {
		// Null hides the card link: it is returned in limited mode, when accountMode is 7, or
		// without card_groups view rights.
		if (!AppDatabase.isLimitedMode())
		if (BillingUtils.accountMode != 7)
		{
			if (!BillingUtils.canView("card_groups"))
				return null;
			return CardGroups.class;
		}
		
		return null;
	}
	
	@Override
	public String getCardText() {
		return AppDatabase.getResourceText(R.string.card_groups);
	}
	
	public final void loadGroups(ArbBaseActivity dataSource, boolean isVisibilityPOS) {
		tableName = "Groups";
		nameField = AppDatabase.getNameColumn();
		showCode = AppSettings.isShowCode;
		setOrderField(true);
		extraWhere = "(IsView=1)";
		// This replaces rather than extends the default, so the POS variant requires both IsView
		// and IsViewPos.
		if (isVisibilityPOS) extraWhere = "(IsView = 1) and (IsViewPos = 1) ";
		if (BillingUtils.userSession.isLocked && !BillingUtils.isAdmin && !BillingUtils.userSession.priceGuid.equals("00000000-0000-0000-0000-000000000000")) {
			extraWhere += " and ";		
			// For example the filter becomes (IsView=1) and (GUID in (list)), the list being
			// whatever AppContext.getGuidList builds from the session priceGuid.
			extraWhere += " (GUID in (" + AppContext.getGuidList(BillingUtils.userSession.priceGuid) + ") )";
			useRedIcon();
		}

		orderClause = AppDatabase.getDefaultOrder();
		init(dataSource, AppDatabase.getDb());
	}
	
	@Override
	public final DbRowAdapter createLocalAdapter(TitledDialog context, ArbDbSQL connector, String filter) {		
		DbRowAdapter adapter;
		adapter = new PosBillList(4);				
		adapter.loadRows((ArbBaseActivity) null, context, connector, filter, showCode, "", nameField, -1, AppSettings.isShowImageCard);
		
		return adapter;
	}
	
}
