/*
 * Runs a customer balances report screen. It declares the report's columns, sets up the account,
 * customer, cost, currency and option widgets, and then turns the chosen filters into SQL strings
 * that travel in an Intent to BalancesCustomersPreview. saveAndApply takes one of three paths:
 * direct SQL, a single stored-procedure call, or entry-based queries. The entry path fills all
 * three strings: the customer list in "sql", sums before dateFrom in "sql2" and period sums in
 * "sql3". The widget fields are filled in startReport, and saveAndApply reads them, so startReport
 * must run first.
 */
package acc.app.accapp;

import app.main.AppContext;
import app.main.BillingUtils;
import app.main.GeneralReportActivity;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.CustomersEdit;
import acc.db.arbdatabase.AccountQueries;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.SqlText;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Report activity whose widget fields stay null until startReport looks them up in the inflated
 * view.
 */
public class BalancesCustomersReport extends GeneralReportActivity {

    public CustomersEdit customersEdit;
    public CheckBox emptyAccounts;
    public CheckBox reconciliation;
    public CheckBox showSuppliers;
    public AccountsEdit accountsEdit;
    /**
     * Number of days counted back from the end date; its text watcher rewrites the start date.
     */
    public ArbDBEditText daysDelay;
    public CostEdit costEdit;
    public CurrencySpinner currencySpinner;
    /**
     * Value of daysDelay that leaves the start date untouched.
     */
    public static final int ZERO = 0;

    @Override
    public final int getTitleId() {
        return R.string.balances_customers;
    }

    @Override
    public final int getLayoutId() {
        // reportKey is assigned as a side effect of fetching the layout, so it is set whenever the
        // base class asks for the layout.
        reportKey = "balances_customers";
        return R.layout.balances_customers_report;
    }

    @Override
    public final void onOptionsLoaded() {
        // Each column key must match an alias in the SELECT built in saveAndApply (AccName,
        // FinancialArrears and so on), or the column finds no data.
        addPriceOption(1.5, R.string.customer, "AccName");
        addFilterOption(1.0, R.string.financial_arrears, "FinancialArrears");
        addFilterOption(1.0, R.string.financial_debit, "FinancialDebit");
        addFilterOption(1.0, R.string.current_balance, "CurrentBalance");
        // The previous, period and last debit/credit columns and the contact columns exist but
        // start hidden.
        addFilterOption(1.0, R.string.previous_balance_debtor, "PreviousDebit").visible = false;
        addFilterOption(1.0, R.string.previous_balance_creditor, "PreviousCredit").visible = false;
        addFilterOption(1.0, R.string.period_balance_debtor, "PeriodDebit").visible = false;
        addFilterOption(1.0, R.string.period_balance_creditor, "PeriodCredit").visible = false;
        addFilterOption(1.0, R.string.last_balance_debtor, "LastDebit").visible = false;
        addFilterOption(1.0, R.string.last_balance_creditor, "LastCredit").visible = false;
        addPriceOption(1.0, R.string.phone, "PhoneCust").visible = false;
        addPriceOption(1.0, R.string.mobile, "MobileCust").visible = false;
        addPriceOption(1.0, R.string.address, "AddressCust").visible = false;

        // Label options for the two GUID aliases returned by the main query, so each row keeps its
        // account and customer keys.
        addLabelOption("AccGUID");
        addLabelOption("CustGUID");
    }

    @Override
    public void startReport(View v) {
        // The base setup runs first; startDateEdit, endDateEdit and usersEdit, used later, are not
        // assigned in this class.
        super.startReport(v);
        daysDelay = v.findViewById(R.id.editDaysDelay);
        accountsEdit = v.findViewById(R.id.editAccounts);
        // Each picker loads its data with this activity as context before the visibility rules
        // below adjust it.
        accountsEdit.loadViewAccounts(this);
        customersEdit = v.findViewById(R.id.editCustomers);
        customersEdit.loadCustomers(this);
        emptyAccounts = v.findViewById(R.id.checkEmptyAccounts);
        showSuppliers = v.findViewById(R.id.checkShowSuppliers);
        reconciliation = v.findViewById(R.id.checkReconciliation);

        costEdit = v.findViewById(R.id.editCost);
        costEdit.loadCosts(this);

        currencySpinner = v.findViewById(R.id.spinnerCurrency);
        currencySpinner.loadCurrencies(this, false, false);

        // In account mode 7 the account picker is disabled and the user row is hidden.
        // saveAndApply then requires a customer or an account.
        if (BillingUtils.accountMode == 7) {
            accountsEdit.setEnabled(false);
            v.findViewById(R.id.layoutUser).setVisibility(View.GONE);
        }

        // The currency row is shown only when part currencies are on and the stored procedure is
        // used; otherwise the spinner's tag is cleared.
        if (AppOptions.isPartCurrency && useStoredProcedure) {
            v.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);
        } else {
            currencySpinner.setTag(null);
        }
        // The cost row appears only when stock management is allowed; otherwise the cost picker's
        // tag is cleared.
        if (AppOptions.canManageStock()) {
            v.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
        } else {
            costEdit.setTag(null);
        }

        // The text watcher is added after startPart, so any text put into daysDelay during
        // startPart does not shift the start date.
        startPart();

        // a days delay moves the start date back from the end date
        daysDelay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            // Runs after every edit of the days field. Exceptions are logged under Acc464 and
            // never reach the UI.
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    int days = daysDelay.getInt();
                    // A value of zero returns at once and keeps whatever start date the user
                    // picked.
                    if (days == ZERO) {
                        return;
                    }
                    // The start date is first set to the end date, then moved back. For example,
                    // days = 30 with an end date of the 31st gives a start date 30 days earlier; a
                    // negative entry moves it forward.
                    startDateEdit.setDate(endDateEdit.getDate());
                    startDateEdit.shiftDate(days * -1);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc464", e);
                }
            }
        });
    }

    @Override
    public final void saveAndApply(boolean isLatin) {
        super.saveAndApply(isLatin);
        String eSql, eSql2 = "", eSql3 = "";
        Intent intent;
        try {
            dateFrom = startDateEdit.getDate();
            // The end uses getDateEnd while the start uses getDate; both are kept in inherited
            // fields and later used as quoted date literals.
            dateTo = endDateEdit.getDateEnd();
            String thisAccGuid = accountsEdit.getReportGUID();
            String costGuid = costEdit.getReportGUID();
            String custGuid = customersEdit.getGUID();
            boolean isShowSuppliers = showSuppliers.isChecked();
            // In mode 7, when both the customer and the account equal the all-zero GUID, a message
            // is shown and no query is built.
            if (BillingUtils.accountMode == 7
                    && custGuid.equals("00000000-0000-0000-0000-000000000000")
                    && thisAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
                AppDatabase.showMessage(R.string.meg_check_customer);
                return;
            }

            // The customer filter is applied from all four pickers before any branch builds its
            // SQL.
            applyCustomerFilter(customersEdit, accountsEdit, currencySpinner, costEdit);

            // Three exclusive paths: direct SQL fills sql and sql3, the stored procedure fills
            // only sql, and the entry path fills all three.
            if (AppDatabase.settings.directSql) {
                String accsGUIDs = "";

                // The selected account is expanded into a quoted list of GUIDs for an IN clause.
                // An empty string later means no account condition is added.
                if (!thisAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    accsGUIDs = AccountQueries.buildQuotedChildGuids(thisAccGuid);
                }
                // The fallback from customer to account runs after accsGUIDs is built, so it only
                // feeds the reconciliation date below and never the IN filter.
                if (thisAccGuid.equals("00000000-0000-0000-0000-000000000000")
                        && !custGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    thisAccGuid = AppDatabase.getDatabase().getValueGuid("Customers", "AccountGUID", "GUID = '" + custGuid + "'");
                }
                // With reconciliation on, dateFrom is recomputed from the plain start date through
                // getOpeningDate for that account. This replaces the value from getDate.
                if (reconciliation.isChecked() && !thisAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    dateFrom = startDateEdit.getDate();
                    dateFrom = AppContext.getOpeningDate(dateFrom, thisAccGuid);
                }
                // All amount columns come back as literal 0. Only the names, contact fields and
                // GUIDs come from the tables; the amounts must come from the other queries or the
                // preview.
                eSql = " select "
                        + "Customers." + AppDatabase.getNameColumn() + " as AccName, "
                        + "0 as FinancialArrears, "
                        + "0 as FinancialDebit, "
                        + "0 as CurrentBalance, "
                        + "0 as PreviousDebit, "
                        + "0 as PreviousCredit, "
                        + "0 as PeriodCredit, "
                        + "0 as PeriodDebit, "
                        + "0 as LastDebit, "
                        + "0 as LastCredit, "
                        + "Customers.Phone as PhoneCust, "
                        + "Customers.Mobile as MobileCust, "
                        + "Customers.Address as AddressCust, "
                        + "Accounts.GUID as AccGUID, "
                        + "Customers.GUID as CustGUID"
                        + " from Customers "
                        + " inner join Accounts on Accounts.GUID = Customers.AccountGUID ";
                // The always-true condition lets every optional filter below begin with "and".
                eSql += " where (1 = 1) ";
                if (!custGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    eSql = eSql + " and Customers.GUID = '" + custGuid + "' ";
                }
                if (!accsGUIDs.equals("")) {
                    eSql = eSql + " and Accounts.GUID in (" + accsGUIDs + ") ";
                }
                // Unless suppliers are shown, only customers whose account has TypeBalance 0 or 1
                // are kept.
                if (!isShowSuppliers) {
                    eSql = eSql + " and Customers.AccountGUID in (select GUID from Accounts "
                            + "where TypeBalance = 0 or TypeBalance = 1) ";
                }
                // In mode 7 the rows are narrowed to the current user's accounts when the session
                // asks for it. Accounts are also narrowed to the session cost, the all-zero cost,
                // or a cost whose direct parent is the session cost.
                if (BillingUtils.accountMode == 7) {
                    if (BillingUtils.userSession.limitToUserAccounts)
                        eSql = eSql + " and Accounts.GUID in (select "
                                + "UserAcc.AccountGUID from UserAcc "
                                + "where UserGUID = '" + AppDatabase.currentUserGuid + "') ";
                    if (!BillingUtils.userSession.costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        eSql = eSql + " and (Accounts.CostGUID = '" + BillingUtils.userSession.costGuid +
                                "' or Accounts.CostGUID = '" + "00000000-0000-0000-0000-000000000000"
                                + "' or Accounts.CostGUID " +
                                "in (select GUID from Cost " +
                                "where ParentGUID = '" + BillingUtils.userSession.costGuid + "')) ";
                    }
                }
                // The ORDER BY is added after every WHERE condition, so the filters above stay
                // inside the WHERE clause.
                String filteredSql = eSql;
                eSql =  " order by Customers." + AppDatabase.getNameColumn();
                eSql = filteredSql + eSql;

                // cSql repeats the customer, supplier and mode 7 filters for the sums query; this
                // path adds no date condition.
                String cSql = "";

                if (!custGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    cSql = " where (1 = 1) ";
                    cSql = cSql + " and Customers.GUID = '" + custGuid + "' ";
                } else {
                    cSql = " where (1 = 1) ";
                }
                if (!isShowSuppliers) {
                    cSql = cSql + " and Customers.AccountGUID in (select GUID from Accounts "
                            + "where TypeBalance = 0 or TypeBalance = 1) ";
                }
                if (BillingUtils.accountMode == 7) {
                    if (BillingUtils.userSession.limitToUserAccounts)
                        cSql = cSql + " and Accounts.GUID in (select "
                                + "UserAcc.AccountGUID from UserAcc "
                                + "where UserGUID = '" + AppDatabase.currentUserGuid + "') ";
                    if (!BillingUtils.userSession.costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        cSql = cSql + " and (Accounts.CostGUID = '" + BillingUtils.userSession.costGuid +
                                "' or Accounts.CostGUID = '" + "00000000-0000-0000-0000-000000000000"
                                + "' or Accounts.CostGUID " +
                                "in (select GUID from Cost " +
                                "where ParentGUID = '" + BillingUtils.userSession.costGuid + "')) ";
                    }
                }

                // In this path the sums come from the Debit and Credit columns of Accounts itself,
                // grouped per account GUID under the alias GUID.
                eSql3 = " select " +
                        "Accounts.GUID as GUID, " +
                        "sum(Accounts.Credit) as PeriodCredit, " +
                        "sum(Accounts.Debit) as PeriodDebit " +
                        "from Accounts " +
                        " inner join Customers on Customers.AccountGUID = Accounts.GUID ";
                // The account IN filter is added to cSql after the SELECT text is written but
                // before the two are joined, so it still lands in the WHERE clause.
                if (!accsGUIDs.equals("")) {
                    cSql = cSql + " and Accounts.GUID in (" + accsGUIDs + ") ";
                }
                eSql3 = eSql3 + cSql;
                eSql3 = eSql3 + " group by Accounts.GUID ";

            } else if (useStoredProcedure) {
                // the stored procedure computes the balances on the server
                eSql = "EXECUTE proBalancesCustomersReport '" + dateFrom + "', '" + dateTo + "' ";
                // Arguments are positional and must keep this order. There are always 14 in all:
                // two dates, twelve flags or quoted GUIDs.
                eSql = eSql + ", " + SqlText.quoteGuid(accountsEdit.getGUID());
                eSql = eSql + ", " + SqlText.quoteGuid(customersEdit.getGUID());
                // The fifth argument is always true here, whatever the checkboxes say.
                eSql = eSql + ", " + SqlText.booleanToSql(true);
                eSql = eSql + ", " + SqlText.booleanToSql(emptyAccounts.isChecked());
                eSql = eSql + ", " + SqlText.quoteGuid(currencySpinner.getGUID());
                eSql = eSql + ", " + SqlText.quoteGuid(usersEdit.getGUID());
                eSql = eSql + ", " + SqlText.booleanToSql(isLatin);
                eSql = eSql + ", " + SqlText.quoteGuid(costGuid);
                // Reconciliation is passed as a flag. In this path dateFrom is not recomputed
                // through getOpeningDate.
                eSql = eSql + ", " + SqlText.booleanToSql(reconciliation.isChecked());
                eSql = eSql + ", " + SqlText.booleanToSql(showSuppliers.isChecked());
                // Both paths append exactly two more GUIDs, so the argument count is the same in
                // and out of mode 7. Outside mode 7, or without a user limit, the all-zero GUID
                // fills the place.
                if (BillingUtils.accountMode == 7) {
                    if (BillingUtils.userSession.limitToUserAccounts)
                        eSql = eSql + ", " + SqlText.quoteGuid(AppDatabase.currentUserGuid);
                    else
                        eSql = eSql + ", " + SqlText.quoteGuid("00000000-0000-0000-0000-000000000000");
                    eSql = eSql + ", " + SqlText.quoteGuid(BillingUtils.userSession.costGuid);
                } else {
                    eSql = eSql + ", " + SqlText.quoteGuid("00000000-0000-0000-0000-000000000000");
                    eSql = eSql + ", " + SqlText.quoteGuid("00000000-0000-0000-0000-000000000000");
                }
            } else {
                // Entry-based path: the same customer list as the direct path, plus two sums over
                // posted entry items.
                String accsGUIDs = "";

                if (!thisAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    accsGUIDs = AccountQueries.buildQuotedChildGuids(thisAccGuid);
                }
                if (thisAccGuid.equals("00000000-0000-0000-0000-000000000000")
                        && !custGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    thisAccGuid = AppDatabase.getDatabase().getValueGuid("Customers", "AccountGUID", "GUID = '" + custGuid + "'");
                }
                // Same rule as the direct path: with reconciliation on and a known account, the
                // start date is moved to that account's opening date.
                if (reconciliation.isChecked() && !thisAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    dateFrom = startDateEdit.getDate();
                    dateFrom = AppContext.getOpeningDate(dateFrom, thisAccGuid);
                }
                eSql = " select "
                        + "Customers." + AppDatabase.getNameColumn() + " as AccName, "
                        + "0 as FinancialArrears, "
                        + "0 as FinancialDebit, "
                        + "0 as CurrentBalance, "
                        + "0 as PreviousDebit, "
                        + "0 as PreviousCredit, "
                        + "0 as PeriodCredit, "
                        + "0 as PeriodDebit, "
                        + "0 as LastDebit, "
                        + "0 as LastCredit, "
                        + "Customers.Phone as PhoneCust, "
                        + "Customers.Mobile as MobileCust, "
                        + "Customers.Address as AddressCust, "
                        + "Accounts.GUID as AccGUID, "
                        + "Customers.GUID as CustGUID"
                        + " from Customers "
                        + " inner join Accounts on Accounts.GUID = Customers.AccountGUID ";
                eSql += " where (1 = 1) ";
                if (!custGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    eSql = eSql + " and Customers.GUID = '" + custGuid + "' ";
                }
                if (!accsGUIDs.equals("")) {
                    eSql = eSql + " and Accounts.GUID in (" + accsGUIDs + ") ";
                }
                if (!isShowSuppliers) {
                    eSql = eSql + " and Customers.AccountGUID in (select GUID from Accounts "
                            + "where TypeBalance = 0 or TypeBalance = 1) ";
                }
                if (BillingUtils.accountMode == 7) {
                    if (BillingUtils.userSession.limitToUserAccounts)
                        eSql = eSql + " and Accounts.GUID in (select "
                                + "UserAcc.AccountGUID from UserAcc "
                                + "where UserGUID = '" + AppDatabase.currentUserGuid + "') ";
                    if (!BillingUtils.userSession.costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        eSql = eSql + " and (Accounts.CostGUID = '" + BillingUtils.userSession.costGuid +
                                "' or Accounts.CostGUID = '" + "00000000-0000-0000-0000-000000000000"
                                + "' or Accounts.CostGUID " +
                                "in (select GUID from Cost " +
                                "where ParentGUID = '" + BillingUtils.userSession.costGuid + "')) ";
                    }
                }
                String filteredSql = eSql;
                eSql =  " order by Customers." + AppDatabase.getNameColumn();
                eSql = filteredSql + eSql;

                String cSql = "";
                // Period bounds are inclusive at both ends. Only posted entries not in the recycle
                // bin are counted.
                cSql = " where EntryBonds.Date >= '" + dateFrom + "' ";
                cSql = cSql + " and EntryBonds.Date <= '" + dateTo + "' ";
                cSql += " and (EntryBonds.IsRecycleBin = 0)";
                cSql += " and (EntryBonds.IsPosted = 1) ";
                if (!custGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    cSql = cSql + " and Customers.GUID = '" + custGuid + "' ";
                }
                // The cost filter matches the chosen cost or any cost whose direct parent is it;
                // grandchildren are not reached.
                if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    cSql = cSql + " and (EntryBondsItems.CostGUID = '" + costGuid + "' " +
                            "or EntryBondsItems.CostGUID in (select GUID from Cost " +
                            "where ParentGUID = '" + costGuid + "'))";
                }
                if (!isShowSuppliers) {
                    cSql = cSql + " and Customers.AccountGUID in (select GUID from Accounts "
                            + "where TypeBalance = 0 or TypeBalance = 1) ";
                }
                if (BillingUtils.accountMode == 7) {
                    if (BillingUtils.userSession.limitToUserAccounts)
                        cSql = cSql + " and Accounts.GUID in (select "
                                + "UserAcc.AccountGUID from UserAcc "
                                + "where UserGUID = '" + AppDatabase.currentUserGuid + "') ";
                    if (!BillingUtils.userSession.costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        cSql = cSql + " and (Accounts.CostGUID = '" + BillingUtils.userSession.costGuid +
                                "' or Accounts.CostGUID = '" + "00000000-0000-0000-0000-000000000000"
                                + "' or Accounts.CostGUID " +
                                "in (select GUID from Cost " +
                                "where ParentGUID = '" + BillingUtils.userSession.costGuid + "')) ";
                    }
                }

                // Period sums per account over entry items, joined through Customers so the
                // customer and supplier filters in cSql can apply.
                eSql3 = " select " +
                        "Accounts.GUID as GUID, " +
                        "sum(EntryBondsItems.Credit) as PeriodCredit, " +
                        "sum(EntryBondsItems.Debit) as PeriodDebit " +
                        "from EntryBonds " +
                        " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                        " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID " +
                        " inner join Customers on Customers.AccountGUID = Accounts.GUID ";
                // Added before joining, for the same reason as in the direct path, so the account
                // list limits the period sums.
                if (!accsGUIDs.equals("")) {
                    cSql = cSql + " and Accounts.GUID in (" + accsGUIDs + ") ";
                }
                eSql3 = eSql3 + cSql;
                eSql3 = eSql3 + " group by Accounts.GUID ";

                // Previous sums use a strict less-than. An entry dated exactly on dateFrom counts
                // in the period, not in the previous balance.
                cSql = " where EntryBonds.Date < '" + dateFrom + "' ";
                if (!custGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    cSql = cSql + " and Customers.GUID = '" + custGuid + "' ";
                }
                cSql += " and (EntryBonds.IsRecycleBin = 0)";
                cSql += " and (EntryBonds.IsPosted = 1) ";
                if (!accsGUIDs.equals("")) {
                    cSql = cSql + " and Accounts.GUID in (" + accsGUIDs + ") ";
                }
                if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    cSql = cSql + " and (EntryBondsItems.CostGUID = '" + costGuid + "' " +
                            "or EntryBondsItems.CostGUID in (select GUID from Cost " +
                            "where ParentGUID = '" + costGuid + "'))";
                }
                if (!isShowSuppliers) {
                    cSql = cSql + " and Customers.AccountGUID in (select GUID from Accounts "
                            + "where TypeBalance = 0 or TypeBalance = 1) ";
                }
                if (BillingUtils.accountMode == 7) {
                    if (BillingUtils.userSession.limitToUserAccounts)
                        cSql = cSql + " and Accounts.GUID in (select "
                                + "UserAcc.AccountGUID from UserAcc "
                                + "where UserGUID = '" + AppDatabase.currentUserGuid + "') ";
                    if (!BillingUtils.userSession.costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        cSql = cSql + " and (Accounts.CostGUID = '" + BillingUtils.userSession.costGuid +
                                "' or Accounts.CostGUID = '" + "00000000-0000-0000-0000-000000000000"
                                + "' or Accounts.CostGUID " +
                                "in (select GUID from Cost " +
                                "where ParentGUID = '" + BillingUtils.userSession.costGuid + "')) ";
                    }
                }

                // Sums before the period, grouped per account GUID with the same join chain as the
                // period query.
                eSql2 = " select Accounts.GUID, " +
                        "sum(EntryBondsItems.Credit) as PreviousCredit, " +
                        "sum(EntryBondsItems.Debit) as PreviousDebit " +
                        "from EntryBonds " +
                        " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                        " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID " +
                        " inner join Customers on Customers.AccountGUID = Accounts.GUID ";
                eSql2 = eSql2 + cSql;
                eSql2 = eSql2 + " group by Accounts.GUID ";
            }
            // When a path does not build sql2 or sql3, they reach the preview as empty strings.
            reportType = getLabel(R.string.balances_customers);
            intent = new Intent(this, BalancesCustomersPreview.class);
            intent.putExtra("sql", eSql);
            intent.putExtra("sql2", eSql2);
            intent.putExtra("sql3", eSql3);
            // The empty-accounts choice travels as its own extra, since none of the direct or
            // entry SQL tests it.
            intent.putExtra("isEmptyAccounts", emptyAccounts.isChecked());
            // The remaining report extras are added by the base class; this method does not start
            // the activity itself.
            putReportExtras(intent, isLatin);
        } catch (Exception e) {
            ArbGlobal.addError("Acc239", e);
        }
    }

    @Override
    public final void setEndHistory() {
        // After the base class restores the history, an account GUID other than the all-zero value
        // is pushed back into the account picker.
        super.setEndHistory();
        if (!accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
            accountsEdit.setGUID(accountGuid);
        }
    }
}
