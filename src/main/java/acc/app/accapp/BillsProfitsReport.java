/*
 * Collects bill-profit filters from the form and turns them into either a stored procedure call or
 * an inline SELECT. It then hands that SQL, plus pricing and totals options, to
 * BillsProfitsPreview in an Intent. startReport binds the filter widgets, so it must run before
 * applyScanResult reads them. onOptionsLoaded declares the report columns in the same order as the
 * inline select list, which is what lets the preview address cells by fixed index. The price
 * spinner decides how cost is computed downstream: its first entry enables the price policy
 * spinner, and any other entry disables it.
 */
package acc.app.accapp;

import app.main.AppContext;
import app.main.BillingUtils;
import app.main.GeneralReportActivity;
import app.main.OptionLabels;

import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.CustomersEdit;
import acc.app.acclib.PaymentSpinner;
import acc.app.acclib.PricePolicySpinner;
import acc.app.acclib.PriceSpinner;
import acc.app.acclib.StoresEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbDbBarcodeEdit;
import acc.db.arbdatabase.ReportFilter;
import acc.db.arbdatabase.SqlText;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class BillsProfitsReport extends GeneralReportActivity {
    public static final int DEFAULT_INDEX = 0;

    /**
     * The widgets below are bound in startReport and stay null until it runs.
     */
    public ArbDbBarcodeEdit billNumEdit;
    public StoresEdit storesEdit;
    public CustomersEdit customersEdit;
    public CostEdit costEdit;
    public PaymentSpinner paymentSpinner;
    public CurrencySpinner currencySpinner;
    public CheckBox includeTaxCheck;
    public TextView pricePolicyText;
    public PriceSpinner priceSpinner;
    public PricePolicySpinner pricePolicySpinner;
    
    // *******************************************************************************
    // getTitleId()
    // *******************************************************************************
   @Override
   public final int getTitleId() {
        return R.string.bills_profits_report;
   }

    // *******************************************************************************
    // getLayoutId()
    // *******************************************************************************
    @Override
    public final int getLayoutId() {
        // layoutName is set here as a side effect, alongside returning the resource id.
        layoutName = "bills_profits_report";
        return R.layout.bills_profits_report;
    }

    // *******************************************************************************
    // applyScanResult()
    // *******************************************************************************
    @Override
    public final void applyScanResult(boolean isLatin, ReportFilter scanFilter) {
        // The base handling runs first. Every early return below leaves the Intent unbuilt and the
        // extras untouched.
        super.applyScanResult(isLatin, scanFilter);

        try {
            if (isSourcesMissing()) {
                return;
            }

            // The price permission is always required. The policy permission is required only when
            // the first price entry is chosen, since only that entry uses the policy.
            if (! priceSpinner.checkPermission()) {
                return;
            }

            if (priceSpinner.getIndex() == 0) {
                if (! pricePolicySpinner.checkPermission()) {
                    return;
                }
            }

            String priceGUID = priceSpinner.getGUID();
            int pricePolicyIndex = pricePolicySpinner.getIndex();
            int billPayment = paymentSpinner.getNumber();
            // billPattern is a column name spliced into the SQL for the pattern, customer and user
            // names; isLatin switches it to the alternate name column.
            String billPattern = AppDatabase.getNameField();

            if (isLatin) {
                billPattern = AppDatabase.getAltNameField();
            }

            int num = billNumEdit.getInt();
            dateFrom = startDateEdit.getDate();
            dateTo = endDateEdit.getDateEnd();
            String custGUID = customersEdit.getGUID();
            String costGUID = costEdit.getReportGUID();
            String userGUID = usersEdit.getGUID();
            String stockGUID = storesEdit.getReportGUID();
            boolean isIncludeTax = includeTaxCheck.isChecked();

            applyCustomerFilter(customersEdit, null, currencySpinner, costEdit);

            String sql;

            if (useStoredProcedure) {
                // Price and policy are folded into one integer. A non-zero price index passes as
                // is, while index 0 becomes the price count plus the policy index; for example, 5
                // price entries with policy 2 give 7.
                int typeGuid = priceSpinner.getIndex();

                if (typeGuid == 0) {
                    typeGuid = priceSpinner.getCount() + pricePolicySpinner.getIndex();
                }

                ArbGlobal.addMes("typePrice: " + typeGuid);

                // Arguments are positional, so their order must match the procedure's parameter
                // list. Adding or moving one shifts every argument after it.
                sql = "EXECUTE proBillsProfits '" + dateFrom + "', '" + dateTo + "' ";
                sql = sql + ", " + SqlText.quoteGuid(custGUID);
                sql = sql + ", " + SqlText.quoteGuid(userGUID);
                sql = sql + ", " + Integer.toString(num);
                // The procedure receives billPayment + 1, while the inline query filters on the
                // raw value. A billPayment of -1 is therefore passed here as 0, and in the inline
                // query it adds no PayType condition.
                sql = sql + ", " + Integer.toString(billPayment + 1);
                sql = sql + ", " + SqlText.quoteGuid(stockGUID);
                sql = sql + ", " + SqlText.quoteGuid(costGUID);
                sql += ", " + SqlText.quoteGuid(currencySpinner.getGUID());
                sql += ", " + Integer.toString(typeGuid);
                sql = sql + ", " + SqlText.quoteGuidOrEmpty(getSourceGUID());
                sql = sql + ", " + SqlText.booleanToSql(isLatin);
                sql = sql + ", " + SqlText.quoteUnicode(getLang(R.string.cash));
                sql = sql + ", " + SqlText.quoteUnicode(getLang(R.string.futures));
                sql = sql + ", " + SqlText.quoteUnicode(getLang(R.string.bank));
                sql = sql + ", " + SqlText.booleanToSql(isIncludeTax);
                sql = sql + ", " + SqlText.quoteUnicode(getLang(R.string.credit_card));
                sql = sql + ", " + SqlText.booleanToSql(true);
                sql = sql + ", " + SqlText.quoteGuid("00000000-0000-0000-0000-000000000000");
                sql += ", " + SqlText.booleanToSql(false);
                sql += ", " + SqlText.booleanToSql(SettingsActivity.usePriceLastCardReport);
            }
            else {
                int[] paymentTypes = OptionLabels.paymentTypes;

                // The select list order is the column index used everywhere else. Column 2 is
                // Date, 5 to 12 are amounts, 14 to 16 are zero placeholders for Cost, Profit and
                // ProfitRatio that the preview overwrites, 21 is BillGUID and 22 is VAT. Cash is
                // PayCash for PayType 1 or 2 and TotalNet otherwise. The PayType text comes from
                // paymentTypes entries 1 to 5, with entry 0 for any other value.
                sql = " select Bills.Number , BillsPatterns." + billPattern + " as TypeBill , Bills.Date"
                        + ", Coalesce(Customers." + billPattern + ", '') as CustomerName "
                        + ", Coalesce(Bills.TotalMats, 0) as TotalMats "
                        + ", Coalesce(Bills.Total, 0) as Total, Coalesce(Bills.Disc, 0) as Disc "
                        + ", Coalesce(Bills.Extra, 0) as Extra "
                        + ", Coalesce(Bills.Tax, 0) as Tax , Coalesce(Bills.TotalFinal, 0) as TotalFinal "
                        + ", Coalesce(Bills.PayCash, 0) as PayCash "
                        + ", Coalesce(Bills.PayBank, 0) as PayBank "
                        + ", Coalesce(Bills.TotalNet, 0) as TotalNet "
                        + ", Case Bills.PayType"
                        + "     When 1 then Bills.PayCash"
                        + "     When 2 then Bills.PayCash"
                        + "      else Bills.TotalNet"
                        + "   end as Cash "
                        + ", 0 as Cost "
                        + ", 0 as Profit "
                        + ", 0 as ProfitRatio "
                        + ", Bills.Notes "
                        + ", Case Bills.PayType "
                        + "    When 1 then '" + AppDatabase.getLangText(paymentTypes[1]) + "'"
                        + "    When 2 then '" + AppDatabase.getLangText(paymentTypes[2]) + "'"
                        + "    When 3 then '" + AppDatabase.getLangText(paymentTypes[3]) + "'"
                        + "    When 4 then '" + AppDatabase.getLangText(paymentTypes[4]) + "'"
                        + "    When 5 then '" + AppDatabase.getLangText(paymentTypes[5]) + "'"
                        + "    else '" + AppDatabase.getLangText(paymentTypes[0]) + "'"
                        + "  end as PayType "
                        + ", BillsPatterns.IsInput as IsInput "
                        + ", Coalesce(Users." + billPattern + ", '') as UserName "
                        + ", Bills.GUID as BillGUID "
                        + ", (select sum(VAT) from BillItems where ParentGUID = Bills.GUID) as VAT ";

                // BillsPatterns is an inner join, so a bill without a matching pattern is dropped.
                // Customer and user are left joins, and Coalesce turns a missing name into ''.
                sql = sql + " from Bills "
                        + " inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID "
                        + " left join Customers on Customers.Guid = Bills.CustGUID "
                        + " left join Users on Users.Guid = Bills.UserGUID ";

                // Only posted bills outside the recycle bin and within the date range are
                // selected.
                String where = " where Bills.Date >= '" + dateFrom + "' ";

                where = where + " and Bills.Date <= '" + dateTo + "'";
                where = where + " and (Bills.IsRecycleBin = 0) ";
                where = where + " and (Bills.IsPosted = 1) ";


                // Each optional GUID filter is added only when its value differs from the all-zero
                // GUID. The cost and store filters expand the chosen GUID into an IN list through
                // AppContext.
                if (! custGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    where = where + " and Bills.CustGUID = '" + custGUID + "' ";
                }

                if (! costGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    where = where + " and (Bills.CostGUID in (" + AppContext.getCostGuids(costGUID, true) + ")) ";
                }

                // A billPayment below 0 adds no PayType condition.
                if (billPayment >= 0) {
                    where = where + " and Bills.PayType = " + Integer.toString(billPayment);
                }

                if (! userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    where = where + " and Bills.UserGUID = '" + userGUID + "' ";
                }

                // A non-zero number matches either the numeric Number column or the NumberRegester
                // text.
                if (num != 0) {
                    where = where + " and (Bills.Number = " + Integer.toString(num) + " or Bills.NumberRegester = '" + Integer.toString(num) + "')";
                }

                if (! stockGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    where = where + " and (Bills.StoreGUID in (" + AppContext.getStoreGuids(stockGUID, true) + ")) ";
                }

                // A scanned bill GUID replaces the whole where clause, so the date, customer,
                // store, user and pattern filters are all ignored for that lookup.
                if (! scanFilter.guid.equals("00000000-0000-0000-0000-000000000000")) {
                    sql = sql + " where Bills.GUID = '" + scanFilter.guid + "'";
                }
                else {
                    sql = sql + where;

                    String billsPatterns = getBillsPatterns();

                    // The pattern list starts with "and", so it depends on the where text appended
                    // just above; an empty list adds nothing.
                    if (! billsPatterns.equals("")) {
                        where = " and BillsPatternsGUID in (" + billsPatterns + ")";
                        sql = sql + where;
                    }
                }

                // Rows are ordered by number, then date, then pattern name.
                sql = sql + " order by Bills.Number, Bills.Date, BillsPatterns." + billPattern;
            }

            reportType = getLang(R.string.bills_profits_preview);

            // The preview reads these extras under the same keys. fieldPrice carries the price
            // spinner's GUID, which the preview compares with "PriceNull".
            Intent intent = new Intent(this, BillsProfitsPreview.class);
            intent.putExtra("fieldPrice", priceGUID);
            intent.putExtra("indexPricePolicy", pricePolicyIndex);
            intent.putExtra("isIncludeTax", isIncludeTax);
            intent.putExtra("sql", sql);

            // Each flag is the visibility of the matching column option, and the preview shows a
            // footer total only when its flag is set. TotalFinal feeds isShowFinal and TotalNet
            // feeds isShowTotalNet.
            intent.putExtra("isShowTotal", findOption("Total").visible);
            intent.putExtra("isShowDisc", findOption("Disc").visible);
            intent.putExtra("isShowExtra", findOption("Extra").visible);
            intent.putExtra("isShowTax", findOption("Tax").visible);
            intent.putExtra("isShowFinal", findOption("TotalFinal").visible);
            intent.putExtra("isShowTotalNet", findOption("TotalNet").visible);

            // The finished Intent is passed to putReportExtras; this method does not start it.
            putReportExtras(intent, isLatin);
        }
        catch (Exception err) {
            ArbGlobal.addError("Acc307", err);
        }
    }

    // *******************************************************************************
    // onOptionsLoaded()
    // *******************************************************************************
    @Override
    public final void onOptionsLoaded() {
        // Options are declared in select-list order. Inserting or removing one shifts the indices
        // BillsProfitsPreview reads, such as 14 for Cost and 21 for BillGUID.
        addPriceOption(1.0, R.string.number, "Number");
        addPriceOption(1.5, R.string.type_bill, "TypeBill");
        addSpecialOption(2.0, R.string.acc_date, "Date");
        addPriceOption(2.0, R.string.customer, "CustomerName");

        // Amount columns other than TotalFinal, Cost, Profit and ProfitRatio start hidden. Their
        // visible flags later decide which footer totals appear.
        addFilterOption(1.0, R.string.total_material, "TotalMats").visible = false;
        addFilterOption(1.0, R.string.total, "Total").visible = false;
        addFilterOption(1.0, R.string.discount, "Disc").visible = false;
        addFilterOption(1.0, R.string.acc_extra, "Extra").visible = false;
        addFilterOption(1.0, R.string.tax, "Tax").visible = false;
        addFilterOption(1.0, R.string.net, "TotalFinal");
        addFilterOption(1.0, R.string.cash_payment, "PayCash").visible = false;
        addFilterOption(1.0, R.string.bank_payment, "PayBank").visible = false;
        addFilterOption(1.0, R.string.acc_final, "TotalNet").visible = false;
        addFilterOption(1.0, R.string.cash, "Cash").visible = false;

        addFilterOption(1.0, R.string.cost, "Cost");
        addFilterOption(1.0, R.string.profit, "Profit");
        addFilterOption(1.0, R.string.profit_ratio, "ProfitRatio");

        addPriceOption(1.0, R.string.notes, "Notes").visible = false;

        addPriceOption(1.0, R.string.payment, "PayType");
        // IsInput, BillGUID and VAT are added through addLabelOption, so their columns still take
        // their places in the index sequence.
        addLabelOption("IsInput");
        addPriceOption(1.0, R.string.user, "UserName").visible = false;
        addLabelOption("BillGUID");
        addLabelOption("VAT");
    }

    // *******************************************************************************
    // startReport()
    // *******************************************************************************
    @Override
    public void startReport(View contentView) {
        // Base setup runs first; the views bound below are the ones applyScanResult reads.
        super.startReport(contentView);

        billNumEdit = (ArbDbBarcodeEdit) contentView.findViewById(R.id.editBillNum);
        billNumEdit.init(this);

        customersEdit = (CustomersEdit) contentView.findViewById(R.id.editCustomers);
        customersEdit.loadCustomers(this);

        costEdit = (CostEdit) contentView.findViewById(R.id.editCost);
        costEdit.loadCosts(this);

        paymentSpinner = (PaymentSpinner) contentView.findViewById(R.id.spinnerPayment);
        paymentSpinner.fillAll(this);

        storesEdit = (StoresEdit) contentView.findViewById(R.id.editStores);
        storesEdit.loadStores(this);

        currencySpinner = (CurrencySpinner) contentView.findViewById(R.id.spinnerCurrency);
        currencySpinner.loadCurrencies(this, false, false);

        includeTaxCheck = (CheckBox) contentView.findViewById(R.id.checkIncludeTax);

        if (BillingUtils.accountMode == 13) {
            contentView.findViewById(R.id.layoutStores).setVisibility(View.GONE);
        }

        // The cost row is shown only when stock can be managed.
        if (AppOptions.canManageStock()) {
            contentView.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
        }

        // The currency row is shown only for the stored procedure path, the only path that passes
        // a currency.
        if (AppOptions.isPartCurrency && useStoredProcedure) {
            contentView.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);
        }

        // *******************************************************************************
        pricePolicyText = (TextView) contentView.findViewById(R.id.textPricePolicy);

        priceSpinner = (PriceSpinner) contentView.findViewById(R.id.spinnerPrice);
        // Selecting entry 0 first leaves the policy controls enabled, matching the listener's
        // rule.
        priceSpinner.fillPriceItems(this, true);
        priceSpinner.setSelection(0);

        // The price policy only applies when the first price entry is selected
        priceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                try {
                    // Index 0 is the only price choice that uses the policy. This matches the
                    // permission check and the typeGuid folding in applyScanResult.
                    if (priceSpinner.getIndex() == 0) {
                        pricePolicySpinner.setEnabled(true);
                        pricePolicyText.setEnabled(true);
                        pricePolicyText.setTextColor(Color.BLACK);
                    }
                    else {
                        pricePolicySpinner.setEnabled(false);
                        pricePolicyText.setEnabled(false);
                        pricePolicyText.setTextColor(0xffa0a0a0);
                    }
                }
                catch (Exception err) {
                    ArbGlobal.addError("Acc460", err);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        pricePolicySpinner = (PricePolicySpinner) contentView.findViewById(R.id.spinnerPricePolicy);
        pricePolicySpinner.fillPolicyItems(this);
        // The policy spinner defaults to its entry at index 1.
        pricePolicySpinner.setSelection(1);

        addSourcesReport("(BillType = 1 or BillType = 3) and (IsAffectProfit = 1)", true, false, false, false, false);
    }
}
