/*
 * Collects the movements summary filters (account, cost, currency, price field and price policy,
 * date range, sources) and packs them into an Intent for MovementsSummaryPreview. startReport
 * wires up the widgets, and applyScanResult validates the input and builds the extras. When
 * useStoredProcedure is set, the SQL extra calls a stored procedure and passes it the filters
 * along with localized row labels. Otherwise the SQL extra only yields seven blank rows, which the
 * preview fills by running its own queries. The price and price policy spinners are linked: a
 * policy applies only when the first price item is selected.
 */
package acc.app.accapp;

import app.main.GeneralReportActivity;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.PricePolicySpinner;
import acc.app.acclib.PriceSpinner;
import acc.db.arbdatabase.ReportFilter;
import acc.db.arbdatabase.SqlText;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class MovementsSummaryReport extends GeneralReportActivity {

    public static final int DEFAULT_INDEX = 0;
    public TextView pricePolicyText;
    public AccountsEdit accounts;
    public CostEdit cost2;
    public CurrencySpinner currency2;
    public PriceSpinner price;
    public PricePolicySpinner pricePolicy;

    @Override
    public final int getTitleId() {
        return R.string.movements_summary;
    }

    @Override
    public final void onOptionsLoaded() {

        // Declares four grid columns whose keys Name1, Amount1, Name2 and Amount2 match the column
        // aliases in the placeholder SQL built in applyScanResult.
        addPriceOption(1.0, R.string.operation, "Name1");
        addFilterOption(1.0, R.string.amount, "Amount1");

        addPriceOption(1.0, R.string.operation, "Name2");
        addFilterOption(1.0, R.string.amount, "Amount2");
    }

    @Override
    public void startReport(View rootView) {
        super.startReport(rootView);

        accounts = (AccountsEdit) rootView.findViewById(R.id.editAccounts);
        accounts.loadViewAccounts(MovementsSummaryReport.this);

        cost2 = (CostEdit) rootView.findViewById(R.id.editCost);
        cost2.loadCosts(this);

        currency2 = (CurrencySpinner) rootView.findViewById(R.id.spinnerCurrency);
        currency2.loadCurrencies(this, false, false);

        // The cost and currency sections are shown only when their option checks pass, while the
        // widgets themselves are loaded in every case.
        if (AppOptions.canManageStock())
            rootView.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);

        if (AppOptions.isPartCurrency && useStoredProcedure)
            rootView.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);

        pricePolicyText = (TextView)rootView.findViewById(R.id.textPricePolicy);
        price = (PriceSpinner) rootView.findViewById(R.id.spinnerPrice);
        price.fillPriceItems(this, true);
        price.setSelection(0);
        // Enables the policy spinner and its label only for price index 0, matching
        // applyScanResult, where the policy permission and policy index matter only for that
        // index.
        price.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    int index = price.getIndex();
                    if (index == 0) {
                        pricePolicy.setEnabled(true);
                        pricePolicyText.setEnabled(true);
                        // A disabled label is greyed out with a fixed colour, and an enabled one
                        // is restored to black.
                        pricePolicyText.setTextColor(Color.BLACK);
                    }
                    else {
                        pricePolicy.setEnabled(false);
                        pricePolicyText.setEnabled(false);
                        pricePolicyText.setTextColor(0xFFA0A0A0);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc460", e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        pricePolicy = (PricePolicySpinner) rootView.findViewById(R.id.spinnerPricePolicy);
        pricePolicy.fillPolicyItems(MovementsSummaryReport.this);
        // pricePolicy is assigned here, after the listener that reads it has been registered, so
        // the listener relies on the field being set before its first callback.
        pricePolicy.setSelection(2);

        findViewById(R.id.layout_options).setVisibility(View.GONE);

        addSourcesReport("", true, true, false, false, true);
    }

    @Override
    public final int getLayoutId() {
        // Records the layout name as a side effect before returning the resource id.
        layoutName = "movements_summary_report";
        return R.layout.movements_summary_report;
    }

    @Override
    public final void applyScanResult(boolean isLatin, ReportFilter filter) {

        // Any report with no selected sources stops here, as does one with no account chosen (the
        // next check), before the base class applies the filter.
        if (checkSourcesSelected()) return;

        String accountsGUID = accounts.getGUID();
        if (accountsGUID.equals("00000000-0000-0000-0000-000000000000"))
        {
            showMes(R.string.meg_check_account);
            return;
        }

        super.applyScanResult(isLatin, filter);

        try {
            if (!price.checkPermission()) return;

            // The price policy permission is checked only for price index 0, the only case in
            // which the policy is used.
            if (price.getIndex() == 0) {
                if (!pricePolicy.checkPermission()) return;
            }

            String patternsWhere = getPatternsWhere();

            boolean isCost = false;

            int index = price.getIndex();

            String fieldPrice = price.getGUID();

            int indexCost = pricePolicy.getIndex();

            // "PriceNull" marks cost-based valuation; any other value is a column name and is
            // qualified with the Materials table for the preview's valuation query.
            if (fieldPrice.equals("PriceNull")) {
                isCost = true;
            } else
                fieldPrice = "Materials." + fieldPrice;

            // dateFrom and dateTo are inherited fields, and MovementsSummaryPreview reads its own
            // copies of them when it builds its date range.
            dateFrom = startDateEdit.getDate();
            dateTo = endDateEdit.getDateEnd();

            String costGUID = cost2.getReportGUID();

            applyCustomerFilter(null, accounts, currency2, cost2);

            String Sql;

            if (useStoredProcedure) {

                int storageIndex = index;

                // For price index 0 the procedure receives the item count plus the policy index;
                // for example, 5 price items and policy index 2 give 7. Other price indexes are
                // passed unchanged.
                if (storageIndex == 0) {
                    storageIndex = storageIndex + price.getCount() + pricePolicy.getIndex();
                }

                // Arguments are positional, so their order must stay in step with the procedure's
                // parameter list.
                Sql = "EXECUTE proMovementsSummaryReport '" + dateFrom + "', '" + dateTo + "' ";
                Sql = Sql + ", " + SqlText.booleanToSql(isLatin);

                Sql = Sql + ", " + SqlText.quoteGuid(costGUID);
                Sql = Sql + ", " + SqlText.quoteGuid(currency2.getGUID());
                Sql = Sql + ", " + SqlText.quoteGuid(accountsGUID);
                Sql = Sql + ", " + Integer.toString(storageIndex);
                Sql = Sql + ", " + SqlText.booleanToSql(false);
                Sql = Sql + ", " + SqlText.booleanToSql(false);

                Sql = Sql + ", " + SqlText.booleanToSql(SettingsActivity.usePriceLastCardReport);

                // language
                Sql = Sql + ", " + SqlText.quoteUnicodeForDatabase(getLang(R.string.purchase));
                Sql = Sql + ", " + SqlText.quoteUnicodeForDatabase(getLang(R.string.sales));

                Sql = Sql + ", " + SqlText.quoteUnicodeForDatabase(getLang(R.string.purchase_return));
                Sql = Sql + ", " + SqlText.quoteUnicodeForDatabase(getLang(R.string.sales_return));

                Sql = Sql + ", " + SqlText.quoteUnicodeForDatabase(getLang(R.string.net_purchases));
                Sql = Sql + ", " + SqlText.quoteUnicodeForDatabase(getLang(R.string.net_sales));

                Sql = Sql + ", " + SqlText.quoteUnicodeForDatabase(getLang(R.string.payments));
                Sql = Sql + ", " + SqlText.quoteUnicodeForDatabase(getLang(R.string.receivables));

                Sql = Sql + ", " + SqlText.quoteUnicodeForDatabase(getLang(R.string.net_cash));
                Sql = Sql + ", " + SqlText.quoteUnicodeForDatabase(getLang(R.string.value_available_goods));

                Sql = Sql + ", " + SqlText.quoteGuidOrEmpty(getDefaultCostGuid());
            } else {
                Sql = "";

                boolean isMSSQL = AppDatabase.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL;

                // Produces seven rows of empty names and zero amounts, using TOP on MSSQL and
                // LIMIT on other databases; the preview overwrites these seven rows.
                Sql = Sql + (isMSSQL ? " select  Top 7 " : " select ");
                Sql = Sql + " '' as Name1, 0 as Amount1, '' as Name2, 0 as Amount2 from Options ";
                if (AppDatabase.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
                    Sql = Sql + " LIMIT 7 ";
            }

            this.reportType = getLang(R.string.movements_summary);

            final Intent intent = new Intent(MovementsSummaryReport.this, MovementsSummaryPreview.class);

            // These extras are what MovementsSummaryPreview.setAdapter reads back by the same
            // keys.
            intent.putExtra("isCost", isCost);
            intent.putExtra("indexCost", indexCost);
            intent.putExtra("fieldPrice", fieldPrice);

            intent.putExtra("costGUID", costGUID);
            intent.putExtra("accountGUID", accountsGUID);
            intent.putExtra("patternsWhere", patternsWhere);

            // The SQL is carried alongside the filter extras, and putReportExtras receives the
            // finished intent.
            intent.putExtra("sql", Sql);

            putReportExtras(intent, isLatin);

        } catch (Exception e) {
            ArbGlobal.addError("Acc307", e);
        }
    }
}
