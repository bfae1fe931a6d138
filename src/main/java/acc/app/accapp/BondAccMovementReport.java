/*
 * Builds the SQL for a bond movement report over journal entry items and hands it to
 * BondAccMovementPreview. startReport fills the account, cost and currency pickers from the report
 * view. onOptionsLoaded declares the report columns in the same order as the inline select's
 * aliases. saveAndApply reads the date, account, user, cost and currency choices and produces
 * either a call to the proBondMovementReport stored procedure or an inline select, then sends it
 * as the "sql" Intent extra. saveAndApply reads accountsEdit, currencySpinner and costEdit, so
 * startReport must have run first.
 */
package acc.app.accapp;

import app.main.GeneralReportActivity;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.db.arbdatabase.AccountQueries;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.SqlText;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class BondAccMovementReport extends GeneralReportActivity {

	/**
	 * Account picker. Its getReportGUID value feeds both the stored-procedure argument and the
	 * inline account filter, and setEndHistory writes a remembered account back into it.
	 */
	public AccountsEdit accountsEdit;
	public CurrencySpinner currencySpinner;
	/**
	 * Cost picker. Its report GUID is passed to the stored procedure and drives the inline cost
	 * filter.
	 */
	public CostEdit costEdit;

	@Override
	public void startReport(View reportView) {
		super.startReport(reportView);
		accountsEdit = (AccountsEdit)reportView.findViewById(R.id.editAccounts);
		accountsEdit.loadViewAccounts(this);
		costEdit = (CostEdit)reportView.findViewById(R.id.editCost);
		costEdit.loadCosts(this);
		currencySpinner  = (CurrencySpinner)reportView.findViewById(R.id.spinnerCurrency);
		currencySpinner.loadCurrencies(this, false, false);
        // The currency picker is shown only when a sync is pending and useStoredProcedure is on, the
        // same flag that selects the stored-procedure query in saveAndApply.
        if(AppOptions.isPartCurrency && useStoredProcedure)
            reportView.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);

		if(AppOptions.canManageStock())
			((View)(reportView.findViewById(R.id.layoutCost))).setVisibility(View.VISIBLE);
		else costEdit.setTag(null);
        addSourcesReport("",false,true,false,false,false);

	}

	@Override
	public final int getLayoutId() {
		// Besides returning the layout, this assigns reportKey, so the key is set whenever the
		// layout is requested.
		reportKey = "bond_movement_report_acc";
		return R.layout.bond_acc_movement_report;
	}

	@Override
	public final int getTitleId() {
		return R.string.bond_movement_report;
	}

	@Override
	public final void onOptionsLoaded() {
		// Columns follow the alias order of the inline select. The label options take no width and
		// carry BondNumber, the GUIDs and the colour fields alongside the visible columns.
		addLabelOption("BondNumber");
		addPriceOption(1.5, R.string.type, "TypeName");
		addPriceOption(1, R.string.reference_number, "NumberRegester").visible = false;
		addSpecialOption(1, R.string.acc_date, "Date");
		addPriceOption(1, R.string.account_code, "AccCode").visible = false;
		addPriceOption(1.5, R.string.account, "AccName");
		addFilterOption(1, R.string.debit, "Debit");
		addFilterOption(1, R.string.credit, "Credit");
		addFilterOption(1, R.string.vat, "VAT").visible = false;
		addPriceOption(1, R.string.contra_code, "ContraAccCode").visible = false;
		addPriceOption(1.5, R.string.contra_account, "ContraAccName");
		addPriceOption(2, R.string.notes, "NotesMain");
		addPriceOption(2, R.string.statement, "NotesItems");
		addPriceOption(1, R.string.cost_center, "CostName").visible = false;
		addPriceOption(1, R.string.user, "UserName").visible = false;
		addLabelOption("EntryBondsGUID");
		addLabelOption("BondGUID");
		addLabelOption("AccGUID");
		addLabelOption("ContraAccGUID");
		addLabelOption("BackColor");
		addLabelOption("FontColor");
	}

	public void clickCancel(View view) {
		finish();
	}
	
	@Override
	public final void saveAndApply(boolean isLatin) {
		String sql = "";
		// If checkSourcesSelected returns true, the method returns before super.saveAndApply runs
		// or any SQL is built.
		if(checkSourcesSelected())return;
		super.saveAndApply(isLatin);
		try {
			String guid = accountsEdit.getReportGUID();
			String colName = AppDatabase.getNameColumn();
			// isLatin switches every name lookup in the inline query to the alternate name column,
			// and it is also passed to the stored procedure as a flag.
			if(isLatin) colName =AppDatabase.getAltNameColumn();
			dateFrom = startDateEdit.getDate();
			dateTo = endDateEdit.getDateEnd();
			String currGUID = currencySpinner.getGUID();
			String userGUID = usersEdit.getGUID();
			String costGUID = costEdit.getReportGUID();
			applyCustomerFilter(null, accountsEdit,currencySpinner,costEdit);
				// The stored-procedure arguments are positional, so their order here must match
				// the procedure's parameter list; adding or removing one shifts every later
				// argument.
				if (useStoredProcedure) {
					sql = "EXECUTE proBondMovementReport ";
					// Both dates are sent as quoted text literals, unlike the GUIDs, which go
					// through SqlText.quoteGuid.
					sql += "'" + dateFrom + "'";
					sql += ", '" + dateTo + "' ";
					sql += ", " + SqlText.quoteGuid(guid);
					sql += ", " + SqlText.quoteGuid(userGUID);
					sql += ", " + SqlText.quoteGuid(costGUID);
					sql += ", " + SqlText.quoteGuid(currGUID);
					sql += ", " + SqlText.booleanToSql(false);
					sql += " ," + SqlText.booleanToSql(false);
					sql += ", " + SqlText.quoteUnicode(getFilterText());
					sql += ", " + SqlText.booleanToSql(isLatin);
					sql += ", " + Integer.toString(-1);
					sql += ", " + Integer.toString(-1);
					sql += ", " + SqlText.booleanToSql(false);
					// Localized label texts from string resources are passed as Unicode literals
					// after the numeric and boolean flags.
					sql += ", " + SqlText.quoteUnicode(getLang(R.string.deported));
					sql += ", " + SqlText.quoteUnicode(getLang(R.string.not_deported));
					sql += ", " + SqlText.quoteUnicode(getLang(R.string.medium));
					sql += ", " + SqlText.quoteUnicode(getLang(R.string.high));
					sql += ", " + SqlText.quoteUnicode(getLang(R.string.low));
					sql += ", " + SqlText.booleanToSql(false);
				} else {
				// The bond-pattern list is only used by the inline query; the stored-procedure
				// branch does not read it.
				String patternGUIDs = getPatternGuids();
				sql = " select    Coalesce(Bonds.Number, 0) as BondNumber, ";
				sql += "      Coalesce(BondsPatterns."+colName+", '') as TypeName, ";
				sql += "  Coalesce(Bonds.NumberRegester , '') as NumberRegester, ";
				sql += "  EntryBonds.Date as Date, ";
				sql += "  Coalesce(Accounts.Code, '') as AccCode, ";
				sql += "  Coalesce(Accounts."+colName+", '') as AccName, ";
				sql += "  EntryBondsItems.Debit as Debit, ";
				sql += "   EntryBondsItems.Credit as Credit, ";
				sql += "   0 as VAT, ";
				sql += "  Coalesce(ContraAcc.Code, '') as ContraAccCode, ";
				sql += "  Coalesce(ContraAcc."+colName+", '') as ContraAccName, ";
				sql += "  Bonds.Notes as NotesMain, ";
				sql += "  EntryBondsItems.Notes as NotesItems, ";
				sql += "   Coalesce(Cost."+colName+", '') as CostName, ";
				sql += "  Coalesce(Users."+colName+" , '') as UserName, ";
				sql += "  EntryBonds.GUID as EntryBondsGUID, ";
				// Coalesce makes each GUID column fall back to the all-zero GUID instead of NULL,
				// so the preview always receives a GUID string.
				sql += "   Coalesce(Bonds.GUID, '00000000-0000-0000-0000-000000000000') as BondGUID, ";
				sql += "   Coalesce(Accounts.GUID, '00000000-0000-0000-0000-000000000000') as AccGUID , ";
				sql += "  Coalesce(ContraAcc.GUID, '00000000-0000-0000-0000-000000000000') as ContraAccGUID  ";
				sql += ", 0 as BackColor, 0 as FontColor ";
				// The inner joins drop any item whose bond, account or bond pattern is missing.
				// The left joins keep items with no contra account, cost or user, whose names then
				// come out as ''.
				sql += "from EntryBonds ";
				sql += "   inner join Bonds on EntryBonds.GUID = Bonds.EntryGUID";
				sql += "   inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID";
				sql += "    inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID";
				sql += "     inner join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID";
				sql += "  left join Accounts as ContraAcc on ContraAcc.GUID = EntryBondsItems.ContraAccGUID";
				sql += "   left join Cost on Cost.GUID = EntryBondsItems.CostGUID";
				sql += "    left join Users on Users.GUID = EntryBonds.UserGUID ";
				// Both date bounds are compared with >= and <=, so the range includes its first
				// and last dates.
				sql += " where EntryBonds.Date >= '" + dateFrom + "' ";
				sql += " and EntryBonds.Date <= '" + dateTo + "' ";
				// Items whose debit and credit are both zero are skipped, as are entries in the
				// recycle bin or not posted.
				sql += " and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0)) ";
				sql += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";
				// Items posted to the bond's own account are excluded, leaving only the lines on
				// the other accounts of each bond.
				sql += " and (Bonds.AccountGUID <> EntryBondsItems.AccountGUID) ";
				// Unless the picked account equals the all-zero GUID, the filter matches that
				// account and its children, inserted as an IN list built by buildQuotedChildGuids.
				if (!(guid.equals("00000000-0000-0000-0000-000000000000"))) {
					sql += " and (EntryBondsItems.AccountGUID in (";
					String childGUIDs = AccountQueries.buildQuotedChildGuids(guid);
					sql += childGUIDs;
					sql += ") ) ";
				}
				if (!(userGUID.equals("00000000-0000-0000-0000-000000000000")))
					sql += " and (EntryBonds.UserGUID = '" + userGUID + "') ";
				// The cost filter matches the picked cost and its direct children through
				// ParentGUID only; costs two levels down are not matched.
				if (!(costGUID.equals("00000000-0000-0000-0000-000000000000")))
					sql += " and (EntryBondsItems.CostGUID = '"
							+ costGUID
							+ "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '"
							+ costGUID + "'))";
				// An empty pattern list adds no pattern filter at all.
				if (!(patternGUIDs.equals("")))
					sql += " and (BondsPatternsGUID in (" + patternGUIDs
							+ ") )";
				// Rows come out by entry date, then entry number, then item number within the
				// entry.
				sql += " order by EntryBonds.Date, EntryBonds.Number, EntryBondsItems.Number ";
		}
			reportType = getLang(R.string.bond_movement_report);
			// The SQL is put on the Intent before putReportExtras receives it, so the extra is
			// already present when that call runs.
			Intent intent = new Intent(BondAccMovementReport.this, BondAccMovementPreview.class);
			intent.putExtra("sql", sql);
			putReportExtras(intent, isLatin);
		} catch (Exception e) {
			// Any exception while building is logged under the code Acc239 and the rest of the
			// method is skipped.
			ArbGlobal.addError("Acc239", e);
		}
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
