/*
 * Provides the editing screen for one row of the BillsPatterns table, a bill template that holds
 * default accounts, store, group, cost centre, numeric defaults, spinner choices, many on/off
 * flags and two colours. The launch extra "Type" picks the screen title and limits the records
 * shown. setupLayout inflates the view and calls startSetting, which finds and fills every
 * control. Saving and loading then follow three parallel lists: prepareCard names the columns,
 * bindOrderParam binds the control values in the same order, and loadExtraValues reads each column
 * back into its control. validateInput checks for required accounts before the base class saves.
 */
package acc.app.accapp;

import app.main.QueryHelper;
import app.main.OptionLabels;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.BillTypeSpinner;
import acc.app.acclib.CostEdit;
import acc.app.acclib.GroupsEdit;
import acc.app.acclib.PaymentSpinner;
import acc.app.acclib.PriceCostSpinner;
import acc.app.acclib.PriceSpinner;
import acc.app.acclib.StoresEdit;
import acc.app.acclib.UnitySpinner;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.AccessLevel;
import acc.db.arbdatabase.AppUtil;
import acc.db.arbdatabase.GeneralCardActivity;
import acc.db.arbdatabase.AppSettings;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbColorPickerDialog;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.sql.SQLException;

/**
 * Card activity for bill patterns; the base GeneralCardActivity drives the record lifecycle and
 * calls the overrides below. The public control fields stay null until startSetting has looked
 * them up, so no other method may run before it.
 */
public class CardBillsPatterns extends GeneralCardActivity {

    // Controls to bind/read:
    public AccountsEdit defBillAccount;
    public AccountsEdit defCashAccount;
    public AccountsEdit defBankAccount;
    public AccountsEdit defCreditCardAccount;
    public AccountsEdit defGiftCardAccount;
    public AccountsEdit defPaypalAccount;
    public AccountsEdit defDiscAccount;
    public AccountsEdit defExtraAccount;
    public AccountsEdit defTaxAccount;
    public AccountsEdit defVatAccount;
    public AccountsEdit defBonusAccount;
    public AccountsEdit defBonusContraAccount;
    public AccountsEdit defCostAccount;
    public AccountsEdit defStoreAccount;
    /**
     * The store, group and cost-centre pickers are bound with direct statement.bindGuid calls
     * instead of QueryHelper, so each one moves the parameter position by exactly one.
     */
    public StoresEdit defStore;
    public GroupsEdit defGroup;
    public CostEdit cost;
    /**
     * The spinners are saved as their selected index and restored with setSelection or setIndex,
     * so the order of each spinner's items fixes the meaning of the stored number.
     */
    public BillTypeSpinner billType;
    public PriceSpinner defPrice;
    public PriceCostSpinner defCostPrice;
    public UnitySpinner defUnit;
    public PriceSpinner defBonusPrice;
    public PaymentSpinner payType;
    /**
     * Each checkbox maps to one "Is..." column and appears at the same position in prepareCard,
     * bindOrderParam and loadExtraValues; a new flag must be added at matching places in all
     * three.
     */
    public CheckBox autoEntry;
    public CheckBox notGenerateEntry;
    public CheckBox affectCustPrice;
    public CheckBox affectLastPrice;
    public CheckBox affectCostPrice;
    public CheckBox autoWarehouses;
    public CheckBox notPostWarehouses;
    public CheckBox perpetualInventory;
    public CheckBox costCenter;
    public CheckBox forceCostCenter;
    public CheckBox costBelongsItems;
    public CheckBox costBelongsCustomer;
    public CheckBox costBelongsAccTotal;
    public CheckBox costBelongsAccTotalContra;
    public CheckBox showNumberRegester;
    public CheckBox mandatoryNumberRegester;
    public CheckBox allowRepeatNumberRegester;
    public CheckBox validationNumberRegester;
    public CheckBox unity;
    public CheckBox price;
    public CheckBox vat;
    public CheckBox vatRate;
    public CheckBox calVat;
    public CheckBox readOnlyVat;
    public CheckBox fieldBonusQty;
    public CheckBox costCenterItems;
    public CheckBox fieldStore;
    public CheckBox deleteFinal;
    public CheckBox extraValue;
    public CheckBox extraRate;
    public CheckBox discValue;
    public CheckBox discRate;
    public CheckBox useExtraRatio;
    public CheckBox useTaxRatio;
    public CheckBox useDiscRatio;
    public CheckBox showDiscTable;
    public CheckBox showExtraTable;
    public CheckBox showDisc;
    public CheckBox showTax;
    public CheckBox showVat;
    public CheckBox showExtra;
    public CheckBox showPayFirstCash;
    public CheckBox showPayFirstBank;
    public CheckBox includeCustCashEntry;
    public CheckBox allowModifiedDate;
    public CheckBox allowModifiedTime;
    public CheckBox showUserOnlyBills;
    /**
     * printInfo is saved as a string, and the three edits after it are saved and loaded as doubles
     * through setPrice and bindDoubleText.
     */
    public ArbDBEditText printInfo;
    public ArbDBEditText defExtra;
    public ArbDBEditText defDisc;
    public ArbDBEditText defTax;
    /**
     * The colour buttons only show the chosen colour as their background; the value that is saved
     * lives in color1 and color2.
     */
    public Button color1Button;
    public Button color2Button;
    public CheckBox notes;

    // Other fields:
    public int type = 0;
    /**
     * Holds the colour in the form returned by AppUtil.toStoredColor, and this is the value that
     * is bound to Color1. The literal here is replaced when startSetting calls
     * setColor1(Color.WHITE).
     */
    public int color1 = 0xFFFFFF;
    /**
     * Same role as color1, for Color2, and also reset to white by startSetting and clearFields.
     */
    public int color2 = 0xFFFFFF;

    /**
     * Binds every editable value of the pattern to the statement, starting just after startPos.
     * The sequence matches the field names registered in prepareCard, from DefBillAccGUID through
     * Color2, so reordering either list would write values into the wrong columns.
     */
    @Override
    public final int bindOrderParam(ArbDbStatement statement, int startPos) throws SQLException {
        // The first parameter of this card goes at startPos + 1. The positions from startPos down
        // belong to parameters the caller has already bound.
        int pos = startPos + 1;
        // Each QueryHelper call gets the current position and returns the position for the next
        // bind, so every call must take the value returned by the one before it.
        pos = QueryHelper.bindGuid(defBillAccount, statement, pos, pos, 1);
        pos = QueryHelper.bindGuid(defCashAccount, statement, pos, pos, 1);
        pos = QueryHelper.bindGuid(defBankAccount, statement, pos, pos, 1);
        pos = QueryHelper.bindGuid(defCreditCardAccount, statement, pos, pos, 1);
        pos = QueryHelper.bindGuid(defGiftCardAccount, statement, pos, pos, 1);
        pos = QueryHelper.bindGuid(defPaypalAccount, statement, pos, pos, 1);
        pos = QueryHelper.bindGuid(defDiscAccount, statement, pos, pos, 1);
        pos = QueryHelper.bindGuid(defExtraAccount, statement, pos, pos, 1);
        pos = QueryHelper.bindGuid(defTaxAccount, statement, pos, pos, 1);
        pos = QueryHelper.bindGuid(defVatAccount, statement, pos, pos, 1);
        pos = QueryHelper.bindGuid(defBonusAccount, statement, pos, pos, 1);
        pos = QueryHelper.bindGuid(defBonusContraAccount, statement, pos, pos, 1);
        pos = QueryHelper.bindGuid(defCostAccount, statement, pos, pos, 1);
        pos = QueryHelper.bindGuid(defStoreAccount, statement, pos, pos, 1);
        // These three GUIDs are bound directly and post-increment pos, leaving it at the next free
        // slot just as the helper calls do.
        statement.bindGuid(pos++, defStore.getGUID());
        statement.bindGuid(pos++, defGroup.getGUID());
        statement.bindGuid(pos++, cost.getGUID());
        // The numeric defaults are bound in the order tax, discount, extra, matching DefTax,
        // DefDisc and DefExtra in prepareCard.
        pos = QueryHelper.bindDoubleText(defTax, statement, pos, pos, 1);
        pos = QueryHelper.bindDoubleText(defDisc, statement, pos, pos, 1);
        pos = QueryHelper.bindDoubleText(defExtra, statement, pos, pos, 1);
        pos = QueryHelper.bindString(printInfo, statement, pos, pos, 1);
        // Spinner indexes are bound as plain ints. billType's index is read again below to derive
        // IsInput.
        statement.bindInt(pos++, billType.getIndex());
        statement.bindInt(pos++, defPrice.getIndex());
        statement.bindInt(pos++, defCostPrice.getIndex());
        statement.bindInt(pos++, defUnit.getIndex());
        statement.bindInt(pos++, defBonusPrice.getIndex());
        pos = QueryHelper.bindCheck(autoEntry, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(notGenerateEntry, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(affectCustPrice, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(affectLastPrice, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(affectCostPrice, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(autoWarehouses, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(notPostWarehouses, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(perpetualInventory, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(costCenter, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(forceCostCenter, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(costBelongsItems, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(costBelongsCustomer, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(costBelongsAccTotal, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(costBelongsAccTotalContra, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(showNumberRegester, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(mandatoryNumberRegester, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(allowRepeatNumberRegester, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(validationNumberRegester, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(unity, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(price, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(vat, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(vatRate, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(calVat, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(readOnlyVat, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(fieldBonusQty, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(costCenterItems, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(fieldStore, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(deleteFinal, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(extraValue, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(extraRate, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(discValue, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(discRate, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(useExtraRatio, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(useTaxRatio, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(useDiscRatio, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(showDiscTable, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(showExtraTable, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(showDisc, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(showTax, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(showVat, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(showExtra, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(showPayFirstCash, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(showPayFirstBank, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(includeCustCashEntry, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(allowModifiedDate, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(allowModifiedTime, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(showUserOnlyBills, statement, pos, pos, 1);
        pos = QueryHelper.bindCheck(notes, statement, pos, pos, 1);
        // IsInput: set for bill types 0, 3 and 4
        int index = billType.getIndex();
        // Worked example: a bill-type index of 3 binds 1 and an index of 1 binds 0. Changing the
        // order of OptionLabels.billTypes would change which patterns are marked as input.
        statement.bindInt(pos++, (index == 0
                || index == 3
                || index == 4) ? 1 : 0);
        // type comes from the launch extras rather than from any control, so a record is always
        // saved with the Type this screen was opened for.
        statement.bindInt(pos++, type);
        statement.bindInt(pos++, payType.getIndex());
        statement.bindInt(pos++, color1);
        // The last bind does not increment, so the method returns the index of the last bound
        // parameter and not the next free one. For example, if color2 lands on parameter 80, the
        // method returns 80.
        statement.bindInt(pos, color2);
        return pos;
    }

    /**
     * Builds the screen once the layout is inflated. It sets the table, record filter and
     * dependencies, finds every control, loads each picker's choices, applies settings-based
     * visibility and then hands over to the base class.
     */
    @Override
    public final void startSetting() {
        // A missing or other value keeps the generic bills-patterns title; only Type 2 switches to
        // the standard-bills title.
        type = getExtrasInt("Type");
        String title = AppUtil.getLocalString(R.string.bills_patterns);
        if (type == 2)
            title = AppUtil.getLocalString(R.string.standard_bills);
        ((TextView) findViewById(R.id.textTitle)).setText(title);
        // recordDescription is built as "Type = " followed by the launch type, so the card works
        // only on patterns of the type it was opened with.
        tableName = "BillsPatterns";
        StringBuilder builder = new StringBuilder("Type = ");
        recordDescription = QueryHelper.appendInt(type, builder);
        // Registers table and column pairs that point back at a bill pattern: bills, both sides of
        // transfer patterns and both sides of assemble patterns.
        addDependency("Bills", "BillsPatternsGUID");
        addDependency("TransferPatterns", "PatternsOutGUID");
        addDependency("TransferPatterns", "PatternsInGUID");
        addDependency("AssemblePatterns", "PatternsInGUID");
        addDependency("AssemblePatterns", "PatternsOutGUID");
        setupPermissions("bills_patterns", false, false);
        hasOrder = true;
        // Each account editor gets its info label and then has leaf accounts loaded. The same
        // three steps repeat for every default account below.
        defBillAccount = findViewById(R.id.editDefBillAcc);
        defBillAccount.infoLabel = findViewById(R.id.textDefBillAcc);
        defBillAccount.loadLeafAccounts(this);
        defCashAccount = findViewById(R.id.editDefCashAcc);
        defCashAccount.infoLabel = findViewById(R.id.textDefCashAcc);
        defCashAccount.loadLeafAccounts(this);
        defBankAccount = findViewById(R.id.editDefBankAcc);
        defBankAccount.infoLabel = findViewById(R.id.textDefBankAcc);
        defBankAccount.loadLeafAccounts(this);
        defCreditCardAccount = findViewById(R.id.editDefCreditCardAcc);
        defCreditCardAccount.infoLabel = findViewById(R.id.textDefCreditCardAcc);
        defCreditCardAccount.loadLeafAccounts(this);
        defGiftCardAccount = findViewById(R.id.editDefGiftCardAcc);
        defGiftCardAccount.infoLabel = findViewById(R.id.textDefGiftCardAcc);
        defGiftCardAccount.loadLeafAccounts(this);
        defPaypalAccount = findViewById(R.id.editDefPaypalAcc);
        defPaypalAccount.infoLabel = findViewById(R.id.textDefPaypalAcc);
        defPaypalAccount.loadLeafAccounts(this);
        defDiscAccount = findViewById(R.id.editDefDiscAcc);
        defDiscAccount.infoLabel = findViewById(R.id.textDefDiscAcc);
        defDiscAccount.loadLeafAccounts(this);
        defExtraAccount = findViewById(R.id.editDefExtraAcc);
        defExtraAccount.infoLabel = findViewById(R.id.textDefExtraAcc);
        defExtraAccount.loadLeafAccounts(this);
        defTaxAccount = findViewById(R.id.editDefTaxAcc);
        defTaxAccount.infoLabel = findViewById(R.id.textDefTaxAcc);
        defTaxAccount.loadLeafAccounts(this);
        defVatAccount = findViewById(R.id.editDefVatAcc);
        defVatAccount.infoLabel = findViewById(R.id.textDefVatAcc);
        defVatAccount.loadLeafAccounts(this);
        printInfo = findViewById(R.id.editPrintInfo);
        defBonusAccount = findViewById(R.id.editDefBonusAcc);
        defBonusAccount.infoLabel = findViewById(R.id.textDefBonusAcc);
        defBonusAccount.loadLeafAccounts(this);
        defBonusContraAccount = findViewById(R.id.editDefBonusContraAcc);
        defBonusContraAccount.infoLabel = findViewById(R.id.textDefBonusContraAcc);
        defBonusContraAccount.loadLeafAccounts(this);
        defCostAccount = findViewById(R.id.editDefCostAcc);
        defCostAccount.infoLabel = findViewById(R.id.textDefCostAcc);
        defCostAccount.loadLeafAccounts(this);
        defStoreAccount = findViewById(R.id.editDefStoreAcc);
        defStoreAccount.infoLabel = findViewById(R.id.textDefStoreAcc);
        defStoreAccount.loadLeafAccounts(this);
        defStore = findViewById(R.id.editDefStore);
        defStore.infoLabel = findViewById(R.id.textDefStore);
        defStore.loadStores(this);
        defGroup = findViewById(R.id.editDefGroup);
        defGroup.infoLabel = findViewById(R.id.textDefGroup);
        defGroup.loadGroups(this, false);
        billType = findViewById(R.id.spinnerBillType);
        // Filling the spinner may throw. The error is logged and setup continues, so the spinner
        // can stay empty while the rest of the screen still works.
        try {
            billType.setItemsWithNumbers(this, null, OptionLabels.billTypes);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc229", ex);
        }
        defPrice = findViewById(R.id.spinnerDefPrice);
        defPrice.fillPriceItems(this, false);
        // The cost-price spinner is filled from OptionLabels.costPriceTypes. Its failures are
        // logged with the same code as the bill-type spinner, so the code alone does not tell the
        // two apart.
        defCostPrice = findViewById(R.id.spinnerDefCostPrice);
        try {
            defCostPrice.setItemsWithNumbers(this, null, OptionLabels.costPriceTypes);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc229", ex);
        }
        defUnit = findViewById(R.id.spinnerDefUnit);
        defUnit.fillUnityItems(this);
        defBonusPrice = findViewById(R.id.spinnerDefBonusPrice);
        defBonusPrice.fillPriceItems(this, false);
        payType = findViewById(R.id.spinnerPayType);
        // The payment-type list depends on the bank, credit-card, gift-card and PayPal settings,
        // so the stored DefPayType index refers to this filtered list.
        payType.fillFiltered(this, AppSettings.isBankEnabled, AppSettings.isShowPayCreditCard,
                AppSettings.isShowPayGiftCard, AppSettings.isShowPayPaypal);
        cost = findViewById(R.id.editCost);
        cost.loadCosts(this);
        defExtra = findViewById(R.id.editDefExtra);
        defDisc = findViewById(R.id.editDefDisc);
        defTax = findViewById(R.id.editDefTax);
        autoEntry = findViewById(R.id.checkAutoEntry);
        notGenerateEntry = findViewById(R.id.checkNotGenerateEntry);
        affectCustPrice = findViewById(R.id.checkAffectCustPrice);
        affectLastPrice = findViewById(R.id.checkAffectLastPrice);
        affectCostPrice = findViewById(R.id.checkAffectCostPrice);
        autoWarehouses = findViewById(R.id.checkAutoWarehouses);
        notPostWarehouses = findViewById(R.id.checkNotPostWarehouses);
        perpetualInventory = findViewById(R.id.checkPerpetualInventory);
        costCenter = findViewById(R.id.checkCostCenter);
        forceCostCenter = findViewById(R.id.checkForceCostCenter);
        costBelongsItems = findViewById(R.id.checkCostBelongsItems);
        costBelongsCustomer = findViewById(R.id.checkCostBelongsCustomer);
        costBelongsAccTotal = findViewById(R.id.checkCostBelongsAccTotal);
        costBelongsAccTotalContra = findViewById(R.id.checkCostBelongsAccTotalContra);
        showNumberRegester = findViewById(R.id.checkShowNumberRegester);
        mandatoryNumberRegester = findViewById(R.id.checkMandatoryNumberRegester);
        allowRepeatNumberRegester = findViewById(R.id.checkAllowRepeatNumberRegester);
        validationNumberRegester = findViewById(R.id.checkValidationNumberRegester);
        unity = findViewById(R.id.checkUnity);
        price = findViewById(R.id.checkPrice);
        vat = findViewById(R.id.checkVAT);
        vatRate = findViewById(R.id.checkVATRate);
        calVat = findViewById(R.id.checkCalVAT);
        readOnlyVat = findViewById(R.id.checkReadOnlyVAT);
        fieldBonusQty = findViewById(R.id.checkFieldBonusQty);
        costCenterItems = findViewById(R.id.checkCostCenterItems);
        fieldStore = findViewById(R.id.checkFieldStore);
        deleteFinal = findViewById(R.id.checkDeleteFinal);
        extraValue = findViewById(R.id.checkExtraValue);
        extraRate = findViewById(R.id.checkExtraRate);
        discValue = findViewById(R.id.checkDiscValue);
        discRate = findViewById(R.id.checkDiscRate);
        useExtraRatio = findViewById(R.id.checkUseExtraRatio);
        useTaxRatio = findViewById(R.id.checkUseTaxRatio);
        useDiscRatio = findViewById(R.id.checkUseDiscRatio);
        showDiscTable = findViewById(R.id.checkShowDiscTable);
        showExtraTable = findViewById(R.id.checkShowExtraTable);
        showDisc = findViewById(R.id.checkShowDisc);
        showTax = findViewById(R.id.checkShowTax);
        showVat = findViewById(R.id.checkShowVAT);
        showExtra = findViewById(R.id.checkShowExtra);
        showPayFirstCash = findViewById(R.id.checkShowPayFirstCash);
        showPayFirstBank = findViewById(R.id.checkShowPayFirstBank);
        includeCustCashEntry = findViewById(R.id.checkIncludeCustCashEntry);
        allowModifiedDate = findViewById(R.id.checkAllowModifiedDate);
        allowModifiedTime = findViewById(R.id.checkAllowModifiedTime);
        showUserOnlyBills = findViewById(R.id.checkShowUserOnlyBills);
        color1Button = findViewById(R.id.buttontColor1);
        color1Button.setOnClickListener(new PickColor1Listener());
        // The buttons must be assigned before setColor1 and setColor2 run, because those methods
        // paint the button background.
        setColor1(Color.WHITE);
        color2Button = findViewById(R.id.buttontColor2);
        color2Button.setOnClickListener(new PickColor2Listener());
        setColor2(Color.WHITE);
        notes = findViewById(R.id.checkNotes);
        // setupDone is set after every control exists. The permission- and settings-based changes
        // that follow run after it.
        setupDone = true;
        // The delete-final option can still be loaded and saved, but the user cannot change it
        // when receipt printing is unavailable.
        if (!AppSettings.canPrintReceipt())
            deleteFinal.setEnabled(false);
        // The default-account rows for payment methods that are switched off are hidden. Their
        // values are still bound and loaded like the others.
        if (!AppSettings.isShowPayCreditCard)
            findViewById(R.id.layoutDefCreditCardAcc).setVisibility(View.GONE);
        if (!AppSettings.isShowPayGiftCard)
            findViewById(R.id.layoutDefGiftCardAcc).setVisibility(View.GONE);
        if (!AppSettings.isShowPayPaypal)
            findViewById(R.id.layoutDefPaypalAcc).setVisibility(View.GONE);
        // The base setup runs after all controls exist. The section headings are centred only
        // after it returns.
        super.startSetting();
        ((TextView) findViewById(R.id.textTableFields)).setGravity(Gravity.CENTER);
        ((TextView) findViewById(R.id.textBillingProperties)).setGravity(Gravity.CENTER);
        ((TextView) findViewById(R.id.textCostCenterFields)).setGravity(Gravity.CENTER);
        ((TextView) findViewById(R.id.textTotalsFields)).setGravity(Gravity.CENTER);
        ((TextView) findViewById(R.id.textValidityOptions)).setGravity(Gravity.CENTER);
    }

    /**
     * Resets the form for a new record. The base class is called with true, then the print info,
     * both colours and the payment type are reset here.
     */
    @Override
    public final void clearFields(boolean exceptAuto) {
        super.clearFields(true);
        try {
            printInfo.clearText();
            setColor1(Color.WHITE);
            setColor2(Color.WHITE);
            // A new record defaults to payment-type index 1 of the filtered list, not to the first
            // item.
            payType.setIndex(1);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc172", ex);
        }
    }

    /**
     * Copies one cursor row into the controls, reading columns by name in the same order as
     * prepareCard. Type and IsInput are not read back; type stays as it came from the launch
     * extras.
     */
    @Override
    public final void loadExtraValues(ArbDbCursor cursor) throws Exception {
        defBillAccount.setGUID(cursor.getGuid("DefBillAccGUID"));
        defCashAccount.setGUID(cursor.getGuid("DefCashAccGUID"));
        defBankAccount.setGUID(cursor.getGuid("DefBankAccGUID"));
        // The credit-card and gift-card editors read DefCardAccGUID and DefGiftAccGUID, which are
        // the names registered in prepareCard, not names derived from the field names.
        defCreditCardAccount.setGUID(cursor.getGuid("DefCardAccGUID"));
        defGiftCardAccount.setGUID(cursor.getGuid("DefGiftAccGUID"));
        defPaypalAccount.setGUID(cursor.getGuid("DefPaypalAccGUID"));
        defDiscAccount.setGUID(cursor.getGuid("DefDiscAccGUID"));
        defExtraAccount.setGUID(cursor.getGuid("DefExtraAccGUID"));
        defTaxAccount.setGUID(cursor.getGuid("DefTaxAccGUID"));
        defVatAccount.setGUID(cursor.getGuid("DefVatAccGUID"));
        defBonusAccount.setGUID(cursor.getGuid("DefBonusAccGUID"));
        defBonusContraAccount.setGUID(cursor.getGuid("DefBonusContraAccGUID"));
        defCostAccount.setGUID(cursor.getGuid("DefCostAccGUID"));
        defStoreAccount.setGUID(cursor.getGuid("DefStoreAccGUID"));
        defStore.setGUID(cursor.getGuid("DefStoreGUID"));
        defGroup.setGUID(cursor.getGuid("DefGroupGUID"));
        cost.setGUID(cursor.getGuid("CostGUID"));
        // The numeric defaults are read as doubles and shown with setPrice.
        defTax.setPrice(cursor.getDouble("DefTax"));
        defDisc.setPrice(cursor.getDouble("DefDisc"));
        defExtra.setPrice(cursor.getDouble("DefExtra"));
        printInfo.setStr(cursor.getStr("PrintInfo"));
        // A stored index is applied directly with setSelection, so it only matches if the
        // spinner's item order is the same as when the record was saved.
        billType.setSelection(cursor.getInt("BillType"));
        defPrice.setSelection(cursor.getInt("DefPrice"));
        defCostPrice.setSelection(cursor.getInt("DefCostPrice"));
        defUnit.setSelection(cursor.getInt("DefUnit"));
        defBonusPrice.setSelection(cursor.getInt("DefBonusPrice"));
        autoEntry.setChecked(cursor.getBool("IsAutoEntry"));
        notGenerateEntry.setChecked(cursor.getBool("IsNotGenerateEntry"));
        affectCustPrice.setChecked(cursor.getBool("IsAffectCustPrice"));
        affectLastPrice.setChecked(cursor.getBool("IsAffectLastPrice"));
        affectCostPrice.setChecked(cursor.getBool("IsAffectCostPrice"));
        autoWarehouses.setChecked(cursor.getBool("IsAutoWarehouses"));
        notPostWarehouses.setChecked(cursor.getBool("IsNotPostWarehouses"));
        perpetualInventory.setChecked(cursor.getBool("IsPerpetualInventory"));
        costCenter.setChecked(cursor.getBool("IsCostCenter"));
        forceCostCenter.setChecked(cursor.getBool("IsForceCostCenter"));
        costBelongsItems.setChecked(cursor.getBool("IsCostBelongsItems"));
        costBelongsCustomer.setChecked(cursor.getBool("IsCostBelongsCustomer"));
        costBelongsAccTotal.setChecked(cursor.getBool("IsCostBelongsAccTotal"));
        costBelongsAccTotalContra.setChecked(cursor.getBool("IsCostBelongsAccTotalContra"));
        showNumberRegester.setChecked(cursor.getBool("IsShowNumberRegester"));
        mandatoryNumberRegester.setChecked(cursor.getBool("IsMandatoryNumberRegester"));
        allowRepeatNumberRegester.setChecked(cursor.getBool("IsAllowRepeatNumberRegester"));
        validationNumberRegester.setChecked(cursor.getBool("IsValidationNumberRegester"));
        unity.setChecked(cursor.getBool("IsUnity"));
        price.setChecked(cursor.getBool("IsPrice"));
        vat.setChecked(cursor.getBool("IsVAT"));
        vatRate.setChecked(cursor.getBool("IsVATRate"));
        calVat.setChecked(cursor.getBool("IsCalVAT"));
        readOnlyVat.setChecked(cursor.getBool("IsReadOnlyVAT"));
        fieldBonusQty.setChecked(cursor.getBool("IsFieldBonusQty"));
        costCenterItems.setChecked(cursor.getBool("IsCostCenterItems"));
        fieldStore.setChecked(cursor.getBool("IsFieldStore"));
        deleteFinal.setChecked(cursor.getBool("IsDeleteFinal"));
        extraValue.setChecked(cursor.getBool("IsExtraValue"));
        extraRate.setChecked(cursor.getBool("IsExtraRate"));
        discValue.setChecked(cursor.getBool("IsDiscValue"));
        discRate.setChecked(cursor.getBool("IsDiscRate"));
        useExtraRatio.setChecked(cursor.getBool("IsUseExtraRatio"));
        useTaxRatio.setChecked(cursor.getBool("IsUseTaxRatio"));
        useDiscRatio.setChecked(cursor.getBool("IsUseDiscRatio"));
        showDiscTable.setChecked(cursor.getBool("IsShowDiscTable"));
        showExtraTable.setChecked(cursor.getBool("IsShowExtraTable"));
        showDisc.setChecked(cursor.getBool("IsShowDisc"));
        showTax.setChecked(cursor.getBool("IsShowTax"));
        showVat.setChecked(cursor.getBool("IsShowVAT"));
        showExtra.setChecked(cursor.getBool("IsShowExtra"));
        // The cash pay-first checkbox is stored in the column IsShowPayFirst, without a "Cash"
        // suffix.
        showPayFirstCash.setChecked(cursor.getBool("IsShowPayFirst"));
        showPayFirstBank.setChecked(cursor.getBool("IsShowPayFirstBank"));
        includeCustCashEntry.setChecked(cursor.getBool("IsIncludeCustCashEntry"));
        allowModifiedDate.setChecked(cursor.getBool("IsAllowModifiedDate"));
        allowModifiedTime.setChecked(cursor.getBool("IsAllowModifiedTime"));
        showUserOnlyBills.setChecked(cursor.getBool("IsShowUserOnlyBills"));
        notes.setChecked(cursor.getBool("IsNotes"));
        // The payment type is restored with setIndex, the same call clearFields uses, and not with
        // setSelection like the other spinners.
        payType.setIndex(cursor.getInt("DefPayType"));
        // Loaded colours pass through setColor1 and setColor2, so both the stored field and the
        // button background are refreshed.
        setColor1(cursor.getColor("Color1"));
        setColor2(cursor.getColor("Color2"));
    }

    /**
     * The content view must be set first, because every findViewById call in startSetting needs
     * the inflated card_billspatterns layout.
     */
    @Override
    public final void setupLayout() {
        setContentView(R.layout.card_billspatterns);
        startSetting();
    }

    /**
     * Registers the pattern's own column names in the same sequence that bindOrderParam binds
     * them. Adding or moving a name here requires the same change in bindOrderParam, and in
     * loadExtraValues when the column is read back.
     */
    @Override
    public final void prepareCard() {
        addExtraField("DefBillAccGUID");
        addExtraField("DefCashAccGUID");
        addExtraField("DefBankAccGUID");
        addExtraField("DefCardAccGUID");
        addExtraField("DefGiftAccGUID");
        addExtraField("DefPaypalAccGUID");
        addExtraField("DefDiscAccGUID");
        addExtraField("DefExtraAccGUID");
        addExtraField("DefTaxAccGUID");
        addExtraField("DefVatAccGUID");
        addExtraField("DefBonusAccGUID");
        addExtraField("DefBonusContraAccGUID");
        addExtraField("DefCostAccGUID");
        addExtraField("DefStoreAccGUID");
        addExtraField("DefStoreGUID");
        addExtraField("DefGroupGUID");
        addExtraField("CostGUID");
        addExtraField("DefTax");
        addExtraField("DefDisc");
        addExtraField("DefExtra");
        addExtraField("PrintInfo");
        addExtraField("BillType");
        addExtraField("DefPrice");
        addExtraField("DefCostPrice");
        addExtraField("DefUnit");
        addExtraField("DefBonusPrice");
        addExtraField("IsAutoEntry");
        addExtraField("IsNotGenerateEntry");
        addExtraField("IsAffectCustPrice");
        addExtraField("IsAffectLastPrice");
        addExtraField("IsAffectCostPrice");
        addExtraField("IsAutoWarehouses");
        addExtraField("IsNotPostWarehouses");
        addExtraField("IsPerpetualInventory");
        addExtraField("IsCostCenter");
        addExtraField("IsForceCostCenter");
        addExtraField("IsCostBelongsItems");
        addExtraField("IsCostBelongsCustomer");
        addExtraField("IsCostBelongsAccTotal");
        addExtraField("IsCostBelongsAccTotalContra");
        addExtraField("IsShowNumberRegester");
        addExtraField("IsMandatoryNumberRegester");
        addExtraField("IsAllowRepeatNumberRegester");
        addExtraField("IsValidationNumberRegester");
        addExtraField("IsUnity");
        addExtraField("IsPrice");
        addExtraField("IsVAT");
        addExtraField("IsVATRate");
        addExtraField("IsCalVAT");
        addExtraField("IsReadOnlyVAT");
        addExtraField("IsFieldBonusQty");
        addExtraField("IsCostCenterItems");
        addExtraField("IsFieldStore");
        addExtraField("IsDeleteFinal");
        addExtraField("IsExtraValue");
        addExtraField("IsExtraRate");
        addExtraField("IsDiscValue");
        addExtraField("IsDiscRate");
        addExtraField("IsUseExtraRatio");
        addExtraField("IsUseTaxRatio");
        addExtraField("IsUseDiscRatio");
        addExtraField("IsShowDiscTable");
        addExtraField("IsShowExtraTable");
        addExtraField("IsShowDisc");
        addExtraField("IsShowTax");
        addExtraField("IsShowVAT");
        addExtraField("IsShowExtra");
        addExtraField("IsShowPayFirst");
        addExtraField("IsShowPayFirstBank");
        addExtraField("IsIncludeCustCashEntry");
        addExtraField("IsAllowModifiedDate");
        addExtraField("IsAllowModifiedTime");
        addExtraField("IsShowUserOnlyBills");
        addExtraField("IsNotes");
        // IsInput is saved but not edited. Its value comes from the bill type in bindOrderParam.
        addExtraField("IsInput");
        // Type is bound from the type field that startSetting reads from the launch extras.
        addExtraField("Type");
        addExtraField("DefPayType");
        addExtraField("Color1");
        addExtraField("Color2");
    }

    /**
     * Stores the stored-form colour in color1 and paints the button with the display form of the
     * same input. The picker callback, loadExtraValues, clearFields and startSetting all set
     * colour 1 through here.
     */
    public final void setColor1(int color) {
        try {
            // color1 is assigned before the button is painted, so if painting throws, the field
            // already holds the new value and only the button is out of step.
            color1 = AppUtil.toStoredColor(color);
            color1Button.setBackgroundColor(AppUtil.toDisplayColor(color));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1105", ex);
        }
    }

    /**
     * Same as setColor1 for the second colour. Errors are logged under their own code, Acc1106.
     */
    public final void setColor2(int color) {
        try {
            color2 = AppUtil.toStoredColor(color);
            color2Button.setBackgroundColor(AppUtil.toDisplayColor(color));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1106", ex);
        }
    }

    /**
     * Checks that required accounts are set before the base validation runs. The checks run in a
     * fixed order and stop at the first failure, which shows one message and returns false.
     */
    @Override
    public final boolean validateInput() {
        try {
            // This correction changes the form before any check, so autoWarehouses is cleared even
            // when validation later fails. The two flags can never be saved both checked.
            if (notPostWarehouses.isChecked())
                autoWarehouses.setChecked(false);
            // Example: with automatic entry checked, a bill account set and no cash account, the
            // user sees the cash-account message, false is returned, and the checks below are not
            // reached.
            if (autoEntry.isChecked()) { // Automatic generation:
                if (defBillAccount.isNullGuid()) {
                    showMes(R.string.meg_check_materials_account);
                    return false;
                }
                if (defCashAccount.isNullGuid()) {
                    showMes(R.string.meg_check_cash_account);
                    return false;
                }
            }
            // Any bonus-price choice other than index 0 needs both the bonus account and its
            // contra account.
            if (defBonusPrice.getIndex() != 0) {
                if (defBonusAccount.isNullGuid()) {
                    showMes(R.string.meg_please_sure_gifts_account);
                    return false;
                }
                if (defBonusContraAccount.isNullGuid()) {
                    showMes(R.string.meg_please_make_gifts_account);
                    return false;
                }
            }
            // Perpetual inventory needs a cost account and a store account.
            if (perpetualInventory.isChecked()) {
                if (defCostAccount.isNullGuid()) {
                    showMes(R.string.meg_please_sure_cost_account);
                    return false;
                }
                if (defStoreAccount.isNullGuid()) {
                    showMes(R.string.meg_please_sure_store_account);
                    return false;
                }
            }
            // If any of the three VAT flags is checked, a tax account is required. The VAT account
            // is not checked here.
            if (calVat.isChecked() || vat.isChecked() || vatRate.isChecked())
                if (defTaxAccount.isNullGuid()) {
                    showMes(R.string.meg_please_sure_tax_account);
                    return false;
                }
            // The base validation runs only after every pattern-specific check has passed.
            return super.validateInput();
        } catch (Exception ex) {
            // An exception during validation is logged and treated as invalid, so the record is
            // not accepted.
            ArbGlobal.addError("Acc1102", ex);
            return false;
        }
    }

    /**
     * Opens the colour picker for colour 1. The dialog is seeded with the current color1 value,
     * and the chosen colour goes back through setColor1.
     */
    public final class PickColor1Listener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            try {
                // The picker stays closed only when both add and modify access are Block. If
                // either level is anything else, the dialog opens.
                if (getAddAccess() == AccessLevel.Block
                        && getModifyAccess() == AccessLevel.Block)
                    return;
                // The picker receives color1 in its stored form, and the colour it returns is
                // converted again by setColor1.
                Dialog dialog = new ArbColorPickerDialog(CardBillsPatterns.this, color1,
                        new ArbColorPickerDialog.OnColorSelectedListener() {
                            @Override
                            public void colorSelected(Integer color) {
                                setColor1(color);
                            }
                        });
                dialog.setTitle(getLang(R.string.pick_color));
                dialog.show();
            } catch (Exception ex) {
                ArbGlobal.addError("Acc1104", ex);
            }
        }
    }

    /**
     * Same as PickColor1Listener for colour 2. It reads color2, writes through setColor2 and logs
     * failures as Acc1103.
     */
    public final class PickColor2Listener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            try {
                if (getAddAccess() == AccessLevel.Block
                        && getModifyAccess() == AccessLevel.Block)
                    return;
                // Seeded with color2, and the chosen colour goes through setColor2, so the saved
                // value and the button background change together.
                Dialog dialog = new ArbColorPickerDialog(CardBillsPatterns.this, color2,
                        new ArbColorPickerDialog.OnColorSelectedListener() {
                            @Override
                            public void colorSelected(Integer color) {
                                setColor2(color);
                            }
                        });
                dialog.setTitle(getLang(R.string.pick_color));
                dialog.show();
            } catch (Exception ex) {
                ArbGlobal.addError("Acc1103", ex);
            }
        }
    }

}
