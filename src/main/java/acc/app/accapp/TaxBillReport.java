/*
 * Builds the request for a VAT report from the on-screen filters and passes it to TaxBillPreview
 * through an Intent. startReport binds the filter widgets and loads their lists, and
 * onOptionsLoaded declares the report columns. applyScanResult then reads the widgets and builds
 * the SQL. With useStoredProcedure set, it builds one EXECUTE of proTaxBillReport from positional
 * arguments. Otherwise it builds two SELECT statements that share one where clause: one for bill
 * amounts and one for summed item VAT. The showDaily checkbox switches both statements from one
 * row per bill to rows grouped by date and bill pattern.
 */
package acc.app.accapp;

import app.main.AppContext;
import app.main.GeneralReportActivity;
import app.main.OptionLabels;

import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.CustomersEdit;
import acc.app.acclib.OptionReportSpinner;
import acc.app.acclib.StoresEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbDbBarcodeEdit;
import acc.db.arbdatabase.ReportFilter;
import acc.db.arbdatabase.SqlText;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class TaxBillReport extends GeneralReportActivity {
    /**
     * Filter widgets are bound in startReport and read in applyScanResult, so a report can only be
     * built after startReport has run; before that these fields are still null.
     */
    public ArbDbBarcodeEdit billNumEdit;
    public CustomersEdit customersEdit;
    public CostEdit costEdit;
    public OptionReportSpinner optionSpinner;
    public CurrencySpinner currencySpinner;
    public StoresEdit storesEdit;
    /**
     * showDaily switches the grouping of both queries, and showRecycleBin decides whether
     * recycle-bin bills are kept. showNotVat is read only on the stored-procedure path.
     */
    public CheckBox showRecycleBin, showDaily, showNotVat;

    @Override
    public void startReport(View layout) {
        // The base setup runs first, and the widgets specific to this report are bound after it.
        super.startReport(layout);
        billNumEdit = (ArbDbBarcodeEdit) layout.findViewById(R.id.editBillNum);
        billNumEdit.setActivity(this);
        customersEdit = (CustomersEdit) layout.findViewById(R.id.editCustomers);
        customersEdit.loadCustomers(this);
        costEdit = (CostEdit) layout.findViewById(R.id.editCost);
        costEdit.loadCosts(this);
        storesEdit = (StoresEdit) layout.findViewById(R.id.editStores);
        storesEdit.loadStores(this);
        currencySpinner = (CurrencySpinner) layout.findViewById(R.id.spinnerCurrency);
        currencySpinner.loadCurrencies(this, false, false);
        optionSpinner = (OptionReportSpinner) layout.findViewById(R.id.spinnerOptions);
        optionSpinner.fillOptions(this);
        // The currency is only sent to the stored procedure, so its row is shown only when both
        // the part-currency option and the procedure path are on; otherwise the spinner's tag is
        // cleared.
        if (AppOptions.isPartCurrency && this.useStoredProcedure) {
            layout.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);
        } else {
            currencySpinner.setTag(null);
        }
        showDaily = (CheckBox) layout.findViewById(R.id.checkShowDaily);
        showRecycleBin = (CheckBox) layout.findViewById(R.id.checkShowRecycleBin);
        showNotVat = (CheckBox) layout.findViewById(R.id.checkShowNotVAt);
        // The same canManageStock test is used in onOptionsLoaded, where it decides whether
        // CostName becomes a captioned column or a bare label.
        if (AppOptions.canManageStock()) {
            layout.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
        } else {
            costEdit.setTag(null);
        }
        addSourcesReport("", true, false, false, false, false);
    }

    @Override
    public final int getLayoutId() {
        // Besides returning the layout id, this call also records the layout name on the base
        // class as a side effect.
        layoutName = "tax_bill_report";
        return R.layout.tax_bill_report;
    }

    @Override
    public final int getTitleId() {
        return R.string.vat_report;
    }

    /**
     * The options are added in the same order as the SELECT aliases in applyScanResult, from
     * Number through PatternsGUID: 27 entries against 27 selected columns. Keep both lists in step
     * when adding or moving a column.
     */
    @Override
    public final void onOptionsLoaded() {
        addPriceOption(1, R.string.number, "Number");
        addSpecialOption(1.5, R.string.acc_date, "Date");
        addPriceOption(1, R.string.type_bill, "TypeBill").visible = false;
        addPriceOption(1.5, R.string.customer, "CustomerName");
        addPriceOption(1.5, R.string.tax_number, "CustomerTax").visible = false;
        addFilterOption(1, R.string.total_before_tax, "BeforeVAT");
        addFilterOption(1, R.string.total_tax, "TotalVAT");
        addFilterOption(1, R.string.total_after_tax, "AfterVAT");
        addFilterOption(1, R.string.total_material, "TotalMats").visible = false;
        addFilterOption(1, R.string.vat, "VAT").visible = false;
        addFilterOption(1, R.string.total, "Total").visible = false;
        addFilterOption(1, R.string.discount, "Disc").visible = false;
        addFilterOption(1, R.string.acc_extra, "Extra").visible = false;
        addFilterOption(1, R.string.tax, "Tax").visible = false;
        addFilterOption(1, R.string.net, "TotalFinal").visible = false;
        addFilterOption(1, R.string.cash_payment, "PayCash").visible = false;
        addFilterOption(1, R.string.bank_payment, "PayBank").visible = false;
        addFilterOption(1, R.string.acc_final, "TotalNet").visible = false;
        addPriceOption(1, R.string.notes, "Notes").visible = false;
        addPriceOption(1, R.string.payment, "PayType");
        // Label options get no caption resource and are registered by column alias only.
        addLabelOption("IsInput");
        addLabelOption("IsRecycleBin");
        addPriceOption(1, R.string.store, "StoreName").visible = false;
        // This mirrors the cost-picker check in startReport, so CostName is captioned only where a
        // cost filter can be chosen.
        if (AppOptions.canManageStock()) {
            addPriceOption(1, R.string.cost_center, "CostName").visible = false;
        } else {
            addLabelOption("CostName");
        }
        addPriceOption(1, R.string.user, "UserName").visible = false;
        addLabelOption("BillGUID");
        addLabelOption("PatternsGUID");
    }

    @Override
    public final void applyScanResult(boolean isLatin, ReportFilter aFilter) {
        super.applyScanResult(isLatin, aFilter);
        try {
            // When checkSourcesSelected returns true, the method stops before building any SQL or
            // Intent.
            if (checkSourcesSelected()) {
                return;
            }
            boolean isShowDaily = showDaily.isChecked();
            boolean isShowRecycleBin = showRecycleBin.isChecked();
            if (isShowDaily) {
                // the daily summary has no per-bill details
                getColumn("Number").visible = false;
                getColumn("CustomerName").visible = false;
                getColumn("CustomerTax").visible = false;
                getColumn("Notes").visible = false;
                getColumn("PayType").visible = false;
                getColumn("CostName").visible = false;
                getColumn("UserName").visible = false;
                // The rows are stored after the per-bill columns are hidden, so the stored state
                // includes the reduced column set.
                ReportPreview.storeRows(options);
            }
            // Table and column names are kept in locals and spliced into the SQL text below; each
            // alias must match a name registered in onOptionsLoaded.
            String billsTable = "Bills";
            String usersTable = "Users";
            String costTable = "Cost";
            String patternsTable = "BillsPatterns";
            String dateCol = "Date";
            String totalCol = "Total";
            String discCol = "Disc";
            String extraCol = "Extra";
            String taxCol = "Tax";
            String totalFinalCol = "TotalFinal";
            String payCashCol = "PayCash";
            String payBankCol = "PayBank";
            String payTypeCol = "PayType";
            String totalNetCol = "TotalNet";
            String storeNameCol = "StoreName";
            String costNameCol = "CostName";
            String userNameCol = "UserName";
            String custNameCol = "CustomerName";
            String storesTable = "Stores";
            String custTable = "Customers";
            String custTax = "CustomerTax";
            String notesCol = "Notes";
            String tmatCol = "TotalMats";
            String numCol = "Number";
            String vatCol = "VAT";
            String btvatCol = "BeforeVAT";
            String typeBill = "TypeBill";
            String nameCol = AppDatabase.getNameColumn();
            String assistCol = nameCol;
            String isInputCol = "IsInput";
            String recycleCol = "IsRecycleBin";
            // Text names come from the Latin name column when isLatin is true, otherwise from the
            // default name column. The same flag is also passed to the procedure.
            if (isLatin) {
                assistCol = AppDatabase.getLatinNameColumn();
            }
            // A bill number of 0 adds no number condition on the SELECT path, but it is still
            // passed as is to the procedure.
            int numValue = billNumEdit.getInt();
            dateFrom = startDateEdit.getDate();
            // The start uses getDate and the end uses getDateEnd. Both bounds are compared
            // inclusively (>= and <=) in the where clause.
            dateTo = endDateEdit.getDateEnd();
            String customerGUID = customersEdit.getGUID();
            String costGUID = costEdit.getReportGUID();
            String userGUID = usersEdit.getGUID();
            String storeGUID = storesEdit.getReportGUID();
            applyCustomerFilter(customersEdit, null, null, null);
            String mainSql1 = "";
            String mainSql2 = "";
            // orderSql ends up holding the main statement on both paths. mainSql2 stays empty on
            // the procedure path, so the preview receives an empty sql2 there.
            String orderSql;
            if (this.useStoredProcedure) {
                boolean notVat = showNotVat.isChecked();
                String currencyGUID = currencySpinner.getGUID();
                int optionID = optionSpinner.getNumber();
                // Procedure arguments are positional, and their order must match the parameter
                // list of proTaxBillReport: 29 values in all, starting with the two quoted dates.
                String noPayStr = "EXECUTE proTaxBillReport '" + this.dateFrom + "', '" + this.dateTo + "' ";
                // isFilterOption is fixed at false and fills four of the argument slots.
                boolean isFilterOption=false;
                noPayStr = noPayStr + ", " + SqlText.booleanToSql(isFilterOption);
                noPayStr = noPayStr + ", " + SqlText.quoteGuid(customerGUID);
                noPayStr = noPayStr + ", " + SqlText.quoteGuid(userGUID);
                noPayStr = noPayStr + ", " + SqlText.intToString(numValue);
                // An empty Unicode string fills the seventh argument slot.
                noPayStr = noPayStr + ", " + SqlText.quoteUnicodeForDatabase("")+ "";
                noPayStr = noPayStr + ", " + SqlText.quoteGuid(storeGUID);
                noPayStr = noPayStr + ", " + SqlText.quoteGuid(costGUID);
                noPayStr = noPayStr + ", " + SqlText.quoteGuid(currencyGUID);
                // The filter text goes through quoteUnicode, while the fixed labels use
                // quoteUnicodeForDatabase.
                noPayStr = noPayStr + ", " + SqlText.quoteUnicode(getFilterText())+ "";
                noPayStr = noPayStr + ", " + SqlText.booleanToSql(isLatin);
                // The labels for cash, futures, bank and, further on, credit card, delete and
                // total are read from string resources and passed as text in the user's language.
                noPayStr = noPayStr + ", " + SqlText.quoteUnicodeForDatabase(getLabel(R.string.cash))+ "";
                noPayStr = noPayStr + ", " + SqlText.quoteUnicodeForDatabase(getLabel(R.string.futures))+ "";
                noPayStr = noPayStr + ", " + SqlText.quoteUnicodeForDatabase(getLabel(R.string.bank))+ "";
                noPayStr = noPayStr + ", " + SqlText.quoteGuid("00000000-0000-0000-0000-000000000000");
                noPayStr = noPayStr + ", " + SqlText.booleanToSql(isFilterOption);
                noPayStr = noPayStr + ", " + SqlText.booleanToSql(isFilterOption);
                // From here the growing command is kept in orderSql, the variable that is sent to
                // the preview.
                orderSql = noPayStr + ", " + SqlText.quoteUnicodeForDatabase(getLabel(R.string.credit_card))+ "";
                // showNotVat has an effect only here; the SELECT path never reads it.
                orderSql = orderSql + ", " + SqlText.booleanToSql(notVat);
                // The same option number is also sent to the preview as the optionID extra.
                orderSql = orderSql + ", " + SqlText.intToString(optionID);
                orderSql = orderSql + ", " + SqlText.booleanToSql(isFilterOption);
                orderSql = orderSql + ", " + SqlText.booleanToSql(isShowRecycleBin);
                orderSql = orderSql + ", " + SqlText.quoteUnicodeForDatabase(getLabel(R.string.delete))+ "";
                orderSql = orderSql + ", " + SqlText.booleanToSql(false);
                orderSql = orderSql + ", " + SqlText.booleanToSql(false);
                orderSql = orderSql + ", " + SqlText.booleanToSql(false);
                orderSql = orderSql + ", " + SqlText.booleanToSql(false);
                orderSql = orderSql + ", " + SqlText.quoteUnicodeForDatabase(getLabel(R.string.total));
            } else {
                String completPatternGUIDs;
                // Daily mode gives one row per date, pattern, input flag and recycle flag.
                // Per-bill text columns are selected as '', and the amount columns are summed with
                // Coalesce so that NULLs count as 0. BeforeVAT, TotalVAT, AfterVAT and VAT are
                // literal 0 on both branches, while item VAT comes from the second query.
                if (isShowDaily) {
                    mainSql1 = " select '' as " + numCol + ", " + billsTable + "." + dateCol + " , "
                            + patternsTable + "." + assistCol + " as " + typeBill + ", '' as " + custNameCol + ", '' as " + custTax + " , 0 as " + btvatCol + ", 0 as TotalVAT, 0 as AfterVAT, sum(Coalesce(" + billsTable
                            + "." + tmatCol + ", 0)) as " + tmatCol + " , 0 as " + vatCol + " , sum(Coalesce(" + billsTable + "." + totalCol
                            + ", 0)) as " + totalCol + ", sum(Coalesce(" + billsTable + "." + discCol + ", 0)) as " + discCol + " , sum(Coalesce("
                            + billsTable + "." + extraCol + ", 0)) as " + extraCol + " , sum(Coalesce(" + billsTable + "." + taxCol + ", 0)) as "
                            + taxCol + " , sum(Coalesce(" + billsTable + "." + totalFinalCol + ", 0)) as " + totalFinalCol
                            + " , sum(Coalesce(" + billsTable + "." + payCashCol + ", 0)) as " + payCashCol + " , sum(Coalesce(" + billsTable
                            + "." + payBankCol + ", 0)) as " + payBankCol + " , sum(Coalesce(" + billsTable + "." + totalNetCol + ", 0)) as "
                            + totalNetCol + " , '' as " + notesCol + " , '' as " + payTypeCol + " , " + patternsTable + "." + isInputCol
                            + " as " + isInputCol + " , " + billsTable + "." + recycleCol + " as " + recycleCol + " , '' as " + storeNameCol
                            + " , '' as " + costNameCol + " , '' as " + userNameCol
                            + " , '00000000-0000-0000-0000-000000000000' as BillGUID ";
                    mainSql1 = mainSql1 + ", " + patternsTable + ".Guid as PatternsGUID ";
                    // The daily join leaves out the Cost table because CostName is selected as an
                    // empty literal here.
                    mainSql1 = mainSql1 + " from " + billsTable + "  inner join " + patternsTable + " on " + patternsTable + ".Guid = "
                            + billsTable + ".BillsPatternsGUID  inner join " + storesTable + " on " + storesTable + ".Guid = " + billsTable
                            + ".StoreGUID  left join " + custTable + " on " + custTable + ".Guid = " + billsTable + ".CustGUID  left join "
                            + usersTable + " on " + usersTable + ".Guid = " + billsTable + ".UserGUID ";
                } else {
                    // PayType values 1 to 5 map to the names of paymentTypes[1] to [5], and any
                    // other value falls to paymentTypes[0]; for example, PayType 3 yields
                    // getPayTypeName(paymentTypes[3]). The array needs at least six entries. Each
                    // name is spliced between single quotes as an SQL literal.
                    int[] paymentTypes = OptionLabels.paymentTypes;
                    mainSql1 = " select " + billsTable + "." + numCol + ", " + billsTable + "." + dateCol + " , " + patternsTable + "."
                            + assistCol + " as " + typeBill + " , Coalesce(" + custTable + "." + assistCol + ", '') as " + custNameCol
                            + " , Coalesce(" + custTable + ".TaxNumber, '') as " + custTax + " , 0 as " + btvatCol + ", 0 as TotalVAT, 0 as AfterVAT, Coalesce(" + billsTable + "."
                            + tmatCol + ", 0) as " + tmatCol + " , 0 as " + vatCol + " , Coalesce(" + billsTable + "." + totalCol + ", 0) as " + totalCol
                            + ", Coalesce(" + billsTable + "." + discCol + ", 0) as " + discCol + " , Coalesce(" + billsTable + "." + extraCol
                            + ", 0) as " + extraCol + " , Coalesce(" + billsTable + "." + taxCol + ", 0) as " + taxCol + " , Coalesce("
                            + billsTable + "." + totalFinalCol + ", 0) as " + totalFinalCol + " , Coalesce(" + billsTable + "." + payCashCol
                            + ", 0) as " + payCashCol + " , Coalesce(" + billsTable + "." + payBankCol + ", 0) as " + payBankCol
                            + " , Coalesce(" + billsTable + "." + totalNetCol + ", 0) as " + totalNetCol + " , " + billsTable + "."
                            + notesCol + " , Case " + billsTable + "." + payTypeCol + "     When 1 then '"
                            + AppDatabase.getPayTypeName(paymentTypes[1]) + "'    When 2 then '"
                            + AppDatabase.getPayTypeName(paymentTypes[2]) + "'    When 3 then '"
                            + AppDatabase.getPayTypeName(paymentTypes[3]) + "'    When 4 then '"
                            + AppDatabase.getPayTypeName(paymentTypes[4]) + "'    When 5 then '"
                            + AppDatabase.getPayTypeName(paymentTypes[5]) + "'    else '"
                            + AppDatabase.getPayTypeName(paymentTypes[0]) + "'  end as " + payTypeCol + " , "
                            + patternsTable + "." + isInputCol + " as " + isInputCol + " , " + billsTable + "." + recycleCol + " as "
                            + recycleCol + " , " + storesTable + "." + assistCol + " as " + storeNameCol + " , Coalesce(" + costTable + "."
                            + assistCol + " ,'') as " + costNameCol + " , Coalesce(" + usersTable + "." + assistCol + ", '') as "
                            + userNameCol + " , " + billsTable + ".GUID as BillGUID ";
                    mainSql1 = mainSql1 + ", " + patternsTable + ".Guid as PatternsGUID ";
                    // The inner joins on patterns and stores keep only bills that have both. The
                    // left joins on customer, user and cost keep bills without them, and Coalesce
                    // turns their missing names into ''.
                    mainSql1 = mainSql1 + " from " + billsTable + "  inner join " + patternsTable + " on " + patternsTable + ".Guid = "
                            + billsTable + ".BillsPatternsGUID  inner join " + storesTable + " on " + storesTable + ".Guid = " + billsTable
                            + ".StoreGUID  left join " + custTable + " on " + custTable + ".Guid = " + billsTable + ".CustGUID  left join "
                            + usersTable + " on " + usersTable + ".Guid = " + billsTable + ".UserGUID  left join " + costTable + " on "
                            + costTable + ".GUID = " + billsTable + ".CostGUID ";
                }

                // filterText is built once and reused for the second query, so both statements
                // apply the same date, posted, recycle, customer, cost, user, number and store
                // conditions. Only posted bills (IsPosted = 1) are included.
                String filterText = " where " + billsTable + "." + dateCol + " >= '" + this.dateFrom + "' ";
                filterText = filterText + " and " + billsTable + "." + dateCol + " <= '" + this.dateTo + "'";
                filterText = filterText + " and (" + billsTable + ".IsPosted = 1) ";
                // Unless the recycle-bin box is checked, bills with the recycle flag set are
                // excluded.
                if (!isShowRecycleBin) {
                    filterText = filterText + " and (" + billsTable + "." + recycleCol + " = 0) ";
                }
                if (!customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    filterText = filterText + " and " + billsTable + ".CustGUID = '" + customerGUID + "' ";
                }
                if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    // Cost and store selections go through AppContext list helpers into an IN
                    // clause, while customer and user are compared by equality.
                    filterText = filterText + " and (" + billsTable + ".CostGUID in (" + AppContext.toGuidList(costGUID) + ")) ";
                }
                if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    filterText = filterText + " and " + billsTable + ".UserGUID = '" + userGUID + "' ";
                }
                if (numValue != 0) {
                    filterText = filterText + " and " + billsTable + "." + numCol + " = " + Integer.toString(numValue);
                }
                if (!storeGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    filterText = filterText + " and (" + billsTable + ".StoreGUID in (" + AppContext.toStoreGuidList(storeGUID) + ")) ";
                }

                // When aFilter carries a bill GUID other than the all-zero one, the main query is
                // narrowed to that bill alone, and neither filterText nor the pattern list is
                // appended.
                if (!aFilter.guid.equals("00000000-0000-0000-0000-000000000000")) {
                    mainSql1 = mainSql1 + " where " + billsTable + ".GUID = '" + aFilter.guid + "'";
                } else {
                    mainSql1 = mainSql1 + filterText;
                    completPatternGUIDs = this.getPatternGuidList();
                    // The pattern condition is added only when getPatternGuidList returns a
                    // non-empty list.
                    if (!completPatternGUIDs.equals("")) {
                        mainSql1 = mainSql1 + " and " + patternsTable + "GUID in (" + completPatternGUIDs + ")";
                    }
                }
                // The daily group by lists every non-aggregated column the SELECT reads (date,
                // IsInput, recycle flag, pattern GUID and pattern name). Rows are ordered by date
                // and pattern name, while per-bill rows are ordered by number, date and pattern
                // name.
                if (isShowDaily) {
                    mainSql1 = mainSql1 + " group by " + billsTable + "." + dateCol + " , " + patternsTable + "."
                            + isInputCol + ", " + billsTable + "." + recycleCol + ", " + patternsTable + ".GUID, " + patternsTable
                            + "." + assistCol;
                    mainSql1 = mainSql1 + " order by " + billsTable + "." + dateCol + " , " + patternsTable + "."
                            + assistCol;
                } else {
                    mainSql1 = mainSql1 + " order by " + billsTable + "." + numCol + ", " + billsTable
                            + "." + dateCol + ", " + patternsTable + "." + assistCol;
                }
                orderSql = mainSql1;
                // The second query sums BillItems.VAT, keyed by date and pattern GUID in daily
                // mode or by bill GUID and pattern GUID otherwise; these keys match columns of the
                // main query. Its inner join on BillItems drops bills that have no items.
                if (isShowDaily) {
                    if (!aFilter.guid.equals("00000000-0000-0000-0000-000000000000")) {
                        mainSql2 = " select " + billsTable + "." + dateCol + ", sum(BillItems."
                                + vatCol + ") as " + vatCol + ", " + patternsTable + ".GUID as PatternsGUID from " + billsTable
                                + "  inner join BillItems on BillItems.ParentGUID = " + billsTable + ".GUID"
                                + "  inner join " + patternsTable + " on " + patternsTable + ".Guid = " + billsTable + ".BillsPatternsGUID ";
                        mainSql2 = mainSql2 + " where " + billsTable + ".GUID = '" + aFilter.guid + "'";
                    } else {
                        mainSql2 = " select " + billsTable + "." + dateCol + ", sum(BillItems."
                                + vatCol + ") as " + vatCol + ", " + patternsTable + ".GUID as PatternsGUID from " + billsTable
                                + "  inner join BillItems on BillItems.ParentGUID = " + billsTable + ".GUID"
                                + "  inner join " + patternsTable + " on " + patternsTable + ".Guid = " + billsTable + ".BillsPatternsGUID ";
                        mainSql2 = mainSql2 + filterText;
                        completPatternGUIDs = this.getPatternGuidList();
                        if (!completPatternGUIDs.equals("")) {
                            mainSql2 = mainSql2 + " and " + patternsTable + "GUID in (" + completPatternGUIDs + ")";
                        }
                    }
                    // The equality test on storeGUID is appended on both branches, including the
                    // single-bill branch.
                    if (!storeGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        mainSql2 = mainSql2 + " and " + billsTable + ".StoreGUID = '" + storeGUID + "'";
                    }
                    mainSql2 = mainSql2 + " group by " + billsTable + "." + dateCol + ", " + patternsTable + ".GUID ";
                } else {
                    if (!aFilter.guid.equals("00000000-0000-0000-0000-000000000000")) {
                        mainSql2 = " select " + billsTable + ".GUID, sum(BillItems."
                                + vatCol + ") as " + vatCol + ", " + patternsTable + ".GUID as PatternsGUID from " + billsTable
                                + "  inner join BillItems on BillItems.ParentGUID = " + billsTable + ".GUID"
                                + "  inner join " + patternsTable + " on " + patternsTable + ".Guid = " + billsTable + ".BillsPatternsGUID ";
                        mainSql2 = mainSql2 + " where " + billsTable + ".GUID = '" + aFilter.guid + "'";
                    } else {
                        mainSql2 = " select " + billsTable + ".GUID, sum(BillItems."
                                + vatCol + ") as " + vatCol + ", " + patternsTable + ".GUID as PatternsGUID from " + billsTable
                                + "  inner join BillItems on BillItems.ParentGUID = " + billsTable + ".GUID"
                                + "  inner join " + patternsTable + " on " + patternsTable + ".Guid = " + billsTable + ".BillsPatternsGUID ";
                        mainSql2 = mainSql2 + filterText;
                        completPatternGUIDs = this.getPatternGuidList();
                        if (!completPatternGUIDs.equals("")) {
                            mainSql2 = mainSql2 + " and " + patternsTable + "GUID in (" + completPatternGUIDs + ")";
                        }
                    }
                    if (!storeGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        mainSql2 = mainSql2 + " and " + billsTable + ".StoreGUID = '" + storeGUID + "'";
                    }
                    mainSql2 = mainSql2 + " group by " + billsTable + ".GUID, " + patternsTable + ".GUID ";
                }
            }
            // reportType is set before the Intent is filled in.
            reportType = getLabel(R.string.vat_preview);
            // The extras carry the main statement (an EXECUTE or a SELECT), the VAT statement, the
            // daily flag and the option number, and putReportExtras completes the Intent.
            Intent anIntent = new Intent(this, TaxBillPreview.class);
            anIntent.putExtra("sql", orderSql);
            anIntent.putExtra("sql2", mainSql2);
            anIntent.putExtra("isShowDaily", isShowDaily);
            anIntent.putExtra("optionID", optionSpinner.getNumber());
            putReportExtras(anIntent, isLatin);
        } catch (Exception ex) {
            // Any exception thrown while the widgets are read or the SQL is built is recorded
            // under Acc307 and is not rethrown.
            ArbGlobal.addError("Acc307", ex);
        }
    }
}
