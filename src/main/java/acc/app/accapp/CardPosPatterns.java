/*
 * Edits one row of the PosPatterns table on an Android card screen built on GeneralCardActivity.
 * setupLayout inflates the layout and calls startSetting, which looks up every widget, fills the
 * lookup lists and spinners, and hides or disables options according to AppOptions. prepareCard
 * registers the column names in a fixed order. bindOrderParam binds widget values in that same
 * order when a row is saved. loadExtraValues copies a cursor row back into the widgets by column
 * name. The two color fields are shared by the load, clear, bind and color-picker paths, and
 * validateInput and loadRecordById add save checks and currency locking.
 */
package acc.app.accapp;

import app.main.OptionLabels;
import app.main.QueryHelper;

import acc.app.acclib.BillsPatternsEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.CustomersEdit;
import acc.app.acclib.GroupsEdit;
import acc.app.acclib.PaymentSpinner;
import acc.app.acclib.PosPatternsEdit;
import acc.app.acclib.PosTypeMergeSpinner;
import acc.app.acclib.PosTypeSpinner;
import acc.app.acclib.PriceSpinner;
import acc.app.acclib.PrintersEdit;
import acc.app.acclib.StateBillSpinner;
import acc.app.acclib.StoresEdit;
import acc.app.acclib.TaxesEdit;
import acc.app.acclib.TypeBillSpinner;
import acc.app.acclib.UnitySpinner;
import acc.db.arbdatabase.AccessLevel;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.AppUtil;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.GeneralCardActivity;
import acc.db.arbdatabase.SqlText;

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
 * Fills the GeneralCardActivity hooks. The widget fields are public and assigned in startSetting,
 * so every hook here that reads a widget (binding, loading, clearing, validating, currency
 * locking) depends on startSetting having run after setupLayout inflated card_pospatterns.
 */
public class CardPosPatterns extends GeneralCardActivity {

    /**
     * The checkbox fields each map to one Is* column. Three names differ from their column:
     * showHangingBills goes to IsShowHoldBills, showClosedBills to IsShowCloseBills, and
     * showPayFirstCash to IsShowPayFirst. The prepareCard list and loadExtraValues both show this.
     */
    public CheckBox showHangingBills;
    public CheckBox showTax;
    public CheckBox showClosedBills;
    public CheckBox showExtra;
    public CheckBox closeAfterPrint;
    public CheckBox showPayFirstCash;
    public CheckBox showPrint;
    public CheckBox showPayFirstBank;
    public CheckBox showGroupMaster;
    public CheckBox showEditor;
    public CheckBox table;
    public Button color1Button;
    public CheckBox showTable;
    public Button color2Button;
    public CheckBox mandatoryDeliver;
    public CheckBox showHost;
    public CheckBox showType;
    public CheckBox showStateBill;
    public CheckBox showPayType;
    public CheckBox showDelivery;
    public CheckBox showSearch;
    public CheckBox showBarcode;
    public CheckBox unity;
    public CheckBox vat;
    public CheckBox vatRate;
    public CheckBox calVat;
    public CheckBox readOnlyVat;
    public CheckBox changePrice;

    /**
     * Default extra, discount and tax amounts are written with QueryHelper.bindDoubleText and read
     * back with setPrice from DefExtra, DefDisc and DefTax. printInfo is text stored in PrintInfo
     * and reset by clearFields.
     */
    public ArbDBEditText defExtra;
    public ArbDBEditText defDisc;
    public ArbDBEditText defTax;
    public ArbDBEditText printInfo;
    /**
     * The lookup editors (customer, stores, taxes, groups, bill patterns, POS return pattern,
     * printers) are saved with getGUID and restored with setGUID from the matching *GUID column.
     */
    public acc.app.acclib.CustomersEdit defCustomer;
    public acc.app.acclib.UnitySpinner defUnit;
    public acc.app.acclib.StoresEdit stores;
    public acc.app.acclib.TaxesEdit internalVat;
    public acc.app.acclib.GroupsEdit groups;
    public CheckBox barcode;
    /**
     * Spinner fields (POS type, merge type, the two payment spinners, the bill type and state
     * spinners, the four default prices and the default unit) are stored as int columns. They are
     * restored with setIndex and saved with getIndex.
     */
    public PosTypeSpinner posType;
    public CheckBox address;
    public PosTypeMergeSpinner posTypeMerge;
    public CheckBox notes;
    public PriceSpinner defPrice0;
    public CheckBox showOrder;
    public PriceSpinner defPrice1;
    public CheckBox showDate;
    public PriceSpinner defPrice2;
    public CheckBox showLocation;
    public PriceSpinner defPrice3;
    public CheckBox showState;
    public PaymentSpinner payType;
    public CheckBox showGift;
    public PaymentSpinner payCust;
    public CheckBox allowCancel;
    public StateBillSpinner stateBill;
    public CheckBox deleteFinal;
    public StateBillSpinner stateExternal;
    public CheckBox butDelivery;
    public TypeBillSpinner typeBill;
    public CheckBox newAfterOrder;
    public TypeBillSpinner typeBillHost;
    public CheckBox showMerge;
    public acc.app.acclib.BillsPatternsEdit billsPatterns;
    public CheckBox fieldBonusQty;
    /**
     * A lookup into PosPatterns itself; startSetting limits its choices through extraWhere to rows
     * with IsView = 1 and TypeMerge = 1.
     */
    public acc.app.acclib.PosPatternsEdit posReturn;
    public CheckBox extraValue;
    public acc.app.acclib.PrintersEdit printers;
    public CheckBox extraRate;
    /**
     * Saved by GUID, but loaded through selectByGuid, where an all-zero GUID in DefCurrencyGUID is
     * swapped for AppUtil.defaults.currencyGuid. loadRecordById toggles whether it can be edited.
     */
    public acc.app.acclib.CurrencySpinner currency;
    public CheckBox discValue;
    public CheckBox tableUsed;
    public CheckBox discRate;
    public CheckBox showNumberRegester;
    public CheckBox useExtraRatio;
    public CheckBox mandatoryNumberRegester;
    public CheckBox useTaxRatio;
    public CheckBox allowRepeatNumberRegester;
    public CheckBox useDiscRatio;
    public CheckBox validationNumberRegester;
    public CheckBox showDiscTable;
    public CheckBox printOrdersAuto;
    public CheckBox showExtraTable;
    public CheckBox useQuickPrice;
    public CheckBox showDisc;
    public CheckBox showUserOnlyBills;
    public CheckBox showVat;

    /**
     * This is the value bound for the Color1 column on save. applyColor1 overwrites it with
     * AppUtil.toColorValue of its argument, so this initializer only holds until startSetting
     * calls applyColor1(-1).
     */
    public int color1 = 16777215;
    /**
     * Same role as color1 for the Color2 column, updated only through applyColor2.
     */
    public int color2 = 16777215;

    /**
     * Binds every card value into the save statement, in exactly the order prepareCard registers
     * the columns. On entry, recordGuidIndex is the last position already used, and the method
     * returns the last position it used. A column moved in one list must therefore move in the
     * other, or values land in the wrong columns.
     */
    @Override
    public final int bindOrderParam(ArbDbStatement statement, int recordGuidIndex) throws SQLException {

        // Increments before each bind, so the first value takes entry+1. Example: with entry 0,
        // defCustomer binds at 1, currency at 7, posType at 8 and defUnit at 20.
        recordGuidIndex++;
        statement.bindGuid(recordGuidIndex, defCustomer.getGUID());
        recordGuidIndex++;
        statement.bindGuid(recordGuidIndex, billsPatterns.getGUID());
        recordGuidIndex++;
        statement.bindGuid(recordGuidIndex, posReturn.getGUID());
        recordGuidIndex++;
        statement.bindGuid(recordGuidIndex, stores.getGUID());
        recordGuidIndex++;
        statement.bindGuid(recordGuidIndex, groups.getGUID());
        recordGuidIndex++;
        statement.bindGuid(recordGuidIndex, printers.getGUID());
        recordGuidIndex++;
        statement.bindGuid(recordGuidIndex, currency.getGUID());
        recordGuidIndex++;
        statement.bindInt(recordGuidIndex, posType.getIndex());
        recordGuidIndex++;
        statement.bindInt(recordGuidIndex, posTypeMerge.getIndex());
        recordGuidIndex++;
        statement.bindInt(recordGuidIndex, payType.getIndex());
        recordGuidIndex++;
        statement.bindInt(recordGuidIndex, payCust.getIndex());
        recordGuidIndex++;
        statement.bindInt(recordGuidIndex, typeBill.getIndex());
        recordGuidIndex++;
        statement.bindInt(recordGuidIndex, typeBillHost.getIndex());
        recordGuidIndex++;
        statement.bindInt(recordGuidIndex, stateBill.getIndex());
        recordGuidIndex++;
        statement.bindInt(recordGuidIndex, stateExternal.getIndex());
        recordGuidIndex++;
        statement.bindInt(recordGuidIndex, defPrice0.getIndex());
        recordGuidIndex++;
        statement.bindInt(recordGuidIndex, defPrice1.getIndex());
        recordGuidIndex++;
        statement.bindInt(recordGuidIndex, defPrice2.getIndex());
        recordGuidIndex++;
        statement.bindInt(recordGuidIndex, defPrice3.getIndex());
        recordGuidIndex++;
        statement.bindInt(recordGuidIndex, defUnit.getIndex());
        // From here the convention changes: the index now points at the next free slot (21 in the
        // example above). It is handed to the QueryHelper calls, and their return value becomes
        // the position for the next one.
        recordGuidIndex++;
        recordGuidIndex = QueryHelper.bindDoubleText(defExtra, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindDoubleText(defDisc, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindDoubleText(defTax, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindString(printInfo, statement, recordGuidIndex, recordGuidIndex, 1);
        // internalVat is bound at the current slot and then advanced, which keeps the
        // next-free-slot convention the helper calls use.
        statement.bindGuid(recordGuidIndex, internalVat.getGUID());
        recordGuidIndex++;
        // The checkbox order from tableUsed to notes mirrors the Is* names in prepareCard, from
        // IsTableUsed to IsNotes. showHangingBills fills IsShowHoldBills and showPayFirstCash
        // fills IsShowPayFirst at their matching positions.
        recordGuidIndex = QueryHelper.bindCheck(tableUsed, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showNumberRegester, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(mandatoryNumberRegester, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(allowRepeatNumberRegester, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(validationNumberRegester, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(printOrdersAuto, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(useQuickPrice, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showUserOnlyBills, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showHangingBills, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showClosedBills, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(closeAfterPrint, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showPrint, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showGroupMaster, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(table, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showTable, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(mandatoryDeliver, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showHost, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showType, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showStateBill, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showPayType, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showDelivery, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showSearch, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showBarcode, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showOrder, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showDate, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showLocation, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showState, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showGift, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(allowCancel, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(deleteFinal, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(butDelivery, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(newAfterOrder, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showMerge, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(unity, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(vat, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(vatRate, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(calVat, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(readOnlyVat, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(fieldBonusQty, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(extraValue, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(extraRate, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(discValue, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(discRate, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(useExtraRatio, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(useTaxRatio, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(useDiscRatio, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showDiscTable, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showExtraTable, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showDisc, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showTax, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showVat, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showExtra, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showPayFirstCash, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showPayFirstBank, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(showEditor, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(changePrice, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(barcode, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(address, statement, recordGuidIndex, recordGuidIndex, 1);
        recordGuidIndex = QueryHelper.bindCheck(notes, statement, recordGuidIndex, recordGuidIndex, 1);
        // The colors go last as plain ints, matching Color1 and Color2, which prepareCard adds
        // with addExtraField after all the pattern lines.
        statement.bindInt(recordGuidIndex, color1);
        recordGuidIndex++;
        statement.bindInt(recordGuidIndex, color2);
        // No increment follows color2, so the returned value is the position of the last bound
        // parameter, not the next free one. This matches the meaning recordGuidIndex had on entry.
        return recordGuidIndex;
    }

    /**
     * Registers the PosPatterns columns four per call, in the order bindOrderParam binds them.
     * loadExtraValues reads the same names back by name, so only the save side depends on this
     * order.
     */
    @Override
    public final void prepareCard() {
        QueryHelper.addPatternLines(this, "DefCustGUID", "BillsPatternsGUID", "PosReturnGUID", "StoreGUID");
        QueryHelper.addPatternLines(this, "DefGroupGUID", "PrinterGUID", "DefCurrencyGUID", "Type");
        QueryHelper.addPatternLines(this, "TypeMerge", "DefPayType", "DefPayCust", "DefTypeBill");
        QueryHelper.addPatternLines(this, "DefTypeBillHost", "DefStateBill", "DefStateExternal", "DefPrice0");
        QueryHelper.addPatternLines(this, "DefPrice1", "DefPrice2", "DefPrice3", "DefUnit");
        QueryHelper.addPatternLines(this, "DefExtra", "DefDisc", "DefTax", "PrintInfo");
        QueryHelper.addPatternLines(this, "InternalVatGUID", "IsTableUsed", "IsShowNumberRegester", "IsMandatoryNumberRegester");
        QueryHelper.addPatternLines(this, "IsAllowRepeatNumberRegester", "IsValidationNumberRegester", "IsPrintOrdersAuto", "IsUseQuickPrice");
        QueryHelper.addPatternLines(this, "IsShowUserOnlyBills", "IsShowHoldBills", "IsShowCloseBills", "IsCloseAfterPrint");
        QueryHelper.addPatternLines(this, "IsShowPrint", "IsShowGroupMaster", "IsTable", "IsShowTable");
        QueryHelper.addPatternLines(this, "IsMandatoryDeliver", "IsShowHost", "IsShowType", "IsShowStateBill");
        QueryHelper.addPatternLines(this, "IsShowPayType", "IsShowDelivery", "IsShowSearch", "IsShowBarcode");
        QueryHelper.addPatternLines(this, "IsShowOrder", "IsShowDate", "IsShowLocation", "IsShowState");
        QueryHelper.addPatternLines(this, "IsShowGift", "IsAllowCancel", "IsDeleteFinal", "IsButDelivery");
        QueryHelper.addPatternLines(this, "IsNewAfterOrder", "IsShowMerge", "IsUnity", "IsVAT");
        QueryHelper.addPatternLines(this, "IsVATRate", "IsCalVAT", "IsReadOnlyVAT", "IsFieldBonusQty");
        QueryHelper.addPatternLines(this, "IsExtraValue", "IsExtraRate", "IsDiscValue", "IsDiscRate");
        QueryHelper.addPatternLines(this, "IsUseExtraRatio", "IsUseTaxRatio", "IsUseDiscRatio", "IsShowDiscTable");
        QueryHelper.addPatternLines(this, "IsShowExtraTable", "IsShowDisc", "IsShowTax", "IsShowVAT");
        QueryHelper.addPatternLines(this, "IsShowExtra", "IsShowPayFirst", "IsShowPayFirstBank", "IsShowEditor");
        QueryHelper.addPatternLines(this, "IsChangePrice", "IsBarcode", "IsAddress", "IsNotes");

        // Color1 and Color2 are added one at a time after the pattern lines, so they occupy the
        // final two positions that bindOrderParam fills with color1 and color2.
        addExtraField("Color1");
        addExtraField("Color2");
    }

    /**
     * Wires the card to its data and widgets. It runs after setupLayout has set the content view,
     * because every findViewById call here needs the inflated card_pospatterns views.
     */
    @Override
    public final void startSetting() {

        String title = getLang(R.string.pos_patterns);
        TextView tcard = findViewById(R.id.textTitle);
        tcard.setText(title);

        // The card edits PosPatterns and declares Pos as a linked table through its
        // PosPatternsGUID column, the same column loadRecordById counts to decide whether the
        // currency may change.
        tableName = "PosPatterns";
        addLinkedTable("Pos", "PosPatternsGUID");
        setupCard("bills_patterns", false, false);
        // hasOrder is set before the widgets are wired, so the base sees it once startSetting
        // reaches super.startSetting.
        hasOrder = true;

        defCustomer = findViewById(R.id.editDefCustGUID);
        defCustomer.loadCustomers(this);
        stores = findViewById(R.id.editStores);
        stores.loadStores(this);
        groups = findViewById(R.id.editGroupsDef);
        groups.loadGroups(this, false);
        posType = findViewById(R.id.spinnerPosType);
        // A failure filling a spinner is logged under Acc229 and setup goes on with the next
        // widget, leaving that spinner without items instead of stopping the card.
        try {
            posType.setItemsWithNumbers(this, null, OptionLabels.salesTypes);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc229", ex);
        }
        posTypeMerge = findViewById(R.id.spinnerPosTypeMerge);
        try {
            posTypeMerge.setItemsWithNumbers(this, null, OptionLabels.saleReturnTypes);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc229", ex);
        }
        payType = findViewById(R.id.spinnerPayType);
        // Both payment spinners get the same four AppOptions switches, so they offer the same set
        // of payment methods.
        payType.fillFiltered(this, AppOptions.isShowPayBank, AppOptions.isShowPayCreditCard, AppOptions.isShowPayGiftCard, AppOptions.isShowPayPaypal);
        payCust = findViewById(R.id.spinnerPayCust);
        payCust.fillFiltered(this, AppOptions.isShowPayBank, AppOptions.isShowPayCreditCard, AppOptions.isShowPayGiftCard, AppOptions.isShowPayPaypal);
        defPrice0 = findViewById(R.id.spinnerDefPrice0);
        // The four default-price spinners are filled the same way, with false passed to
        // fillPriceItems each time.
        defPrice0.fillPriceItems(this, false);
        defPrice1 = findViewById(R.id.spinnerDefPrice1);
        defPrice1.fillPriceItems(this, false);
        defPrice2 = findViewById(R.id.spinnerDefPrice2);
        defPrice2.fillPriceItems(this, false);
        defPrice3 = findViewById(R.id.spinnerDefPrice3);
        defPrice3.fillPriceItems(this, false);
        defUnit = findViewById(R.id.spinnerDefUnit);
        defUnit.fillUnityItems(this);

        typeBill = findViewById(R.id.spinnerTypeBill);
        typeBill.fillTypeItems(this, false);
        typeBillHost = findViewById(R.id.spinnerTypeBillHost);
        typeBillHost.fillTypeItems(this, false);
        stateBill = findViewById(R.id.spinnerStateBill);
        // stateBill and stateExternal use the same fillStateItems call but different flags: false
        // here, true for stateExternal.
        stateBill.fillStateItems(this, false);
        stateExternal = findViewById(R.id.spinnerStateExternal);
        stateExternal.fillStateItems(this,true);

        billsPatterns = findViewById(R.id.editBillsPatterns);
        billsPatterns.loadBillsPatterns(this);
        posReturn = findViewById(R.id.editPosReturn);
        posReturn.loadPosPatterns(this);
        // Restricts which PosPatterns rows the return-pattern lookup offers to those with IsView =
        // 1 and TypeMerge = 1.
        posReturn.extraWhere = "IsView = 1 and TypeMerge = 1";
        defExtra = findViewById(R.id.editDefExtra);
        defDisc = findViewById(R.id.editDefDisc);
        defTax = findViewById(R.id.editDefTax);
        printInfo = findViewById(R.id.editPrintInfo);
        internalVat = findViewById(R.id.editInternalVatGUID);
        // The info label is attached before loadTaxes, and the same order is used for printers, so
        // the editor has its label when the load runs.
        internalVat.infoLabel = (TextView) findViewById(R.id.textInternalVatGUID);
        internalVat.loadTaxes(this);
        printers = findViewById(R.id.editPrinters);
        printers.infoLabel = (TextView) findViewById(R.id.textPrinters);
        printers.loadPrinters(this);
        currency = findViewById(R.id.spinnerCurrency);
        // Both boolean flags are false for the currency list.
        currency.loadCurrencies(this, false, false);
        tableUsed = findViewById(R.id.checkTableUsed);
        showNumberRegester = findViewById(R.id.checkShowNumberRegester);
        mandatoryNumberRegester = findViewById(R.id.checkMandatoryNumberRegester);
        allowRepeatNumberRegester = findViewById(R.id.checkAllowRepeatNumberRegester);
        validationNumberRegester = findViewById(R.id.checkValidationNumberRegester);
        printOrdersAuto = findViewById(R.id.checkPrintOrdersAuto);
        useQuickPrice = findViewById(R.id.checkUseQuickPrice);
        showUserOnlyBills = findViewById(R.id.checkShowUserOnlyBills);
        showHangingBills = findViewById(R.id.checkShowHangingBills);
        showClosedBills = findViewById(R.id.checkShowClosedBills);
        closeAfterPrint = findViewById(R.id.checkCloseAfterPrint);
        showPrint = findViewById(R.id.checkShowPrint);
        showGroupMaster = findViewById(R.id.checkShowGroupMaster);
        table = findViewById(R.id.checkTable);
        showTable = findViewById(R.id.checkShowTable);
        mandatoryDeliver = findViewById(R.id.checkMandatoryDeliver);
        showHost = findViewById(R.id.checkShowHost);
        showType = findViewById(R.id.checkShowType);
        showStateBill = findViewById(R.id.checkShowStateBill);
        showPayType = findViewById(R.id.checkShowPayType);
        showDelivery = findViewById(R.id.checkShowDelivery);
        showSearch = findViewById(R.id.checkShowSearch);
        showBarcode = findViewById(R.id.checkShowBarcode);
        unity = findViewById(R.id.checkUnity);
        vat = findViewById(R.id.checkVAT);
        vatRate = findViewById(R.id.checkVATRate);
        calVat = findViewById(R.id.checkCalVAT);
        readOnlyVat = findViewById(R.id.checkReadOnlyVAT);
        changePrice = findViewById(R.id.checkChangePrice);
        barcode = findViewById(R.id.checkBarcode);
        address = findViewById(R.id.checkAddress);
        notes = findViewById(R.id.checkNotes);
        showOrder = findViewById(R.id.checkShowOrder);
        showDate = findViewById(R.id.checkShowDate);
        showLocation = findViewById(R.id.checkShowLocation);
        showState = findViewById(R.id.checkShowState);
        showGift = findViewById(R.id.checkShowGift);
        allowCancel = findViewById(R.id.checkAllowCancel);
        deleteFinal = findViewById(R.id.checkDeleteFinal);
        butDelivery = findViewById(R.id.checkButDelivery);
        newAfterOrder = findViewById(R.id.checkNewAfterOrder);
        showMerge = findViewById(R.id.checkShowMerge);
        fieldBonusQty = findViewById(R.id.checkFieldBonusQty);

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
        showEditor = findViewById(R.id.checkShowEditor);
        // الخصائص البصرية
        color1Button = findViewById(R.id.buttontColor1);
        // The click listener and applyColor1(-1) come right after the button lookup, because
        // applyColor1 paints color1Button and needs it assigned.
        color1Button.setOnClickListener(new PickColor1Listener());
        applyColor1(-1);
        color2Button = findViewById(R.id.buttontColor2);
        color2Button.setOnClickListener(new PickColor2Listener());
        applyColor2(-1);

        // When tables are disabled, only the layouts are hidden. The checkboxes and typeBillHost
        // still exist, are still loaded and are still bound by bindOrderParam, so their current
        // values keep being saved.
        if(!AppOptions.isTablesEnabled()) {
            findViewById(R.id.layoutTableUsed).setVisibility(View.GONE);
            findViewById(R.id.layoutTable).setVisibility(View.GONE);
            findViewById(R.id.layoutShowTable).setVisibility(View.GONE);
            findViewById(R.id.layoutTypeBillHost).setVisibility(View.GONE);
            findViewById(R.id.layoutShowHost).setVisibility(View.GONE);
            findViewById(R.id.layoutNewAfterOrder).setVisibility(View.GONE);
            findViewById(R.id.layoutShowMerge).setVisibility(View.GONE);
            findViewById(R.id.layoutShowOrder).setVisibility(View.GONE);
        }
        // deleteFinal is only disabled, not hidden. Its checked state from loadExtraValues is
        // still shown and still bound on save.
        if (!AppOptions.canDeleteFinal()) {
            deleteFinal.setEnabled(false);
        }
        // isReady is set and the base startSetting runs only after every field above has been
        // assigned.
        isReady = true;
        super.startSetting();
        ((TextView)findViewById(R.id.textTableFields)).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        ((TextView)findViewById(R.id.textBillingProperties)).setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
        ((TextView)findViewById(R.id.textOptionsShow)).setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
        ((TextView)findViewById(R.id.textValidityOptions)).setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
        ((TextView)findViewById(R.id.textTotalsFields)).setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
    }

    /**
     * Always passes true to the base, whatever `all` is. It then resets the two colors through
     * applyColor1(-1) and applyColor2(-1), which also repaints both buttons, and resets printInfo.
     * Any error is logged under Acc172.
     */
    @Override
    public final void clearFields(boolean all) {
        super.clearFields(true);
        try {
            applyColor1(-1);
            applyColor2(-1);
            printInfo.resetValue();
        }
        catch (Exception ex) {
            ArbGlobal.addError("Acc172", ex);
        }
    }
    /**
     * Reads every value by column name, so unlike bindOrderParam the order of these lines does not
     * matter. The column names must match the ones registered in prepareCard.
     */
    @Override
    public final void loadExtraValues(ArbDbCursor result) throws Exception {
        defCustomer.setGUID(result.getGuid("DefCustGUID"));
        billsPatterns.setGUID(result.getGuid("BillsPatternsGUID"));
        posReturn.setGUID(result.getGuid("PosReturnGUID"));
        stores.setGUID(result.getGuid("StoreGUID"));
        groups.setGUID(result.getGuid("DefGroupGUID"));
        printers.setGUID(result.getGuid("PrinterGUID"));
        // When the stored currency GUID is the all-zero GUID, AppUtil.defaults.currencyGuid is
        // selected instead. Any other GUID is passed to selectByGuid as read.
        String sCurrency = result.getGuid("DefCurrencyGUID");
        if(sCurrency.equals("00000000-0000-0000-0000-000000000000")) {
            sCurrency = AppUtil.defaults.currencyGuid;
        }
        currency.selectByGuid(sCurrency);
        posType.setIndex(result.getInt("Type"));
        posTypeMerge.setIndex(result.getInt("TypeMerge"));
        payType.setIndex(result.getInt("DefPayType"));
        payCust.setIndex(result.getInt("DefPayCust"));
        typeBill.setIndex(result.getInt("DefTypeBill"));
        typeBillHost.setIndex(result.getInt("DefTypeBillHost"));
        stateBill.setIndex(result.getInt("DefStateBill"));
        stateExternal.setIndex(result.getInt("DefStateExternal"));
        defPrice0.setIndex(result.getInt("DefPrice0"));
        defPrice1.setIndex(result.getInt("DefPrice1"));
        defPrice2.setIndex(result.getInt("DefPrice2"));
        defPrice3.setIndex(result.getInt("DefPrice3"));
        defUnit.setIndex(result.getInt("DefUnit"));
        // The three default amounts are read as doubles and shown through setPrice, the
        // counterpart of bindDoubleText on save.
        defExtra.setPrice(result.getDouble("DefExtra"));
        defDisc.setPrice(result.getDouble("DefDisc"));
        defTax.setPrice(result.getDouble("DefTax"));
        printInfo.setStr(result.getStr("PrintInfo"));
        internalVat.setGUID(result.getGuid("InternalVatGUID"));
        tableUsed.setChecked(result.getBool("IsTableUsed"));
        showNumberRegester.setChecked(result.getBool("IsShowNumberRegester"));
        mandatoryNumberRegester.setChecked(result.getBool("IsMandatoryNumberRegester"));
        allowRepeatNumberRegester.setChecked(result.getBool("IsAllowRepeatNumberRegester"));
        validationNumberRegester.setChecked(result.getBool("IsValidationNumberRegester"));
        printOrdersAuto.setChecked(result.getBool("IsPrintOrdersAuto"));
        useQuickPrice.setChecked(result.getBool("IsUseQuickPrice"));
        showUserOnlyBills.setChecked(result.getBool("IsShowUserOnlyBills"));
        // Column names differ from field names here: IsShowHoldBills fills showHangingBills and
        // IsShowCloseBills fills showClosedBills.
        showHangingBills.setChecked(result.getBool("IsShowHoldBills"));
        showClosedBills.setChecked(result.getBool("IsShowCloseBills"));
        closeAfterPrint.setChecked(result.getBool("IsCloseAfterPrint"));
        showPrint.setChecked(result.getBool("IsShowPrint"));
        showGroupMaster.setChecked(result.getBool("IsShowGroupMaster"));
        table.setChecked(result.getBool("IsTable"));
        showTable.setChecked(result.getBool("IsShowTable"));
        mandatoryDeliver.setChecked(result.getBool("IsMandatoryDeliver"));
        showHost.setChecked(result.getBool("IsShowHost"));
        showType.setChecked(result.getBool("IsShowType"));
        showStateBill.setChecked(result.getBool("IsShowStateBill"));
        showPayType.setChecked(result.getBool("IsShowPayType"));
        showDelivery.setChecked(result.getBool("IsShowDelivery"));
        showSearch.setChecked(result.getBool("IsShowSearch"));
        showBarcode.setChecked(result.getBool("IsShowBarcode"));
        showOrder.setChecked(result.getBool("IsShowOrder"));
        showDate.setChecked(result.getBool("IsShowDate"));
        showLocation.setChecked(result.getBool("IsShowLocation"));
        showState.setChecked(result.getBool("IsShowState"));
        showGift.setChecked(result.getBool("IsShowGift"));
        allowCancel.setChecked(result.getBool("IsAllowCancel"));
        deleteFinal.setChecked(result.getBool("IsDeleteFinal"));
        butDelivery.setChecked(result.getBool("IsButDelivery"));
        newAfterOrder.setChecked(result.getBool("IsNewAfterOrder"));
        showMerge.setChecked(result.getBool("IsShowMerge"));
        unity.setChecked(result.getBool("IsUnity"));
        vat.setChecked(result.getBool("IsVAT"));
        vatRate.setChecked(result.getBool("IsVATRate"));
        calVat.setChecked(result.getBool("IsCalVAT"));
        readOnlyVat.setChecked(result.getBool("IsReadOnlyVAT"));

        fieldBonusQty.setChecked(result.getBool("IsFieldBonusQty"));

        extraValue.setChecked(result.getBool("IsExtraValue"));
        extraRate.setChecked(result.getBool("IsExtraRate"));
        discValue.setChecked(result.getBool("IsDiscValue"));
        discRate.setChecked(result.getBool("IsDiscRate"));
        useExtraRatio.setChecked(result.getBool("IsUseExtraRatio"));
        useTaxRatio.setChecked(result.getBool("IsUseTaxRatio"));
        useDiscRatio.setChecked(result.getBool("IsUseDiscRatio"));
        showDiscTable.setChecked(result.getBool("IsShowDiscTable"));
        showExtraTable.setChecked(result.getBool("IsShowExtraTable"));
        showDisc.setChecked(result.getBool("IsShowDisc"));
        showTax.setChecked(result.getBool("IsShowTax"));
        showVat.setChecked(result.getBool("IsShowVAT"));
        showExtra.setChecked(result.getBool("IsShowExtra"));
        // IsShowPayFirst fills showPayFirstCash, matching its position in the save order.
        showPayFirstCash.setChecked(result.getBool("IsShowPayFirst"));
        showPayFirstBank.setChecked(result.getBool("IsShowPayFirstBank"));
        showEditor.setChecked(result.getBool("IsShowEditor"));
        changePrice.setChecked(result.getBool("IsChangePrice"));
        barcode.setChecked(result.getBool("IsBarcode"));
        address.setChecked(result.getBool("IsAddress"));
        notes.setChecked(result.getBool("IsNotes"));

        // Colors go through applyColor1 and applyColor2, so the saved field and the button
        // background are updated together from the cursor value.
        applyColor1(result.getColor("Color1"));
        applyColor2(result.getColor("Color2"));
    }

    /**
     * Inflates card_pospatterns before startSetting, which needs those views to look up every
     * widget.
     */
    @Override
    public final void setupLayout() {
        setContentView(R.layout.card_pospatterns);
        startSetting();
    }

    /**
     * Derives two values from one input. AppUtil.toColorValue gives what is stored in color1 and
     * later bound for Color1, and AppUtil.toDisplayColor gives the button background. color1 is
     * assigned first, so if painting the button throws, the stored value has already changed. The
     * error is then logged under Acc1105.
     */
    public final void applyColor1(int ncolor) {
        try {
            color1 = AppUtil.toColorValue(ncolor);
            color1Button.setBackgroundColor(AppUtil.toDisplayColor(ncolor));
        }
        catch (Exception ex) {
            ArbGlobal.addError("Acc1105", ex);
        }
    }
    /**
     * Same steps as applyColor1 for color2 and color2Button, with errors logged under Acc1106.
     */
    public final void applyColor2(int ncolor) {
        try {
            color2 = AppUtil.toColorValue(ncolor);
            color2Button.setBackgroundColor(AppUtil.toDisplayColor(ncolor));
        }
        catch (Exception ex) {
            ArbGlobal.addError("Acc1106", ex);
        }
    }

    /**
     * Opens a color picker for Color1 unless both the edit and add access levels are Block. The
     * dialog starts from the current color1, and a chosen color goes through applyColor1, which
     * updates the field and the button.
     */
    public final class PickColor1Listener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                if (getEditLevel() == AccessLevel.Block && getAddLevel() == AccessLevel.Block)
                    return;
                // The picker gets the activity as context and color1 as its starting value. Its
                // callback runs later, when a color is picked, and only then calls applyColor1.
                ArbColorPickerDialog dlg = new ArbColorPickerDialog(CardPosPatterns.this, color1, new ArbColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void colorSelected(Integer color) {
                        applyColor1(color);
                    }
                });
                dlg.setTitle(getLang(R.string.pick_color));
                dlg.show();
            }
            catch (Exception ex) {
                ArbGlobal.addError("Acc1104", ex);
            }
        }
    }
    /**
     * Same behavior as PickColor1Listener for Color2, seeded with color2 and applying through
     * applyColor2. Errors are logged under Acc1103.
     */
    public final class PickColor2Listener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                if (getEditLevel() == AccessLevel.Block && getAddLevel() == AccessLevel.Block)
                    return;
                ArbColorPickerDialog dlg = new ArbColorPickerDialog(CardPosPatterns.this, color2, new ArbColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void colorSelected(Integer color) {
                        applyColor2(color);
                    }
                });
                dlg.setTitle(getLang(R.string.pick_color));
                dlg.show();
            }
            catch (Exception ex) {
                ArbGlobal.addError("Acc1103", ex);
            }
        }
    }

    /**
     * Loads the record through the base first, then decides whether the currency spinner is
     * editable. The count query runs on the calling thread, and only the setEnabled call is posted
     * with runOnUiThread.
     */
    @Override
    public final void loadRecordById(String guid, int resultsize) {
        super.loadRecordById(guid, resultsize);
        // If anything in the count throws, the exception is dropped and the currency spinner keeps
        // whatever enabled state it had before.
        try {
            // the currency can only change while no POS uses this pattern
            final boolean enabled = guid.equals("00000000-0000-0000-0000-000000000000") || AppUtil.getDb().getCount("Pos", "PosPatternsGUID = " + SqlText.quoteGuid(guid))==0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        currency.setEnabled(enabled);
                    }
                    catch (Exception ex) {
                        ArbGlobal.addError("DB189", ex);
                    }
                }
            });

        }
        catch (Exception ex) {

        }
    }

    /**
     * Refuses to save until a bills pattern and a store are chosen, that is, until neither GUID is
     * the all-zero GUID. Each failing check shows its own message and returns false before the
     * base validation runs.
     */
    @Override
    public final boolean validateInput() {
        try {
            if (billsPatterns.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                AppUtil.showMessage(R.string.meg_check_bill);
                return false;
            }
            if (stores.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                AppUtil.showMessage(R.string.meg_check_store);
                return false;
            }
            // The base validation runs only after both local checks pass. Any exception along the
            // way is logged under Acc174 and counts as a failed validation.
            return super.validateInput();
        }
        catch (Exception ex) {
            ArbGlobal.addError("Acc174", ex);
            return false;
        }
    }

    /** Adds a PosPatterns column that the card reads and saves (QueryHelper.addPatternLines). */
    public final void addPattern(String column) {
        // Delegates to the base addExtraField, the same call prepareCard uses for Color1 and
        // Color2.
        addExtraField(column);
    }
}
