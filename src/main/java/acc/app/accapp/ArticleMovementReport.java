/*
 * Builds the article movement report from the filter widgets on the form and hands the resulting
 * queries to ArticleMovementPreview through an Intent. startReport binds and fills every filter
 * widget, and it must run before saveAndApply, which reads them. saveAndApply then either builds
 * one call to a stored procedure or builds two plain SQL queries. The first query lists movement
 * rows in the date range. The second totals quantities per material and store before the start
 * date. onOptionsLoaded declares one report column per alias selected by the first query, in the
 * same order. setEndHistory puts a remembered material back into the material filter.
 */
package acc.app.accapp;

import app.main.GeneralReportActivity;
import app.main.AppContext;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.CustomersEdit;
import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialsEdit;
import acc.app.acclib.StoresEdit;
import acc.app.acclib.UnitySpinner;
import acc.app.acclib.UsersEdit;
import acc.db.arbdatabase.SqlText;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class ArticleMovementReport extends GeneralReportActivity {

    /**
     * Filter editors bound in startReport; each supplies a GUID, or a report GUID, that becomes a
     * procedure argument or a where clause.
     */
    public GroupsEdit groupsEdit;
    public MaterialsEdit materialsEdit;
    public AccountsEdit accountsEdit;

    public StoresEdit storesEdit;
    public CustomersEdit customersEdit;
    /**
     * Bound to the editEditor view and filters on Bills.EditorGUID, separately from the inherited
     * usersEdit, which filters on Bills.UserGUID.
     */
    public UsersEdit editorEdit;
    /**
     * getUnity() is spliced directly into the CASE expressions of the SQL branch, while getIndex()
     * minus one is sent to the stored procedure.
     */
    public UnitySpinner unitySpinner;
    public CostEdit costEdit;
    /**
     * Read only when the Intent is built and forwarded as isEffectPrice; no query text depends on
     * it.
     */
    public CheckBox effectPriceCheck;
    /**
     * Its state is used twice: as a stored procedure argument and as the isPreviousBalance extra
     * for the preview.
     */
    public CheckBox previousBalanceCheck;
    /**
     * Its GUID reaches only the stored procedure call; the SQL branch never reads it, which fits
     * startReport showing the currency layout only when useStoredProcedure is set.
     */
    public CurrencySpinner currencySpinner;

    @Override
    public final int getLayoutId() {
        // Sets reportKey as a side effect, so whatever reads reportKey sees this value only after
        // the layout id has been requested.
        reportKey = "article_movement_report";
        return R.layout.article_movement_report;
    }

    @Override
    public final int getTitleId() {
        return R.string.article_movement_report;
    }

    @Override
    public final void saveAndApply(boolean alternateLang) {
        // The base class runs first; if checkSourcesSelected then returns true, the method exits
        // before any query or Intent is built.
        super.saveAndApply(alternateLang);
        try {
            if (checkSourcesSelected()) return;
            // Column suffix for localized names, used for material, bill type, store, cost and
            // user names and for the sort order of the SQL branch.
            String lang = AppDatabase.getNameColumn();
            if (alternateLang) {
                lang = AppDatabase.getAlternateNameColumn();
            }
            // dateTo comes from getDateEnd rather than getDate, and it is compared with <= in the
            // movement filter.
            dateFrom = startDateEdit.getDate();
            dateTo = endDateEdit.getDateEnd();
            String groupGUID = groupsEdit.getReportGUID();
            String materialGUID = materialsEdit.getGUID();
            String storeGUID = storesEdit.getReportGUID();
            String userGUID = usersEdit.getGUID();
            String editorGUID = editorEdit.getGUID();
            String costGUID = costEdit.getReportGUID();
            String accountGUID = accountsEdit.getGUID();
            String custGUID = customersEdit.getGUID();
            String unity = unitySpinner.getUnity();
            int effectiveUnit = unitySpinner.getIndex();
            boolean previousBalance = previousBalanceCheck.isChecked();
            String currencyGUID = currencySpinner.getGUID();
            String sql = "";
            String sql2 = "";
            // Runs before either query is built, with the group, material, currency and cost
            // widgets.
            applyGroupFilter(groupsEdit, materialsEdit, currencySpinner, costEdit);
            // In this branch sql2 stays empty, so the preview receives only the procedure call.
            if (useStoredProcedure) {
                // Arguments are positional, so this order must match the procedure's parameter
                // list exactly; dates are quoted raw and the GUIDs go through SqlText.quoteGuid.
                sql = "EXECUTE proArticleMovementReport '" + dateFrom + "', '" + dateTo + "' ";
                sql += ", " + SqlText.quoteGuid(accountGUID);
                sql += ", " + SqlText.quoteGuid(custGUID);
                sql += ", " + SqlText.quoteGuid(storeGUID);
                sql += ", " + SqlText.quoteGuid(groupGUID);
                sql += ", " + SqlText.quoteGuid(materialGUID);
                sql += ", " + SqlText.quoteGuid(userGUID);
                sql += ", " + SqlText.quoteGuid(costGUID);
                sql += ", " + SqlText.quoteGuid(currencyGUID);
                sql += ", " + SqlText.booleanToSql(alternateLang);
                sql += ", " + SqlText.quoteUnicode(getReportTitle());
                sql += ", " + SqlText.booleanToSql(true);
                sql += ", " + SqlText.quoteUnicode(getLang(R.string.previous_balance));
                // The spinner index is shifted down by one before it is passed; the SQL branch
                // uses getUnity() instead.
                sql += ", " + Integer.toString(effectiveUnit - 1);
                sql += ", " + SqlText.quoteGuid("00000000-0000-0000-0000-000000000000");
                sql += ", " + SqlText.booleanToSql(previousBalance);
                sql += ", " + SqlText.quoteGuid(editorGUID);

            } else {
                // Each row is one bill item, and its quantity and price are expressed in the unit
                // picked in unitySpinner. Worked example for QtyIn: an input bill item with Qty 12
                // and a chosen unity of 1 with Unit2Fact 6 gives 12 / 6 = 2, and the same row
                // gives QtyOut 0. For PriceIn, take Price 5, Qty 10, Extra 2, Disc 0, an item
                // unity of 0 (factor 1) and a chosen Unit2Fact of 6: 5 + 2 / (10 / 1) = 5.2,
                // divided by 1, times 6 = 31.2. A Qty of 0 makes the Extra/Disc share 0.
                sql = " select Materials.Code as MaterialCode," +
                        " Materials." + lang + " as MaterialName," +
                        " Bills.Date, Bills.Number as BillNumber," +
                        " BillsPatternsGUID, BillsPatterns.IsInput as IsInput," +
                        " BillsPatterns." + lang + " as BillName, " +
                        " Case " + unity + "" +
                        "   When 1 then Materials.Unit2" +
                        "    When 2 then Materials.Unit3" +
                        "    When 3 then Materials.Unit4" +
                        "    When 4 then Materials.Unit5" +
                        "    else Materials.Unity " +
                        " end as Unity, " +

                        " Case BillsPatterns.IsInput" +
                        "    When 1 then BillItems.Qty" +
                        "    else 0 " +
                        " end  / Case " + unity + "" +
                        "   When 1 then Materials.Unit2Fact" +
                        "    When 2 then Materials.Unit3Fact" +
                        "    When 3 then Materials.Unit4Fact" +
                        "    When 4 then Materials.Unit5Fact" +
                        "    else 1 " +
                        " end " +
                        " as QtyIn, " +

                        " Case " + unity + "" +
                        "       When 1 then Materials.Unit2Fact" +
                        "        When 2 then Materials.Unit3Fact" +
                        "        When 3 then Materials.Unit4Fact" +
                        "        When 4 then Materials.Unit5Fact" +
                        "        else 1 " +
                        " end " +
                        " *(Case BillsPatterns.IsInput" +
                        "    When 1 then BillItems.Price +" +
                        "        case BillItems.Qty " +

                        "            When 0 then 0 " +

                        "            else (BillItems.Extra-BillItems.Disc)/" +
                        "                (BillItems.Qty/" +

                        "                   case BillItems.Unity" +
                        "                        when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end" +
                        "                        when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end" +
                        "                        when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end" +
                        "                        when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end" +
                        "                    else 1" +
                        "            end" +
                        "           )" +
                        "        end" +
                        "    else 0 " +
                        " end " +
                        "  /  case BillItems.Unity" +
                        "    When 1 then Materials.Unit2Fact" +
                        "    When 2 then Materials.Unit3Fact" +
                        "    When 3 then Materials.Unit4Fact" +
                        "    When 4 then Materials.Unit5Fact" +
                        "    else 1 " +
                        " end" +
                        " ) as PriceIn, " +

                        " Case BillsPatterns.IsInput" +
                        "    When 0 then BillItems.Qty" +
                        "    else 0 " +
                        " end  / Case " + unity + "" +
                        "   When 1 then Materials.Unit2Fact" +
                        "    When 2 then Materials.Unit3Fact" +
                        "    When 3 then Materials.Unit4Fact" +
                        "    When 4 then Materials.Unit5Fact" +
                        "    else 1 " +
                        " end " +
                        " as QtyOut, " +

                        " Case " + unity + "" +
                        "   When 1 then Materials.Unit2Fact" +
                        "    When 2 then Materials.Unit3Fact" +
                        "    When 3 then Materials.Unit4Fact" +
                        "    When 4 then Materials.Unit5Fact" +
                        "    else 1 " +
                        " end " +
                        " *( " +
                        " Case BillsPatterns.IsInput" +
                        "    When 0 then BillItems.Price " +
                        " +case BillItems.Qty" +
                        "       When 0 then 0" +
                        "       else (BillItems.Extra-BillItems.Disc)/" +
                        "       (BillItems.Qty/case BillItems.Unity" +
                        "         when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end" +
                        "        when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end" +
                        "        when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end" +
                        "        when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end" +
                        "        else 1" +
                        "       end)" +
                        "     end " +
                        "   else 0 " +
                        " end " +
                        "/  case BillItems.Unity" +
                        "    When 1 then Materials.Unit2Fact" +
                        "    When 2 then Materials.Unit3Fact" +
                        "    When 3 then Materials.Unit4Fact" +
                        "    When 4 then Materials.Unit5Fact" +
                        "    else 1 " +
                        " end ) as PriceOut, " +
                        " 0 as Balance, 0 as Price ,"

                        + " Stores." + lang + " as StoreName ,"
                        + " Coalesce(Cost." + lang + " ,'') as CostName ,"
                        + " Coalesce(Users." + lang + ", '') as UserName ,"

                        + " Materials.GUID as MaterialGUID,"
                        + " Bills.Guid as BillGUID,"
                        + " BillItems.StoreGUID as StoreGUID,"
                        + " Bills.Total as BillTotal,"
                        + " Bills.TotalNet as BillTotalNet ,"
                        + " BillItems.VAT ,"
                        + " BillsPatterns.IsAffectCostPrice,"
                        + " 0 as BackColor, 0 as FontColor "

                        + " from BillItems "
                        + " inner join Bills on Bills.Guid = BillItems.ParentGUID "
                        + " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID "
                        + " inner join Materials on Materials.Guid = BillItems.MaterialGUID "
                        + " inner join Stores on Stores.Guid = BillItems.StoreGUID "
                        + " left join Users on Users.Guid = Bills.UserGUID "
                        + " left join Cost on Cost.GUID = BillItems.CostGUID ";
                // The date bounds and the IsRecycleBin and IsPosted conditions are always applied;
                // the clauses after them are added only when the matching selection differs from
                // the all-zero GUID.
                String sqlFilter = " where Bills.Date >= '" + dateFrom + "'";
                sqlFilter += " and Bills.Date <= '" + dateTo + "'";
                sqlFilter += " and (Bills.IsRecycleBin = 0) ";
                sqlFilter += " and (Bills.IsPosted = 1) ";
                // Group, store and cost filters become IN lists built by AppContext from the
                // chosen GUID, while material, user, editor, customer and account use a single
                // equality.
                if (!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sqlFilter += " and (Materials.GroupGUID in (" + AppContext.getGroupsGUIDs(groupGUID) + ")) ";
                if (!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sqlFilter += " and BillItems.MaterialGUID = " + SqlText.quoteGuid(materialGUID);
                if (!storeGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sqlFilter += " and (BillItems.StoreGUID in (" + AppContext.getStoresGUIDs(storeGUID, true) + ")) ";
                if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sqlFilter += " and Bills.UserGUID = " + SqlText.quoteGuid(userGUID);
                if (!editorGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sqlFilter += " and Bills.EditorGUID = " + SqlText.quoteGuid(editorGUID);
                if (!costGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sqlFilter += " and (BillItems.CostGUID in (" + AppContext.getCostGUIDs(costGUID, true) + ")) ";
                if (!custGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sqlFilter += " and (Bills.CustGUID = " + SqlText.quoteGuid(custGUID) + ")";
                if (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sqlFilter += " and (Bills.CustAccGUID = " + SqlText.quoteGuid(accountGUID) + ")";
                // An empty pattern list adds no bill-type restriction, so every bill pattern is
                // included.
                String patternsGUIDs = getPatternsGUIDs();
                if (!patternsGUIDs.equals(""))
                    sqlFilter += " and BillsPatternsGUID" + " in (" + patternsGUIDs + ")";

                sql += sqlFilter;
                // Drops rows whose chosen unit factor is 0; that factor is the divisor of QtyIn
                // and QtyOut above. It is appended after sqlFilter, so it must stay before the
                // order by clause.
                sql += "and (Case " + unitySpinner.getUnity() + ""
                        + "   When 1 then Materials.Unit2Fact"
                        + "    When 2 then Materials.Unit3Fact"
                        + "    When 3 then Materials.Unit4Fact"
                        + "    When 4 then Materials.Unit5Fact"
                        + "    else 1 " + " end <> 0)";
                // Sorting by material name, then store, date, bill number and pattern order keeps
                // each material's movements together in time order for the preview.
                sql += " order by Materials." + lang + ", Stores." + lang + ""
                        + ", Bills.Date, Bills.Number, BillsPatterns.Ord";

                // Balances before the start date
                sqlFilter = " where Bills.Date < '" + dateFrom + "'";
                // The opening balance query keeps only the store, cost, group and material
                // filters. The user, editor, customer, account and bill pattern filters from the
                // movement query are not applied here.
                sqlFilter += " and (Bills.IsRecycleBin = 0) ";
                sqlFilter += " and (Bills.IsPosted = 1) ";

                if (!storeGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sqlFilter += " and (BillItems.StoreGUID in (" + AppContext.getStoresGUIDs(storeGUID, true) + ")) ";
                if (!costGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sqlFilter += " and (BillItems.CostGUID in (" + AppContext.getCostGUIDs(costGUID, true) + ")) ";
                if (!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sqlFilter += " and (Materials.GroupGUID in (" + AppContext.getGroupsGUIDs(groupGUID) + ")) ";

                // Groups every bill item dated before dateFrom per material and store. It sums raw
                // input quantity, input quantity times price as TotalIn, and raw output quantity.
                // Unlike the movement query, it makes no unit conversion.
                sql2 = " select Materials.GUID as MaterialGUID, "
                        + " sum( "
                        + " Case BillsPatterns.IsInput "
                        + "   When 1 then BillItems.Qty "
                        + "   else 0 "
                        + " end) as QtyIn, "
                        + " sum( "
                        + " Case BillsPatterns.IsInput "
                        + "   When 1 then BillItems.Qty "
                        + "   else 0 "
                        + " end * "
                        + " Case BillsPatterns.IsInput "
                        + "   When 1 then BillItems.Price "
                        + "   else 0 "
                        + " end) as TotalIn, "
                        + " sum( "
                        + " Case BillsPatterns.IsInput "
                        + "   When 0 then BillItems.Qty "
                        + "   else 0 "
                        + " end) as QtyOut, "
                        + " BillItems.StoreGUID as StoreGUID "

                        + " from BillItems "
                        + " inner join Bills on Bills.Guid = BillItems.ParentGUID "
                        + " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID "
                        + " inner join Materials on Materials.Guid = BillItems.MaterialGUID "

                        + (!materialGUID.equals("00000000-0000-0000-0000-000000000000") ? (sqlFilter + " and BillItems.MaterialGUID = " + SqlText.quoteGuid(materialGUID)) :
                        sqlFilter);

                // The group keys are the two non-aggregated columns selected above, MaterialGUID
                // and StoreGUID.
                sql2 += " group by Materials.GUID, BillItems.StoreGUID ";
            }
            // Set on the inherited field before the preview Intent is filled in.
            reportType = getLang(R.string.article_movement_preview);
            Intent intent = new Intent(this, ArticleMovementPreview.class);
            // Both query strings travel as extras even when sql2 is empty; putReportExtras
            // receives the Intent last, after every extra is in place.
            intent.putExtra("sql", sql);
            intent.putExtra("sql2", sql2);
            intent.putExtra("isEffectPrice", effectPriceCheck.isChecked());
            intent.putExtra("isPreviousBalance", previousBalance);
            putReportExtras(intent, alternateLang);
        } catch (Exception e) {
            // Any exception while building the queries or the Intent is passed to
            // ArbGlobal.addError under the code Acc212 and is not rethrown.
            ArbGlobal.addError("Acc212", e);
        }
    }

    @Override
    public final void onOptionsLoaded() {
        // Options are added in the same order as the aliases selected by the SQL branch, and each
        // option name equals one alias. A column added or removed in the query needs the matching
        // option here.
        addPriceOption(1.5, R.string.material_code, "MaterialCode").isEnabled = false;
        addPriceOption(2, R.string.materials, "MaterialName");
        addSpecialOption(2, R.string.acc_date, "Date");
        addLabelOption("BillNumber");
        addLabelOption("BillsPatternsGUID");
        addLabelOption("IsInput");
        addPriceOption(2, R.string.type_bill, "BillName");
        // Whether Unity is a label or a disabled price column follows the same getMaxColumns test
        // that startReport uses to show the unity layout.
        if (AppOptions.getMaxColumns() < 2)
            addLabelOption("Unity");
        else
            addPriceOption(1, R.string.unity, "Unity").isEnabled = false;
        addFixedOption(R.string.qty_in, "QtyIn");
        addSwitchOption(R.string.price_in, "PriceIn");
        addFixedOption(R.string.qty_out, "QtyOut");
        addSwitchOption(R.string.price_out, "PriceOut");
        // Balance and Price are selected as constant 0 in the query, so these options only reserve
        // the columns.
        addFixedOption(R.string.amount_balance, "Balance");
        addSwitchOption(R.string.price, "Price");
        addPriceOption(1, R.string.store, "StoreName").isEnabled = false;
        // Same canManageStock test that startReport uses for the cost layout; without it CostName
        // is added only as a label.
        if (AppOptions.canManageStock())
            addPriceOption(1, R.string.cost_center, "CostName").isEnabled = false;
        else
            addLabelOption("CostName");
        addPriceOption(1, R.string.user, "UserName").isEnabled = false;
        // The GUID, total, VAT, cost-price flag and colour columns are registered only as label
        // options.
        addLabelOption("MaterialGUID");
        addLabelOption("BillGUID");
        addLabelOption("StoreGUID");
        addLabelOption("BillTotal");
        addLabelOption("BillTotalNet");
        addLabelOption("VAT");
        addLabelOption("IsAffectCostPrice");
        addLabelOption("BackColor");
        addLabelOption("FontColor");
    }

    @Override
    public void startReport(View view) {
        // The base setup runs before any widget lookup, and each editor is found and then loaded.
        // saveAndApply reads these fields, so it depends on this method having run.
        super.startReport(view);
        groupsEdit = (GroupsEdit) view.findViewById(R.id.editGroups);
        groupsEdit.loadGroups(this, false);
        materialsEdit = (MaterialsEdit) view.findViewById(R.id.editMaterials);
        materialsEdit.loadMaterials(this, false);
        accountsEdit = (AccountsEdit) view.findViewById(R.id.editAccounts);
        accountsEdit.loadViewAccounts(this);
        customersEdit = (CustomersEdit) view.findViewById(R.id.editCustomers);
        customersEdit.loadCustomers(this);
        editorEdit = (UsersEdit) view.findViewById(R.id.editEditor);
        editorEdit.loadUsers(this);
        storesEdit = (StoresEdit) view.findViewById(R.id.editStores);
        storesEdit.loadStores(this);
        unitySpinner = (UnitySpinner) view.findViewById(R.id.spinnerUntis);
        unitySpinner.fillUnityItems(this);
        costEdit = (CostEdit) view.findViewById(R.id.editCost);
        costEdit.loadCosts(this);
        currencySpinner = (CurrencySpinner) view.findViewById(R.id.spinnerCurrency);
        currencySpinner.loadCurrencies(this, false, false);
        effectPriceCheck = (CheckBox) view.findViewById(R.id.checkEffectPrice);
        previousBalanceCheck = (CheckBox) view.findViewById(R.id.checkPreviousBalance);
        // The currency layout is shown only when both isPartCurrency and useStoredProcedure hold,
        // since the currency GUID is used only in the procedure call.
        if (AppOptions.isPartCurrency && useStoredProcedure)
            view.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);
        if (AppOptions.getMaxColumns() < 2)
            view.findViewById(R.id.layoutUnity).setVisibility(View.VISIBLE);
        // When stock management is off, the cost layout is not made visible and the cost editor's
        // tag is cleared.
        if (AppOptions.canManageStock())
            view.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
        else
            costEdit.setTag(null);
        addSourcesReport("", true, false, false, false, false);

    }

    // Restores the selected material from the history
    @Override
    public final void setEndHistory() {
        super.setEndHistory();
        // guid takes priority over materialGuid; when both equal the all-zero GUID, the material
        // editor is left as it was.
        if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
            materialsEdit.setGUID(guid);
        } else if (!materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
            materialsEdit.setGUID(materialGuid);
        }
    }
}
