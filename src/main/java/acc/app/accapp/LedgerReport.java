/*
 * Collects the filters for the ledger report and builds the report's SQL, then passes it with its
 * flags to LedgerPreview through an Intent. startReport wires the account, cost, currency and
 * checkbox controls, and setEndHistory can preset the account. saveAndApply either calls the
 * proLedgerReport stored procedure or builds a direct join over the entries, bills and bonds, plus
 * a second query for the balance before the start date. The preview uses that second query to add
 * an opening row.
 */
package acc.app.accapp;

import app.main.AppContext;
import app.main.GeneralReportActivity;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.SqlText;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class LedgerReport extends GeneralReportActivity
{
    public AccountsEdit accountsEdit;
    public CheckBox previousBalanceCheck;
    public CheckBox reconciliationCheck;
    public CurrencySpinner currencySpinner;
    /**
     * This is set only in getTitleId. A value of 1 switches both the title and the report caption
     * from ledger to balance.
     */
    public int reportType2 = 0;
    public CostEdit costEdit;

    @Override
    public final int getLayoutId()
    {
        // Besides returning the layout, this sets the reportKey the base activity uses for this
        // report.
        reportKey = "report_ledger";
        return R.layout.ledger_report;
    }

    @Override
    public final int getTitleId()
    {
        reportType2 = getExtrasInt("type");
        if (reportType2 == 1)
            return R.string.balance;
        return R.string.report_ledger;
    }

    @Override
    public final void onOptionsLoaded()
    {
        // Options are added in the order of the local select list, and each name matches a column
        // alias there. Options set visible = false are added but hidden.
        addSpecialOption(1, R.string.acc_date, "Date");
        addPriceOption(2, R.string.notes, "Notes");
        addFilterOption(1, R.string.debit, "Debit");
        addFilterOption(1, R.string.credit, "Credit");
        addFilterOption(1, R.string.balance, "Balance");
        addPriceOption(1, R.string.registration_number, "NumBonds");
        addPriceOption(1, R.string.reference_number, "NumRegester").visible = false;
        addPriceOption(1, R.string.type, "TypeName");
        addPriceOption(1, R.string.account_code, "AccCode");
        addPriceOption(1.5f, R.string.account, "AccName");
        // Without stock management, CostName is only a label option. Its visibility is sent to the
        // stored procedure as a flag.
        if (AppOptions.canManageStock())
            addPriceOption(1, R.string.cost_center, "CostName").visible = false;
        else
            addLabelOption("CostName");
        addLabelOption("BillNumber");
        addLabelOption("BillName");
        addLabelOption("BondNumber");
        addLabelOption("BondName");
        addLabelOption("EntryBondsGUID");
        addLabelOption("ContraAccGUID");
        // The visibility of this option decides whether the preview looks up tax numbers, on the
        // local path only.
        addPriceOption(1, R.string.tax_number, "TaxNumberCust").visible = false;
    }

    @Override
    public void startReport(View controlLayout)
    {
        super.startReport(controlLayout);
        accountsEdit = (AccountsEdit) controlLayout.findViewById(R.id.editAccounts);
        // Only leaf accounts are offered, and SettingsActivity.accountBoxId is preselected.
        accountsEdit.loadLeafAccounts(this);
        accountsEdit.setGUID(SettingsActivity.accountBoxId);
        costEdit = (CostEdit) controlLayout.findViewById(R.id.editCost);
        costEdit.loadCosts(this);
        previousBalanceCheck = (CheckBox) controlLayout.findViewById(R.id.checkShowPreviousBalance);
        reconciliationCheck = (CheckBox) controlLayout.findViewById(R.id.checkReconciliation);
        currencySpinner = (CurrencySpinner) controlLayout.findViewById(R.id.spinnerCurrency);
        currencySpinner.loadCurrencies(this, false, false);
        // The currency row appears only when part currency is on and the stored procedure is in
        // use, because only that path sends the currency.
        if (AppOptions.isPartCurrency && useStoredProcedure)
            controlLayout.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);
        if (AppOptions.canManageStock())
            controlLayout.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
        addSourcesReport("", true, true, false, false, true);
    }

    @Override
    public final void setEndHistory()
    {
        super.setEndHistory();
        // After the base restores history, guid takes precedence over accountGuid. Each is applied
        // only when it differs from the all-zero GUID.
        if (!guid.equals("00000000-0000-0000-0000-000000000000"))
            accountsEdit.setGUID(guid);
        else if (!accountGuid.equals("00000000-0000-0000-0000-000000000000"))
            accountsEdit.setGUID(accountGuid);
    }

    public void clickCancel(View v)
    {
        finish();
    }

    @Override
    public final void saveAndApply(boolean latinName)
    {
        // When checkSourcesSelected returns true, the method stops before anything else runs.
        if (checkSourcesSelected())
            return;
        String accountGUID = accountsEdit.getGUID();
        // An account is required; with the all-zero GUID a message is shown and the base
        // saveAndApply is never reached.
        if(accountGUID.equals("00000000-0000-0000-0000-000000000000"))
        {
            showMes(R.string.meg_check_account);
            return;
        }
        super.saveAndApply(latinName);
        try
        {
            dateFrom = startDateEdit.getDate();
            dateTo = endDateEdit.getDateEnd();
            String costGUID = costEdit.getReportGUID();
            String userGUID = usersEdit.getGUID();
            applyCustomerFilter(null, accountsEdit, currencySpinner, costEdit);
            String sql = "";
            String sql2 = "";
            boolean isShowTaxNumber = false;
            // On this path sql2 stays empty and isShowTaxNumber stays false. The previous-balance
            // choice is passed to the procedure instead of being computed in the preview.
            if (useStoredProcedure)
            {
                // Server-side report through the stored procedure
                sql = "EXECUTE proLedgerReport '" + dateFrom + "', '" + dateTo + "' ";
                // EXECUTE arguments are positional, so inserting, removing or reordering one
                // shifts every parameter after it.
                sql += ", " + SqlText.quoteGuid(accountGUID);
                sql += ", " + SqlText.quoteGuid(userGUID);
                sql += ", " + SqlText.booleanToSql(false);
                sql += ", " + SqlText.booleanToSql(previousBalanceCheck.isChecked());
                sql += ", " + SqlText.quoteUnicode(getLang(R.string.previous_balance));
                sql += ", " + SqlText.quoteGuid(costGUID);
                sql += ", " + SqlText.quoteGuid(currencySpinner.getGUID());
                sql += ", " + SqlText.quoteGuid("00000000-0000-0000-0000-000000000000");
                sql += ", " + SqlText.booleanToSql(true);
                sql += ", " + SqlText.booleanToSql(true);
                sql += ", " + SqlText.booleanToSql(true);
                sql += ", " + SqlText.booleanToSql(latinName);
                sql += ", " + SqlText.booleanToSql(true);
                sql += ", " + SqlText.booleanToSql(reconciliationCheck.isChecked());
                // This separator is " ," instead of ", ", which makes no difference to the SQL.
                sql += " ," + SqlText.booleanToSql(findOption("CostName").visible);
                sql += ", " + SqlText.quoteUnicode(getCostLabel());
                sql += ", " + SqlText.booleanToSql(false);
                sql += " ," + SqlText.booleanToSql(false);
                sql += ", " + Integer.toString(-1);
                sql += ", " + Integer.toString(-1);
                sql += ", " + SqlText.quoteUnicode(getLang(R.string.deported));
                sql += ", " + SqlText.quoteUnicode(getLang(R.string.not_deported));
                sql += ", " + SqlText.quoteUnicode(getLang(R.string.medium));
                sql += ", " + SqlText.quoteUnicode(getLang(R.string.high));
                sql += ", " + SqlText.quoteUnicode(getLang(R.string.low));
                sql += ", " + SqlText.booleanToSql(false);
                sql += ", " + SqlText.quoteUnicode(getLang(R.string.entry_bonds));
            }
            else
            {
                // These are the GUIDs selected in the sources list added by addSourcesReport,
                // matched below against bill and bond patterns.
                String customersGUID = getSelectedGuids();
                isShowTaxNumber = findOption("TaxNumberCust").visible;
                String Name = AppDatabase.getNameColumn();
                if (latinName)
                    Name = AppDatabase.getLatinNameColumn();
                // With reconciliation on, dateFrom is resolved again through
                // AppContext.resolveDate for the account. The result feeds both the main query and
                // the previous-balance query.
                if(reconciliationCheck.isChecked())
                {
                    dateFrom = startDateEdit.getDate();
                    dateFrom = AppContext.resolveDate(dateFrom, accountGUID);
                }
                sql = " select EntryBonds.Date as Date, EntryBondsItems.Notes as Notes, EntryBondsItems.Debit as Debit,";
                sql += " EntryBondsItems.Credit as Credit, 0 as Balance, EntryBonds.Number as NumBonds, Coalesce(Bills.NumberRegester,";
                sql += " Coalesce(Bonds.NumberRegester, '')) as NumRegester, '' as TypeName, ";
                sql += " Coalesce(ContraAcc.Code, '') as AccCode, Coalesce(ContraAcc." + Name + ", '') as AccName, ";
                sql += " Coalesce(Cost." + Name + ", '') as CostName, ";
                sql += " Coalesce(Bills.Number, 0) as BillNumber, ";
                sql += " Coalesce(BillsPatterns." + Name + ", '') as BillName, ";
                sql += " Coalesce(Bonds.Number, 0) as BondNumber, ";
                sql += " Coalesce(BondsPatterns." + Name + ", '') as BondName, ";
                sql += " EntryBonds.GUID as EntryBondsGUID, Coalesce(ContraAcc.GUID, '00000000-0000-0000-0000-000000000000') as ContraAccGUID, '' as TaxNumberCust ";
                sql += " from EntryBonds  inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
                sql += " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
                sql += " left join Accounts as ContraAcc on ContraAcc.GUID = EntryBondsItems.ContraAccGUID ";
                sql += " left join Cost on Cost.GUID = EntryBondsItems.CostGUID ";
                sql += " left join Bills on EntryBonds.GUID = Bills.EntryGUID ";
                sql += " left join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID ";
                sql += " left join Bonds on EntryBonds.GUID = Bonds.EntryGUID ";
                sql += " left join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID ";
                // Only posted rows that are not in the recycle bin, inside the date range, with a
                // non-zero debit or credit are included.
                sql += " where EntryBonds.Date >= '" + dateFrom + "' ";
                sql += " and EntryBonds.Date <= '" + dateTo + "' ";
                sql += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";
                sql += " and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0)) ";
                // Each filter clause is added only when its GUID is not the all-zero GUID.
                if (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sql += " and EntryBondsItems.AccountGUID = '" + accountGUID + "' ";
                if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sql += " and EntryBonds.UserGUID = '" + userGUID + "' ";
                if (!costGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sql += " and (EntryBondsItems.CostGUID in (" + AppContext.getChildCostGuids(costGUID,true) + "))";
                // When the selection contains the all-zero GUID, entries with neither a bill nor a
                // bond also pass. Otherwise only entries whose bill or bond pattern is in the list
                // are kept.
                boolean isSelectedAll = customersGUID.contains("00000000-0000-0000-0000-000000000000");
                if (!customersGUID.equals(""))
                    sql += " and (" + ArbConvert.BoolToSql(isSelectedAll) + " = 1 and (Coalesce(Bonds.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000'"
                            + " and Coalesce(Bills.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000') or BillsPatternsGUID in ("
                            + customersGUID + ") or BondsPatternsGUID in (" + customersGUID + ") )";
                // The preview builds its running balance row by row, so this order sets the
                // balance shown on each line.
                sql += " order by EntryBonds.Date, EntryBonds.Number, EntryBondsItems.Number ";
                // The opening-balance query sums Debit minus Credit before dateFrom for the same
                // account, user and cost filters. Its cost test matches the cost itself and the
                // costs whose ParentGUID is that cost.
                if (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
                {
                    sql2 = "select Coalesce(sum(EntryBondsItems.Debit - EntryBondsItems.Credit), 0) as Balance from EntryBonds ";
                    sql2 += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
                    sql2 += " where EntryBonds.Date < '" + dateFrom + "' ";
                    sql2 += "and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";
                    sql2 += "and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0))  ";
                    sql2 += " and EntryBondsItems.AccountGUID = '" + accountGUID + "' ";
                    if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
                        sql2 += " and EntryBonds.UserGUID = '" + userGUID + "' ";
                    if (!costGUID.equals("00000000-0000-0000-0000-000000000000"))
                        sql2 += " and (EntryBondsItems.CostGUID = '" + costGUID + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGUID + "'))";
                }
            }
            // reportType2 defaults to 0, so the ledger caption is used unless getTitleId read type
            // 1.
            if (reportType2 == 1)
                reportType = getLang(R.string.balance);
            else
                reportType = getLang(R.string.ledger);
            Intent i = new Intent(this, LedgerPreview.class);
            i.putExtra("sql", sql);
            i.putExtra("sql2", sql2);
            // The preview stores this account GUID as each row's noteGuid.
            i.putExtra("ReconciliationGUID", accountGUID);
            i.putExtra("isPreviousBalance", previousBalanceCheck.isChecked());
            i.putExtra("isShowTaxNumber", isShowTaxNumber);
            // putReportExtras receives the prepared intent together with latinName.
            putReportExtras(i, latinName);
        }
        catch (Exception ex)
        {
            // Errors raised while building the SQL are logged under this code, and no preview
            // intent is passed on.
            ArbGlobal.addError("Acc239", ex);
        }
    }
}
