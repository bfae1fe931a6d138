/*
 * Builds a POS bond report for one account picked in the report form, then hands it to
 * BondPosPreview. The option calls register the report columns. startReport takes the account
 * picker and the previous-balance checkbox from the inflated view. saveAndApply turns the dates,
 * account and user filter into two SQL strings: a detail query for bonds inside the date range,
 * and an opening-balance query that sums debit minus credit and VAT for bonds dated before the
 * range. startReport must run before saveAndApply, because saveAndApply reads accountsEdit and
 * showPreviousBalanceCheck.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.GeneralReportActivity;

import acc.app.acclib.AccountsEdit;
import acc.db.arbdatabase.AccountQueries;
import acc.db.arbdatabase.AppUtil;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class BondPosReport extends GeneralReportActivity {

    /**
     * Assigned only in startReport; setEndHistory and saveAndApply dereference it without a null
     * check.
     */
    public AccountsEdit accountsEdit;
    public CheckBox showPreviousBalanceCheck;

    @Override
    public final int onPrepareReport() {
        layoutName = "bond_report";
        return R.layout.bond_report;
    }

    @Override
    public final int getTitleId() {
        return R.string.bonds_report;
    }

    @Override
    public final void onOptionsLoaded() {
        // Each option takes a relative number (1.0, 1.5 or 2.0) and a name matching a column alias
        // in the detail query built by saveAndApply; the three label options name the GUID and
        // recycle-bin columns selected at the end of that query.
        addDateOption(1.0, R.string.acc_date, "Date");
        addLangOption(2.0, R.string.notes, "Notes");
        addAccOption(1.0, R.string.debit, "Debit");
        addAccOption(1.0, R.string.credit, "Credit");
        addAccOption(1.0, R.string.vat, "VAT");
        addAccOption(1.0, R.string.balance, "Balance");
        addLangOption(1.0, R.string.number_bonds, "NumBonds");
        addLangOption(1.5, R.string.account, "AccName");
        addLabelOption("PosBondsGUID");
        addLabelOption("ContraAccGUID");
        addLabelOption("IsRecycleBin");
    }

    public void clickCancel(View view) {
        finish();
    }

    @Override
    public final void setEndHistory() {
        super.setEndHistory();
        // The picker is restored from the inherited accountGuid only when that value differs from
        // the all-zero GUID; otherwise it keeps the selection made in startReport.
        if (!accountGuid.equals("00000000-0000-0000-0000-000000000000"))
            accountsEdit.setGUID(accountGuid);
    }

    @Override
    public void startReport(View view) {
        super.startReport(view);
        accountsEdit = (AccountsEdit) view.findViewById(R.id.editAccounts);
        accountsEdit.loadLeafAccounts(this);
        accountsEdit.setGUID(SettingsActivity.accountBoxId);
        showPreviousBalanceCheck = (CheckBox) view.findViewById(R.id.checkShowPreviousBalance);

        // With accountMode 7 the user picker is hidden, and saveAndApply instead restricts both
        // queries to AppUtil.currentUserGuid.
        if (BillingUtils.accountMode == 7) {
            view.findViewById(R.id.layoutUser).setVisibility(View.GONE);
        }
    }

    @Override
    public final void saveAndApply(boolean printDirect) {
        String selectedAcc = accountsEdit.getReportGUID();

        // The check runs before super.saveAndApply, so on this value only the message is shown and
        // no query or preview is built.
        if (selectedAcc.equals("00000000-0000-0000-0000-000000000000")) {
            AppUtil.showMessage(R.string.meg_check_account);
            return;
        }

        super.saveAndApply(printDirect);

        try {
            // Direct printing names contra accounts from the alternate language column instead of
            // the current one.
            String accName = AppUtil.getLangColumn();
            if (printDirect)
                accName = AppUtil.getAltLangColumn();

            // The start date comes from getDate and the end date from getDateEnd; both are pasted
            // quoted into the comparisons below, with >= on the start and <= on the end.
            dateFrom = startDateEdit.getDate();
            dateTo = endDateEdit.getDateEnd();

            String userGuidFilter = usersEdit.getGUID();
            applyCustomerFilter(null, accountsEdit, null, null);

            String startSql = "";

            // Balance is a literal 0 in every detail row; real balance figures come only from the
            // second query. AccName is built by sumFieldString from the contra code, '-' and the
            // contra name column, and Coalesce turns a missing contra account into an empty
            // string.
            startSql = " select PosBonds.Date as Date, PosBonds.Notes as Notes, PosBonds.Debit as Debit, "
                    + "PosBonds.Credit as Credit, PosBonds.VAT as VAT, 0 as Balance, "
                    + "PosBonds.Number as NumBonds, "
                    + "Coalesce(" + AppUtil.getDb().sumFieldString("ContraAcc.Code", "'-'", "ContraAcc." + accName) + ", '') as AccName, "
                    + "PosBonds.GUID as PosBondsGUID, "
                    + "Coalesce(ContraAcc.GUID, '00000000-0000-0000-0000-000000000000') as ContraAccGUID, "
                    + "PosBonds.IsRecycleBin from PosBonds ";

            // The inner join drops bonds whose AccountGUID matches no account; the left join keeps
            // bonds without a contra account, and their ContraAccGUID is coalesced to the all-zero
            // GUID.
            startSql += " inner join Accounts on Accounts.GUID = PosBonds.AccountGUID "
                    + " left join Accounts as ContraAcc on ContraAcc.GUID = PosBonds.ContraAccGUID ";

            String filterSqlStr = "";
            filterSqlStr += " where PosBonds.Date >= '" + dateFrom + "' ";
            filterSqlStr += " and PosBonds.Date <= '" + dateTo + "' ";
            filterSqlStr += " and ((PosBonds.Debit <> 0) or (PosBonds.Credit <> 0)) ";
            filterSqlStr += " and (PosBonds.IsRecycleBin = 0) ";
            // The detail rows match the selected account exactly on either side, whereas the
            // balance query below matches the list from buildQuotedChildGuids.
            filterSqlStr += " and (PosBonds.AccountGUID = '" + selectedAcc + "' or PosBonds.ContraAccGUID = '" + selectedAcc + "') ";

            if (!userGuidFilter.equals("00000000-0000-0000-0000-000000000000"))
                filterSqlStr += " and (PosBonds.UserGUID = '" + userGuidFilter + "' or PosBonds.EditorGUID = '" + userGuidFilter + "') ";

            // This mode filter is ANDed with any picked user filter, so both must hold when both
            // apply.
            if (BillingUtils.accountMode == 7) {
                filterSqlStr += " and (PosBonds.UserGUID = '" + AppUtil.currentUserGuid + "' or PosBonds.EditorGUID = '" + AppUtil.currentUserGuid + "') ";
            }

            startSql += filterSqlStr;

            startSql += " order by PosBonds.Date, PosBonds.Number ";

            String balanceSqlStr = "";
            // Example: earlier bonds (Debit 100, Credit 0) and (Debit 0, Credit 30) give Balance
            // 70; with no earlier bonds, SQL SUM yields NULL, not 0.
            balanceSqlStr = "select sum(PosBonds.Debit - PosBonds.Credit) as Balance, "
                    + "sum(PosBonds.VAT) as VAT from PosBonds ";

            // Strict < keeps a bond dated exactly dateFrom out of the opening balance; the detail
            // query's >= lists it instead.
            balanceSqlStr += " where PosBonds.Date < '" + dateFrom + "'";
            balanceSqlStr += " and ((PosBonds.Debit <> 0) or (PosBonds.Credit <> 0))  ";

            String childAccSqlStr = AccountQueries.buildQuotedChildGuids(selectedAcc);
            balanceSqlStr += " and (PosBonds.AccountGUID in (" + childAccSqlStr + ") or PosBonds.ContraAccGUID in (" + childAccSqlStr + ")) ";

            if (!userGuidFilter.equals("00000000-0000-0000-0000-000000000000"))
                balanceSqlStr += " and (PosBonds.UserGUID = '" + userGuidFilter + "' or PosBonds.EditorGUID = '" + userGuidFilter + "') ";

            if (BillingUtils.accountMode == 7) {
                balanceSqlStr += " and (PosBonds.UserGUID = '" + AppUtil.currentUserGuid + "' or PosBonds.EditorGUID = '" + AppUtil.currentUserGuid + "') ";
            }

            balanceSqlStr += " and (PosBonds.IsRecycleBin = 0) ";

            reportType = getLang(R.string.bonds_preview);
            Intent tableReport = new Intent(this, BondPosPreview.class);
            tableReport.putExtra("sql", startSql);
            tableReport.putExtra("sql2", balanceSqlStr);
            // The balance query is always built and sent; only this flag carries the checkbox
            // state.
            tableReport.putExtra("isPreviousBalance", showPreviousBalanceCheck.isChecked());
            // This method never starts the activity itself; the Intent is handed to
            // putReportExtras.
            putReportExtras(tableReport, printDirect);

        } catch (Exception ex) {
            // Any exception while building the queries is logged as Acc239, and no preview
            // follows.
            ArbGlobal.addError("Acc239", ex);
        }
    }

}
