/*
 * Builds the filter screen for a bill report, turns the chosen filters into SQL and hands that SQL
 * to SalesBillPreview together with flags for which columns to show. prepareData sets showDeleted
 * from the launching intent. getTitleId, startReport and applyScanResult all read that flag, and
 * it is false until prepareData runs. startReport binds and fills the filter widgets,
 * onOptionsLoaded declares the report columns, and applyScanResult assembles the query. With
 * useStoredProcedure the query is one call to a server procedure with positional arguments;
 * otherwise it is a local SELECT over Bills with joins and a WHERE clause built from the filters.
 * The visible flags on the options decide both the query shape and the extras sent to the preview.
 */
package acc.app.accapp;

import app.main.AppContext;
import app.main.GeneralReportActivity;
import app.main.OptionLabels;

import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.CustomersEdit;
import acc.app.acclib.OptionReportSpinner;
import acc.app.acclib.PaymentSpinner;
import acc.app.acclib.StoresEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ConfigValues;
import acc.db.arbdatabase.ArbDbBarcodeEdit;
import acc.db.arbdatabase.ReportFilter;
import acc.db.arbdatabase.SqlText;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class SalesBillReport extends GeneralReportActivity {

    public StoresEdit storesEdit;
    public CurrencySpinner currencySpinner;
    public OptionReportSpinner reportOptionSpinner;
    public ArbDbBarcodeEdit billNumberEdit;
    public CustomersEdit customersEdit;
    /**
     * When checked and the VAT column is hidden, the report collapses to one summed row per date
     * and bill pattern.
     */
    public CheckBox showDailyCheck;
    public CostEdit costEdit;
    public PaymentSpinner paymentSpinner;
    /**
     * True when the "type" extra is 1. It chooses the title, reveals the daily-summary row and
     * switches the recycle-bin condition from 0 to 1.
     */
    public boolean showDeleted = false;

    @Override
    public void startReport(View view) {
        super.startReport(view);

        billNumberEdit = view.findViewById(R.id.editBillNum);
        billNumberEdit.loadBillNumbers(this);
        customersEdit =  view.findViewById(R.id.editCustomers);
        customersEdit.loadCustomers(this);
        costEdit = view.findViewById(R.id.editCost);
        costEdit.loadCosts(this);
        paymentSpinner = view.findViewById(R.id.spinnerPayment);
        paymentSpinner.fillAll(this);
        storesEdit = view.findViewById(R.id.editStores);
        storesEdit.loadStores(this);
        currencySpinner = view.findViewById(R.id.spinnerCurrency);
        currencySpinner.loadCurrencies(this, false, false);
        reportOptionSpinner = view.findViewById(R.id.spinnerOptions);
        reportOptionSpinner.fillOptions(this);
        // The currency row appears only when partial currencies are enabled and the server
        // procedure is used, because only the procedure call passes currencySpinner's GUID;
        // otherwise the spinner's tag is cleared.
        if (AppOptions.isPartCurrency && useStoredProcedure) {
            view.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);
        } else {
            currencySpinner.setTag(null);
        }
        showDailyCheck = view.findViewById(R.id.checkShowDaily);

        // The cost filter row is shown only when stock can be managed, matching onOptionsLoaded,
        // which only then makes CostName a captioned column.
        if (AppOptions.canManageStock()) {
            view.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
        }

        addSourcesReport("", true, false, false, false, false);

        // The daily-summary checkbox row is only revealed for the deleted-bills variant of the
        // report.
        if (showDeleted) {
            View layoutShowDaily = view.findViewById(R.id.layoutShowDaily);
            layoutShowDaily.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final int getLayoutId() {
        // Sets reportName as a side effect before returning the layout.
        reportName = "sales_bill_report";
        return R.layout.sales_bill_report;
    }

    @Override
    public final int getTitleId() {
        return showDeleted ? R.string.deleted_bills_report : R.string.bills_report;
    }

    @Override
    public final void onOptionsLoaded() {
        // Each option key is a column alias produced by the local SELECT (Number, NumRegester,
        // Date and so on), and findOption later looks the options up by these keys. Most columns
        // start hidden by setting visible to false on the returned option.
        addPriceOption(1.0, R.string.number, "Number");
        ConfigValues reportOption = addPriceOption(1.0, R.string.reference_number, "NumRegester");
        reportOption.visible = false;

        addSpecialOption(2.0, R.string.acc_date, "Date");
        reportOption = addLinkOption(2.0, R.string.time, "DateTime");
        reportOption.visible = false;
        addPriceOption(1.5, R.string.type_bill, "TypeBill");
        addPriceOption(2.0, R.string.customer, "CustomerName");

        reportOption = addFilterOption(1.0, R.string.total_material, "TotalMats");
        reportOption.visible = false;
        reportOption = addFilterOption(1.0, R.string.vat, "VAT");
        reportOption.visible = false;
        reportOption = addFilterOption(1.0, R.string.total, "Total");
        reportOption.visible = false;
        reportOption = addFilterOption(1.0, R.string.discount, "Disc");
        reportOption.visible = false;
        reportOption = addFilterOption(1.0, R.string.acc_extra, "Extra");
        reportOption.visible = false;
        reportOption = addFilterOption(1.0, R.string.tax, "Tax");
        reportOption.visible = false;
        addFilterOption(1.0, R.string.net, "TotalFinal");
        reportOption = addFilterOption(1.0, R.string.cash_payment, "PayCash");
        reportOption.visible = false;
        reportOption = addFilterOption(1.0, R.string.bank_payment, "PayBank");
        reportOption.visible = false;
        reportOption = addFilterOption(1.0, R.string.acc_final, "TotalNet");
        reportOption.visible = false;

        reportOption = addPriceOption(1.0, R.string.notes, "Notes");
        reportOption.visible = false;
        addPriceOption(1.0, R.string.payment, "PayType");

        // IsInput and BillGUID are registered with addLabelOption rather than a captioned option,
        // so the keys exist alongside the other columns.
        addLabelOption("IsInput");
        reportOption = addPriceOption(1.0, R.string.store, "StoreName");
        reportOption.visible = false;
        // CostName is registered on both branches, captioned or label-only, so the
        // findOption("CostName") call in daily mode always finds it.
        if (AppOptions.canManageStock()) {
            reportOption = addPriceOption(1.0, R.string.cost_center, "CostName");
            reportOption.visible = false;
        } else {
            addLabelOption("CostName");
        }
        reportOption = addPriceOption(1.0, R.string.user, "UserName");
        reportOption.visible = false;
        addLabelOption("BillGUID");
    }

    @Override
    public final void onBarcodeScanned(ReportFilter filter) {

    }

    @Override
    public final void prepareData() {
        // An extra "type" of 1 selects deleted bills; any other value gives the normal report.
        showDeleted = getExtrasInt("type") == 1;
    }

    @Override
    public final void applyScanResult(boolean isLatin, ReportFilter filter) {
        super.applyScanResult(isLatin, filter);

        try {
            // When checkSourcesSelected returns true, nothing is built and no preview is launched.
            if (checkSourcesSelected()) {
                return;
            }

            boolean showDaily = showDailyCheck.isChecked();
            int payType = paymentSpinner.getNumber();
            String storesFilter = storesEdit.getReportGUID();
            // VAT visibility is read before the daily check because a visible VAT column forces
            // showDaily off. For example, if VAT is shown and the daily box is ticked, the result
            // is still per-bill rows.
            boolean showVAT = findOption("VAT").visible;
            String sqlText;
            // The daily summary cannot be combined with the VAT column
            if (showVAT) {
                showDaily = false;
            }
            // Per-bill columns carry only blanks in the daily SELECT, so they are hidden and the
            // changed options are stored through ReportPreview.storeRows. These visible flags stay
            // false on the options after this run.
            if (showDaily) {
                findOption("Number").visible = false;
                findOption("CustomerName").visible = false;
                findOption("DateTime").visible = false;
                findOption("Notes").visible = false;
                findOption("PayType").visible = false;
                findOption("CostName").visible = false;
                findOption("UserName").visible = false;
                ReportPreview.storeRows(options);
            }

            // isLatin switches every name lookup in the local SQL (patterns, customers,
            // stores, cost, users) to the alternate name column.
            String nameColumn = AppDatabase.getPrimaryNameColumn();
            if (isLatin) {
                nameColumn = AppDatabase.getAltNameColumn();
            }

            int billNumber;
            String guid;
            // The bill-number box accepts either a GUID or a number. A GUID leaves billNumber at
            // 0; a number leaves guid at the same placeholder that the filter checks below compare
            // against. Only one of the two narrows the query.
            if (ArbSQLGlobal.isValueGUID(billNumberEdit.getStr())) {
                guid = billNumberEdit.getStr();
                billNumber = 0;
            } else {
                billNumber = billNumberEdit.getInt();
                guid = "00000000-0000-0000-0000-000000000000";
            }
            dateFrom = startDateEdit.getDate();
            dateTo = endDateEdit.getDateEnd();
            // Filter GUIDs are read once here and reused by the local SQL branch; the procedure
            // branch reads the widgets again.
            String custFilter = customersEdit.getGUID();
            String costFilter = costEdit.getReportGUID();
            String userFilter = usersEdit.getGUID();
            applyCustomerFilter(customersEdit, null, null, costEdit);

            if (useStoredProcedure) {
                // The report is built on the server by a stored procedure
                sqlText = "EXECUTE proSalesBillReport " +
                        "'" + dateFrom + "', " +
                        "'" + dateTo + "' ";
                // Arguments are positional and must follow the procedure's parameter order.
                // Adding, removing or swapping any line shifts every later argument into the wrong
                // parameter.
                sqlText += " , " + SqlText.booleanToSql(showDaily);
                sqlText += ", " + SqlText.quoteGuid(customersEdit.getGUID());
                sqlText += ", " + SqlText.quoteGuid(usersEdit.getGUID());
                sqlText += ", " + SqlText.intToString(billNumber);
                sqlText += ", " + SqlText.quoteUnicodeInt(payType);
                sqlText += ", " + SqlText.quoteGuid(storesEdit.getReportGUID());
                sqlText += ", " + SqlText.quoteGuid(costEdit.getReportGUID());
                sqlText += ", " + SqlText.quoteGuid(currencySpinner.getGUID());
                // Search text and localized labels are passed as Unicode string arguments, and
                // isLatin is passed as a flag instead of a column name.
                sqlText += ", " + SqlText.quoteUnicode(getSearchLabel());
                sqlText += ", " + SqlText.booleanToSql(isLatin);
                sqlText += ", " + SqlText.quoteUnicode(getLabel(R.string.cash));
                sqlText += ", " + SqlText.quoteUnicode(getLabel(R.string.futures));
                sqlText += ", " + SqlText.quoteUnicode(getLabel(R.string.bank));
                sqlText += ", " + SqlText.quoteGuid("00000000-0000-0000-0000-000000000000");
                sqlText += ", " + SqlText.booleanToSql(false);
                sqlText += ", " + SqlText.booleanToSql(false);
                sqlText += ", " + SqlText.quoteUnicode(getLabel(R.string.credit_card));
                sqlText += ", " + SqlText.quoteGuid("00000000-0000-0000-0000-000000000000");
                sqlText += " ," + SqlText.booleanToSql(true);
                // The deleted-bills flag and the VAT column choice travel as booleans. The VAT
                // value is read through isOptionChecked, not the showVAT local.
                sqlText += " ," + SqlText.booleanToSql(showDeleted);
                sqlText += ", " + SqlText.booleanToSql(isOptionChecked("VAT"));
                sqlText += ", " + SqlText.intToString(-1);
                sqlText += ", " + SqlText.intToString(-1);
                sqlText += " ," + SqlText.booleanToSql(false);
                sqlText += " ," + SqlText.intToString(0);
                sqlText += ", " + SqlText.booleanToSql(false);
                sqlText += ", " + SqlText.booleanToSql(false);
                sqlText += ", " + SqlText.quoteUnicode(getLabel(R.string.deported));
                sqlText += ", " + SqlText.quoteUnicode(getLabel(R.string.not_deported));
                sqlText += ", " + SqlText.quoteUnicode(getLabel(R.string.medium));
                sqlText += ", " + SqlText.quoteUnicode(getLabel(R.string.high));
                sqlText += ", " + SqlText.quoteUnicode(getLabel(R.string.low));
                sqlText += ", " + SqlText.quoteUnicode(getLabel(R.string.total));
                sqlText += ", " + SqlText.quoteUnicode(getLabel(R.string.gift_card));
                sqlText += ", " + SqlText.quoteUnicode(getLabel(R.string.paypal));
                sqlText += ", " + SqlText.quoteGuid(guid);
                sqlText += ", " + SqlText.quoteGuid("00000000-0000-0000-0000-000000000000");
                sqlText += ", " + SqlText.booleanToSql(false);
                sqlText += ", " + SqlText.booleanToSql(false);
                sqlText += ", " + SqlText.intToString(0);
                // The report option number and the returns-payments setting are the last two
                // arguments.
                sqlText += ", " + SqlText.intToString(reportOptionSpinner.getNumber());
                sqlText += ", " + SqlText.booleanToSql(SettingsActivity.showReturnsPayments);
            } else {
                if (showDaily) {
                    // One summed row per date and bill pattern
                    sqlText = " select '' as Number, '' as NumRegester, Bills.Date, '' as DateTime, '' as CustomerName , " +
                            "BillsPatterns." + nameColumn + " as TypeBill , sum(Coalesce(Bills.TotalMats, 0)) as TotalMats , 0 as VAT , " +
                            "sum(Coalesce(Bills.Total, 0)) as Total, sum(Coalesce(Bills.Disc, 0)) as Disc , " +
                            "sum(Coalesce(Bills.Extra, 0)) as Extra , sum(Coalesce(Bills.Tax, 0)) as Tax , " +
                            "sum(Coalesce(Bills.TotalFinal, 0)) as TotalFinal , sum(Coalesce(Bills.PayCash, 0)) as PayCash , " +
                            "sum(Coalesce(Bills.PayBank, 0)) as PayBank , sum(Coalesce(Bills.TotalNet, 0)) as TotalNet , " +
                            "'' as Notes , '' as PayType , BillsPatterns.IsInput as IsInput , '' as StoreName , '' as CostName , " +
                            "'' as UserName , '00000000-0000-0000-0000-000000000000' as BillGUID " +
                            " from Bills " +
                            " inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID " +
                            " inner join Stores on Stores.Guid = Bills.StoreGUID " +
                            " left join Customers on Customers.Guid = Bills.CustGUID " +
                            " left join Users on Users.Guid = Bills.UserGUID ";
                } else {
                    // The column list is built in pieces because the VAT column depends on
                    // showVAT: a correlated sum of BillItems.VAT for each bill when shown,
                    // otherwise a constant 0.
                    String columns = " select Bills.Number, Bills.NumberRegester as NumRegester, Bills.Date, Bills.DateTime, " +
                            "Coalesce(Customers." + nameColumn + ", '') as CustomerName , BillsPatterns." + nameColumn + " as TypeBill , " +
                            "Coalesce(Bills.TotalMats, 0) as TotalMats ";
                    if (showVAT) {
                        columns += ", (select sum(VAT) from BillItems where ParentGUID = Bills.GUID) as VAT ";
                    } else {
                        columns += ", 0 as VAT ";
                    }
                    // The CASE maps PayType codes 1 to 5 to localized labels from
                    // OptionLabels.paymentTypes. Any other code, including 0 or NULL, falls to the
                    // else branch and gets entry 0.
                    columns += ", Coalesce(Bills.Total, 0) as Total, " +
                            "Coalesce(Bills.Disc, 0) as Disc , Coalesce(Bills.Extra, 0) as Extra , Coalesce(Bills.Tax, 0) as Tax , " +
                            "Coalesce(Bills.TotalFinal, 0) as TotalFinal , Coalesce(Bills.PayCash, 0) as PayCash , " +
                            "Coalesce(Bills.PayBank, 0) as PayBank , Coalesce(Bills.TotalNet, 0) as TotalNet , Bills.Notes , " +
                            "Case Bills.PayType     " + "When 1 then '" + getLang(OptionLabels.paymentTypes[1]) + "'    " +
                            "When 2 then '" + getLang(OptionLabels.paymentTypes[2]) + "'    " + "When 3 then '" +
                            getLang(OptionLabels.paymentTypes[3]) + "'    " + "When 4 then '" + getLang(OptionLabels.paymentTypes[4]) + "'    " +
                            "When 5 then '" + getLang(OptionLabels.paymentTypes[5]) + "'    " + "else '" + getLang(OptionLabels.paymentTypes[0])
                            + "'  end as PayType " + ", BillsPatterns.IsInput as IsInput " +
                            ", " + "Stores." + nameColumn + " as StoreName " +
                            ", " + "Coalesce(Cost." + nameColumn + " ,'') as CostName " +
                            ", " + "Coalesce(Users." + nameColumn + ", '') as UserName " +
                            ", " + "Bills.GUID as BillGUID ";
                    // Customers, Users and Cost are left-joined so bills without them still appear
                    // with '' names. BillsPatterns and Stores are inner-joined, so a bill must
                    // have both.
                    sqlText = columns +
                            " from Bills " +
                            " inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID " +
                            " inner join Stores on Stores.Guid = Bills.StoreGUID " +
                            " left join Customers on Customers.Guid = Bills.CustGUID " +
                            " left join Users on Users.Guid = Bills.UserGUID " +
                            " left join Cost on Cost.GUID = Bills.CostGUID ";
                }

                // Both date bounds are inclusive and are embedded as quoted text.
                String fromDateText = " where Bills.Date >= '" + dateFrom + "' ";
                String toDateText = " and Bills.Date <= '" + dateTo + "'";
                String sqlWhere = fromDateText + toDateText;
                // Only posted bills are listed, and IsRecycleBin picks either deleted or live
                // bills.
                sqlWhere += " and (Bills.IsPosted = 1) ";
                if (showDeleted) {
                    sqlWhere += " and (Bills.IsRecycleBin = 1) ";
                } else {
                    sqlWhere += " and (Bills.IsRecycleBin = 0) ";
                }
                // Each optional filter is appended only when its value differs from the
                // placeholder GUID.
                if (!custFilter.equals("00000000-0000-0000-0000-000000000000")) {
                    sqlWhere += " and Bills.CustGUID = '" + custFilter + "' ";
                }
                if (!costFilter.equals("00000000-0000-0000-0000-000000000000")) {
                    // Cost and store filters expand through AppContext list builders into an IN
                    // list rather than a single equality.
                    sqlWhere += " and (Bills.CostGUID in (" + AppContext.buildCostList(costFilter) + ")) ";
                }
                // A negative payment number leaves the payment type unrestricted.
                if (payType >= 0) {
                    sqlWhere += " and Bills.PayType = " + Integer.toString(payType);
                }
                if (!userFilter.equals("00000000-0000-0000-0000-000000000000")) {
                    sqlWhere += " and Bills.UserGUID = '" + userFilter + "' ";
                }
                // A typed number matches either the numeric Number or the text registration
                // number. For example, 15 adds "Bills.Number = 15 or Bills.NumberRegester = '15'".
                if (billNumber != 0) {
                    sqlWhere += " and (Bills.Number = " + Integer.toString(billNumber) + " or" + " Bills.NumberRegester = '" +
                            Integer.toString(billNumber) + "')";
                }
                if (!storesFilter.equals("00000000-0000-0000-0000-000000000000")) {
                    sqlWhere += " and (Bills.StoreGUID in (" + AppContext.buildStoreList(storesFilter) + ")) ";
                }
                // A bill picked by its GUID ignores all the other filters
                if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
                    // Replacing sqlWhere instead of appending to it also drops the date range,
                    // posted and recycle-bin conditions, and the pattern list is skipped because
                    // it is only added in the else branch.
                    sqlWhere = " where Bills.GUID = '" + guid + "'";
                    sqlText += sqlWhere;
                } else {
                    sqlText += sqlWhere;
                    // The bill-pattern IN list is appended only when getBillsPatternGuids returns
                    // non-empty text.
                    String billsPatternFilter = getBillsPatternGuids();
                    if (!billsPatternFilter.equals("")) {
                        billsPatternFilter = " and BillsPatternsGUID in (" + billsPatternFilter + ")";
                        sqlText += billsPatternFilter;
                    }
                }
                if (showDaily) {
                    // Grouping uses exactly the non-aggregated columns of the daily SELECT: date,
                    // IsInput and pattern name. IsInput DESC puts rows with 1 before rows with 0
                    // within each date.
                    sqlText += " group by Bills.Date , BillsPatterns.IsInput, BillsPatterns." + nameColumn;
                    sqlText += " order by Bills.Date , BillsPatterns.IsInput DESC, BillsPatterns." + nameColumn;
                } else {
                    sqlText += " order by Bills.Number, " +
                            "Bills.Date, Bills.DateTime, BillsPatterns.IsInput DESC, BillsPatterns." + nameColumn;
                }
            }
            // The label differs for deleted bills and is stored in reportType for the preview.
            reportType = showDeleted ? getLabel(R.string.deleted_bills_report) : getLabel(R.string.bills_preview);
            Intent intent = new Intent(this, SalesBillPreview.class);
            intent.putExtra("sql", sqlText);
            intent.putExtra("isDeletedBill", showDeleted);
            // Column flags are read after the daily adjustments. isShowVAT uses showVAT, captured
            // before showDaily could change anything.
            intent.putExtra("isShowTotalMats", findOption("TotalMats").visible);
            intent.putExtra("isShowTotal", findOption("Total").visible);
            intent.putExtra("isShowDisc", findOption("Disc").visible);
            intent.putExtra("isShowExtra", findOption("Extra").visible);
            intent.putExtra("isShowTax", findOption("Tax").visible);
            intent.putExtra("isShowVAT", showVAT);
            intent.putExtra("isShowTotalFinal", findOption("TotalFinal").visible);
            intent.putExtra("isShowPayCash", findOption("PayCash").visible);
            intent.putExtra("isShowPayBank", findOption("PayBank").visible);
            intent.putExtra("isShowTotalNet", findOption("TotalNet").visible);
            intent.putExtra("optionID", reportOptionSpinner.getNumber());
            // putReportExtras gets the intent last, after the SQL and every flag are in place.
            putReportExtras(intent, isLatin);

        } catch (Exception ex) {
            // Any exception is logged under "Acc307", and the rest of the method is skipped.
            ArbGlobal.addError("Acc307", ex);
        }
    }
}
