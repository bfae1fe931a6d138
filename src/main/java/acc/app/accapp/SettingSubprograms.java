/*
 * Edits the secondary-screen, menu, order, role-system and POS options. onCreate binds the widgets
 * and fills each spinner or picker, then hides sections by BillingUtils.accountMode through
 * updateLayoutVisibility. It then calls loadSettings to copy the stored values into the widgets,
 * and onSettingsSaved copies them back. Values live in two places, some in AppOptions and some in
 * static fields of SettingsActivity, and loadSettings reads each option from the same holder that
 * onSettingsSaved writes it to. Text fields carry numbers through getInt and setInt, and the
 * currency and default part are kept by GUID rather than by position.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.OptionLabels;

import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.PartsEdit;
import acc.app.acclib.PriceSpinner;
import acc.app.acclib.ScreenSpinner;
import acc.app.acclib.TypeBillSpinner;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.ArbDBEditText;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class SettingSubprograms extends SettingsActivity {


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_subprograms);

        try {
            ((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new SettingsActivity.MenuClickListener());
            TextView textTitle = findViewById(R.id.textTitle);
            textTitle.setText(R.string.subprograms);
            textTitle.setOnClickListener(new ArbBaseActivity.ProcessorClickListener());
            textTitle.setOnLongClickListener(new ArbBaseActivity.ProcessorLongClickListener());
            setLayoutColorAndLang();

            screenSpinner = findViewById(R.id.spinnerScreen);
            try {
                // Filling is wrapped separately, so a failure here is logged as Acc229 and setup
                // carries on instead of closing the screen. loadSettings then selects screenType
                // among whatever items the spinner holds.
                screenSpinner.setItemsWithNumbers(this, null,
                        OptionLabels.secondaryScreenTypes);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc229", ex);
            }

            screenServiceMatCheck = findViewById(R.id.checkScreenServiceMat);
            showLatinScreenCheck = findViewById(R.id.checkShowLatinScreen);

            customerMessageEdit = findViewById(R.id.editCustomerMes);
            timerScreenSaverEdit = findViewById(R.id.editTimerScreenSaver);

            priceSpinner = findViewById(R.id.spinnerPriceScreen);
            // Price items, currencies, parts and bill types are all loaded before loadSettings, so
            // its setIndex, selectByGuid and setGUID calls find their targets.
            priceSpinner.fillPriceItems(this, false);
            currencySpinner = findViewById(R.id.spinnerCurrencyScreen);
            currencySpinner.loadCurrencies(this, false, false);

            showPrivateBillOnlyDeliveryCheck = findViewById(R.id.checkShowPrivateBillOnlyDelivery);

            groupsOneScreenMenuCheck = findViewById(R.id.checkShowGroupsOneScreenMenu);
            groupCountMenuEdit = findViewById(R.id.editGroupCountMenu);
            materialCountMenuEdit = findViewById(R.id.editMaterialCountMenu);
            screenCountOrderEdit = findViewById(R.id.editScreenCountOrder);

            closeSearchWindowQuestionCheck = findViewById(R.id.checkQuestionCloseSearchWindow);
            showPostedBillRoleCheck = findViewById(R.id.checkShowPostedBillRole);

            partOrderEdit = findViewById(R.id.editPartOrder);
            partOrderEdit.loadParts(this);

            showPosScreenCheck = findViewById(R.id.checkShowPosScreen);

            maximumRoleSystemEdit = findViewById(R.id.editMaximumRoleSystem);
            typeRoleSystemSpinner = findViewById(R.id.spinnerTypeRoleSystem);
            typeRoleSystemSpinner.fillTypeItems(this, true);

            showClosePosCheck = findViewById(R.id.checkShowClosePos);
            saveOrdersAdminCheck = findViewById(R.id.checkSaveOrdersAdministrator);
            saveOrdersPasswordCheck = findViewById(R.id.checkSaveOrdersPassword);

            // Visibility is settled before values are loaded. Hidden sections are still loaded and
            // still saved, since neither method checks visibility.
            updateLayoutVisibility();
            loadSettings();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();
        }
    }

    public ScreenSpinner screenSpinner;
    public CheckBox showLatinScreenCheck;
    public CheckBox showClosePosCheck;

    public CheckBox screenServiceMatCheck;
    public CheckBox saveOrdersAdminCheck;
    public CheckBox saveOrdersPasswordCheck;

    public ArbDBEditText customerMessageEdit;
    public ArbDBEditText timerScreenSaverEdit;

    public PriceSpinner priceSpinner;
    public CurrencySpinner currencySpinner;

    public CheckBox groupsOneScreenMenuCheck;
    public ArbDBEditText groupCountMenuEdit;
    public ArbDBEditText materialCountMenuEdit;
    public ArbDBEditText screenCountOrderEdit;
    public ArbDBEditText maximumRoleSystemEdit;
    public TypeBillSpinner typeRoleSystemSpinner;

    public CheckBox showPosScreenCheck;
    public PartsEdit partOrderEdit;

    public CheckBox showPrivateBillOnlyDeliveryCheck;
    public CheckBox closeSearchWindowQuestionCheck;

    public CheckBox showPostedBillRoleCheck;


    @Override
    public final void onSettingsSaved() {
        // An exception from any line stops the rest, so options after it keep their previous
        // values. It is logged as Acc330 and the screen is not closed.
        try {
            AppOptions.showLatinScreen = showLatinScreenCheck.isChecked();

            // This and several of the following options are static fields of SettingsActivity
            // rather than AppOptions; loadSettings reads them back from the same place.
            SettingsActivity.screenServiceMat = screenServiceMatCheck.isChecked();
            AppOptions.customerMessage = customerMessageEdit.getStr();
            // getInt reads the edit text as a number; timerScreenSaver and the other counts below
            // are stored as ints.
            SettingsActivity.timerScreenSaver = timerScreenSaverEdit.getInt();

            AppOptions.screenType = screenSpinner.getIndex();
            AppOptions.screenPrice = priceSpinner.getIndex();
            // The currency is kept by GUID, and loadSettings selects it again with selectByGuid,
            // so the choice does not depend on where the currency sits in the list.
            AppOptions.screenCurrencyGUID = currencySpinner.getGUID();

            SettingsActivity.showGroupsOneScreenMenu = groupsOneScreenMenuCheck.isChecked();
            SettingsActivity.groupCountMenu = groupCountMenuEdit.getInt();
            SettingsActivity.materialCountMenu = materialCountMenuEdit.getInt();
            SettingsActivity.screenCountOrder = screenCountOrderEdit.getInt();

            AppOptions.showPrivateBillOnlyDelivery = showPrivateBillOnlyDeliveryCheck.isChecked();

            // Stored under maximumRoleSystem2, the same name that loadSettings reads.
            SettingsActivity.maximumRoleSystem2 = maximumRoleSystemEdit.getInt();
            SettingsActivity.typeRoleSystem = typeRoleSystemSpinner.getIndex();

            SettingsActivity.showPosScreen = showPosScreenCheck.isChecked();

            SettingsActivity.showClosePos = showClosePosCheck.isChecked();

            // The default part comes from partOrderEdit as a GUID and is restored with setGUID.
            SettingsActivity.partDefault = partOrderEdit.getGUID();

            SettingsActivity.saveOrdersAdmin = saveOrdersAdminCheck.isChecked();
            SettingsActivity.saveOrdersPassword = saveOrdersPasswordCheck.isChecked();

            AppOptions.questionCloseSearchWindow = closeSearchWindowQuestionCheck.isChecked();

            SettingsActivity.showPostedBillRole = showPostedBillRoleCheck.isChecked();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
        }
    }

    public final void loadSettings() {
        // Each setter here mirrors one assignment in onSettingsSaved, so the two methods must
        // change together.
        screenSpinner.setSelection(AppOptions.screenType);

        showLatinScreenCheck.setChecked(AppOptions.showLatinScreen);

        screenServiceMatCheck.setChecked(SettingsActivity.screenServiceMat);
        customerMessageEdit.setText(AppOptions.customerMessage);
        timerScreenSaverEdit.setInt(SettingsActivity.timerScreenSaver);

        priceSpinner.setIndex(AppOptions.screenPrice);
        currencySpinner.selectByGuid(AppOptions.screenCurrencyGUID);

        // showClosePosCheck is forced visible on every load, whatever its layout default or the
        // account mode.
        showClosePosCheck.setVisibility(View.VISIBLE);
        groupsOneScreenMenuCheck.setChecked(SettingsActivity.showGroupsOneScreenMenu);

        groupCountMenuEdit.setInt(SettingsActivity.groupCountMenu);
        materialCountMenuEdit.setInt(SettingsActivity.materialCountMenu);
        screenCountOrderEdit.setInt(SettingsActivity.screenCountOrder);

        typeRoleSystemSpinner.setIndex(SettingsActivity.typeRoleSystem);
        showPosScreenCheck.setChecked(SettingsActivity.showPosScreen);

        maximumRoleSystemEdit.setInt(SettingsActivity.maximumRoleSystem2);
        showClosePosCheck.setChecked(SettingsActivity.showClosePos);
        showPrivateBillOnlyDeliveryCheck.setChecked(AppOptions.showPrivateBillOnlyDelivery);
        partOrderEdit.setGUID(SettingsActivity.partDefault);

        saveOrdersAdminCheck.setChecked(SettingsActivity.saveOrdersAdmin);
        saveOrdersPasswordCheck.setChecked(SettingsActivity.saveOrdersPassword);
        closeSearchWindowQuestionCheck.setChecked(AppOptions.questionCloseSearchWindow);
        showPostedBillRoleCheck.setChecked(SettingsActivity.showPostedBillRole);
    }

    // hides the sections that do not apply to the current account mode
    public final void updateLayoutVisibility() {

        // Mode 3 shows the private-bill checkbox here and also hides sections in the mode 3 block
        // below; no other mode touches this checkbox.
        if (BillingUtils.accountMode == 3) {
            showPrivateBillOnlyDeliveryCheck.setVisibility(View.VISIBLE);
        }
        // Each if is independent, and views are only ever set to GONE and never back to VISIBLE. A
        // mode not listed here, such as 1 or 4, leaves every section as the layout defines it.
        if (BillingUtils.accountMode == 7) {
            findViewById(R.id.layoutFullOrder).setVisibility(View.GONE);
            findViewById(R.id.layoutDisplayScreen).setVisibility(View.GONE);
            findViewById(R.id.layoutRoleSystemMain).setVisibility(View.GONE);
            findViewById(R.id.layoutDeliveryMain).setVisibility(View.GONE);
        }

        // Mode 2 hides the same four sections as modes 7 and 5, plus the search-window section.
        if (BillingUtils.accountMode == 2) {
            findViewById(R.id.layoutFullOrder).setVisibility(View.GONE);
            findViewById(R.id.layoutDisplayScreen).setVisibility(View.GONE);
            findViewById(R.id.layoutRoleSystemMain).setVisibility(View.GONE);
            findViewById(R.id.layoutDeliveryMain).setVisibility(View.GONE);
            findViewById(R.id.layoutSearchWindow).setVisibility(View.GONE);
        }
        // Unlike modes 2, 5 and 7, mode 3 keeps layoutDeliveryMain visible, and it also hides the
        // search-window and full-catalogue sections.
        if (BillingUtils.accountMode == 3) {
            findViewById(R.id.layoutFullOrder).setVisibility(View.GONE);
            findViewById(R.id.layoutDisplayScreen).setVisibility(View.GONE);
            findViewById(R.id.layoutRoleSystemMain).setVisibility(View.GONE);
            findViewById(R.id.layoutSearchWindow).setVisibility(View.GONE);
            findViewById(R.id.layoutFullCatalogue).setVisibility(View.GONE);
        }
        // Mode 5 hides the same four sections as mode 7, leaving the search-window and
        // full-catalogue sections shown.
        if (BillingUtils.accountMode == 5) {
            findViewById(R.id.layoutFullOrder).setVisibility(View.GONE);
            findViewById(R.id.layoutDisplayScreen).setVisibility(View.GONE);
            findViewById(R.id.layoutRoleSystemMain).setVisibility(View.GONE);
            findViewById(R.id.layoutDeliveryMain).setVisibility(View.GONE);
        }

        // Mode 6 keeps the full-order and role-system sections and hides the other four.
        if (BillingUtils.accountMode == 6) {
            findViewById(R.id.layoutSearchWindow).setVisibility(View.GONE);
            findViewById(R.id.layoutFullCatalogue).setVisibility(View.GONE);
            findViewById(R.id.layoutDisplayScreen).setVisibility(View.GONE);
            findViewById(R.id.layoutDeliveryMain).setVisibility(View.GONE);
        }
        // Mode 8 keeps the display-screen and role-system sections and hides the other four.
        if (BillingUtils.accountMode == 8) {
            findViewById(R.id.layoutFullCatalogue).setVisibility(View.GONE);
            findViewById(R.id.layoutFullOrder).setVisibility(View.GONE);
            findViewById(R.id.layoutSearchWindow).setVisibility(View.GONE);
            findViewById(R.id.layoutDeliveryMain).setVisibility(View.GONE);
        }
    }
}
