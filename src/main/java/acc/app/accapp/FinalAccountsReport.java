/*
 * Builds the final-accounts report screen. It collects filter choices (account, stores, price,
 * price policy, cost, currency, level and three checkboxes), turns them into one SQL string, and
 * hands that string with the chosen settings to FinalAccountsPreview through an Intent.
 * startReport binds the widgets and then calls startPart, which loads bill and bond patterns into
 * a sources panel. saveAndApply reads the widgets that startReport binds, so startReport must run
 * first. The SQL either executes the proFinalAccounts stored procedure or, when useStoredProcedure
 * is false, runs a grouped query over posted entry bonds.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.QueryHelper;
import app.main.GeneralReportActivity;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.PricePolicySpinner;
import acc.app.acclib.PriceSpinner;
import acc.app.acclib.StoresEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.SqlText;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class FinalAccountsReport extends GeneralReportActivity {

    public AccountsEdit accountsEdit;
    public PriceSpinner priceSpinner;
    public PricePolicySpinner pricePolicySpinner;
    public CheckBox emptyAccountsCheck;
    public CheckBox negativeBalanceCheck;
    public CheckBox viewAccDetailsCheck;
    public CostEdit costEdit;
    public ArbDBEditText levelEdit;
    public TextView pricePolicyText;
    /**
     * Filled by startPart in query order (Type, Ord, name), with one element for each returned
     * row.
     */
    public PatternItem[] billsPatterns;
    public PatternItem[] bondsPatterns;
    public CurrencySpinner currencySpinner;
    public StoresEdit storesEdit;


    /**
     * Holds one pattern row. A guid and name both set to "" mark a pattern the restricted user may
     * not view, so the entry still keeps its slot in the array.
     */
    public final class PatternItem {
        public String guid = "";
        public String name = "";
    }

    @Override
    public final int getTitleId() {
        return R.string.final_accounts;
    }

    @Override
    public final int getLayoutId() {
        // Sets reportName as a side effect, so the report name is assigned whenever the layout id
        // is requested.
        reportName = "final_accounts";
        return R.layout.final_accounts_report;
    }

    @Override
    public final void onOptionsLoaded() {
        // Registers the report columns under the same names the SQL aliases use: TotalDebit,
        // Debit1..Debit5, AccName2, then the credit side, then four label columns. This gives each
        // query column a matching option, and saveAndApply later finds Debit2..5 and Credit2..5 by
        // these names to enable or disable them.
        addFilterOption(1.0, R.string.total_debit, "TotalDebit");
        addFilterOption(1.0, R.string.detailing_1, "Debit1");
        addFilterOption(1.0, R.string.detailing_2, "Debit2");
        addFilterOption(1.0, R.string.detailing_3, "Debit3");
        addFilterOption(1.0, R.string.detailing_4, "Debit4");
        addFilterOption(1.0, R.string.detailing_5, "Debit5");
        addPriceOption(2.0, R.string.accounts, "AccName2");
        addFilterOption(1.0, R.string.total_credit, "TotalCredit");
        addFilterOption(1.0, R.string.detailing_1, "Credit1");
        addFilterOption(1.0, R.string.detailing_2, "Credit2");
        addFilterOption(1.0, R.string.detailing_3, "Credit3");
        addFilterOption(1.0, R.string.detailing_4, "Credit4");
        addFilterOption(1.0, R.string.detailing_5, "Credit5");
        addPriceOption(2.0, R.string.accounts, "AccName1");
        addLabelOption("AccGUID2");
        addLabelOption("AccGUID1");
        addLabelOption("BackColor");
        addLabelOption("FontColor");
    }

    @Override
    public void startReport(View view) {
        super.startReport(view);

        pricePolicyText = view.findViewById(R.id.textPricePolicy);

        accountsEdit = view.findViewById(R.id.editAccounts);
        // Limits the account picker to accounts whose Type is 2 and preselects a fixed account
        // GUID.
        accountsEdit.loadAccounts(this, " (Type = 2) ");
        accountsEdit.setGUID("57CD48F6-B213-4717-A425-90068E56EFCD");

        storesEdit = view.findViewById(R.id.editStores);
        storesEdit.loadStores(this);

        priceSpinner = view.findViewById(R.id.spinnerPrice);
        // Index 0 of the price spinner is the case that uses the price policy, as both the
        // listener below and saveAndApply test.
        priceSpinner.fillPriceItems(this, true);
        priceSpinner.setSelection(0);

        currencySpinner = view.findViewById(R.id.spinnerCurrency);
        currencySpinner.loadCurrencies(this, false, false);

        costEdit = view.findViewById(R.id.editCost);
        costEdit.loadCosts(this);
        // The cost selector is shown only when stock management is allowed; otherwise its tag is
        // cleared.
        if (AppOptions.canManageStock())
            view.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
        else
            costEdit.setTag(null);

        // The currency choice is shown only when partial currency is on and the stored procedure
        // path is used, which is the path that sends a currency GUID in the SQL.
        boolean isSync = (AppOptions.isPartCurrency && useStoredProcedure);
        if (isSync)
            view.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);

        // The store filter and the account-details checkbox appear only on the stored procedure
        // path, the only one that puts their values into the SQL.
        if (useStoredProcedure) {
            QueryHelper.setViewsVisibility(view, R.id.layoutStores, View.VISIBLE, R.id.layoutViewAccDetails, View.VISIBLE);
        }

        priceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Price index 0 enables the policy spinner and its label, with items drawn in
                // black. Any other index disables them and grays the items.
                if (priceSpinner.getIndex() == 0) {
                    pricePolicySpinner.setEnabled(true);
                    pricePolicyText.setEnabled(true);
                    // black
                    pricePolicySpinner.adapter.setColor(0xFF000000);
                } else {
                    pricePolicySpinner.setEnabled(false);
                    pricePolicyText.setEnabled(false);
                    // gray
                    pricePolicySpinner.adapter.setColor(0xFFA0A0A0);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        pricePolicySpinner = view.findViewById(R.id.spinnerPricePolicy);
        pricePolicySpinner.fillPolicyItems(this);
        // The default policy selection is index 2.
        pricePolicySpinner.setSelection(2);

        emptyAccountsCheck = view.findViewById(R.id.checkEmptyAccounts);
        negativeBalanceCheck = view.findViewById(R.id.checkNegativeBalance);
        viewAccDetailsCheck = view.findViewById(R.id.checkViewAccDetails);
        levelEdit = view.findViewById(R.id.editLevel);

        // Runs last, so the options panel is built after all widgets are bound.
        startPart();
    }

    @Override
    public final void saveAndApply(boolean isPreview) {
        super.saveAndApply(isPreview);
        try {
            // Stops without building SQL if the user lacks permission for the chosen price. When
            // index 0 uses a price policy, permission for that policy is also required.
            if (!priceSpinner.checkPermission())
                return;
            if (priceSpinner.getIndex() == 0 && !pricePolicySpinner.checkPermission())
                return;

            int levelCount = levelEdit.getInt();
            ArbGlobal.addMes(Integer.toString(levelCount));
            // Clamps the level to 1..5: 0 or a negative value becomes 1, 7 becomes 5, and the
            // clamped value is written back into the edit.
            if (levelCount <= 1) levelCount = 1;
            else if (levelCount > 5) levelCount = 5;
            levelEdit.setInt(levelCount);

            // Enables detail columns up to the level and disables the rest. With level 3,
            // Debit2/Credit2 and Debit3/Credit3 are enabled while levels 4 and 5 are disabled;
            // with level 1 the first loop does nothing.
            for (int i = 2; i <= levelCount; i++) {
                findOption("Credit" + Integer.toString(i)).enabled = true;
                findOption("Debit" + Integer.toString(i)).enabled = true;
            }
            for (int i = (levelCount + 1); i <= 5; i++) {
                findOption("Credit" + Integer.toString(i)).enabled = false;
                findOption("Debit" + Integer.toString(i)).enabled = false;
            }

            // Stores the rows only after the enabled flags are set, so the stored option state
            // matches the current level.
            ReportPreview.storeRows(options);

            String costGUID = costEdit.getReportGUID();
            dateFrom = startDateEdit.getDate();
            dateTo = endDateEdit.getDateEnd();
            String fieldName = priceSpinner.getGUID();
            int indexCost = pricePolicySpinner.getIndex();
            boolean isCostField = true;
            // A price GUID of "PriceNull" keeps isCostField true and leaves the field name
            // unchanged. Any other GUID, for example "Price1", becomes "Materials.Price1" with
            // isCostField false.
            if (!fieldName.equals("PriceNull")) {
                fieldName = "Materials." + fieldName;
                isCostField = false;
            }
            String reportSql;

            applyCustomerFilter(null, accountsEdit, currencySpinner, costEdit);

            if (useStoredProcedure) {
                int typePrice = priceSpinner.getIndex();
                // For index 0, the price type is shifted past all price items by the policy index.
                // With 5 price items and policy index 2, typePrice = 0 + 5 + 2 = 7; other indices
                // pass through unchanged.
                if (typePrice == 0) typePrice += priceSpinner.getCount() + pricePolicySpinner.getIndex();
                ArbGlobal.addMes("typePrice: " + typePrice);
                // Arguments are positional, so their order must match the proFinalAccounts
                // parameter list. The level is sent as levelCount + 1, for example 4 for level 3.
                reportSql = "EXECUTE proFinalAccounts '" + dateFrom + "', '" + dateTo + "' ";
                reportSql += ", " + SqlText.quoteGuid(accountsEdit.getGUID());
                reportSql += ", " + SqlText.quoteGuid(AppOptions.serverGuid);
                reportSql += ", " + SqlText.quoteGuid(AppOptions.secretGuid);
                reportSql += ", " + SqlText.quoteGuid(storesEdit.getReportGUID());
                reportSql += ", " + Integer.toString(typePrice);
                reportSql += ", " + Integer.toString(levelCount + 1);
                reportSql += ", " + SqlText.quoteGuid(costEdit.getReportGUID());
                reportSql += ", " + SqlText.quoteGuid(currencySpinner.getGUID());
                reportSql += ", " + SqlText.booleanToSql(viewAccDetailsCheck.isChecked());
                reportSql += ", " + SqlText.booleanToSql(emptyAccountsCheck.isChecked());
                reportSql += ", " + SqlText.booleanToSql(negativeBalanceCheck.isChecked());
                reportSql += ", " + Integer.toString(0);
                reportSql += ", " + SqlText.booleanToSql(isPreview);
                reportSql += ", " + Double.toString(0);
                reportSql += ", "  + SqlText.booleanToSql(SettingsActivity.usePriceLastCardReport);
            } else {
                // Fallback query: only posted entries not in the recycle bin, dated between
                // dateFrom and dateTo inclusive.
                String whereRequery = " where EntryBonds.Date >= '" + dateFrom + "' ";
                whereRequery += " and EntryBonds.Date <= '" + dateTo + "' ";
                whereRequery += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";
                // Returns one row per account with only the first detail level filled and every
                // other column zero or constant. This keeps the column list matching the options
                // registered in onOptionsLoaded.
                reportSql = " select 0 as TotalDebit," +
                        " sum(EntryBondsItems.Credit) as Debit1, 0 as Debit2, 0 as Debit3, 0 as Debit4, 0 as Debit5, " +
                        " Accounts.GUID as AccName2," +
                        " 0 as TotalCredit, sum(EntryBondsItems.Debit) as Credit1, 0 as Credit2, 0 as Credit3, 0 as Credit4, 0 as Credit5," +
                        " '' as AccName1," +
                        " '00000000-0000-0000-0000-000000000000' as AccGUID2, '00000000-0000-0000-0000-000000000000' as AccGUID1, 0 as BackColor, 0 as FontColor from EntryBonds " +
                        " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                        " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
                // When costGUID differs from the all-zero GUID literal, entries are kept only if
                // their cost is that cost or one of its direct children in Cost.
                if (!(costGUID.equals("00000000-0000-0000-0000-000000000000"))) {
                    whereRequery += " and (EntryBondsItems.CostGUID = '" + costGUID + "'";
                    whereRequery += " or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGUID + "'))";
                }
                reportSql += whereRequery;
                reportSql += " group by Accounts.GUID ";
            }

            reportType = getLang(R.string.final_accounts_preview);
            Intent i = new Intent(this, FinalAccountsPreview.class);
            i.putExtra("sql", reportSql);
            // Both totals start as labels ending in ": 0". The preview receives the SQL plus the
            // dates, level, checkbox states and price settings it needs to render the rows.
            i.putExtra("Total00", ((getLang(R.string.total_debit)) + ": 0"));
            i.putExtra("Total01", ((getLang(R.string.total_credit)) + ": 0"));
            i.putExtra("StartDate", dateFrom);
            i.putExtra("EndDate", dateTo);
            i.putExtra("level", levelCount);
            i.putExtra("isEmptyAccounts", emptyAccountsCheck.isChecked());
            i.putExtra("isNegativeBalance", negativeBalanceCheck.isChecked());
            i.putExtra("isCost", isCostField);
            i.putExtra("indexCost", indexCost);
            i.putExtra("fieldPrice", fieldName);
            i.putExtra("costGUID", costGUID);
            putReportExtras(i, isPreview);
        } catch (Exception ex) {
            // Any failure is logged under "Acc239", and the remaining extras are not added.
            ArbGlobal.addError("Acc239", ex);
        }
    }

    @Override
    public final void startPart() {
        try {
            restartButtonMain();

            // Hides the standard options layout and shows the additional one that receives the
            // sources panel.
            findViewById(R.id.layout_options)
                    .setVisibility(View.GONE);

            LinearLayout layoutAdd = findViewById(R.id.layout_options_add);
            layoutAdd.setVisibility(View.VISIBLE);

            // Sorted by Type, Ord, then localized name; each row becomes one PatternItem at the
            // same index.
            String sql = " select GUID, " + AppDatabase.nameField() + " as Name, Type from BillsPatterns ";
            sql += " where IsView = 1 and IsNotPostWarehouses = 0 ";
            sql += " order by Type, Ord, " + AppDatabase.nameField();
            ArbDbCursor billsCursor = null;
            try {
                billsCursor = AppDatabase.getDb().rawQuery(sql);
                int c = billsCursor.getCountRow();
                // The array is sized from the row count before iterating, and i starts at -1 so
                // the first row lands at index 0.
                billsPatterns = new PatternItem[c];
                int i = -1;
                for (billsCursor.moveToFirst(); !billsCursor.isAfterLast(); billsCursor.moveToNext()) {
                    i++;
                    billsPatterns[i] = new PatternItem();
                    billsPatterns[i].guid = billsCursor.getGuid("GUID");
                    billsPatterns[i].name = billsCursor.getStr("Name");
                    billsCursor.getInt("Type");
                    // hide patterns the restricted user may not view
                    if (BillingUtils.userSession.isRestricted)
                        if (!BillingUtils.canView(billsPatterns[i].guid)) {
                            billsPatterns[i].guid = "";
                            billsPatterns[i].name = "";
                        }
                }
            } finally {
                // Closing in finally releases the cursor even if reading a row throws.
                if (billsCursor != null) billsCursor.close();
            }
            sql = " select GUID, " + AppDatabase.nameField() + " as Name, Type from BondsPatterns ";
            sql += " where IsView = 1 ";
            // Bond types 3 and 5 are left out unless the option to show all bond types is set.
            if (!(AppOptions.showAllBondTypes())) {
                sql += " and Type <> " + Integer.toString(3);
                sql += " and Type <> " + Integer.toString(5);
            }
            sql += " order by Type, Ord, " + AppDatabase.nameField();
            ArbDbCursor bondsCursor = null;
            try {
                bondsCursor = AppDatabase.getDb().rawQuery(sql);
                int c = bondsCursor.getCountRow();
                bondsPatterns = new PatternItem[c];
                int i = -1;
                for (bondsCursor.moveToFirst(); !bondsCursor.isAfterLast(); bondsCursor.moveToNext()) {
                    i++;
                    bondsPatterns[i] = new PatternItem();
                    bondsPatterns[i].guid = bondsCursor.getGuid("GUID");
                    bondsPatterns[i].name = bondsCursor.getStr("Name");
                    bondsCursor.getInt("Type");
                    // Same blanking as for bills: restricted users get "" for patterns they may
                    // not view, which keeps positions aligned.
                    if (BillingUtils.userSession.isRestricted)
                        if (!BillingUtils.canView(bondsPatterns[i].guid)) {
                            bondsPatterns[i].guid = "";
                            bondsPatterns[i].name = "";
                        }
                }
            } finally {
                if (bondsCursor != null) bondsCursor.close();
            }

            // Slot 0 holds a freshly generated GUID labelled as entry bonds, followed by bond
            // patterns, then bill patterns. With 2 bonds and 3 bills, n = 6, indices 1-2 are bonds
            // and 3-5 are bills.
            int n = billsPatterns.length + bondsPatterns.length + 1;
            String guids[] = new String[n];
            String names[] = new String[billsPatterns.length + bondsPatterns.length + 1];
            int l = 0;
            guids[l] = ArbSQLGlobal.newGuid();
            names[l] = AppDatabase.getLang(R.string.entry_bonds);
            for (int j = 0; j < bondsPatterns.length; j++) {
                l++;
                guids[l] = bondsPatterns[j].guid;
                names[l] = bondsPatterns[j].name;
            }
            for (int j = 0; j < billsPatterns.length; j++) {
                l++;
                guids[l] = billsPatterns[j].guid;
                names[l] = billsPatterns[j].name;
            }
            for (int j = l + 1; j < n; j++) {
                guids[j] = "";
                names[j] = "";
            }
            // The sources panel is added only if checkPartMain accepts the GUID list.
            if (checkPartMain(guids))
                layoutAdd.addView(getPartMain(AppDatabase.getLang(R.string.billing_sources), guids, names, false, false));

        } catch (Exception ex) {
            // Errors while building the panel are logged under "Acc480", and the layout stays as
            // far as it got.
            ArbGlobal.addError("Acc480", ex);
        }
    }
}
