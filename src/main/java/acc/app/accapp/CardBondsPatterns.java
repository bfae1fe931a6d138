/*
 * Edits and stores one BondsPatterns record on a card built on GeneralCardActivity: its default
 * accounts, cost center, print info, field and behavior checkboxes, and two colors. setupLayout
 * inflates the layout and calls startSetting. startSetting reads the pattern type from the intent
 * extras, picks the title, hides the layouts that type does not use and limits the record list to
 * that type. prepareCard names the extra columns, loadExtraValues copies a cursor row into the
 * controls, and bindOrderParam writes the controls back in the same column order, so the three
 * lists must stay aligned. The color buttons and clearFields go through applyColor1 and
 * applyColor2, which keep color1 and color2 in step with the button backgrounds.
 */
package acc.app.accapp;

import app.main.QueryHelper;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.db.arbdatabase.AccessLevel;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.AppUtil;
import acc.db.arbdatabase.GeneralCardActivity;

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

public class CardBondsPatterns extends GeneralCardActivity {    
    /**
     * The three account pickers hold the GUIDs for DefAccGUID, DefAccFaceGUID and DefVatAccGUID;
     * validateInput requires defaultVatAccount to be set whenever any VAT option is checked.
     */
    public AccountsEdit defaultAccount,                                        
            defaultFaceAccount,
            defaultVatAccount;

    /**
     * Each checkbox mirrors one boolean column with a matching suffix (for example fieldVatRate
     * and IsFieldVATRate); loadExtraValues reads these columns and bindOrderParam writes them.
     */
    public CheckBox showNumberRegister,
            fieldAccount,
            fieldDebit,
            fieldCredit,
            fieldVatValue,
            fieldVatRate,
            fieldNotes,
            fieldCurrency,
            fieldTie,
            fieldEquivalent,
            deleteFinal,
            autoPostingAccounts, 
            calVat,
            readOnlyVat,
            entryEachItem,
            mandatoryNumberRegister,
            checkCostCenter,
            checkCostAccBoth,
            allowModifiedDate,
            allowModifiedTime,
            showUserOnlyBonds;
    
    public CostEdit defaultCost;
    public ArbDBEditText printInfo;
    public Button colorButton1, colorButton2;

    public int type = 0;   // 0: smart input patterns, 2: movement fund patterns, others: bonds patterns
    /**
     * These are the values bound to the Color1 and Color2 columns; startSetting overwrites the
     * initial values through applyColor1(-1) and applyColor2(-1) before any record is loaded.
     */
    public int color1 = 16777215, color2 = 16777215;

    @Override
    public final void setupLayout() {
        setContentView(R.layout.card_bondspatterns);
        startSetting();
    }

    @Override
    public final void startSetting() {
        // The Type extra picks the title: 0 gives the smart input title, 2 the movement fund
        // title, and every other value the bonds patterns title.
        type = getExtrasInt("Type");
        String title = AppUtil.getLangString(R.string.bonds_patterns);
        if (type == 0)
            title = AppUtil.getLangString(R.string.smart_input_patterns);
        else if (type == 2)
            title = AppUtil.getLangString(R.string.movement_fund_patterns);
        ((TextView) findViewById(R.id.textTitle)).setText(title);

        tableName = "BondsPatterns";
        setCardKey("bills_patterns", false, false);
        
        // Currency, tie, equivalent, entry-each-item and number-register options stay visible only
        // for type 1.
        if (type != 1){
            findViewById(R.id.layoutFieldCurrency).setVisibility(View.GONE);
            findViewById(R.id.layoutFieldTie).setVisibility(View.GONE);
            findViewById(R.id.layoutFieldEquivalent).setVisibility(View.GONE);
            findViewById(R.id.layoutEntryEachItem).setVisibility(View.GONE);
            findViewById(R.id.layoutMandatoryNumberRegester).setVisibility(View.GONE);
            findViewById(R.id.layoutShowNumberRegester).setVisibility(View.GONE);
        }        
        // Type 2 also drops the VAT value, VAT rate, VAT calculation and default VAT account
        // layouts, so a movement fund pattern shows none of the VAT settings.
        if (type == 2){
            findViewById(R.id.layoutFieldVATValue).setVisibility(View.GONE);
            findViewById(R.id.layoutFieldVATRate).setVisibility(View.GONE);
            findViewById(R.id.layoutCalVAT).setVisibility(View.GONE);
            findViewById(R.id.layoutDefVatAcc).setVisibility(View.GONE);
        }        
        // Only rows with this Type are listed; bindOrderParam writes the same type value, so a
        // record saved here stays in this filtered list.
        filterCondition = "Type = " + String.valueOf(type);
        // Registers Bonds.BondsPatternsGUID with the base card as a column that refers to this
        // record, and linkCheckEnabled switches on the base card's handling of such links.
        addLinkedTable("Bonds", "BondsPatternsGUID");
        linkCheckEnabled = true;
        
        // The infoLabel of each account picker is assigned before loadLeafAccounts fills the
        // picker's choices.
        defaultAccount = (AccountsEdit) findViewById(R.id.editDefAcc);
        defaultAccount.infoLabel = (TextView) findViewById(R.id.textDefAcc);
        defaultAccount.loadLeafAccounts(this);
        defaultFaceAccount = (AccountsEdit) findViewById(R.id.editDefFace);
        defaultFaceAccount.infoLabel = (TextView) findViewById(R.id.textDefFace);
        defaultFaceAccount.loadLeafAccounts(this);
        defaultVatAccount = (AccountsEdit) findViewById(R.id.editDefVatAcc);
        defaultVatAccount.infoLabel = (TextView) findViewById(R.id.textDefVatAcc);
        defaultVatAccount.loadLeafAccounts(this);
        defaultCost = (CostEdit) findViewById(R.id.editDefCost);
        defaultCost.loadCosts(this);
        printInfo = (ArbDBEditText) findViewById(R.id.editPrintInfo);
        fieldAccount = (CheckBox) findViewById(R.id.checkFieldAccount);
        fieldDebit = (CheckBox) findViewById(R.id.checkFieldDebit);
        fieldCredit = (CheckBox) findViewById(R.id.checkFieldCredit);
        fieldVatValue = (CheckBox) findViewById(R.id.checkFieldVATValue);
        fieldVatRate = (CheckBox) findViewById(R.id.checkFieldVATRate);
        fieldNotes = (CheckBox) findViewById(R.id.checkFieldNotes);
        fieldCurrency = (CheckBox) findViewById(R.id.checkFieldCurrency);
        fieldTie = (CheckBox) findViewById(R.id.checkFieldTie);
        fieldEquivalent = (CheckBox) findViewById(R.id.checkFieldEquivalent);
        checkCostCenter = (CheckBox) findViewById(R.id.checkCostCenter);
        checkCostAccBoth = (CheckBox) findViewById(R.id.checkCostAccBoth);
        showNumberRegister = (CheckBox) findViewById(R.id.checkShowNumberRegester);
        allowModifiedDate = (CheckBox) findViewById(R.id.checkAllowModifiedDate);
        allowModifiedTime = (CheckBox) findViewById(R.id.checkAllowModifiedTime);
        showUserOnlyBonds = (CheckBox) findViewById(R.id.checkShowUserOnlyBonds);
        calVat = (CheckBox) findViewById(R.id.checkCalVAT);
        readOnlyVat = (CheckBox) findViewById(R.id.checkReadOnlyVAT);
        mandatoryNumberRegister = (CheckBox) findViewById(R.id.checkMandatoryNumberRegester);
        entryEachItem = (CheckBox) findViewById(R.id.checkEntryEachItem);
        autoPostingAccounts = (CheckBox) findViewById(R.id.checkAutoPostingAccounts);
        deleteFinal = (CheckBox) findViewById(R.id.checkDeleteFinal);

        // applyColor1(-1) and applyColor2(-1) run only after their button is found, because they
        // set that button's background.
        colorButton1 = (Button) findViewById(R.id.buttontColor1);
        colorButton1.setOnClickListener(new ColorButton1Listener());
        applyColor1(-1);
        colorButton2 = (Button) findViewById(R.id.buttontColor2);
        colorButton2.setOnClickListener(new ColorButton2Listener());
        applyColor2(-1);

        // Every control field is assigned before super.startSetting(), because clearFields and
        // loadExtraValues dereference these fields.
        controlsReady = true;
        // The cost center options become visible only when stock management is allowed; otherwise
        // they keep the visibility set in the layout.
        if (AppSettings.canManageStock()) {
            findViewById(R.id.layoutCostCenter).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutCostAccBoth).setVisibility(View.VISIBLE);
        }

        if (type != 1 && type != 3) {
            findViewById(R.id.layoutEntryEachItem).setVisibility(View.GONE);
        }
        
        // Without receipt printing, the delete-final checkbox is disabled, but its stored value is
        // still loaded and written back.
        if (!AppSettings.canPrintReceipt()) {
            deleteFinal.setEnabled(false);
        }

        // The base setup runs after all local controls exist; the section headers are centered
        // afterwards.
        super.startSetting();
        ((TextView) findViewById(R.id.textTableFields)).setGravity(Gravity.CENTER);
        ((TextView) findViewById(R.id.textBondProperties)).setGravity(Gravity.CENTER);
        ((TextView) findViewById(R.id.textValidityOptions)) .setGravity(Gravity.CENTER);
    }

    @Override
    public final void clearFields(boolean keepGuid) {
        // After the base clears its own fields, the print info and both colors are reset here; an
        // exception is logged under Acc172 rather than thrown.
        super.clearFields(true);
        try {
            printInfo.clearValue();
            applyColor1(-1);
            applyColor2(-1);
        } catch (Exception e) {
            ArbGlobal.addError("Acc172", e);
        }
    }

    @Override
    public final void deleteRecord() {
        // this built-in record is protected from deletion
        if (currentGuid.toUpperCase().equals("8DD7CE8C-6299-6CD1-B2DD-99FD4D713CF2")) {
            AppUtil.showMessage(R.string.meg_record_cannot_deleted);
        } else
            super.deleteRecord();
    }

    @Override
    public final void prepareCard() {
        // loadExtraValues reads these columns by name, while bindOrderParam binds them by position
        // in this order; a new column has to go here and at the matching spot in bindOrderParam.
        addExtraField("DefAccGUID");
        addExtraField("DefAccFaceGUID");
        addExtraField("DefVatAccGUID");
        addExtraField("DefCostGUID");
        addExtraField("PrintInfo");
        addExtraField("IsFieldAccount");
        addExtraField("IsFieldDebit");
        addExtraField("IsFieldCredit");
        addExtraField("IsFieldVATValue");
        addExtraField("IsFieldVATRate");
        addExtraField("IsFieldNotes");
        addExtraField("IsFieldCurrency");
        addExtraField("IsFieldTie");
        addExtraField("IsFieldEquivalent");
        addExtraField("IsCostCenter");
        addExtraField("IsCostAccBoth");
        addExtraField("IsShowNumberRegester");
        addExtraField("IsAllowModifiedDate");
        addExtraField("IsAllowModifiedTime");
        addExtraField("IsShowUserOnlyBonds");
        addExtraField("IsCalVAT");
        addExtraField("IsReadOnlyVAT");
        addExtraField("IsMandatoryNumberRegester");
        addExtraField("IsEntryEachItem");
        addExtraField("IsAutoPostingAccounts");
        addExtraField("IsDeleteFinal");
        addExtraField("Type");
        addExtraField("Color1");
        addExtraField("Color2");
    }
    
    @Override
    public final void loadExtraValues(ArbDbCursor mainCursor) throws Exception {
        // Columns are read by name, so the order of these reads does not matter; the colors go
        // through applyColor1 and applyColor2 so that the stored values and the backgrounds change
        // together.
        defaultAccount.setGUID(mainCursor.getGuid("DefAccGUID"));
        defaultFaceAccount.setGUID(mainCursor.getGuid("DefAccFaceGUID"));
        defaultVatAccount.setGUID(mainCursor.getGuid("DefVatAccGUID"));
        defaultCost.setGUID(mainCursor.getGuid("DefCostGUID"));
        printInfo.setStr(mainCursor.getStr("PrintInfo"));
        fieldAccount.setChecked(mainCursor.getBool("IsFieldAccount"));
        fieldDebit.setChecked(mainCursor.getBool("IsFieldDebit"));
        fieldCredit.setChecked(mainCursor.getBool("IsFieldCredit"));
        fieldVatValue.setChecked(mainCursor.getBool("IsFieldVATValue"));
        fieldVatRate.setChecked(mainCursor.getBool("IsFieldVATRate"));
        fieldNotes.setChecked(mainCursor.getBool("IsFieldNotes"));
        fieldCurrency.setChecked(mainCursor.getBool("IsFieldCurrency"));
        fieldTie.setChecked(mainCursor.getBool("IsFieldTie"));
        fieldEquivalent.setChecked(mainCursor.getBool("IsFieldEquivalent"));
        checkCostCenter.setChecked(mainCursor.getBool("IsCostCenter"));
        checkCostAccBoth.setChecked(mainCursor.getBool("IsCostAccBoth"));
        showNumberRegister.setChecked(mainCursor.getBool("IsShowNumberRegester"));
        allowModifiedDate.setChecked(mainCursor.getBool("IsAllowModifiedDate"));
        allowModifiedTime.setChecked(mainCursor.getBool("IsAllowModifiedTime"));
        showUserOnlyBonds.setChecked(mainCursor.getBool("IsShowUserOnlyBonds"));
        calVat.setChecked(mainCursor.getBool("IsCalVAT"));
        readOnlyVat.setChecked(mainCursor.getBool("IsReadOnlyVAT"));
        mandatoryNumberRegister.setChecked(mainCursor.getBool("IsMandatoryNumberRegester"));
        entryEachItem.setChecked(mainCursor.getBool("IsEntryEachItem"));
        autoPostingAccounts.setChecked(mainCursor.getBool("IsAutoPostingAccounts"));
        deleteFinal.setChecked(mainCursor.getBool("IsDeleteFinal"));
                
        applyColor1(mainCursor.getColor("Color1"));
        applyColor2(mainCursor.getColor("Color2"));
    }
    
    @Override
    public final int bindOrderParam(ArbDbStatement sqlStatement, int orderIndex) throws SQLException {
        // The index is advanced once before the first bind. After that, each QueryHelper call's
        // return value becomes the index for the next bind, and the direct sqlStatement binds
        // advance it by hand with orderIndex++.
        orderIndex++;
        orderIndex = QueryHelper.bindAccountGuid(defaultAccount, sqlStatement, orderIndex, orderIndex, 1);
        orderIndex = QueryHelper.bindAccountGuid(defaultFaceAccount, sqlStatement, orderIndex, orderIndex, 1);
        orderIndex = QueryHelper.bindAccountGuid(defaultVatAccount, sqlStatement, orderIndex, orderIndex, 1);
        // The cost center GUID is bound directly on the statement rather than through a
        // QueryHelper helper, so the increment after it is needed to move past its slot.
        sqlStatement.bindGuid(orderIndex, defaultCost.getGUID());
        orderIndex++;
        orderIndex = QueryHelper.bindText(printInfo, sqlStatement, orderIndex, orderIndex, 1);
        orderIndex = QueryHelper.bindCheckBox(fieldAccount, sqlStatement, orderIndex, orderIndex, 1);
        orderIndex = QueryHelper.bindCheckBox(fieldDebit, sqlStatement, orderIndex, orderIndex, 1);
        orderIndex = QueryHelper.bindCheckBox(fieldCredit, sqlStatement, orderIndex, orderIndex, 1);
        orderIndex = QueryHelper.bindCheckBox(fieldVatValue, sqlStatement, orderIndex, orderIndex, 1);
        orderIndex = QueryHelper.bindCheckBox(fieldVatRate, sqlStatement, orderIndex, orderIndex, 1);
        orderIndex = QueryHelper.bindCheckBox(fieldNotes, sqlStatement, orderIndex, orderIndex, 1);
        orderIndex = QueryHelper.bindCheckBox(fieldCurrency, sqlStatement, orderIndex, orderIndex, 1);
        orderIndex = QueryHelper.bindCheckBox(fieldTie, sqlStatement, orderIndex, orderIndex, 1);
        orderIndex = QueryHelper.bindCheckBox(fieldEquivalent, sqlStatement, orderIndex, orderIndex, 1);
        orderIndex = QueryHelper.bindCheckBox(checkCostCenter, sqlStatement, orderIndex, orderIndex, 1);
        orderIndex = QueryHelper.bindCheckBox(checkCostAccBoth, sqlStatement, orderIndex, orderIndex, 1);
        orderIndex = QueryHelper.bindCheckBox(showNumberRegister, sqlStatement, orderIndex, orderIndex, 1);
        orderIndex = QueryHelper.bindCheckBox(allowModifiedDate, sqlStatement, orderIndex, orderIndex, 1);
        orderIndex = QueryHelper.bindCheckBox(allowModifiedTime, sqlStatement, orderIndex, orderIndex, 1);
        orderIndex = QueryHelper.bindCheckBox(showUserOnlyBonds, sqlStatement, orderIndex, orderIndex, 1);
        orderIndex = QueryHelper.bindCheckBox(calVat, sqlStatement, orderIndex, orderIndex, 1);
        orderIndex = QueryHelper.bindCheckBox(readOnlyVat, sqlStatement, orderIndex, orderIndex, 1);
        orderIndex = QueryHelper.bindCheckBox(mandatoryNumberRegister, sqlStatement, orderIndex, orderIndex, 1);
        orderIndex = QueryHelper.bindCheckBox(entryEachItem, sqlStatement, orderIndex, orderIndex, 1);
        orderIndex = QueryHelper.bindCheckBox(autoPostingAccounts, sqlStatement, orderIndex, orderIndex, 1);
        orderIndex = QueryHelper.bindCheckBox(deleteFinal, sqlStatement, orderIndex, orderIndex, 1);
        // Type, Color1 and Color2 are bound last, matching the end of prepareCard; the returned
        // index is Color2's slot, because no increment follows that bind.
        sqlStatement.bindInt(orderIndex, type);
        orderIndex++;
        sqlStatement.bindInt(orderIndex, color1);
        orderIndex++;
        sqlStatement.bindInt(orderIndex, color2);
        return orderIndex;
    }
    
    /**
     * The same argument feeds AppUtil.toStoredColor for color1 and AppUtil.toViewColor for the
     * button, so the saved value and the shown color come from one input; failures are logged
     * under Acc1109.
     */
    public final void applyColor1(int color) {
        try {
            color1 = AppUtil.toStoredColor(color);
            colorButton1.setBackgroundColor(AppUtil.toViewColor(color));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1109", e);
        }
    }

    public final void applyColor2(int color) {
        try {
            color2 = AppUtil.toStoredColor(color);
            colorButton2.setBackgroundColor(AppUtil.toViewColor(color));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1110", e);
        }
    }

    @Override
    public final boolean validateInput() {
        try {
            // Checking VAT calculation, VAT rate or VAT value requires a default VAT account. For
            // example, with calVat checked and no VAT account, the message is shown and false is
            // returned, so the save is refused; any exception also returns false.
            if (calVat.isChecked() | fieldVatRate.isChecked() | fieldVatValue.isChecked()) {
                if (defaultVatAccount.isNullGuid()) {
                    showMes(R.string.meg_please_sure_tax_account);
                    return false;
                }
            }
            return super.validateInput();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1111", ex);
            return false;
        }
    }

    /**
     * Opens a color picker seeded with color1 and stores the chosen color through applyColor1. The
     * click does nothing only when both edit and add access are Block, so either permission is
     * enough to change the color.
     */
    public final class ColorButton1Listener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            CardBondsPatterns cardBondsPatterns = CardBondsPatterns.this;
            try {
                AccessLevel current = cardBondsPatterns.getEditAccess();
                if (current == AccessLevel.Block
                        && cardBondsPatterns.getAddAccess() == AccessLevel.Block) {
                    return;
                }

                ArbColorPickerDialog pickerDialog = new ArbColorPickerDialog(cardBondsPatterns, color1, new ArbColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public final void colorSelected(Integer color) {
                        applyColor1(color);
                    }
                });
                pickerDialog.setTitle(cardBondsPatterns.getLang(R.string.pick_color));
                pickerDialog.show();
            } catch (Exception e) {
                ArbGlobal.addError("Acc1107", e);
            }
        }
    }

    /**
     * Works like ColorButton1Listener, but for color2 and applyColor2, and it logs errors under
     * Acc1108.
     */
    public final class ColorButton2Listener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            CardBondsPatterns cardBondsPatterns = CardBondsPatterns.this;
            try {
                AccessLevel current = cardBondsPatterns.getEditAccess();
                if (current == AccessLevel.Block
                        && cardBondsPatterns.getAddAccess() == AccessLevel.Block) {
                    return;
                }

                ArbColorPickerDialog pickerDialog = new ArbColorPickerDialog(cardBondsPatterns, color2, new ArbColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public final void colorSelected(Integer color) {
                        applyColor2(color);
                    }
                });
                pickerDialog.setTitle(cardBondsPatterns.getLang(R.string.pick_color));
                pickerDialog.show();
            } catch (Exception e) {
                ArbGlobal.addError("Acc1108", e);
            }
        }
    }

}
