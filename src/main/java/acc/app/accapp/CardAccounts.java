/*
 * Edits one row of the Accounts table as a tree card: GeneralCardActivity drives loading and
 * saving, and this subclass supplies the extra columns, binds them when saving and fills the
 * widgets when loading. prepareCard lists ten extra columns, and bindOrderParam binds values in
 * that same order, so the two must change together. Picking a parent account runs applyParentRow,
 * which proposes a code and may fill in the final account. The suppressUpdates flag is set false
 * while a stored record is loaded, so loading does not rewrite the code. Validation limits the
 * account type and checks the chosen parent's entries before saving.
 */
package acc.app.accapp;

import acc.app.acclib.AccountTypeSpinner;
import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.TaxesEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.CodeGenerator;
import acc.db.arbdatabase.DbSearchField;
import acc.db.arbdatabase.GeneralCardActivity;
import acc.db.arbdatabase.RowData;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import app.main.OptionLabels;
import app.main.QueryHelper;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.sql.SQLException;

public class CardAccounts extends GeneralCardActivity
{
    /**
     * parentEdit picks the parent account and finalEdit the final account; their GUIDs are saved
     * as ParentGUID and FinalGUID.
     */
    public AccountsEdit parentEdit, finalEdit;
    public AccountTypeSpinner typeSpinner;
    public RadioButton debitCreditRadio, debitRadio, creditRadio;
    public CostEdit costEdit;
    public TaxesEdit taxesEdit;
    public ArbDBEditText taxNumberEdit;

    /**
     * Currency of the account being edited. clearFields resets it to this literal, and
     * bindOrderParam swaps that literal for the database default currency with rate 1.0 before
     * saving.
     */
    public String currencyGuid = "00000000-0000-0000-0000-000000000000";
    public double currencyRate = 1.0;

    /**
     * When true, applyParentRow may change the code and the final account. loadExtraValues and
     * loadRecordById set it false while stored values fill the widgets, then set it back to true.
     */
    public boolean suppressUpdates = true;

    @Override
    public final void startSetting()
    {
        super.hasCodeField = false;
        titleText2 = AppDatabase.getResStr(R.string.card_accounts);
        tableName = "Accounts";
        super.hasCard = true;
        setupPermissions("card_accounts", true, false);

        addUsedTable("Customers");
        addUsedTable("EntryBondsItems");
        addUsedTable("Bonds");
        addUsedField("Bills", "CustAccGUID");
        addUsedField("Accounts", "ParentGUID");
        addUsedField("Accounts", "FinalGUID");
        addUsedField("BillsPatterns", "DefBillAccGUID");
        addUsedField("BillsPatterns", "DefCashAccGUID");
        addUsedField("BillsPatterns", "DefDiscAccGUID");
        addUsedField("BillsPatterns", "DefExtraAccGUID");
        addUsedField("BillsPatterns", "DefTaxAccGUID");
        addUsedField("BillsPatterns", "DefVatAccGUID");
        addUsedField("BondsPatterns", "DefAccGUID");
        addUsedField("BondsPatterns", "DefAccFaceGUID");
        addUsedField("BillsPatterns", "DefBankAccGUID");
        addUsedField("BillsPatterns", "DefPaypalAccGUID");
        addUsedField("BillsPatterns", "DefGiftAccGUID");
        addUsedField("BillsPatterns", "DefCardAccGUID");

        parentEdit = findViewById(R.id.editParent);
        parentEdit.linkedField = "FinalGUID";
        parentEdit.loadAccounts(this, "");
        // Each time a parent is picked, its row is handed to applyParentRow to propose a code and
        // possibly a final account.
        parentEdit.setOnSetGuid(new DbSearchField.OnGuidSetListener()
        {
            @Override
            public final void onGuidChanged(RowData previousRow, String newGuid)
            {
                applyParentRow(previousRow);
            }
        });

        finalEdit = findViewById(R.id.editFinal);
        // Only accounts whose Type is 2 are offered as final accounts; bindOrderParam saves 2 for
        // the second spinner entry.
        finalEdit.loadAccounts(this, "Type = 2");

        typeSpinner = findViewById(R.id.spinnerType);
        try {
            // Spinner position n is stored as Type n+1. A failure to fill the list is logged under
            // Acc229 and setup continues.
            typeSpinner.setItemsWithNumbers(this, null, OptionLabels.accountTypes);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc229", ex);
        }

        costEdit = findViewById(R.id.editCost);
        costEdit.infoLabel = (TextView)findViewById(R.id.textCost);
        costEdit.loadCosts(this);

        taxesEdit = findViewById(R.id.editTaxes);
        taxesEdit.infoLabel = (TextView)findViewById(R.id.textTax);
        taxesEdit.loadTaxes(this);

        taxNumberEdit = findViewById(R.id.editTaxNumber);

        debitCreditRadio = findViewById(R.id.radioDebitCredit);
        debitRadio = findViewById(R.id.radioDebit);
        creditRadio = findViewById(R.id.radioCredit);

        Button buttontReconciliation = findViewById(R.id.buttontReconciliation);
        buttontReconciliation.setOnClickListener(new ReconciliationClickListener());

        // The cost-center row keeps its layout-defined visibility unless stock management is
        // enabled.
        if (AppOptions.canManageStock())
            findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);

        isTree = true;
        super.startSetting();
    }

    @Override
    public final void clearFields(boolean clearGuid)
    {
        super.clearFields(true);

        try {
            currencyGuid = "00000000-0000-0000-0000-000000000000";
            currencyRate = 1.0;

            // A new card may choose its type again; loadExtraValues disables the spinner for
            // stored accounts.
            typeSpinner.setEnabled(true);
            // Re-applies the currently selected parent, so the blank card starts with a code
            // proposed under that parent.
            applyParentRow(parentEdit.getDBRow());
            setBalanceType(0);
            taxNumberEdit.setText("");
        } catch (Exception ex) {
            ArbGlobal.addError("Acc172", ex);
        }
    }

    @Override
    public final int bindOrderParam(ArbDbStatement stm, int index) throws SQLException
    {
        // a new account takes the default currency
        if (currencyGuid.equals("00000000-0000-0000-0000-000000000000"))
        {
            currencyGuid = AppDatabase.defaultCurrency.guid;
            currencyRate = 1.0;
        }

        index++;
        index = QueryHelper.bindGuid(parentEdit, stm, index, index, 1);
        index = QueryHelper.bindGuid(finalEdit, stm, index, index, 1);
        stm.bindGuid(index++, costEdit.getGUID());
        stm.bindGuid(index++, taxesEdit.getGUID());
        stm.bindGuid(index++, currencyGuid);
        stm.bindDouble(index++, currencyRate);

        // IsForceCostCenter is true exactly when the cost GUID differs from the literal, that is,
        // when a cost center is chosen.
        stm.bindBool(index++, !costEdit.getGUID().equals("00000000-0000-0000-0000-000000000000"));
        // Type is stored one-based: spinner index 0 saves 1 and index 1 saves 2.
        stm.bindInt(index++, typeSpinner.getIndex() + 1);
        // TypeBalance is 1 when debit is checked, 2 when credit is checked, and 0 otherwise, which
        // is the debit/credit choice.
        int balanceType = debitRadio.isChecked() ? 1 : (creditRadio.isChecked() ? 2 : 0);
        stm.bindInt(index++, balanceType);
        // The last parameter uses index without advancing it, so the returned value is the
        // position of TaxNumber itself.
        stm.bindStr(index, taxNumberEdit.getStr());

        return index;
    }

    @Override
    public final void loadExtraValues(ArbDbCursor cr) throws Exception
    {
        // Turning updates off keeps applyParentRow from changing the code or the final account
        // while the stored values below are set.
        suppressUpdates = false;

        parentEdit.setGUID(cr.getStr("ParentGUID"));
        finalEdit.setGUID(cr.getStr("FinalGUID"));
        costEdit.setGUID(cr.getGuid("CostGUID"));
        taxesEdit.setGUID(cr.getGuid("TaxGUID"));
        currencyGuid = cr.getGuid("CurrencyGUID");
        currencyRate = cr.getDouble("CurrencyVal");

        // Stored Type 1 selects index 0. The spinner is then locked, so an existing account's type
        // cannot be changed on this card.
        typeSpinner.setIndex(cr.getInt("Type") - 1);

        int balanceType = cr.getInt("TypeBalance");
        setBalanceType(balanceType);
        taxNumberEdit.setText(cr.getStr("TaxNumber"));

        typeSpinner.setEnabled(false);

        suppressUpdates = true;
    }

    @Override
    public final void setupLayout() {
        setContentView(R.layout.card_accounts);
        startSetting();
    }

    @Override
    public final void prepareCard() {
        addExtraField("ParentGUID");
        addExtraField("FinalGUID");
        addExtraField("CostGUID");
        addExtraField("TaxGUID");
        addExtraField("CurrencyGUID");
        addExtraField("CurrencyVal");
        addExtraField("IsForceCostCenter");
        addExtraField("Type");
        addExtraField("TypeBalance");
        addExtraField("TaxNumber");
    }

    /**
     * Proposes a code from the parent's row. A parent final GUID other than the literal is copied
     * only into an empty finalEdit. With no parent, the next top-level code comes from codeWhere;
     * otherwise CodeGenerator suggests a child code. When it returns "1", the parent's own code is
     * read and "01" is appended, so a parent coded 12 gives 1201. Errors, including a null row,
     * are logged under Acc170.
     */
    public final void applyParentRow(RowData extras)
    {
        if (!suppressUpdates) return;

        try {
            String parentGuid = extras.guid;
            String finalGuid = ArbConvert.StrToGUID(extras.finalGuid);

            if (!finalGuid.equals("00000000-0000-0000-0000-000000000000") && finalEdit.isNullGuid()) {
                finalEdit.setGUID(finalGuid);
            }

            if (parentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                codeEdit.setText(CodeGenerator.generateCodeWhere(tableName, codeWhere));
                return;
            }

            String parentCode = CodeGenerator.generateCode(tableName, parentGuid, "", true);
            if (parentCode.equals("1"))
            {
                String prfx = AppDatabase.getDb().getValueStr(tableName, codeFieldName, " GUID = '" + parentGuid + "'", "");
                parentCode = prfx + "01";
            }
            codeEdit.setText(parentCode);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc170", ex);
        }
    }

    /**
     * Checks exactly one radio for 0, 1 or 2; any other value leaves all three unchecked.
     */
    public final void setBalanceType(int balanceType)
    {
        debitCreditRadio.setChecked(balanceType == 0);
        debitRadio.setChecked(balanceType == 1);
        creditRadio.setChecked(balanceType == 2);
    }

    /**
     * Opens ReconciliationBalance for the account on screen, passing its GUID as the AccountGUID
     * extra. It does nothing while currentGuid still equals the literal, and errors are logged
     * under Acc643.
     */
    public final class ReconciliationClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View view)
        {
            try {
                if (currentGuid.equals("00000000-0000-0000-0000-000000000000"))
                    return;

                Intent reconciliationIntent = new Intent(CardAccounts.this, ReconciliationBalance.class);
                reconciliationIntent.putExtra("AccountGUID", currentGuid);
                startActivity(reconciliationIntent);
            } catch (Exception ex)
            {
                ArbGlobal.addError("Acc643", ex);
            }
        }
    }

    /**
     * Applies the same flag handling as loadExtraValues, but around the whole base load, so
     * applyParentRow cannot rewrite the code of the record being opened.
     */
    @Override
    public final void loadRecordById(String id, int position)
    {
        suppressUpdates = false;
        super.loadRecordById(id, position);
        suppressUpdates = true;
    }

    @Override
    public final boolean validateInput()
    {
        // Only the first two types, stored as 1 and 2, can be saved; later entries show an
        // unsupported-feature message.
        if (typeSpinner.getIndex() > 1) {
            showMes(R.string.mes_there_features_supported_android_version);
            return false;
        }

        return super.validateInput();
    }

    @Override
    public final boolean validateBeforeSave() throws Exception
    {
        // Refuses to save when EntryBondsItems already holds any row whose AccountGUID is the
        // selected parent's GUID, showing the main-account-used message. Otherwise the base checks
        // decide.
        String verifyAccountGuid = parentEdit.getGUID();
        String errorWhere = "AccountGUID = '" + verifyAccountGuid + "'";
        if (AppDatabase.getDb().getCount("EntryBondsItems", errorWhere) > 0)
        {
            showMesDialog(R.string.mes_main_account_used_restrictions);
            return false;
        }
        return super.validateBeforeSave();
    }
}
