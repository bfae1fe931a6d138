/*
 * Screen for company-wide constants: fiscal dates, the default branch, freeze type and policy,
 * which optional parts are on, the POS kind, number consolidation, and which payment ways are
 * shown. onCreate binds every widget, applies visibility rules by account mode, and loads
 * AppSettings into the widgets. Only after that does it attach modificationListener to the part
 * checkboxes and POS radios, so the listener sees user changes and not the values set while
 * loading. For non-admins most controls are then disabled. onSettingsSaved writes each widget back
 * to the same AppSettings field that loadConstants read. A long press on one label reveals a
 * hidden parts layout.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.OptionLabels;

import acc.app.acclib.BranchsEdit;
import acc.app.acclib.CalendarEdit;
import acc.app.acclib.FreezePolicySpinner;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.AppUtil;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.ProcessorState;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class SettingConstants extends SettingsActivity {

    /**
     * Each of the three date pickers is given this activity as its data source in onCreate before
     * any date is set.
     */
    public CalendarEdit beginningDate;
    public CalendarEdit closingDate;
    public CalendarEdit freezeDate;

    public BranchsEdit companyBranchEdit;
    public FreezePolicySpinner freezePolicySpinner;

    public CheckBox lockFiscalYearCheck;
    public CheckBox deleteFinalDbCheck;
    public CheckBox modifiedBillCheck;
    public CheckBox consolidateNumberAccCheck;
    public CheckBox partPosCheck;
    public CheckBox partCurrencyCheck;
    public CheckBox partCostCenterCheck;
    public CheckBox partHrCheck;
    public CheckBox partEmrCheck;
    public CheckBox partAppointmentsCheck;

    /**
     * Two radio sets: four POS kinds stored as partPosType 0 to 3, and two freeze types stored as
     * typeFreeze 0 or 1.
     */
    public RadioButton posSalesRadio;
    public RadioButton posRestaurantRadio;
    public RadioButton posRoomsRadio;
    public RadioButton posSaloonRadio;
    public RadioButton freezeNoneRadio;
    public RadioButton freezeDateRadio;
    public CheckBox consolidateNumberPosCheck;
    public CheckBox consolidateNumDayPosCheck;
    public CheckBox consolidateTypePosCheck;
    public CheckBox consolidateTypeAccCheck;

    public CheckBox showPayBankCheck;
    public CheckBox showPayCreditCardCheck;
    public CheckBox showPayGiftCardCheck;
    public CheckBox showPayPaypalCheck;
    public CheckBox imposeTaxCardMaterialCheck;

    // Long-press listener: reveals the hidden parts layout
    public final class ShowPartHideListener implements View.OnLongClickListener {
        /**
         * Returning true consumes the long press, so no ordinary click follows it.
         */
        @Override
        public final boolean onLongClick(View v) {
            try {
                // Nothing in this class hides the layout again, so it stays visible for the rest
                // of this screen's life.
                SettingConstants.this.findViewById(R.id.layoutPartHide).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ArbGlobal.addError("Acc655", e);
            }
            return true;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the lookups below, or each findViewById returns null.
        this.setContentView(R.layout.setting_constants);
        try {
            ImageView imageView = (ImageView) this.findViewById(R.id.imageMenu);
            imageView.setOnClickListener(new SettingsActivity.MenuClickListener());
            TextView txtTitle = (TextView) this.findViewById(R.id.textTitle);
            txtTitle.setText(R.string.constants);
            txtTitle.setOnClickListener(new ArbBaseActivity.ProcessorClickListener());
            txtTitle.setOnLongClickListener(new ArbBaseActivity.ProcessorLongClickListener());
            setLayoutColorAndLang();

            consolidateNumberPosCheck = (CheckBox) this.findViewById(R.id.checkConsolidateNumberPOS);
            consolidateNumDayPosCheck = (CheckBox) this.findViewById(R.id.checkConsolidateNumDayPOS);
            consolidateTypePosCheck = (CheckBox) this.findViewById(R.id.checkConsolidateTypePOS);
            consolidateTypeAccCheck = (CheckBox) this.findViewById(R.id.checkConsolidateTypeAcc);

            showPayBankCheck = (CheckBox) this.findViewById(R.id.checkShowPayBank);
            showPayCreditCardCheck = (CheckBox) this.findViewById(R.id.checkShowPayCreditCard);
            showPayGiftCardCheck = (CheckBox) this.findViewById(R.id.checkShowPayGiftCard);
            showPayPaypalCheck = (CheckBox) this.findViewById(R.id.checkShowPayPaypal);
            imposeTaxCardMaterialCheck = (CheckBox) this.findViewById(R.id.checkImposeTaxCardMaterial);

            lockFiscalYearCheck = (CheckBox) this.findViewById(R.id.checkLockFiscalYear);
            deleteFinalDbCheck = (CheckBox) this.findViewById(R.id.checkDeleteFinalDB);
            modifiedBillCheck = (CheckBox) this.findViewById(R.id.checkModifiedBillDB);
            consolidateNumberAccCheck = (CheckBox) this.findViewById(R.id.checkConsolidateNumberAcc);
            // The delete-final box can be ticked only when the database mode is neither 1 nor 2
            // and the license state allows it. For example, mode 3 with allowed true enables it,
            // and mode 2 disables it whatever the license says.
            deleteFinalDbCheck.setEnabled(AppUtil.dbInfo.mode != 1 && AppUtil.dbInfo.mode != 2
                    && ProcessorState.licenseState.allowed);
            // The modified-bill box is enabled only while isFullBlocked returns true.
            modifiedBillCheck.setEnabled(ProcessorState.isFullBlocked());

            companyBranchEdit = (BranchsEdit) this.findViewById(R.id.editCompanyDef);
            companyBranchEdit.infoLabel = (TextView) this.findViewById(R.id.textCompanyDef);
            companyBranchEdit.loadBranches(this);

            freezePolicySpinner = (FreezePolicySpinner) this.findViewById(R.id.spinnerFreezePolicy);
            // Has its own try, so a failure filling the spinner is logged under a separate tag and
            // the rest of the setup still runs.
            try {
                freezePolicySpinner.setItemsWithNumbers(this, null, OptionLabels.warnOptions);
            } catch (Exception e) {
                ArbGlobal.addError("Acc229", e);
            }

            partPosCheck = (CheckBox) this.findViewById(R.id.checkPartPos);
            partCurrencyCheck = (CheckBox) this.findViewById(R.id.checkPartCurrency);
            partCostCenterCheck = (CheckBox) this.findViewById(R.id.checkPartCostCenter);
            partHrCheck = (CheckBox) this.findViewById(R.id.checkPartHR);
            partEmrCheck = (CheckBox) this.findViewById(R.id.checkPartEMR);
            partAppointmentsCheck = (CheckBox) this.findViewById(R.id.checkPartAppointments);

            posSalesRadio = (RadioButton) this.findViewById(R.id.radioPosSales);
            posRestaurantRadio = (RadioButton) this.findViewById(R.id.radioPosRestaurant);
            posRoomsRadio = (RadioButton) this.findViewById(R.id.radioPosRooms);
            posSaloonRadio = (RadioButton) this.findViewById(R.id.radioPosSaloon);
            freezeNoneRadio = (RadioButton) this.findViewById(R.id.radioFreezeNone);
            freezeDateRadio = (RadioButton) this.findViewById(R.id.radioFreezeDate);

            beginningDate = (CalendarEdit) this.findViewById(R.id.editBeginningDate);
            beginningDate.setDataSource(this);
            closingDate = (CalendarEdit) this.findViewById(R.id.editClosingDate);
            closingDate.setDataSource(this);
            freezeDate = (CalendarEdit) this.findViewById(R.id.editFreezeDate);
            freezeDate.setDataSource(this);

            // Visibility rules run before loading. Hidden widgets still receive their values and
            // are still saved.
            applyVisibilityRules();
            // Loaded before the listeners below are attached, so the setChecked calls in
            // loadConstants do not reach modificationListener.
            loadConstants();

            // Part checkboxes
            partPosCheck.setOnCheckedChangeListener(modificationListener);
            partCurrencyCheck.setOnCheckedChangeListener(modificationListener);
            partCostCenterCheck.setOnCheckedChangeListener(modificationListener);
            partHrCheck.setOnCheckedChangeListener(modificationListener);
            partEmrCheck.setOnCheckedChangeListener(modificationListener);
            partAppointmentsCheck.setOnCheckedChangeListener(modificationListener);

            // POS Type radios
            posSalesRadio.setOnCheckedChangeListener(modificationListener);
            posRestaurantRadio.setOnCheckedChangeListener(modificationListener);
            posRoomsRadio.setOnCheckedChangeListener(modificationListener);
            posSaloonRadio.setOnCheckedChangeListener(modificationListener);

            // Admins skip this and keep the controls enabled, apart from the two boxes whose
            // enabled state was set above from the database mode, license and blocked state.
            if (!BillingUtils.isAdmin) {
                updateEnabledState();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
            this.errorSettingClose();
        }
    }

    @Override
    public final void onSettingsSaved() {
        try {
            // Every field is written even when its widget is hidden or disabled. A disabled
            // control therefore saves back the value that loadConstants put in it.
            AppSettings.defaultAppKey = companyBranchEdit.getGUID();
            // The lock-year box maps to isCashDrawerOpen and the modified-bill box maps to
            // isAccountEnabled. loadConstants uses the same pairs.
            AppSettings.isCashDrawerOpen = lockFiscalYearCheck.isChecked();
            AppSettings.isDeleteFinalDB = deleteFinalDbCheck.isChecked();
            AppSettings.isAccountEnabled = modifiedBillCheck.isChecked();
            AppSettings.isConsolidateNumberAcc = consolidateNumberAccCheck.isChecked();

            AppSettings.isPartPos = partPosCheck.isChecked();
            AppSettings.isPartAppointments = partAppointmentsCheck.isChecked();
            // partPosType is 0 for sales, 1 restaurant, 2 rooms, 3 saloon. If no radio is checked,
            // the old value is kept. A stored value outside 0 to 3 loads with all four unchecked
            // and therefore survives a save.
            if (posSalesRadio.isChecked()) AppSettings.partPosType = 0;
            else if (posRestaurantRadio.isChecked()) AppSettings.partPosType = 1;
            else if (posRoomsRadio.isChecked()) AppSettings.partPosType = 2;
            else if (posSaloonRadio.isChecked()) AppSettings.partPosType = 3;
            // typeFreeze is 0 for none and 1 for date. If neither radio is checked, the old
            // value is kept.
            if (freezeNoneRadio.isChecked()) AppSettings.typeFreeze = 0;
            else if (freezeDateRadio.isChecked()) AppSettings.typeFreeze = 1;
            // policyFreeze takes the spinner's number, which is the same kind of number setNumber
            // receives in loadConstants.
            AppSettings.policyFreeze = freezePolicySpinner.getNumber();
            AppSettings.isPartCurrency = partCurrencyCheck.isChecked();
            AppSettings.isPartCostCenter = partCostCenterCheck.isChecked();
            AppSettings.isPartHR = partHrCheck.isChecked();
            AppSettings.isPartEMR = partEmrCheck.isChecked();
            AppSettings.isConsolidateNumberPOS = consolidateNumberPosCheck.isChecked();
            AppSettings.isConsolidateNumDayPOS = consolidateNumDayPosCheck.isChecked();
            AppSettings.isConsolidateTypePOS = consolidateTypePosCheck.isChecked();
            AppSettings.isConsolidateTypeAcc = consolidateTypeAccCheck.isChecked();
            AppSettings.isShowPayBank = showPayBankCheck.isChecked();
            AppSettings.isShowPayCreditCard = showPayCreditCardCheck.isChecked();
            AppSettings.isShowPayGiftCard = showPayGiftCardCheck.isChecked();
            AppSettings.isShowPayPaypal = showPayPaypalCheck.isChecked();
            AppSettings.isImposeTaxCardMaterial = imposeTaxCardMaterialCheck.isChecked();

            // Dates stored in AppSettings display fields
            AppSettings.fiscalStartDate = beginningDate.getDateNoTime();
            // The mapping is beginning to fiscalStartDate, closing to fiscalEndDate, and freeze to
            // displayPhone. loadConstants must read the same fields.
            AppSettings.fiscalEndDate = closingDate.getDateNoTime();
            AppSettings.displayPhone = freezeDate.getDateNoTime();
        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
        }
    }

    /**
     * Disables every control except the part checkboxes, the POS radios and showPayBankCheck, so
     * non-admins can still change those.
     */
    public final void updateEnabledState() {
        consolidateNumberPosCheck.setEnabled(false);
        consolidateNumDayPosCheck.setEnabled(false);
        consolidateTypePosCheck.setEnabled(false);
        consolidateTypeAccCheck.setEnabled(false);
        showPayCreditCardCheck.setEnabled(false);
        showPayGiftCardCheck.setEnabled(false);
        showPayPaypalCheck.setEnabled(false);
        imposeTaxCardMaterialCheck.setEnabled(false);
        lockFiscalYearCheck.setEnabled(false);
        // This overrides the mode and license rule applied to the box in onCreate.
        deleteFinalDbCheck.setEnabled(false);
        modifiedBillCheck.setEnabled(false);
        beginningDate.setEnabled(false);
        closingDate.setEnabled(false);
        freezeDate.setEnabled(false);
        freezeNoneRadio.setEnabled(false);
        freezeDateRadio.setEnabled(false);
        freezePolicySpinner.setEnabled(false);
        consolidateNumberAccCheck.setEnabled(false);
        consolidateNumberPosCheck.setEnabled(false);
        consolidateNumDayPosCheck.setEnabled(false);
        showPayCreditCardCheck.setEnabled(false);
        showPayGiftCardCheck.setEnabled(false);
        showPayPaypalCheck.setEnabled(false);
        imposeTaxCardMaterialCheck.setEnabled(false);
        companyBranchEdit.setEnabled(false);
    }

    /**
     * Mirror of onSettingsSaved. The order of the fields differs, but each widget reads the field
     * it is saved to.
     */
    public final void loadConstants() {
        companyBranchEdit.setGUID(AppSettings.defaultAppKey);
        lockFiscalYearCheck.setChecked(AppSettings.isCashDrawerOpen);
        deleteFinalDbCheck.setChecked(AppSettings.isDeleteFinalDB);
        modifiedBillCheck.setChecked(AppSettings.isAccountEnabled);
        consolidateNumberAccCheck.setChecked(AppSettings.isConsolidateNumberAcc);

        partPosCheck.setChecked(AppSettings.isPartPos);
        partAppointmentsCheck.setChecked(AppSettings.isPartAppointments);
        // For values 0 to 3 exactly one radio ends up checked. For example, 2 checks only
        // posRoomsRadio.
        posSalesRadio.setChecked(AppSettings.partPosType == 0);
        posRestaurantRadio.setChecked(AppSettings.partPosType == 1);
        posRoomsRadio.setChecked(AppSettings.partPosType == 2);
        posSaloonRadio.setChecked(AppSettings.partPosType == 3);
        // A typeFreeze of 1 checks only the date radio. Any value other than 0 or 1 checks neither
        // radio.
        freezeNoneRadio.setChecked(AppSettings.typeFreeze == 0);
        freezeDateRadio.setChecked(AppSettings.typeFreeze == 1);
        freezePolicySpinner.setNumber(AppSettings.policyFreeze);
        partHrCheck.setChecked(AppSettings.isPartHR);
        partCurrencyCheck.setChecked(AppSettings.isPartCurrency);
        partCostCenterCheck.setChecked(AppSettings.isPartCostCenter);
        partEmrCheck.setChecked(AppSettings.isPartEMR);
        // Dates loaded from AppSettings display fields
        beginningDate.setDate(AppSettings.fiscalStartDate);
        closingDate.setDate(AppSettings.fiscalEndDate);
        freezeDate.setDate(AppSettings.displayPhone);
        consolidateNumberPosCheck.setChecked(AppSettings.isConsolidateNumberPOS);
        consolidateNumDayPosCheck.setChecked(AppSettings.isConsolidateNumDayPOS);
        consolidateTypePosCheck.setChecked(AppSettings.isConsolidateTypePOS);
        consolidateTypeAccCheck.setChecked(AppSettings.isConsolidateTypeAcc);
        showPayBankCheck.setChecked(AppSettings.isShowPayBank);
        showPayCreditCardCheck.setChecked(AppSettings.isShowPayCreditCard);
        showPayGiftCardCheck.setChecked(AppSettings.isShowPayGiftCard);
        showPayPaypalCheck.setChecked(AppSettings.isShowPayPaypal);
        imposeTaxCardMaterialCheck.setChecked(AppSettings.isImposeTaxCardMaterial);
    }

    /**
     * Also attaches the long-press listener that reveals layoutPartHide, so it must run once from
     * onCreate after the layout is set.
     */
    public final void applyVisibilityRules() {
        TextView longPressTrigger = (TextView) findViewById(R.id.textPartApp00);
        longPressTrigger.setOnLongClickListener(new ShowPartHideListener());

        // Hide options that do not apply to the current account mode
        switch (BillingUtils.accountMode) {
            case 1:
            case 12:
            case 15:
            case 11:
            case 14:
            case 13:
                break;
            default:
                findViewById(R.id.layoutDepartmentsTax).setVisibility(View.GONE);
                findViewById(R.id.layoutTypePos).setVisibility(View.GONE);
                findViewById(R.id.radioTypePos).setVisibility(View.GONE);
                findViewById(R.id.layoutPartApp00).setVisibility(View.GONE);
                findViewById(R.id.layoutPartApp01).setVisibility(View.GONE);
                consolidateNumberPosCheck.setVisibility(View.GONE);
                consolidateNumDayPosCheck.setVisibility(View.GONE);
                break;
        }

        // The checks below only hide more for single modes that passed the switch. For example,
        // mode 14 then loses the POS type, both part rows and the constants app layout.
        if(BillingUtils.accountMode==11) {
            findViewById(R.id.layoutPartApp00).setVisibility(View.GONE);
            findViewById(R.id.layoutPartApp01).setVisibility(View.GONE);
        }
        if(BillingUtils.accountMode==14) {
            findViewById(R.id.layoutTypePos).setVisibility(View.GONE);
            findViewById(R.id.radioTypePos).setVisibility(View.GONE);
            findViewById(R.id.layoutPartApp00).setVisibility(View.GONE);
            findViewById(R.id.layoutPartApp01).setVisibility(View.GONE);
            findViewById(R.id.layoutConstantsApp).setVisibility(View.GONE);
        }
        // Mode 13 hides only the EMR and HR boxes. Their stored flags are still loaded and saved.
        if(BillingUtils.accountMode==13) {
            findViewById(R.id.checkPartEMR).setVisibility(View.GONE);
            findViewById(R.id.checkPartHR).setVisibility(View.GONE);
        }
        if(BillingUtils.accountMode==12) {
            findViewById(R.id.checkPartPos).setVisibility(View.GONE);
            findViewById(R.id.layoutTypePos).setVisibility(View.GONE);
            findViewById(R.id.radioTypePos).setVisibility(View.GONE);
        }
        // The lock box shows only for modes 1 and 12. For example, mode 13 keeps its other
        // sections but hides this box.
        switch (BillingUtils.accountMode) {
            case 1:
            case 12: break;
            default:
                lockFiscalYearCheck.setVisibility(View.GONE);
                break;
        }
    }
}
