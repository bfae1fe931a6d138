/*
 * Builds the tax bond report: it collects filter values from the form, turns them into either a
 * stored procedure call or an inline select over posted entry bonds, and passes that SQL to
 * TaxBondPreview. startReport binds and loads the filter widgets first, so saveAndApply can read
 * them later. onOptionsLoaded declares the report columns by the same names the inline query uses
 * as aliases. setEndHistory can then preselect an account in the accounts field.
 */
package acc.app.accapp;

import app.main.AppContext;
import app.main.GeneralReportActivity;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.UsersEdit;
import acc.db.arbdatabase.ArbDbBarcodeEdit;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.AppUtil;
import acc.db.arbdatabase.DbSearchField;
import acc.db.arbdatabase.SqlText;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class TaxBondReport extends GeneralReportActivity {
    // Fields
    public ArbDbBarcodeEdit	bondNumberEdit;
    public AccountsEdit		accountsEdit;
    public UsersEdit			editorEdit;
    public CostEdit			costEdit;
    public CheckBox			effectTax;
    public CheckBox			showRecycleBin;
    public CurrencySpinner	currencySpinner;

    /**
     * Calls super first and then binds each filter widget to its layout id and loads its choices,
     * so every field is ready before saveAndApply reads it.
     */
    @Override
    public void startReport(View view) {
        super.startReport(view);

        bondNumberEdit		= (ArbDbBarcodeEdit) view.findViewById(R.id.editBondNum);
        bondNumberEdit.attach(this);

        accountsEdit		= (AccountsEdit) view.findViewById(R.id.editAccounts);
        accountsEdit.loadViewAccounts(this);

        editorEdit			= (UsersEdit) view.findViewById(R.id.editEditor);
        editorEdit.loadUsers(this);

        costEdit			= (CostEdit) view.findViewById(R.id.editCost);
        costEdit.loadCosts(this);

        effectTax			= (CheckBox) view.findViewById(R.id.checkEffectTax);
        showRecycleBin		= (CheckBox) view.findViewById(R.id.checkShowRecycleBin);

        currencySpinner	= (CurrencySpinner) view.findViewById(R.id.spinnerCurrency);
        currencySpinner.loadCurrencies(this, false, false);

        // The currency row is shown only when both part-currency mode and the stored procedure
        // path are on; the cost row depends on stock management alone.
        if (AppSettings.isPartCurrency && useStoredProcedure) {
            View currencyLayout = view.findViewById(R.id.layoutCurrency);
            currencyLayout.setVisibility(View.VISIBLE);
        }
        if (AppSettings.canManageStock()) {
            View costLayout = view.findViewById(R.id.layoutCost);
            costLayout.setVisibility(View.VISIBLE);
        }

        addSourcesReport("", false, true, false, false, false);
    }

    /**
     * Each column name here matches an alias in the inline select of saveAndApply, so renaming an
     * alias means renaming its option too; entries with visible set to false start hidden.
     */
    @Override
    public final void onOptionsLoaded() {
        addPriceOption(1, R.string.bond_number, "Number");
        addPriceOption(1.5, R.string.type_bond, "TypeBond").visible = false;
        addSpecialOption(1, R.string.acc_date, "Date");
        addPriceOption(2, R.string.account, "AccountName");
        addPriceOption(2, R.string.customer, "CustomerName").visible = false;
        addPriceOption(1.5, R.string.tax_number, "CustomerTax").visible = false;
        addFilterOption(1, R.string.total_before_tax, "BeforeVAT");
        addFilterOption(1, R.string.total_tax, "TotalVAT");
        addFilterOption(1, R.string.total_after_tax, "AfterVAT");
        addFilterOption(1, R.string.debit, "Debit").visible = false;
        addFilterOption(1, R.string.credit, "Credit").visible = false;
        addFilterOption(1, R.string.vat, "VAT").visible = false;
        addPriceOption(1, R.string.cost_center, "CostName").visible = false;
        addPriceOption(1, R.string.reference_number, "NumberRegester").visible = false;
        addPriceOption(1, R.string.notes, "Notes").visible = false;
        addPriceOption(1, R.string.user, "UserName").visible = false;
        addPriceOption(1, R.string.editor, "EditorName").visible = false;

        // Label options name the remaining query columns (GUIDs, recycle flag, bond number,
        // colors) that are not declared as price, filter or special columns above.
        addLabelOption("BondGUID");
        addLabelOption("EntryBondGUID");
        addLabelOption("IsRecycleBin");
        addLabelOption("NumBond");
        addLabelOption("BackColor");
        addLabelOption("FontColor");
    }

    /**
     * If checkSourcesSelected returns true, nothing is built and no preview is prepared; otherwise
     * super.saveAndApply runs before the filter values are read.
     */
    @Override
    public final void saveAndApply(boolean isLatin) {
        if (checkSourcesSelected())
            return;

        super.saveAndApply(isLatin);

        try {
            String accountGUID		= accountsEdit.getGUID();
            dateFrom				= startDateEdit.getDate();
            dateTo					= endDateEdit.getDateEnd();
            String costGUID		= costEdit.getReportGUID();
            String userGUID		= usersEdit.getGUID();
            String editorGuid		= editorEdit.getGUID();
            int bondNumber			= bondNumberEdit.getInt();
            boolean isEffectTax	= effectTax.isChecked();
            boolean isShowRecycle	= showRecycleBin.isChecked();

            applyCustomerFilter(null, accountsEdit, currencySpinner, costEdit);

            String sql;
            // The stored procedure takes its arguments by position: dates, bond number, account,
            // cost, currency, user, editor, pattern filter, effect-tax, Latin, recycle-bin flag
            // and the localized delete text; their order must not change.
            if (useStoredProcedure) {
                sql = "EXECUTE proTaxBondReport '" + dateFrom + "', '" + dateTo + "' ";
                sql += ", " + Integer.toString(bondNumber);
                sql += ", " + SqlText.quoteGuid(accountGUID);
                sql += ", " + SqlText.quoteGuid(costGUID);
                sql += ", " + SqlText.quoteGuid(currencySpinner.getGUID());
                sql += ", " + SqlText.quoteGuid(userGUID);
                sql += ", " + SqlText.quoteGuid(editorGuid);
                sql += ", " + SqlText.quoteUnicode(getPatternsFilter());
                sql += ", " + SqlText.booleanToSql(isEffectTax);
                sql += ", " + SqlText.booleanToSql(isLatin);
                sql += " ," + SqlText.booleanToSql(isShowRecycle);
                sql += ", " + SqlText.quoteUnicode(getLang(R.string.delete));
            } else {
                String bondGuids = getPatternGuids();
                String name = AppUtil.getNameField();
                // When isLatin is set, every name column below uses the second name field.
                if (isLatin) {
                    name = AppUtil.getSecondNameField();
                }
                // With the effect-tax box checked, the start date is re-read and passed through
                // adjustStartDate with the selected account, replacing the value read earlier.
                if (effectTax.isChecked()) {
                    dateFrom = startDateEdit.getDate();
                    dateFrom = AppContext.adjustStartDate(dateFrom, accountGUID);
                }
                // The totals columns are selected as constant zeros, while Debit, Credit and VAT
                // come from each entry item; VAT is the Debit minus Credit of the item whose
                // ParentVatGUID points at this item, for example a child item with debit 15 and
                // credit 0 gives VAT 15.
                sql = " select " +
                        "   EntryBonds.Number," +
                        "   EntryBonds.Date," +
                        "   BondsPatterns." + name + " as TypeBond," +
                        "   Accounts." + name + " as AccountName," +
                        "    Coalesce(Customers." + name + ", '') as CustomerName," +
                        "   Coalesce(Customers.TaxNumber, '') as CustomerTax," +
                        "   0 as BeforeVAT, 0 as TotalVAT, 0 as AfterVAT," +
                        "    EntryBondsItems.Debit," +
                        "   EntryBondsItems.Credit," +
                        "   (select It.Debit - It.Credit from EntryBondsItems as It where It.ParentVatGUID = EntryBondsItems.GUID) as VAT," +
                        "   Cost." + name + " as CostName," +
                        "   Bonds.NumberRegester," +
                        "   EntryBondsItems.Notes," +
                        "   Coalesce(Users." + name + ", '')  as UserName," +
                        "     Coalesce(Editor." + name + ", '')  as EditorName ," +
                        "    Bonds.GUID as BondGUID," +
                        "   EntryBonds.GUID as EntryBondGUID," +
                        "   EntryBonds.IsRecycleBin," +
                        "   Coalesce(Bonds.Number, 0) as NumBond, 0 as BackColor, 0 as FontColor " +
                        " from EntryBonds " +
                        " inner join EntryBondsItems on EntryBondsItems.ParentGUID = EntryBonds.GUID " +
                        " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID " +
                        " inner join Bonds on EntryBonds.GUID = Bonds.EntryGUID " +
                        " inner join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID " +
                        "  left join Users on Users.Guid = Bonds.UserGUID " +
                        "  left join Users as Editor on Editor.Guid = Bonds.EditorGUID " +
                        " left join Customers on Customers.AccountGUID = Accounts.GUID " +
                        " left join Cost on EntryBondsItems.CostGUID = Cost.GUID ";
                // Only posted bonds inside the date range are kept, and only items that some other
                // item names as its ParentVatGUID, so every row has a VAT child.
                String conditions = " where EntryBonds.Date >= '" + dateFrom + "' ";
                conditions += " and EntryBonds.Date <= '" + dateTo + "' ";
                conditions += " and EntryBondsItems.GUID in (select ParentVatGUID from EntryBondsItems) ";
                conditions += " and (EntryBonds.IsPosted = 1) ";
                // Recycle-bin bonds are dropped unless the show-recycle box is checked.
                if (!isShowRecycle)
                    conditions += " and (EntryBonds.IsRecycleBin = 0) ";
                // Each GUID filter is added only when its GUID differs from the all-zero GUID.
                if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    conditions += " and EntryBondsItems.AccountGUID = '" + accountGUID + "' ";
                }
                if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    conditions += " and EntryBonds.UserGUID = '" + userGUID + "' ";
                }
                if (!editorGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    conditions += " and Bonds.EditorGUID = '" + editorGuid + "' ";
                }
                // A bond number of 0 adds no number filter.
                if (bondNumber != 0) {
                    conditions += " and (EntryBonds.Number = " + Integer.toString(bondNumber) + ")";
                }
                // The cost filter matches any GUID in the list getChildGuids returns for the
                // chosen cost.
                if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    conditions += " and (EntryBondsItems.CostGUID in (" + AppContext.getChildGuids(costGUID, true) + "))";
                }
                // When getPatternGuids returns an empty string, no bond pattern filter is added.
                if (!bondGuids.equals("")) {
                    conditions += " and (BondsPatternsGUID in (" + bondGuids + ") )";
                }

                // Rows come out by bond date, then bond number, then item number within the bond.
                String orderBy = " order by EntryBonds.Date, EntryBonds.Number, EntryBondsItems.Number ";

                sql += conditions + orderBy;
            }

            // Create Report
            reportType				= getLang(R.string.bond_tax_report);
            // The preview receives the finished SQL and the effect-tax flag; reportType is set
            // before putReportExtras is called.
            Intent next				= new Intent(this, TaxBondPreview.class);
            next.putExtra("sql", sql);
            next.putExtra(
                    "isEffectTax",
                    isEffectTax
            );
            putReportExtras(next, isLatin);
        } catch (Exception e) {
            ArbGlobal.addError("Acc239", e);
        }
    }

    /**
     * Besides returning the layout, this sets reportKey as a side effect.
     */
    @Override
    public final int getLayoutId() {
        reportKey = "tax_bond_report";
        return R.layout.bond_tax_report;
    }

    @Override
    public final int getTitleId() {
        return R.string.bond_tax_report;
    }

    public void clickCancel(View v) {
        finish();
    }

    /**
     * After the base history step, a non-zero guid takes precedence over accountGuid when
     * preselecting the account field.
     */
    @Override
    public final void setEndHistory() {
        super.setEndHistory();
        DbSearchField searchField;
        if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
            searchField = accountsEdit;
            searchField.setGUID(guid);
        } else if (!accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
            searchField = accountsEdit;
            searchField.setGUID(accountGuid);
        }
    }
}
