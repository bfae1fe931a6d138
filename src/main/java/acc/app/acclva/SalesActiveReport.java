/*
 * Gathers activation-report filters, builds SQL against the activates table and opens
 * SalesActivePreview with that query and its flags. startReport binds the filter widgets and fills
 * the spinners. onOptionsLoaded registers the report columns in an order that must match both the
 * SELECT lists and the fixed column indexes used by the preview. applyScanResult reads the filters
 * and sets column visibility for either per-activation or grouped mode. It then assembles the
 * WHERE clause and passes the SQL plus the isUpdateBill, isCheckBill, isAutoPrice and isShowTotal
 * extras by Intent.
 */
package acc.app.acclva;

import acc.app.accapp.ReportPreview;
import acc.app.acclib.CustomersEdit;
import acc.app.acclib.GeneralSpinner;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.AppUtil;
import acc.db.arbdatabase.ReportFilter;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import app.main.AppContext;
import app.main.BillingUtils;
import app.main.GeneralReportActivity;
import app.main.QueryHelper;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.util.ArrayList;

public class SalesActiveReport extends GeneralReportActivity {
    public CustomersEdit customersEdit;

    public CheckBox detailsBillCheck;
    public CheckBox fullOnlyCheck;
    public CheckBox checkBillCheck;
    public CheckBox autoPriceCheck;
    public ArbDBEditText activeIdEdit;
    public GeneralSpinner typeSpinner;

    @Override
    public void startReport(View view) {
        super.startReport(view);
        customersEdit = (CustomersEdit) view.findViewById(R.id.editCustomers);
        // The customer list has to be loaded here, because applyScanResult later reads its GUID
        // and name.
        customersEdit.loadCustomers(this);
        detailsBillCheck = (CheckBox) view.findViewById(R.id.checkDetailsBill);
        fullOnlyCheck = (CheckBox) view.findViewById(R.id.checkFullOnly);
        checkBillCheck = (CheckBox) view.findViewById(R.id.checkCheckBill);
        autoPriceCheck = (CheckBox) view.findViewById(R.id.checkAutoPrice);
        GeneralSpinner agentSpinner = (GeneralSpinner) view.findViewById(R.id.spinnerAgent);
        String[] agents = AppContext.activation.agents;
        // Agents serve as item text and codes alike.
        agentSpinner.setItemsWithCodes(this, agents, agents, agents);
        activeIdEdit = (ArbDBEditText) view.findViewById(R.id.editActiveID);
        typeSpinner = (GeneralSpinner) view.findViewById(R.id.spinnerType);
        // The activation types are string resource ids, converted to text here. In
        // applyScanResult, spinner index 0 applies no product filter and index n maps to
        // ActivationUtil.getAppId(n - 1).
        int[] activationTypes = AppContext.activation.activationTypes;
        String[] activationTypesTxt = new String[activationTypes.length];
        for(int i=0; i<activationTypes.length; i++){
            activationTypesTxt[i] = AppUtil.getString(activationTypes[i]);
        }
        typeSpinner.setItemsWithCodes(this, activationTypesTxt, activationTypesTxt, activationTypesTxt);
        // Called when no activation database is configured, the database that SalesActivePreview
        // reads from.
        if (AppContext.activation.database == null) {
            errorSettingClose();
        }

        if (AppContext.activation.agentMode) {
            // The agent and auto-price controls appear only in agent mode, and the isAutoPrice
            // extra also requires agentMode.
            QueryHelper.setViewsVisibility(view, R.id.layoutAgent, View.VISIBLE, R.id.layoutAutoPrice, View.VISIBLE);
        }

        if (AppContext.activation.country.equals("Turkey")) {
            view.findViewById(R.id.layoutCheckBill).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final int getLayoutId() {
        // Sets reportName as a side effect of supplying the layout.
        reportName = "activation_report";
        return R.layout.sales_active_report;
    }

    @Override
    public final int getTitleId() {
        return R.string.activation_report;
    }

    @Override
    public final void onOptionsLoaded() {
        // Registration order fixes the column positions, which must line up with both SELECT lists
        // and the preview's indexes: Customer 0, Qty 6, Price 9, PriceNet 10, Bill 11, AppID 18,
        // Bills 19, CustomerGUID 20, UserGUID 21, IsBlock 22.
        addPriceOption(1.5f, R.string.customer, "Customer");
        addPriceOption(1, R.string.activation_number, "ID");
        addSpecialOption(1, R.string.activation_date, "Date").visible = false;
        addSpecialOption(1, R.string.update_date, "Modify").visible = false;
        addSpecialOption(1, R.string.version, "Version").visible = false;
        addPriceOption(1.5f, R.string.acc_name, "Name").visible = false;
        addPriceOption(1, R.string.qty, "Qty").visible = false;
        addPriceOption(1, R.string.system, "SystemName");
        addPriceOption(2.5f, R.string.acc_type, "Type");
        if (AppContext.activation.country.equals("Turkey")) {
            addPriceOption(1, R.string.price, "Price");
        } else {
            // Each country branch adds exactly one option, so Price keeps index 9 either way; the
            // Bill and Agent branches below do the same.
            addLabelOption("Price");
        }
        addPriceOption(1, R.string.net, "PriceNet");
        if (AppContext.activation.country.equals("Turkey")) {
            addPriceOption(1, R.string.bills, "Bill");
        } else {
            addLabelOption("Bill");
        }
        addPriceOption(1, R.string.active, "State");
        addPriceOption(1, R.string.user, "User").visible = false;
        addPriceOption(1, R.string.phone, "Phone").visible = false;
        addPriceOption(1, R.string.email, "Email").visible = false;
        addPriceOption(1, R.string.notes, "Notes").visible = false;
        addPriceOption(1, R.string.country, "Country").visible = false;
        addLabelOption("AppID");
        addLabelOption("Bills");
        addLabelOption("CustomerGUID");
        addLabelOption("UserGUID");
        addLabelOption("IsBlock");
        addSpecialOption(1, R.string.activate_date, "DateKey").visible = false;
        if (AppContext.activation.agentMode) {
            addPriceOption(1, R.string.agent, "Agent").visible = false;
        } else {
            addLabelOption("Agent");
        }
    }

    @Override
    public final void applyScanResult(boolean isDateChanged, ReportFilter dailyData) {
        super.applyScanResult(isDateChanged, dailyData);
        String customerId;
        ArrayList printOptions;
        boolean isDetailsBill;
        boolean isFullOnly;
        String userGuid;
        String customerName;
        String productName;
        boolean isCheckBill;
        boolean isUpdateBill;
        int activeId;

        try {
            customerId = customersEdit.getGUID();
            // The Customer column is shown only when no single customer is picked, since one
            // customer makes it redundant.
            findOption("Customer").visible = customerId.equals("00000000-0000-0000-0000-000000000000");
            dateFrom = startDateEdit.getDate();
            dateTo = endDateEdit.getDateEnd();
            isDetailsBill = detailsBillCheck.isChecked();
            isFullOnly = fullOnlyCheck.isChecked();
            isCheckBill = checkBillCheck.isChecked();
            userGuid = usersEdit.getGUID();
            customerName = customersEdit.getName();
            int productIndex = typeSpinner.getIndex();
            if (productIndex > 0) {
                productName = ActivationUtil.getAppId(productIndex - 1);
            } else {
                productName = "";
            }

            // The bill update starts enabled only for an all-customer, full-only run. The ID, user
            // and product filters below clear it again.
            isUpdateBill = customerId.equals("00000000-0000-0000-0000-000000000000");
            if(!isFullOnly){
                isUpdateBill = false;
            }

            activeId = 0;
            // Zero or negative IDs are ignored and mean no ID filter.
            if (activeIdEdit.getInt() > 0) {
                activeId = activeIdEdit.getInt();
            }

            // Without this permission PriceNet is hidden, and its visibility later becomes the
            // isShowTotal extra.
            if (BillingUtils.canView("activation_options") == false) {
                findOption("PriceNet").visible = false;
            }
            if (isCheckBill == false) {
                findOption("Bill").visible = false;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc307", e);
            return;
        }
        printOptions = options;
        String newSql = "";
        try {

            // The summary mode hides per-activation detail columns and shows the grouped count. In
            // both modes storeRows runs after this mode's visibility flags are set.
            if (isDetailsBill == false) {
                findOption("State").visible = !isFullOnly;
                findOption("ID").visible = false;
                findOption("Date").visible = false;
                findOption("Name").visible = false;
                findOption("Qty").visible = true;
                findOption("Modify").visible = false;
                findOption("Version").visible = false;
                findOption("Phone").visible = false;
                findOption("Email").visible = false;
                findOption("Notes").visible = false;
                findOption("Country").visible = false;
                findOption("DateKey").visible = false;
                ReportPreview.storeRows(printOptions);
            } else {
                findOption("State").visible = !isFullOnly;
                findOption("Qty").visible = false;
                ReportPreview.storeRows(printOptions);
            }

            if(customerId.equals("00000000-0000-0000-0000-000000000000")){
                // With no customer picked, the GUID value comes from ActivationUtil and goes into
                // IN (...) without added quotes, so it must already be a valid list. An empty or
                // all-zero value shows a message and returns without opening the preview.
                customerId = ActivationUtil.getSelectedCustomerGuid();
                if(customerId.equals("00000000-0000-0000-0000-000000000000") || customerId.equals("")){
                    AppUtil.showMessage(R.string.meg_check_customer);
                    return;
                }
            } else {
                customerId = "'" + customerId + "'";
            }
            String newWhere2;
            newWhere2 = " where CustomerGUID in (" + customerId + ") ";
            // Rows with IsBlockFull set are always excluded, whatever other filters apply.
            newWhere2 += " and (IsBlockFull = 0) ";

            if (activeId != 0) {
                newWhere2 += " and ID = "+Integer.toString(activeId);
                isUpdateBill = false;
            }

            if (userGuid.equals("00000000-0000-0000-0000-000000000000") == false) {
                newWhere2 += " and UserGUID = '" + userGuid + "' ";
                isUpdateBill = false;
            }

            if (productName.equals("") == false) {
                newWhere2 += " and (AppID = '" + productName + "') ";
                isUpdateBill = false;
            }

            if (isFullOnly) {
                // In LIKE, '_' matches exactly one character, so 'full_%' needs at least one
                // character after "full"; plain 'full' is listed separately.
                newWhere2 += " and (Key1 <> '') and (IsBlock = 0) and " +
                        "(Bills like 'full_%' or Bills = 'full' or Bills = 'pos' or Bills = 'acc' or Bills = 'accpos' or Bills = 'server') ";
            }

            if(isDetailsBill){
                // Details Bill
                newSql = " select '' as Customer, ID, Date, Modify, Version, Customer as Name, 1 as Qty, '' as SystemName, '' as Type, Price, '' as PriceNet, '' as Bill, '' as State, '' as User, Phone, Email, Notes, Country, AppID, Bills, CustomerGUID, UserGUID, IsBlock, DateKey, Agent  from activates "+newWhere2;
                // Sorting by CustomerGUID first is required: the preview starts a new header
                // whenever the GUID changes, so unsorted rows would repeat headers. Apps listed in
                // the CASE come in fixed order, and unlisted ones sort last with rank 1000.
                newSql += " order by CustomerGUID, ";
                newSql += " case AppID    when 'com.taldavik.windows' then 1    when 'com.taldavik.account' then 2    when 'com.taldavik.business' then 3    when 'com.taldavik.pos' then 4    when 'com.taldavik.smartpos' then 5    when 'com.taldavik.distribution' then 6    when 'com.taldavik.waiter' then 7    when 'com.taldavik.menu' then 8    when 'com.taldavik.delivery' then 9    when 'com.taldavik.admin' then 10    when 'com.taldavik.orders' then 11    when 'com.taldavik.display' then 12    else 1000  end, ";
                newSql += " Modify DESC, ID ";
            } else {
                // Items Option
                newSql = " select '' as Customer, '' as ID, '' as Date, '' as Modify, '' as Version, '' as Name, count(*) as Qty, '' as SystemName, '' as Type, Price, '' as PriceNet, '' as Bill, '' as State, '' as User, '' as Phone, '' as Email, '' as Notes, '' as Country, AppID, Bills, CustomerGUID, '00000000-0000-0000-0000-000000000000' as UserGUID, IsBlock, '' as DateKey, '' as Agent  from activates "+newWhere2;
                // Price is a group key, so activations with different stored prices become
                // separate rows and each is priced on its own.
                newSql += " group by AppID, Bills, CustomerGUID, IsBlock, Price ";
                newSql += " order by CustomerGUID, ";
                newSql += " case AppID    when 'com.taldavik.windows' then 1    when 'com.taldavik.account' then 2    when 'com.taldavik.business' then 3    when 'com.taldavik.pos' then 4    when 'com.taldavik.smartpos' then 5    when 'com.taldavik.distribution' then 6    when 'com.taldavik.waiter' then 7    when 'com.taldavik.menu' then 8    when 'com.taldavik.delivery' then 9    when 'com.taldavik.admin' then 10    when 'com.taldavik.orders' then 11    when 'com.taldavik.display' then 12    else 1000  end , ";
                newSql += " Bills ";
            }
            Intent intent = new Intent(this, SalesActivePreview.class);
            intent.putExtra("typeReport", AppUtil.getString(R.string.activation_report));
            intent.putExtra("dateFrom", dateFrom);
            intent.putExtra("dateTo", dateTo);
            intent.putExtra("currencyReport", "");
            intent.putExtra("searchReport", customerName);
            intent.putExtra("sql", newSql);
            // These extra names must match the keys that SalesActivePreview reads.
            intent.putExtra("isUpdateBill", isUpdateBill);
            intent.putExtra("isCheckBill", isCheckBill);
            intent.putExtra("isAutoPrice", autoPriceCheck.isChecked() && AppContext.activation.agentMode);
            intent.putExtra("isShowTotal", findOption("PriceNet").visible);
            startActivity(intent);
        } catch (Exception e) {
            ArbGlobal.addError("Acc307", e);
            return;
        }
    }

    @Override
    public final void setEndHistory(){
        super.setEndHistory();
        // Restores the customer selection from the history GUID unless it is all zeros.
        if(guid.equals("00000000-0000-0000-0000-000000000000") == false){
            customersEdit.setGUID(guid);
        }
    }


    @Override
    public final void finish() {
        try {
            // If reloadBalance throws, quit is skipped and the error is only logged.
            AppUtil.AppRestarter.reloadBalance("report");
            quit();
        } catch (Exception e) {
            ArbGlobal.addError("DB202", e);
        }
    }


}
