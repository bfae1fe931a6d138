/*
 * Collects filter settings for a report of point-of-sale bills and turns them into one SQL
 * statement. The statement and column-visibility flags go to SalesPosPreview. The report has a
 * normal mode and a deleted-bills mode, chosen by deletedMode, which only prepareData sets, from
 * the "isDeletedBill" extra; getLayoutId, getTitleId, startReport and applyScanResult all read it.
 * startReport binds the filter controls and hides groups by session and accountMode, and
 * onOptionsLoaded registers the column options whose keys match the query's column aliases.
 * applyScanResult reads the controls and options, then builds either an EXECUTE of
 * proSalesPosReport or an inline select with joins and a where clause, depending on
 * useStoredProcedure.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.GeneralReportActivity;
import app.main.OptionLabels;
import app.main.QueryHelper;
import app.main.StringUtil;

import acc.app.acclib.CustomersEdit;
import acc.app.acclib.PaymentSpinner;
import acc.app.acclib.StateBillSpinner;
import acc.app.acclib.TablesEdit;
import acc.app.acclib.TimeEdit;
import acc.app.acclib.TypeBillSpinner;
import acc.app.acclib.UsersEdit;
import acc.app.acclib.WaitersEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbDbBarcodeEdit;
import acc.db.arbdatabase.ReportFilter;
import acc.db.arbdatabase.SqlText;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Relies on fields inherited from GeneralReportActivity (reportKey, usersEdit, startDateEdit,
 * endDateEdit, dateFrom, dateTo, useStoredProcedure, options, reportType, guid) as well as the
 * controls declared below.
 */
public class SalesPosReport extends GeneralReportActivity {

    /**
     * Index 0 of this spinner adds no state filter; a higher index n filters on StateBill n - 1.
     */
    public StateBillSpinner stateBillSpinner;
    public TypeBillSpinner typeBillSpinner;
    /**
     * When checked, the query keeps only bills with CloseType = 0.
     */
    public RadioButton userRadio;
    /**
     * When checked and userRadio is not, the query keeps only bills with CloseType = 1.
     */
    public RadioButton waiterRadio;
    /**
     * When checked, the report becomes one summed row per Pos.Date instead of one row per bill.
     */
    public CheckBox showDailyCheck;
    /**
     * Unchecked restricts the query to IsExport = 0; checked allows both values unless
     * showIntegratedOnlyCheck narrows it to 1.
     */
    public CheckBox showIntegratedCheck;
    public CheckBox showIntegratedOnlyCheck;
    public TimeEdit startTimeEdit;
    public TimeEdit endTimeEdit;
    public PaymentSpinner paymentSpinner;
    /**
     * Holds either a bill GUID, which selects exactly that bill, or a bill number read as an int.
     */
    public ArbDbBarcodeEdit billNumEdit;
    public TablesEdit tablesEdit;
    public CustomersEdit customersEdit;
    public UsersEdit firstUsersEdit;
    public UsersEdit editorUsers;
    public WaitersEdit waitersEdit;
    /**
     * False by default; only prepareData changes it, so anything that runs before prepareData sees
     * normal mode.
     */
    public boolean deletedMode = false;

    @Override
    public final int getLayoutId() {
        // In deleted mode reportKey is built from its current value plus the recycle-bin suffix
        // via StringUtil.appendInto; otherwise it is reset to the plain sales key.
        if (deletedMode)
        {
            reportKey = StringUtil.appendInto(new StringBuilder(), reportKey, "recycle_bin_pos_report_bill");
        }
        else
        {
            reportKey = "sales_report";
        }
        return R.layout.sales_pos_report;
    }

    @Override
    public final int getTitleId() {
        // Picks the title string from the same flag that picked the layout key.
        if (deletedMode) {
            return R.string.deleted_bills_report;
        }
        return R.string.sales_report;
    }

    @Override
    public void startReport(android.view.View view) {
        super.startReport(view);
        startTimeEdit = view.findViewById(R.id.editStartTime);
        // The 00:00 start and 23:59 end defaults mean that, before the user edits them, the date
        // range set in applyScanResult spans whole days.
        startTimeEdit.setConnection(this);
        startTimeEdit.setHourAndMinute(0, 0);

        endTimeEdit = view.findViewById(R.id.editEndTime);
        endTimeEdit.setConnection(this);
        endTimeEdit.setHourAndMinute(23, 59);

        billNumEdit = view.findViewById(R.id.editBillNum);
        // Scanned values reach this field through onBarcodeScanned.
        billNumEdit.attach(this);

        tablesEdit = view.findViewById(R.id.editTables);
        tablesEdit.loadTables(this);

        firstUsersEdit = view.findViewById(R.id.editUsersFirst);
        firstUsersEdit.loadUsers(this);

        editorUsers = view.findViewById(R.id.editEditor);
        editorUsers.loadUsers(this);

        customersEdit = view.findViewById(R.id.editCustomers);
        customersEdit.loadCustomers(this);
        customersEdit.applyCurrencyFilter("00000000-0000-0000-0000-000000000000", false);

        waitersEdit = view.findViewById(R.id.editWaiters);
        waitersEdit.applyDefaults(this);

        stateBillSpinner = view.findViewById(R.id.spinnerState);
        // The true argument pairs with the index handling in applyScanResult, where index 0 means
        // no filter and the rest are shifted down by one.
        stateBillSpinner.fillStateItems(this, true);

        typeBillSpinner = view.findViewById(R.id.spinnerTypeBill);
        typeBillSpinner.fillTypeItems(this, true);

        paymentSpinner = view.findViewById(R.id.spinnerPayment);
        // getNumber is later compared against zero: a negative value adds no payment-type filter.
        paymentSpinner.fillAll(this);

        RadioButton noneRadio = view.findViewById(R.id.radioNone);
        userRadio = view.findViewById(R.id.radioUser);
        waiterRadio = view.findViewById(R.id.radioWaiter);

        showDailyCheck = view.findViewById(R.id.checkShowDaily);
        showIntegratedCheck = view.findViewById(R.id.checkShowIntegratedBills);
        showIntegratedOnlyCheck = view.findViewById(R.id.checkShowIntegratedBillsOnly);

        // The restaurant group (tables and waiters) is shown only in session one, matching the
        // TableName and HostName columns in onOptionsLoaded.
        if (!AppOptions.isSessionOne()) {
            view.findViewById(R.id.layoutRestaurant).setVisibility(View.GONE);
        }

        // accountMode 7 hides the restaurant, user, first-user, editor, report-type, bill-type and
        // state groups; the editor filter is then forced in applyScanResult instead.
        if (BillingUtils.accountMode == 7) {
            QueryHelper.setViewsVisibility(view, R.id.layoutRestaurant, View.GONE, R.id.layoutUser, View.GONE);
            QueryHelper.setViewsVisibility(view, R.id.layoutUserFirst, View.GONE, R.id.layoutEditor, View.GONE);
            QueryHelper.setViewsVisibility(view, R.id.layoutTypeReport, View.GONE, R.id.layoutTypeBill, View.GONE);
            view.findViewById(R.id.layoutState).setVisibility(View.GONE);
        }

        // accountMode 14 hides most filters, including payment, customer and both integrated-bill
        // checkboxes.
        if (BillingUtils.accountMode == 14) {
            QueryHelper.setViewsVisibility(view, R.id.layoutCustomer, View.GONE, R.id.layoutState, View.GONE);
            QueryHelper.setViewsVisibility(view, R.id.layoutRestaurant, View.GONE, R.id.layoutPayment, View.GONE);
            QueryHelper.setViewsVisibility(view, R.id.layoutTypeBill, View.GONE, R.id.layoutUser, View.GONE);
            QueryHelper.setViewsVisibility(view, R.id.layoutUserFirst, View.GONE, R.id.layoutTypeReport, View.GONE);
            QueryHelper.setViewsVisibility(view, R.id.layoutShowIntegratedBills, View.GONE, R.id.layoutShowIntegratedBillsOnly, View.GONE);
        }

        // Deleted mode hides the daily grouping, both integrated-bill checkboxes and the
        // report-type group, leaving their checked state as set in the layout.
        if (deletedMode) {
            QueryHelper.setViewsVisibility(view, R.id.layoutShowDaily, View.GONE, R.id.layoutShowIntegratedBills, View.GONE);
            QueryHelper.setViewsVisibility(view, R.id.layoutShowIntegratedBillsOnly, View.GONE, R.id.layoutTypeReport, View.GONE);
        }

        addSourcesReport("", false, false, true, false, false);
    }

    @Override
    public final void onOptionsLoaded() {
        // Each key registered here must match a column alias in the select built by
        // applyScanResult. Every key that applyScanResult looks up with findOption is registered
        // in both branches below, either as a visible option or as a label.
        addPriceOption(1.0, R.string.number, "Number");
        addPriceOption(1.0, R.string.no_daily, "NumberDay");
        addSpecialOption(2.0, R.string.acc_date, "Date");
        // The DateTime column starts unchecked, so only the date shows unless the user turns the
        // time on.
        addLinkOption(2.0, R.string.time, "DateTime").checked = false;
        addPriceOption(2.0, R.string.customer, "CustomerName");
        // Table and waiter columns are offered only when the restaurant filters are visible;
        // otherwise they are kept as label options so their keys still exist.
        if (AppOptions.isSessionOne() &&
                BillingUtils.accountMode != 14 &&
                BillingUtils.accountMode != 7) {
            addPriceOption(1.0, R.string.table, "TableName");
            addPriceOption(1.0, R.string.waiter, "HostName");
        } else {
            addLabelOption("TableName");
            addLabelOption("HostName");
        }

        // In accountMode 14 several money columns become label options, "TotalFinal" is captioned
        // as final total and "TotalNet" as net; the other branch swaps those captions. Qty is left
        // at its default checked state here, whereas the other branch unchecks it.
        if (BillingUtils.accountMode == 14) {
            addFilterOption(1.0, R.string.total_material, "TotalMats").checked = false;
            addFilterOption(1.0, R.string.items_disc, "ItemsDisc").checked = false;
            addFilterOption(1.0, R.string.items_extra, "ItemsExtra").checked = false;
            addFilterOption(1.0, R.string.vat, "VAT").checked = false;
            addFilterOption(1.0, R.string.total, "Total").checked = false;
            addLabelOption("Disc");
            addLabelOption("Extra");
            addFilterOption(1.0, R.string.tax, "Tax").checked = false;
            addFilterOption(1.0, R.string.total_final, "TotalFinal").checked = false;
            addLabelOption("PayCash");
            addLabelOption("PayBank");
            addFilterOption(1.0, R.string.net, "TotalNet");
            addFixedOption(R.string.qty, "Qty");
            addPriceOption(1.0, R.string.notes, "Notes").checked = false;
            addPriceOption(1.0, R.string.state, "StateBill");
            addLabelOption("PayType");
            addLabelOption("TypeBill");
            addLabelOption("TypePos");
            addLabelOption("CloseType");
            addLabelOption("UserName");
            addLabelOption("EditorName");
            addLabelOption("UserCreateName");
            addLabelOption("TaxID");
        } else {
            addFilterOption(1.0, R.string.total_material, "TotalMats").checked = false;
            addFilterOption(1.0, R.string.items_disc, "ItemsDisc").checked = false;
            addFilterOption(1.0, R.string.items_extra, "ItemsExtra").checked = false;
            addFilterOption(1.0, R.string.vat, "VAT").checked = false;
            addFilterOption(1.0, R.string.total, "Total").checked = false;
            addFilterOption(1.0, R.string.discount, "Disc").checked = false;
            addFilterOption(1.0, R.string.acc_extra, "Extra").checked = false;
            addFilterOption(1.0, R.string.tax, "Tax").checked = false;
            addFilterOption(1.0, R.string.net, "TotalFinal").checked = false;
            addFilterOption(1.0, R.string.cash_payment, "PayCash").checked = false;
            addFilterOption(1.0, R.string.bank_payment, "PayBank").checked = false;
            addFilterOption(1.0, R.string.acc_final, "TotalNet");
            addFixedOption(R.string.qty, "Qty").checked = false;
            addPriceOption(1.0, R.string.notes, "Notes").checked = false;
            addPriceOption(1.0, R.string.state, "StateBill");
            addPriceOption(1.0, R.string.payment, "PayType");
            addPriceOption(1.5, R.string.type_bill, "TypeBill");
            addPriceOption(1.5, R.string.type_pos, "TypePos").checked = false;
            addPriceOption(1.0, R.string.closing_bill, "CloseType").checked = false;
            addPriceOption(1.0, R.string.user, "UserName").checked = false;
            addPriceOption(1.0, R.string.distributor, "EditorName").checked = false;
            addPriceOption(1.0, R.string.user_first, "UserCreateName").checked = false;
            addPriceOption(1.0, R.string.tax_id, "TaxID").checked = false;
        }

        // These two keys match the PosGUID and CustomerGUID columns that every select variant
        // returns.
        addLabelOption("PosGUID");
        addLabelOption("CustomerGUID");
    }

    @Override
    public final void onBarcodeScanned(ReportFilter item) {
        // Only fills the bill field; applyScanResult later decides whether the text is a GUID or a
        // number.
        billNumEdit.setStr(item.getValue());
    }

    @Override
    public final void prepareData() {
        // A value of 1 switches to deleted mode; any other value gives the normal sales report.
        deletedMode = getExtrasInt("isDeletedBill") == 1;
    }

    @Override
    public final void applyScanResult(boolean altName, ReportFilter item) {
        // Calls the base class first so shared state it prepares is in place before the query is
        // built.
        super.applyScanResult(altName, item);
        try {

            // Stops without building a query when checkSourcesSelected returns true.
            if (checkSourcesSelected())
                return;

            boolean separatePayment = showDailyCheck.isChecked();

            // These four flags decide whether the matching subqueries are added, so they are
            // captured once and reused for both the SQL and the intent extras.
            boolean showDiscItems = findOption("ItemsDisc").checked;
            boolean showExtraItems = findOption("ItemsExtra").checked;
            boolean showVAT = findOption("VAT").checked;
            boolean showItemsQty = findOption("Qty").checked;

            boolean showIntBills = showIntegratedCheck.isChecked();

            boolean showIntBillsOnly = showIntegratedOnlyCheck.isChecked();

            // The daily select returns blanks for these per-bill text columns, so they are
            // unchecked here. The changed options are then passed to ReportPreview.storeRows.
            if (separatePayment) {
                findOption("Number").checked = false;
                findOption("NumberDay").checked = false;
                findOption("DateTime").checked = false;
                findOption("CustomerName").checked = false;
                findOption("TableName").checked = false;
                findOption("HostName").checked = false;
                findOption("Notes").checked = false;
                findOption("StateBill").checked = false;
                findOption("PayType").checked = false;
                findOption("TypeBill").checked = false;
                findOption("TypePos").checked = false;
                findOption("CloseType").checked = false;
                findOption("UserName").checked = false;
                findOption("EditorName").checked = false;
                findOption("UserCreateName").checked = false;
                findOption("TaxID").checked = false;
                ReportPreview.storeRows(options);
            }

            // The chosen column name is spliced into every join that outputs a name (customer,
            // table, host, users, pattern).
            String combineName = AppDatabase.getNameColumn();
            if (altName) {
                combineName = AppDatabase.getAltNameColumn();
            }

            // A GUID typed in the bill field selects that single bill
            String billGuid = "00000000-0000-0000-0000-000000000000";
            // Example: "125" leaves billGuid unchanged and sets billNum to 125; a GUID string sets
            // billGuid and leaves billNum at 0, so the number filter is skipped.
            int billNum = 0;
            if (ArbSQLGlobal.isValueGUID(billNumEdit.getStr())) {
                billGuid = billNumEdit.getStr();
            } else {
                billNum = billNumEdit.getInt();
            }

            // Combines each picked date with its time box, so with the defaults the range runs
            // from the start date at 00:00 to the end date at 23:59.
            dateFrom = startTimeEdit.toDateTimeStart(startDateEdit.getDate());
            dateTo = endTimeEdit.toDateTimeEnd(endDateEdit.getDateEnd());

            //Get Sources
            String tableGuid = tablesEdit.getGUID();
            String customerGuid = customersEdit.getGUID();
            String userGuid = usersEdit.getGUID();
            String userCreateGuid = firstUsersEdit.getGUID();
            String editorGuid = editorUsers.getGUID();
            String hostGuid = waitersEdit.getGUID();
            // The two radios give three states: userRadio alone, waiterRadio alone, or neither,
            // which adds no close-type filter.
            boolean pending = userRadio.isChecked();
            boolean closed = waiterRadio.isChecked();
            // In accountMode 7 the editor box is hidden, and its selection is overridden with the
            // database's default editor.
            if (BillingUtils.accountMode == 7) {
                editorGuid = AppDatabase.defaultEditorGuid;
            }
            applyPersonFilter(customersEdit, waitersEdit, tablesEdit);
            int billState = stateBillSpinner.getIndex();
            int billType = typeBillSpinner.getIndex();
            int payType = paymentSpinner.getNumber();

            String sql = "";

            // Arguments are positional and must stay in the order proSalesPosReport expects;
            // inserting or dropping one shifts every later value. The localized labels are passed
            // so the procedure can produce display text itself.
            if (useStoredProcedure) {
                sql = "EXECUTE proSalesPosReport " +
                        "'" + dateFrom + "', '" + dateTo + "' ";
                sql = sql + " ," + SqlText.booleanToSql(showIntegratedCheck.isChecked());
                sql = sql + " ," + SqlText.booleanToSql(showDailyCheck.isChecked());
                // The procedure receives the inverse of deletedMode, so true asks for normal
                // bills.
                sql = sql + " ," + SqlText.booleanToSql(!deletedMode);
                sql = sql + " ," + SqlText.quoteGuid(customersEdit.getGUID());
                sql = sql + " ," + SqlText.quoteGuid(tablesEdit.getGUID());
                sql = sql + " ," + SqlText.quoteGuid(waitersEdit.getGUID());
                // Spinner indices are shifted down by one here as well, so the "all" entry at
                // index 0 arrives as -1.
                sql = sql + ", " + SqlText.quoteUnicodeInt(billState - 1);
                sql = sql + ", " + SqlText.quoteUnicodeInt(billType - 1);
                sql = sql + ", " + SqlText.quoteUnicodeInt(payType);
                sql = sql + ", " + SqlText.quoteGuid(userGuid);
                sql = sql + ", " + SqlText.quoteGuid(editorGuid);
                sql = sql + ", " + SqlText.intToString(billNum);
                sql = sql + ", " + SqlText.quoteGuid(userCreateGuid);
                sql = sql + ", " + SqlText.quoteGuidOrEmpty("00000000-0000-0000-0000-000000000000");
                sql = sql + ", " + SqlText.quoteUnicode(getLabel(R.string.cash));
                sql = sql + ", " + SqlText.quoteUnicode(getLabel(R.string.futures));
                sql = sql + ", " + SqlText.quoteUnicode(getLabel(R.string.bank));

                // Order-type labels 0 to 3 are sent in index order, followed by the four
                // bill-state labels.
                sql = sql + ", " + SqlText.quoteUnicode(getLabel(OptionLabels.orderTypes[0]));
                sql = sql + ", " + SqlText.quoteUnicode(getLabel(OptionLabels.orderTypes[1]));
                sql = sql + ", " + SqlText.quoteUnicode(getLabel(OptionLabels.orderTypes[2]));
                sql = sql + ", " + SqlText.quoteUnicode(getLabel(OptionLabels.orderTypes[3]));

                sql = sql + ", " + SqlText.quoteUnicode(getLabel(R.string.open));
                sql = sql + ", " + SqlText.quoteUnicode(getLabel(R.string.hold));
                sql = sql + ", " + SqlText.quoteUnicode(getLabel(R.string.close));
                sql = sql + ", " + SqlText.quoteUnicode(getLabel(R.string.delete));

                sql = sql + ", " + SqlText.booleanToSql(altName);
                // Only Qty, TaxID, VAT and the item discount and extra options reach the
                // procedure; other column choices are applied by the preview through the intent
                // extras.
                sql = sql + " ," + SqlText.booleanToSql(showItemsQty);
                sql = sql + " ," + SqlText.booleanToSql(false);
                sql = sql + ", " + SqlText.quoteGuid(billGuid);
                sql = sql + ", " + SqlText.quoteGuidOrEmpty(getBillGuid());
                sql = sql + " ," + SqlText.booleanToSql(isOptionChecked("TaxID"));
                sql = sql + ", " + SqlText.quoteUnicode(getLabel(R.string.credit_card));
                sql = sql + ", " + SqlText.booleanToSql(false);
                sql = sql + " ," + SqlText.booleanToSql(isOptionChecked("VAT"));
                sql = sql + ", " + SqlText.intToString(-1);
                sql = sql + ", " + SqlText.booleanToSql(isOptionChecked("ItemsDisc"));
                sql = sql + ", " + SqlText.booleanToSql(isOptionChecked("ItemsExtra"));
                sql = sql + ", " + SqlText.quoteUnicode(getLabel(R.string.medium));
                sql = sql + ", " + SqlText.quoteUnicode(getLabel(R.string.high));
                sql = sql + ", " + SqlText.quoteUnicode(getLabel(R.string.low));
                sql = sql + ", " + SqlText.quoteUnicode(getLabel(R.string.gift_card));
                sql = sql + ", " + SqlText.quoteUnicode(getLabel(R.string.paypal));
            } else {
                // Amounts of bills whose pattern has TypeMerge = 1 are counted negative
                if (separatePayment) {
                    // Daily mode: one row per Pos.Date, with blank text columns and signed sums.
                    // Example: two bills on one date, Total 100 with TypeMerge 0 and Total 30 with
                    // TypeMerge 1, give Total 70.
                    sql += " select '' as Number, '' as NumberDay, Pos.Date, '' as DateTime, '' as CustomerName, '' as TableName, '' as HostName ";
                    // TotalMats is summed without the TypeMerge sign, unlike the money columns
                    // below it.
                    sql += ", sum(Pos.TotalMats) as TotalMats, 0 as ItemsDisc, 0 as ItemsExtra ";
                    sql += ", 0 as VAT ";
                    sql += ", sum(Pos.Total *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Total";
                    sql += ", sum(Pos.Disc *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Disc ";
                    sql += ", sum(Pos.Extra *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Extra ";
                    sql += ", sum(Pos.Tax *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Tax ";
                    sql += ", sum(Pos.TotalFinal *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as TotalFinal ";
                    sql += ", sum(Pos.PayCash *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as PayCash ";
                    sql += ", sum(Pos.PayBank *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as PayBank ";
                    sql += ", sum(Pos.TotalNet *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as TotalNet ";
                    if (showItemsQty) {
                        // The inner subquery totals each bill's item quantities; the outer sum
                        // adds those totals across the day.
                        sql += ", sum((select sum(Qty) from PosItems where ParentGUID = Pos.GUID)) as Qty ";
                    } else {
                        sql += ", 0 as Qty ";
                    }
                    sql += ", '' as Notes ";
                    sql += ", '' as StateBill ";
                    sql += ", '' as PayType ";
                    sql += ", '' as TypeBill ";
                    sql += ", '' as TypePos ";
                    sql += ", '' as CloseType ";
                    sql += ", '' as UserName ";
                    sql += ", '' as EditorName ";
                    sql += ", '' as UserCreateName ";
                    sql += ", '' as TaxID ";
                    // Constant GUID columns keep this select's column list the same as the
                    // per-bill select, so the same option keys apply.
                    sql += ", '00000000-0000-0000-0000-000000000000' as PosGUID ";
                    sql += ", '00000000-0000-0000-0000-000000000000' as CustomerGUID ";
                    sql += " from Pos ";

                } else {
                    // Per-bill mode: one row per bill, with names from the joined tables, and
                    // empty text when a join finds nothing.
                    sql += " select Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime, ";
                    sql += "Coalesce(Customers." + combineName + ", '') as CustomerName, ";
                    sql += "Coalesce(Tables." + combineName + ", '') as TableName, ";
                    sql += "Coalesce(Hosts." + combineName + ", '') as HostName ";
                    sql += ", Pos.TotalMats as TotalMats ";
                    if (showDiscItems) {
                        // Correlated subqueries give each bill the totals of its own items; they
                        // are added only when the matching option is checked.
                        sql += ", (select sum(Disc) from PosItems where ParentGUID = Pos.GUID) as ItemsDisc ";
                    } else {
                        sql += ", 0 as ItemsDisc ";
                    }
                    if (showExtraItems) {
                        sql += ", (select sum(Extra) from PosItems where ParentGUID = Pos.GUID) as ItemsExtra ";
                    } else {
                        sql += ", 0 as ItemsExtra ";
                    }
                    if (showVAT) {
                        // Pos is joined again as Pos2 to reach the bill's pattern, so item VAT
                        // gets the same TypeMerge sign as the bill amounts.
                        sql += ", (select sum(PosItems.VAT *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) from Pos as Pos2" +
                                " inner join PosItems on PosItems.ParentGUID = Pos2.GUID" +
                                " inner join PosPatterns on PosPatterns.GUID = Pos2.PosPatternsGUID" +
                                " where PosItems.ParentGUID = Pos.GUID) as VAT ";
                    } else {
                        sql += ", 0 as VAT ";
                    }
                    // Each bill amount is negated when its pattern has TypeMerge 1, matching the
                    // daily sums.
                    sql += ", Pos.Total *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as Total";
                    sql += ", Pos.Disc *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as Disc ";
                    sql += ", Pos.Extra *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as Extra ";
                    sql += ", Pos.Tax *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as Tax ";
                    sql += ", Pos.TotalFinal *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as TotalFinal ";
                    sql += ", Pos.PayCash *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as PayCash ";
                    sql += ", Pos.PayBank *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as PayBank ";
                    sql += ", Pos.TotalNet *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as TotalNet ";
                    if (showItemsQty) {
                        sql += ", (select sum(Qty) from PosItems where ParentGUID = Pos.GUID) as Qty ";
                    } else {
                        sql += ", 0 as Qty ";
                    }
                    sql += ", Pos.Notes ";
                    // StateBill values 1 to 3 map to orderActions entries 1 to 3; any other value,
                    // including 0, shows entry 0.
                    sql += ", Case Pos.StateBill ";
                    sql += "    When 1 then '" + AppDatabase.getOptionLabel(OptionLabels.orderActions[1]) + "'";
                    sql += "    When 2 then '" + AppDatabase.getOptionLabel(OptionLabels.orderActions[2]) + "'";
                    sql += "    When 3 then '" + AppDatabase.getOptionLabel(OptionLabels.orderActions[3]) + "'";
                    sql += "    else '" + AppDatabase.getOptionLabel(OptionLabels.orderActions[0]) + "'";
                    sql += "  end as StateBill ";
                    // PayType values 1 to 5 map to their paymentTypes entries; anything else shows
                    // entry 0.
                    sql += ", Case Pos.PayType ";
                    sql += "    When 1 then '" + AppDatabase.getOptionLabel(OptionLabels.paymentTypes[1]) + "'";
                    sql += "    When 2 then '" + AppDatabase.getOptionLabel(OptionLabels.paymentTypes[2]) + "'";
                    sql += "    When 3 then '" + AppDatabase.getOptionLabel(OptionLabels.paymentTypes[3]) + "'";
                    sql += "    When 4 then '" + AppDatabase.getOptionLabel(OptionLabels.paymentTypes[4]) + "'";
                    sql += "    When 5 then '" + AppDatabase.getOptionLabel(OptionLabels.paymentTypes[5]) + "'";
                    sql += "    else '" + AppDatabase.getOptionLabel(OptionLabels.paymentTypes[0]) + "'";
                    sql += "  end as PayType ";
                    // TypeBill values 1 to 3 map to orderTypes entries; other values show entry 0.
                    sql += ", Case Pos.TypeBill ";
                    sql += "    When 1 then '" + AppDatabase.getOptionLabel(OptionLabels.orderTypes[1]) + "'";
                    sql += "    When 2 then '" + AppDatabase.getOptionLabel(OptionLabels.orderTypes[2]) + "'";
                    sql += "    When 3 then '" + AppDatabase.getOptionLabel(OptionLabels.orderTypes[3]) + "'";
                    sql += "    else '" + AppDatabase.getOptionLabel(OptionLabels.orderTypes[0]) + "'";
                    sql += "  end as TypeBill ";
                    sql += ", PosPatterns." + combineName + " as TypePos ";
                    sql += ", Pos.CloseType ";
                    sql += ", Coalesce(Users." + combineName + ", '') as UserName ";
                    sql += ", Coalesce(Editor." + combineName + ", '') as EditorName ";
                    sql += ", Coalesce(Users2." + combineName + ", '') as UserCreateName ";
                    sql += ", Pos.TaxID as TaxID ";
                    sql += ", Pos.GUID as PosGUID ";
                    // This is null for bills without a customer, because Customers is a left join.
                    sql += ", Customers.GUID as CustomerGUID ";
                    sql += " from Pos ";
                }
                // The inner join drops bills whose pattern row is missing; the join is needed
                // because both selects read TypeMerge from it.
                sql += " inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID ";
                sql += " left join Customers on Customers.Guid = Pos.CustomerGUID ";
                sql += " left join Tables on Tables.Guid = Pos.TableGUID ";
                sql += " left join Hosts on Hosts.Guid = Pos.HostGUID ";
                sql += " left join Users on Users.Guid = Pos.UserGUID ";
                // Editor and creator names are read only by the per-bill select, so these joins
                // are skipped in daily mode.
                if (!separatePayment) {
                    sql += " left join Users as Editor on Editor.Guid = Pos.EditorGUID ";
                    sql += " left join Users as Users2 on Users2.Guid = Pos.UserCreateGUID ";
                }
                // Both ends of the DateTime range are inclusive.
                String filter = " where Pos.DateTime >= '" + dateFrom + "' ";
                filter += " and Pos.DateTime <= '" + dateTo + "'";
                if (!tableGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    filter += " and Pos.TableGUID = '" + tableGuid + "' ";
                }
                if (!customerGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    filter += " and Pos.CustomerGUID = '" + customerGuid + "' ";
                }
                // A user filter matches bills where that user is either the owner or the editor.
                if (!userGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    filter += " and (Pos.UserGUID = '" + userGuid + "'";
                    filter += " or Pos.EditorGUID = '" + userGuid + "')";
                }
                if (!userCreateGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    filter += " and Pos.UserCreateGUID = '" + userCreateGuid + "' ";
                }
                if (!editorGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    filter += " and Pos.EditorGUID = '" + editorGuid + "' ";
                }
                // An empty string from getPatternGuids adds no pattern restriction; otherwise it
                // is used as an IN list.
                String patternGuids = getPatternGuids();
                if (!patternGuids.equals("")) {
                    filter += " and Pos.PosPatternsGUID in (" + patternGuids + ")";
                }
                if (!hostGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    filter += " and Pos.HostGUID = '" + hostGuid + "' ";
                }
                // Example: spinner index 2 becomes StateBill = 1; index 0 adds nothing.
                if (billState > 0) {
                    billState -= 1;
                    filter += " and Pos.StateBill = " + Integer.toString(billState);
                }
                if (billType > 0) {
                    billType -= 1;
                    filter += " and Pos.TypeBill = " + Integer.toString(billType);
                }
                // Unlike the spinners above, the payment number is used unshifted and filtered
                // whenever it is zero or more.
                if (payType >= 0) {
                    filter += " and Pos.PayType = " + Integer.toString(payType);
                }
                if (billNum != 0) {
                    filter += " and Pos.Number = " + Integer.toString(billNum);
                }
                if (pending) {
                    filter += " and Pos.CloseType = 0";
                } else if (closed) {
                    filter += " and Pos.CloseType = 1";
                }
                // Unchecked integrated shows only IsExport = 0; checked with "only" shows only 1;
                // checked alone applies no IsExport filter.
                if (!showIntBills) {
                    filter += " and Pos.IsExport = 0 ";
                } else if (showIntBillsOnly) {
                    filter += " and Pos.IsExport = 1 ";
                }
                // Deleted mode shows only recycle-bin bills; normal mode excludes them.
                if (deletedMode) {
                    filter += " and (Pos.IsRecycleBin = 1) ";
                } else {
                    filter += " and (Pos.IsRecycleBin = 0) ";
                }

                // A bill GUID replaces the whole filter, so the date range, recycle-bin flag and
                // other filters do not apply to that bill.
                if (!billGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " where Pos.GUID = '" + billGuid + "'";
                } else {
                    sql += filter;
                }

                // Daily mode must group by Pos.Date to match its aggregate select; per-bill rows
                // are ordered by number, day number, date and time.
                if (separatePayment) {
                    sql += " group by Pos.Date ";
                    sql += " order by Pos.Date ";
                } else {
                    sql += " order by Pos.Number, ";
                    sql += "Pos.NumberDay, ";
                    sql += "Pos.Date, ";
                    sql += "Pos.DateTime ";
                }
            }

            // reportType gets the deleted-bills or sales caption, matching the mode the query was
            // built for.
            if (deletedMode) {
                reportType = getLabel(R.string.deleted_bills_report);
            } else {
                reportType = getLabel(R.string.sales_preview);
            }

            // The SQL and the column flags travel together; the flags are read after the daily
            // block, so columns unchecked there are also hidden in the preview.
            Intent intent = new Intent(this, SalesPosPreview.class);
            intent.putExtra("sql", sql);
            intent.putExtra("isDeletedBill", deletedMode);
            intent.putExtra("isShowTotal", findOption("Total").checked);
            intent.putExtra("isShowDisc", findOption("Disc").checked);
            intent.putExtra("isShowExtra", findOption("Extra").checked);
            intent.putExtra("isShowTax", findOption("Tax").checked);
            intent.putExtra("isShowVATItems", showVAT);
            intent.putExtra("isShowDiscItems", showDiscItems);
            intent.putExtra("isShowExtraItems", showExtraItems);
            intent.putExtra("isShowTotalFinal", findOption("TotalFinal").checked);
            intent.putExtra("isShowPayCash", findOption("PayCash").checked);
            intent.putExtra("isShowPayBank", findOption("PayBank").checked);
            intent.putExtra("isShowTotalNet", findOption("TotalNet").checked);
            intent.putExtra("isShowQty", showItemsQty);
            // putReportExtras receives the completed intent and the altName choice.
            putReportExtras(intent, altName);
        } catch (Exception e) {
            // Any exception while building the query is recorded under "Acc307", and no intent
            // reaches putReportExtras.
            ArbGlobal.addError("Acc307", e);
        }
    }

    @Override
    public final void setEndHistory() {
        super.setEndHistory();
        // After the base history handling, a non-zero guid is applied as the selected customer;
        // the all-zero GUID is the value this class treats as no selection.
        if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
            customersEdit.setGUID(guid);
        }
    }
}
