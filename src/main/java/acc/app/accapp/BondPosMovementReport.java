/*
 * Builds the SQL for the POS bond movement report, or for the deleted-bonds report when the
 * isDeletedBill extra is true, and passes it to BondPosMovementPreview. prepareData reads that
 * extra into deletedBill. deletedBill then selects the title, the IsRecycleBin filter and the
 * report type name, and it is forwarded to the preview. saveAndApply combines the date range, an
 * account filter on either side of the bond and the chosen user into one select over PosBonds; in
 * account mode 7 it also adds the current user.
 */
package acc.app.accapp;

import app.main.GeneralReportActivity;
import app.main.BillingUtils;

import acc.app.acclib.AccountsEdit;
import acc.db.arbdatabase.AccountQueries;
import acc.db.arbdatabase.AppDatabase;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class BondPosMovementReport extends GeneralReportActivity {

	public AccountsEdit accountsEdit;
    /**
     * Set by prepareData from the isDeletedBill extra; getTitleId, saveAndApply and the preview
     * all depend on it.
     */
    public boolean deletedBill = false;

	@Override
	public void startReport(View reportView) {
		super.startReport(reportView);
		accountsEdit = (AccountsEdit)reportView.findViewById(R.id.editAccounts);
		accountsEdit.loadViewAccounts(this);
	  // in this mode only the current user's bonds are listed, so the user filter is hidden
	  if(BillingUtils.accountMode == 7)
            reportView.findViewById(R.id.layoutUser).setVisibility(View.GONE);
	}

	@Override
	public final int getLayoutId() {
		// Besides returning the layout, this assigns reportKey each time the layout is requested.
		reportKey = "bond_movement_report_pos";
		return R.layout.bond_pos_movement_report;
	}

	@Override
	public final int getTitleId() {
		if(deletedBill)
            return R.string.deleted_bonds_report;
  return R.string.bond_movement_report;
	}

	/**
	 * This column order must stay aligned with the select aliases and with the fixed indexes in
	 * BondPosMovementPreview.setAdapter, which reads Debit at 6, VAT at 8, BondGUID at 13 and
	 * IsRecycleBin at 15.
	 */
	@Override
	public final void onOptionsLoaded() {
		addLabelOption("BondNumber");
		addPriceOption(1.5, R.string.type, "TypeName");
		addPriceOption(1, R.string.reference_number, "NumRegester").visible = false;
		addSpecialOption(1, R.string.acc_date, "Date");
		addPriceOption(1, R.string.account_code, "AccCode").visible = false;
		addPriceOption(1.5, R.string.account, "AccName");
		addFilterOption(1, R.string.debit, "Debit");
		addFilterOption(1, R.string.credit, "Credit");
		addFilterOption(1, R.string.vat, "VAT").visible = false;
		addPriceOption(1, R.string.contra_code, "ContraAccCode").visible = false;
		addPriceOption(1.5, R.string.contra_account, "ContraAccName");
		addPriceOption(2, R.string.notes, "NotesMain");
		addPriceOption(1, R.string.user, "UserName").visible = false;
		addLabelOption("BondGUID");
		addLabelOption("AccGUID");
		addLabelOption("IsRecycleBin");
	}

	public void clickCancel(View view) {
		finish();
	}
	
	@Override
	public final void saveAndApply(boolean isLatin) {
		String sql = "";
		// The account GUID is read before super.saveAndApply runs; the other inputs are read after
		// it.
		String guid = accountsEdit.getReportGUID();
		super.saveAndApply(isLatin);
		try {
			String colName = AppDatabase.getNameColumn();
			if(isLatin) colName =AppDatabase.getAltNameColumn();
			dateFrom = startDateEdit.getDate();
			dateTo = endDateEdit.getDateEnd();
			String userGUID = usersEdit.getGUID();
			applyCustomerFilter(null, accountsEdit,null,null);
			// Each bond is shown from its other side: Debit is PosBonds.Credit and Credit is
			// PosBonds.Debit, AccName comes from ContraAccGUID and ContraAccName from AccountGUID.
			// The three inner joins drop bonds that lack either account or their pattern.
			sql = " select  PosBonds.Number as BondNumber,"
					+ " PosBondsPatterns."+colName+" as TypeName,  PosBonds.NumberRegester as NumRegester, " 
					+ " PosBonds.Date as Date,  Accounts.Code as AccCode, " 
					+ " Accounts."+colName+" as AccName,  PosBonds.Credit as Debit,  PosBonds.Debit as Credit, " 
					+ " PosBonds.VAT as VAT,  ContraAcc.Code as ContraAccCode,  ContraAcc."+colName+" as ContraAccName, " 
					+ " PosBonds.Notes as NotesMain,  Editor."+colName+" as EditorName, " 
					+ " Users."+colName+" as UserName,  PosBonds.GUID as BondGUID,  "
					+ " Accounts.GUID as AccGUID,  ContraAcc.GUID as ContraAccGUID,  PosBonds.IsRecycleBin  from PosBonds " 
					+ "   inner join Accounts on Accounts.GUID = PosBonds.ContraAccGUID "
					+ " inner join PosBondsPatterns on PosBondsPatterns.GUID = PosBonds.BondsPatternsGUID " 
					+ " inner join Accounts as ContraAcc on ContraAcc.GUID = PosBonds.AccountGUID " 
					+ " left join Users as Editor on Editor.GUID = PosBonds.EditorGUID " 
					+ " left join Users on Users.GUID = PosBonds.UserGUID   ";

			sql += " where PosBonds.Date >= '" + dateFrom + "' ";
			sql += " and PosBonds.Date <= '" + dateTo + "' ";
			sql += " and ((PosBonds.Debit <> 0) or (PosBonds.Credit <> 0)) ";
			// deletedBill makes the report list only bonds in the recycle bin; otherwise only
			// bonds outside it are listed.
			if(deletedBill)
				sql += " and (PosBonds.IsRecycleBin = 1) ";
			else sql += " and (PosBonds.IsRecycleBin = 0) ";
			// The account filter matches the picked account or any of its children on either
			// AccountGUID or ContraAccGUID. buildQuotedChildGuids is called once for each side.
			if (!(guid.equals("00000000-0000-0000-0000-000000000000"))) {
				sql += " and (PosBonds.AccountGUID in (";
				String childGUIDs = AccountQueries.buildQuotedChildGuids(guid);
				sql += childGUIDs;
				sql += ") or PosBonds.ContraAccGUID in (";
				sql += AccountQueries.buildQuotedChildGuids(guid);
				sql += ") ) ";
			}
			// A chosen user matches bonds that user either created or edited.
			if (!(userGUID.equals("00000000-0000-0000-0000-000000000000")))
				sql += " and (PosBonds.UserGUID = '" + userGUID + "' or PosBonds.EditorGUID = '" + userGUID + "') ";
			// In account mode 7 the current-user condition is added too, so if a different user is
			// picked, both conditions must hold.
			if(BillingUtils.accountMode == 7)
				sql += " and (PosBonds.UserGUID = '" + AppDatabase.userGuid + "' or PosBonds.EditorGUID = '" +  AppDatabase.userGuid + "') ";
			// Rows are ordered by date, then by the stored Debit amount, then by bond number.
			sql += " order by PosBonds.Date, PosBonds.Debit, PosBonds.Number ";
			// The report type name follows deletedBill, the same way getTitleId does.
			reportType = (deletedBill?getLang(R.string.deleted_bonds_report):getLang(R.string.bond_movement_report));
			Intent intent = new Intent(BondPosMovementReport.this, BondPosMovementPreview.class);
            intent.putExtra("isDeletedBill", deletedBill);
			intent.putExtra("sql", sql);
			putReportExtras(intent, isLatin);
		} catch (Exception e) {
			ArbGlobal.addError("Acc239", e);
		}
	}
    @Override
    public final void prepareData() {
        // deletedBill is taken from the launching Intent here, so it is set before the title and
        // the query use it.
        deletedBill = getExtrasBool("isDeletedBill");
    }
	@Override
	public final void setEndHistory() {
		super.setEndHistory();
		// After the base class restores history, a stored accountGuid other than the all-zero GUID
		// is loaded into the account picker.
		if (!(accountGuid.equals("00000000-0000-0000-0000-000000000000"))) {
			accountsEdit.setGUID(accountGuid);
		}
	}
}
