/*
 * Note card screen on the Notes table. It adds a price, a linked material and a linked group to
 * the base card fields. prepareCard lists Price, MaterialGUID and GroupGUID, loadExtraValues shows
 * them, and bindOrderParam binds them back in that order.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.QueryHelper;

import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialsEdit;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.AppUtil;
import acc.db.arbdatabase.GeneralCardActivity;

import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.sql.SQLException;

public class CardNotes extends GeneralCardActivity {
	public ArbDBEditText priceEdit;
	public MaterialsEdit materialEdit;
	public GroupsEdit groupEdit;
	
	/**
	 * Binds the price at orderParam + 1 through bindDoubleText. The material GUID goes at the
	 * index that call returns, and the group GUID one past it as a string. Returns that last
	 * index.
	 */
	@Override
	public final int bindOrderParam(ArbDbStatement stat, int orderParam)
			throws SQLException {
		int rowParam = orderParam;
		rowParam = QueryHelper.bindDoubleText(priceEdit, stat, ++rowParam, rowParam, 1);
		stat.bindGuid(rowParam, this.materialEdit.getGUID());
		stat.bindStr(++rowParam, this.groupEdit.getGUID());
		return rowParam;
	}

	@Override
	public final void loadExtraValues(ArbDbCursor cursor) throws Exception {
		// Price is shown formatted by BillingUtils.formatAmount. GroupGUID is read as a string,
		// matching the bindStr used when saving.
		priceEdit.setText(BillingUtils.formatAmount(cursor.getDouble("Price"),false));
		materialEdit.setGUID(cursor.getGuid("MaterialGUID"));
		groupEdit.setGUID(cursor.getStr("GroupGUID"));
	}

	@Override
	public final void startSetting() {
		((TextView) findViewById(R.id.textTitle))
				.setText(AppUtil.getString(R.string.card_notes));
		tableName = "Notes";
		setupPermissions("card_notes", false, false);
		hasColor = true;
		hasOrder = true;
		hasCard = true;

		priceEdit = (ArbDBEditText) findViewById(R.id.editPrice);
		materialEdit = (MaterialsEdit) findViewById(R.id.editMaterials);
		materialEdit.infoLabel = (TextView) findViewById(R.id.textMaterials);
		materialEdit.loadMaterials(this, false);
		
		groupEdit = (GroupsEdit) findViewById(R.id.editGroups);
		groupEdit.infoLabel = (TextView) findViewById(R.id.textGroups);
		groupEdit.loadGroups(this, false);
		
		hasSearch = true;
		super.startSetting();
		// Name checking is switched off for notes, after the base setup has run.
		skipNameCheck = true;
	}

	/**
	 * Resets price, material and group; exceptions are logged under Acc183.
	 */
	@Override
	public final void clearFields(boolean isInsert) {
		super.clearFields(true);
		try {
			priceEdit.setText("");
			materialEdit.clearValue();
			groupEdit.clearValue();
		} catch (Exception ex) {
			ArbGlobal.addError("Acc183", ex);
		}
	}

	@Override
	public final void setupLayout() {
		setContentView(R.layout.card_notes);
		startSetting();
	}

	@Override
	public final void prepareCard() {
		addExtraField("Price");
		addExtraField("MaterialGUID");
		addExtraField("GroupGUID");
	}

}
