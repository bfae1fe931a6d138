/*
 * Edits a record of the PosBondsPatterns table in a card screen: three default accounts, a linked
 * pattern chosen from BondsPatterns rows with IsView = 1, a default currency, print info text, a
 * set of checkboxes and a bond type. prepareCard registers the extra columns, loadExtraValues
 * copies a fetched row into the widgets, and bindOrderParam writes the widgets back into a
 * statement in the same column order. setupLayout sets the content view before startSetting,
 * because startSetting looks up every widget with findViewById. loadRecordById then locks the
 * currency once any PosBonds row refers to the pattern, and validateInput guards saving.
 */
package acc.app.accapp;

import app.main.OptionLabels;
import app.main.QueryHelper;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.BondPosTypeSpinner;
import acc.app.acclib.BondsPatternsEdit;
import acc.app.acclib.CurrencySpinner;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.GeneralCardActivity;
import acc.db.arbdatabase.SqlText;

import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.sql.SQLException;

public class CardPosBondsPatterns extends GeneralCardActivity {


    public AccountsEdit defAccountEdit;
    public AccountsEdit defFaceAccountEdit;
    public AccountsEdit defVatAccountEdit;
    public CheckBox fieldAccountCheck;
    public CheckBox fieldDebitCheck;
    public CheckBox fieldCreditCheck;
    public CheckBox fieldVatValueCheck;
    public CheckBox fieldVatRateCheck;
    public CheckBox fieldNotesCheck;
    public CheckBox calVatCheck;
    public CheckBox showNumberRegesterCheck;
    public CheckBox readOnlyVatCheck;
    public CheckBox deleteFinalCheck;
    public ArbDBEditText printInfoEdit;
    /**
     * Its position index is stored in the Type column and restored with setSelection, so the
     * spinner's item order must stay fixed for saved records to read back the same type.
     */
    public BondPosTypeSpinner bondTypeSpinner;
    public BondsPatternsEdit bondsPatternsEdit;
    public CurrencySpinner currencySpinner;

    @Override
    public final int bindOrderParam(ArbDbStatement ps, int paramIndex) throws SQLException {
        int n, i = paramIndex;
        int bondType = bondTypeSpinner.getIndex();


        n = QueryHelper.bindGuid(defAccountEdit, ps, ++i, i, 1);
        n = QueryHelper.bindGuid(defFaceAccountEdit, ps, n, n, 1);
        n = QueryHelper.bindGuid(defVatAccountEdit, ps, n, n, 1);
        // No increment here: n already points past the VAT account binding.
        ps.bindGuid(n, bondsPatternsEdit.getGUID());
        ps.bindGuid(++n, currencySpinner.getGUID());
        n = QueryHelper.bindString(printInfoEdit, ps, ++n, n, 1);
        n = QueryHelper.bindCheck(fieldAccountCheck, ps, n, n, 1);
        n = QueryHelper.bindCheck(fieldDebitCheck, ps, n, n, 1);
        n = QueryHelper.bindCheck(fieldCreditCheck, ps, n, n, 1);
        n = QueryHelper.bindCheck(fieldVatValueCheck, ps, n, n, 1);
        n = QueryHelper.bindCheck(fieldVatRateCheck, ps, n, n, 1);
        n = QueryHelper.bindCheck(fieldNotesCheck, ps, n, n, 1);
        n = QueryHelper.bindCheck(calVatCheck, ps, n, n, 1);
        n = QueryHelper.bindCheck(showNumberRegesterCheck, ps, n, n, 1);
        n = QueryHelper.bindCheck(readOnlyVatCheck, ps, n, n, 1);
        // The delete-final flag is bound straight from isChecked at the slot the previous helper
        // returned, and Type follows at the next slot.
        ps.bindBool(n, deleteFinalCheck.isChecked());
        ps.bindInt(++n, bondType);
        i = n;


        return i;
    }

    @Override
    public final void startSetting() {
        // Sets the title, table, key, permissions and every widget before calling the base
        // startSetting, so the base code runs with all of these in place. The key names PosBonds
        // and its BondsPatternsGUID column, the same pair that loadRecordById counts.
        String title = AppDatabase.getLangText(R.string.bonds_patterns);
        ((TextView) findViewById(R.id.textTitle)).setText(title);
        tableName = "PosBondsPatterns";
        setTableKey("PosBonds", "BondsPatternsGUID");
        findViewById(R.id.layoutDefFace).setVisibility(View.VISIBLE);
        setupPermissions("bills_patterns", false, false);
        hasOrder = true;


        defAccountEdit = (AccountsEdit) findViewById(R.id.editDefAcc);
        defAccountEdit.infoLabel = (TextView) findViewById(R.id.textDefAcc);
        defAccountEdit.loadLeafAccounts(this);

        defFaceAccountEdit = (AccountsEdit) findViewById(R.id.editDefFace);
        defFaceAccountEdit.infoLabel = (TextView) findViewById(R.id.textDefFace);
        defFaceAccountEdit.loadViewAccounts(this);

        bondTypeSpinner = (BondPosTypeSpinner) findViewById(R.id.spinnerBondType);
        // A failure while filling the bond types is logged under Acc229, and setup continues.
        try {
            bondTypeSpinner.setItemsWithNumbers(this, null, OptionLabels.dailyReportTypes);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc229", ex);
        }
        defVatAccountEdit = (AccountsEdit) findViewById(R.id.editDefVatAcc);
        defVatAccountEdit.infoLabel = (TextView) findViewById(R.id.textDefVatAcc);
        defVatAccountEdit.loadLeafAccounts(this);

        currencySpinner = (CurrencySpinner) findViewById(R.id.spinnerCurrency);
        currencySpinner.loadCurrencies(this, false, false);

        bondsPatternsEdit = (BondsPatternsEdit) findViewById(R.id.editBondsPatterns);
        bondsPatternsEdit.tableName = "BondsPatterns";
        bondsPatternsEdit.orderClause = AppDatabase.getTableOrder();
        bondsPatternsEdit.filterColumn = AppDatabase.getFilter();
        bondsPatternsEdit.showCode = false;
        // Only BondsPatterns rows whose IsView is 1 can be picked as the linked pattern, and they
        // are listed without codes in the app's table order.
        bondsPatternsEdit.extraWhere = "(IsView = 1)";
        bondsPatternsEdit.setOrderField(true);
        bondsPatternsEdit.init(this, AppDatabase.getDb());
        printInfoEdit = (ArbDBEditText) findViewById(R.id.editPrintInfo);
        fieldAccountCheck = (CheckBox) findViewById(R.id.checkFieldAccount);
        fieldDebitCheck = (CheckBox) findViewById(R.id.checkFieldDebit);
        fieldCreditCheck = (CheckBox) findViewById(R.id.checkFieldCredit);
        fieldVatValueCheck = (CheckBox) findViewById(R.id.checkFieldVATValue);
        fieldVatRateCheck = (CheckBox) findViewById(R.id.checkFieldVATRate);
        fieldNotesCheck = (CheckBox) findViewById(R.id.checkFieldNotes);
        calVatCheck = (CheckBox) findViewById(R.id.checkCalVAT);
        readOnlyVatCheck = (CheckBox) findViewById(R.id.checkReadOnlyVAT);
        deleteFinalCheck = (CheckBox) findViewById(R.id.checkDeleteFinal);
        showNumberRegesterCheck = (CheckBox) findViewById(R.id.checkShowNumberRegester);
        isReady = true;
        // These layout sections have no matching column here; none of their widgets are read or
        // bound by this class.
        findViewById(R.id.layoutCostCenter).setVisibility(View.GONE);
        findViewById(R.id.layoutCostAccBoth).setVisibility(View.GONE);
        findViewById(R.id.layoutFieldCurrency).setVisibility(View.GONE);
        findViewById(R.id.layoutFieldTie).setVisibility(View.GONE);
        findViewById(R.id.layoutFieldEquivalent).setVisibility(View.GONE);
        findViewById(R.id.layoutColor).setVisibility(View.GONE);
        findViewById(R.id.layoutEntryEachItem).setVisibility(View.GONE);
        findViewById(R.id.layoutMandatoryNumberRegester).setVisibility(View.GONE);

        // Without receipt printing the user cannot toggle the delete-final box, but
        // loadExtraValues can still set it from the stored row.
        if (!AppOptions.canPrintReceipt())
        deleteFinalCheck.setEnabled(false);

        super.startSetting();
        ((TextView) findViewById(R.id.textTableFields)).setGravity(Gravity.CENTER);
        ((TextView) findViewById(R.id.textBondProperties)).setGravity(Gravity.CENTER);
        ((TextView) findViewById(R.id.textValidityOptions)).setGravity(Gravity.CENTER);

    }


    @Override
    public final void clearFields(boolean clearCustom) {
        super.clearFields(true);
        try {
            printInfoEdit.clearText();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc172", ex);
        }
    }

    @Override
    public final void loadExtraValues(ArbDbCursor rs) throws Exception {
        final String bondsPatterns, currency;
        defAccountEdit.setGUID(rs.getGuid("DefAccGUID"));
        defFaceAccountEdit.setGUID(rs.getGuid("DefAccFaceGUID"));
        defVatAccountEdit.setGUID(rs.getGuid("DefVatAccGUID"));
        bondsPatterns = rs.getGuid("MergePatternsGUID");
        bondsPatternsEdit.setGUID(bondsPatterns);
        bondsPatternsEdit.setGUID(bondsPatterns);
        currency = rs.getGuid("DefCurrencyGUID");
        // If the stored currency equals the all-zero GUID, the spinner selects
        // AppDatabase.defaults.defaultGuid instead.
        currencySpinner.selectByGuid(currency.equals("00000000-0000-0000-0000-000000000000") ? AppDatabase.defaults.defaultGuid : currency);
        printInfoEdit.setStr(rs.getStr("PrintInfo"));
        fieldAccountCheck.setChecked(rs.getBool("IsFieldAccount"));
        fieldDebitCheck.setChecked(rs.getBool("IsFieldDebit"));
        fieldCreditCheck.setChecked(rs.getBool("IsFieldCredit"));
        fieldVatValueCheck.setChecked(rs.getBool("IsFieldVATValue"));
        fieldVatRateCheck.setChecked(rs.getBool("IsFieldVATRate"));
        fieldNotesCheck.setChecked(rs.getBool("IsFieldNotes"));
        calVatCheck.setChecked(rs.getBool("IsCalVAT"));
        showNumberRegesterCheck.setChecked(rs.getBool("IsShowNumberRegester"));
        readOnlyVatCheck.setChecked(rs.getBool("IsReadOnlyVAT"));
        deleteFinalCheck.setChecked(rs.getBool("IsDeleteFinal"));
        final int type = rs.getInt("Type");
        // Type holds the index that bindOrderParam saved from getIndex.
        bondTypeSpinner.setSelection(type);

    }

    @Override
    public final void setupLayout() {
        setContentView(R.layout.card_bondspospatterns);
        startSetting();
    }

    @Override
    public final void prepareCard() {
        addExtraField("DefAccGUID");
        addExtraField("DefAccFaceGUID");
        addExtraField("DefVatAccGUID");
        addExtraField("MergePatternsGUID");
        addExtraField("DefCurrencyGUID");
        addExtraField("PrintInfo");
        addExtraField("IsFieldAccount");
        addExtraField("IsFieldDebit");
        addExtraField("IsFieldCredit");
        addExtraField("IsFieldVATValue");
        addExtraField("IsFieldVATRate");
        addExtraField("IsFieldNotes");
        addExtraField("IsCalVAT");
        addExtraField("IsShowNumberRegester");
        addExtraField("IsReadOnlyVAT");
        addExtraField("IsDeleteFinal");
        addExtraField("Type");

    }

    @Override
    public final void loadRecordById(final String guid, final int number) {
        super.loadRecordById(guid, number);

        // The currency can only be changed while no bond uses this pattern.
        try {
            final boolean enable;
            if (guid.equals("00000000-0000-0000-0000-000000000000"))
                enable = true;
            else
                enable = AppDatabase.getDb().getCount("PosBonds", "BondsPatternsGUID = " + SqlText.quoteGuid(guid)) == 0;

            // setEnabled touches a view, so it is posted to the UI thread; enable is final so the
            // Runnable can capture it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        currencySpinner.setEnabled(enable);

                    } catch (Exception ex) {
                        ArbGlobal.addError("DB189", ex);

                    }
                }
            });
        } catch (Exception ex) {
        }

    }

    @Override
    public final boolean validateInput() {
        try {
            if (bondsPatternsEdit.isNullGuid()) {
                showMes(R.string.meg_check_bond);
                return false;
            }
            // Debit and credit are exclusive: with both ticked, credit is cleared without a
            // message and the check goes on with debit only.
            if (fieldDebitCheck.isChecked() && fieldCreditCheck.isChecked())
                fieldCreditCheck.setChecked(false);

            // For example, calVat ticked with no VAT account stops here even if both VAT field
            // boxes are clear.
            if ((calVatCheck.isChecked() || fieldVatRateCheck.isChecked() || fieldVatValueCheck.isChecked())
                    && defVatAccountEdit.isNullGuid()) {
                showMes(R.string.meg_please_sure_tax_account);
                return false;
            }

            return super.validateInput();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1113", ex);
            return false;
        }
    }


}
