/*
 * Builds a trial balance request from the form's controls and opens TrialBalancePreview with it.
 * startReport binds the widgets and shows or hides rows depending on useStoredProcedure,
 * AppOptions.isPartCurrency and AppOptions.canManageStock, and onOptionsLoaded declares the result
 * columns. saveAndApply reads the controls into the inherited dateFrom and dateTo. It then builds
 * either a single EXECUTE of proTrialBalance, or, without the stored procedure, two SELECTs:
 * period sums in sql and sums dated before the start date in sql2. Both strings and the account
 * check states go into the Intent before putReportExtras is called.
 */
package acc.app.accapp;

import app.main.GeneralReportActivity;
import app.main.QueryHelper;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.db.arbdatabase.AccountQueries;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.SqlText;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class TrialBalanceReport extends GeneralReportActivity {
	public AccountsEdit accountsEdit;
	public CheckBox previousBalanceCheck;
	public CheckBox showCustomersCheck;
	public CheckBox childAccountsCheck;
	public CheckBox mainAccountsCheck;
	public CheckBox emptyAccountsCheck;
	public CurrencySpinner currencySpinner;
	public CostEdit costEdit;

	@Override
	public final int getLayoutId() {
		// reportName is assigned as a side effect of asking for the layout, so it is set whenever
		// the layout id has been requested.
		reportName = "trial_balance";
		return R.layout.trial_balance_report;
	}

	@Override
	public final int getTitleId() {
		return R.string.trial_balance;
	}

	@Override
	public void startReport(View mainView) {
		// Base setup runs first; the controls below are then looked up inside mainView, so every
		// id must exist in trial_balance_report.
		super.startReport(mainView);
		accountsEdit = (AccountsEdit) mainView.findViewById(R.id.editAccounts);
		accountsEdit.loadViewAccounts(this);
		previousBalanceCheck = (CheckBox) mainView
				.findViewById(R.id.checkPreviousBalance);
		showCustomersCheck = (CheckBox) mainView
				.findViewById(R.id.checkShowCustomersSuppliers);
		childAccountsCheck = (CheckBox) mainView
				.findViewById(R.id.checkChildAccounts);
		mainAccountsCheck = (CheckBox) mainView
				.findViewById(R.id.checkMainAccounts);
		emptyAccountsCheck = (CheckBox) mainView
				.findViewById(R.id.checkEmptyAccounts);
		currencySpinner = (CurrencySpinner) mainView
				.findViewById(R.id.spinnerCurrency);
		currencySpinner.loadCurrencies(this, false, false);
		// The currency row appears only when both AppOptions.isPartCurrency and useStoredProcedure
		// hold; otherwise the layout's own visibility stands.
		if (AppOptions.isPartCurrency && useStoredProcedure)
			mainView.findViewById(R.id.layoutCurrency).setVisibility(
					View.VISIBLE);
		// Without the stored procedure, the previous-balance and show-customers options never
		// reach the generated SQL, so their rows are removed.
		if (!useStoredProcedure)
			QueryHelper.setViewsVisibility(mainView,
					R.id.layoutPreviousBalance, View.GONE,
					R.id.layoutShowCustomersSuppliers, View.GONE);
		costEdit = (CostEdit) mainView.findViewById(R.id.editCost);
		costEdit.loadCosts(this);
		// When stock can be managed, the cost row is made visible; otherwise the row keeps its
		// layout visibility and the cost edit's tag is cleared.
		if (AppOptions.canManageStock()) {
			mainView.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
		} else {
			costEdit.setTag(null);
		}
		startPart();
		addSourcesReport("", true, true, false, false, true);
	}

	@Override
	public final void onOptionsLoaded() {
		// The column names registered here match the aliases of the non-procedure SELECT (AccCode
		// through TypeRow), so renaming one side breaks the mapping; AccCode is registered but
		// hidden.
		addPriceOption(1, R.string.code, "AccCode").visible = false;
		addPriceOption(1.5, R.string.account, "AccName");

		addFilterOption(1, R.string.previous_balance_debtor, "PreviousDebit");
		addFilterOption(1, R.string.previous_balance_creditor, "PreviousCredit");
		addFilterOption(1, R.string.period_balance_debtor, "PeriodCredit");
		addFilterOption(1, R.string.period_balance_creditor, "PeriodDebit");
		addFilterOption(1, R.string.last_balance_debtor, "LastDebit");
		addFilterOption(1, R.string.last_balance_creditor, "LastCredit");

		addLabelOption("AccGUID");
		addLabelOption("BackColor");
		addLabelOption("FontColor");
		addLabelOption("TypeRow");
	}

	@Override
	public final void setEndHistory() {
		super.setEndHistory();
		// Restores the remembered account into the account edit unless it is the all-zero GUID.
		if (!accountGuid.equals("00000000-0000-0000-0000-000000000000"))
			accountsEdit.setGUID(accountGuid);
	}

	@Override
	public final void saveAndApply(boolean isLatin) {
		super.saveAndApply(isLatin);
		// When checkSourcesSelected returns true, no query is built and no preview is prepared.
		if (checkSourcesSelected()) {
			return;
		}
		try {
			String sql = "";
			String sql2 = "";
			// Forced on before it is read, so the show-customers argument passed to the procedure
			// below is always true.
			showCustomersCheck.setChecked(true);
			dateFrom = startDateEdit.getDate();
			dateTo = endDateEdit.getDateEnd();
			String guid = accountsEdit.getReportGUID();
			String costGUID = costEdit.getReportGUID();
			String booksGUID = currencySpinner.getGUID();
			applyCustomerFilter(null, accountsEdit, currencySpinner, costEdit);
			if (useStoredProcedure) {
				// The previous-balance window runs from getStartTear() to the day before dateFrom;
				// for a dateFrom of day D, previousInv2 is D minus one day.
				String previousInv1 = startDateEdit.getStartTear();
				String previousInv2 = ArbDateTime.incDay(dateFrom, -1);
				String qsql;
				// Arguments are positional and must follow the procedure's parameter order
				// exactly; inserting or dropping one shifts every argument after it.
				qsql = "EXECUTE proTrialBalance '" + dateFrom + "', '" + dateTo
						+ "' ";
				qsql += ", " + SqlText.quoteGuid(guid);
				qsql += ", "
						+ SqlText.booleanToSql(childAccountsCheck.isChecked());
				qsql += ", "
						+ SqlText.booleanToSql(mainAccountsCheck.isChecked());
				qsql += ", "
						+ SqlText.booleanToSql(emptyAccountsCheck.isChecked());
				qsql += ", " + SqlText.quoteGuid(costGUID);
				qsql += ", " + SqlText.quoteGuid(booksGUID);
				qsql += ", " + SqlText.quoteGuid("00000000-0000-0000-0000-000000000000");
				qsql += ", " + SqlText.booleanToSql(isLatin);
				qsql += ", '" + previousInv1 + "'";
				qsql += ", '" + previousInv2 + "'";
				qsql += ", " + SqlText.booleanToSql(false);
				qsql += ", " + SqlText.booleanToSql(true);
				qsql += ", "
						+ SqlText.booleanToSql(previousBalanceCheck.isChecked());
				qsql += ", "
						+ SqlText.booleanToSql(showCustomersCheck.isChecked());
				qsql += ", " + SqlText.quoteUnicode(getSourcesText());
				qsql += ", " + SqlText.booleanToSql(false);
				qsql += ", " + Integer.toString(SettingsActivity.priceCount2);
				// The last argument is a fixed GUID when openEntryPreviousBalance is set,
				// otherwise the all-zero GUID.
				qsql += ", "
						+ (SettingsActivity.openEntryPreviousBalance ? SqlText
								.quoteGuid("8DD7CE8C-6299-6CD1-B2DD-99FD4D713CF2")
								: SqlText.quoteGuid("00000000-0000-0000-0000-000000000000"));

				sql = qsql;
			} else {
				// ids is placed directly inside IN (...), so it must already be a comma-separated
				// list of quoted GUIDs.
				String ids = getSourcesGUIDs();
				String qsql;
				// Constant placeholder columns keep this SELECT's column set equal to the options
				// registered in onOptionsLoaded; only PeriodCredit, PeriodDebit and AccGUID carry
				// data.
				qsql = " select '' as AccCode, '' as AccName, 0 as PreviousDebit, 0 as PreviousCredit, "
						+ "sum(EntryBondsItems.Credit) as PeriodCredit, sum(EntryBondsItems.Debit) as PeriodDebit, "
						+ "0 as LastDebit, 0 as LastCredit, Accounts.GUID as AccGUID, 0 as BackColor, 0 as FontColor, "
						+ "0 as TypeRow from EntryBonds ";
				// Bills and Bonds are left-joined so entries with neither still appear, with null
				// keys that the Coalesce in the source filter turns into the all-zero GUID.
				qsql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
				qsql += " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
				qsql += " left join Bills on EntryBonds.GUID = Bills.EntryGUID ";
				qsql += " left join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID ";
				qsql += " left join Bonds on EntryBonds.GUID = Bonds.EntryGUID ";
				qsql += " left join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID ";
				// Both date bounds are inclusive; only posted entries outside the recycle bin are
				// summed.
				String filter = " where EntryBonds.Date >= '" + dateFrom
						+ "' ";
				filter += " and EntryBonds.Date <= '" + dateTo + "' ";
				filter += " and (EntryBonds.IsRecycleBin = 0)";
				filter += " and (EntryBonds.IsPosted = 1) ";
				// The cost filter matches the chosen cost and its direct children only, one
				// ParentGUID level deep.
				if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
					filter += " and (EntryBondsItems.CostGUID = '" + costGUID
							+ "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '"
							+ costGUID + "'))";
				}
				String accountsSql = "";
				// accountsSql stays empty when no account is chosen, which leaves the account
				// restriction out of both queries.
				if (!guid.equals("00000000-0000-0000-0000-000000000000"))
					accountsSql = AccountQueries
							.buildQuotedChildGuids(guid);
				if (!accountsSql.equals(""))
					filter += " and Accounts.GUID in (" + accountsSql + ") ";
				// Entries without a bill or bond count only when the empty GUID is among the selected sources
				boolean includeFreeEntries = ids.contains("00000000-0000-0000-0000-000000000000");
				// An entry passes when includeFreeEntries converts to 1 and it has neither bond
				// nor bill, or when its bill or bond pattern is in ids; with ids holding only a
				// bill pattern, entries without a bill or bond are dropped.
				if (!ids.equals("")) {
					filter += " and ("
							+ ArbConvert.BoolToSql(includeFreeEntries)
							+ " = 1 and (Coalesce(Bonds.EntryGUID, '"
							+ "00000000-0000-0000-0000-000000000000"
							+ "') = '"
							+ "00000000-0000-0000-0000-000000000000"
							+ "' "
							+ "and Coalesce(Bills.EntryGUID, '"
							+ "00000000-0000-0000-0000-000000000000"
							+ "') = '"
							+ "00000000-0000-0000-0000-000000000000"
							+ "') "
							+ "or BillsPatternsGUID in ("
							+ ids
							+ ") "
							+ "or BondsPatternsGUID in (" + ids + ") " + ")";
				}
				qsql += filter;
				// One row per account, summing every matching item of that account.
				qsql += " group by Accounts.GUID ";
				sql = qsql;

				// sql2 reuses the joins and the account, cost and source filters, but takes every
				// entry strictly before dateFrom with no lower bound, giving opening sums per
				// account.
				qsql = " select Accounts.GUID, sum(EntryBondsItems.Credit) as PreviousCredit, ";
				qsql += "sum(EntryBondsItems.Debit) as PreviousDebit from EntryBonds ";
				qsql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
				qsql += " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
				qsql += " left join Bills on EntryBonds.GUID = Bills.EntryGUID ";
				qsql += " left join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID ";
				qsql += " left join Bonds on EntryBonds.GUID = Bonds.EntryGUID ";
				qsql += " left join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID ";
				filter = " where EntryBonds.Date < '" + dateFrom + "' ";
				filter += " and (EntryBonds.IsRecycleBin = 0)";
				filter += " and (EntryBonds.IsPosted = 1) ";
				if (!accountsSql.equals(""))
					filter += " and Accounts.GUID in (" + accountsSql + ") ";
				if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
					filter += " and (EntryBondsItems.CostGUID = '" + costGUID
							+ "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '"
							+ costGUID + "'))";
				}
				if (!ids.equals("")) {
					filter += " and ("
							+ ArbConvert.BoolToSql(includeFreeEntries)
							+ " = 1 and (Coalesce(Bonds.EntryGUID, '"
							+ "00000000-0000-0000-0000-000000000000"
							+ "') = '"
							+ "00000000-0000-0000-0000-000000000000"
							+ "' "
							+ "and Coalesce(Bills.EntryGUID, '"
							+ "00000000-0000-0000-0000-000000000000"
							+ "') = '"
							+ "00000000-0000-0000-0000-000000000000"
							+ "') "
							+ "or BillsPatternsGUID in ("
							+ ids
							+ ") "
							+ "or BondsPatternsGUID in (" + ids + ") " + ")";
				}
				qsql += filter;
				qsql += " group by Accounts.GUID ";
				sql2 = qsql;
			}
			// The preview receives both queries plus the three account-display check states and
			// the chosen account GUID.
			reportType = getLang(R.string.trial_balance_preview);
			Intent intent = new Intent(this, TrialBalancePreview.class);
			intent.putExtra("sql", sql);
			intent.putExtra("sql2", sql2);
			intent.putExtra("isChildAccounts", childAccountsCheck.isChecked());
			intent.putExtra("isMainAccounts", mainAccountsCheck.isChecked());
			intent.putExtra("isEmptyAccounts", emptyAccountsCheck.isChecked());
			intent.putExtra("AccountGUID", guid);
			putReportExtras(intent, isLatin);
		} catch (Exception e) {
			// Any exception is logged under Acc239 and the remaining steps are skipped.
			ArbGlobal.addError("Acc239", e);
		}
	}
}
