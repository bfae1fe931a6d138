/*
 * Backs a settings screen that shows application-wide defaults as check boxes and numeric or text
 * fields and writes them back. onCreate binds every widget from the layout. setupViews then hides
 * or disables controls according to BillingUtils.accountMode and BillingUtils.isAdmin and attaches
 * a shared watcher to the barcode fields. loadSettings fills the widgets from static values held
 * in AppSettings, BillingUtils and SettingsActivity, and onSettingsSaved copies each widget back
 * into the same static member it was loaded from. While barcode fields are edited,
 * updateBarcodePreview splits the sample barcode through AppContext.createPriceSettings and shows
 * three resulting parts under the fields.
 */
package acc.app.accapp;

import app.main.AppContext;

import app.main.BillingUtils;

import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.PriceSettings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Extends SettingsActivity and uses its members: the onSettingsSaved hook, modificationListener,
 * errorSettingClose, and settings without a class prefix such as showTotalNet.
 */
public class SettingDefault extends SettingsActivity {

    /**
     * Code length that turns the barcode preview off: with a code length of 0,
     * updateBarcodePreview returns before building anything.
     */
    public static final int ZERO_VALUE = 0;
    /**
     * Each widget field stays null until onCreate binds it with findViewById, so setupViews,
     * loadSettings, onSettingsSaved and updateBarcodePreview depend on onCreate having run first;
     * loadSettings and onSettingsSaved show which setting each field is paired with.
     */
    public CheckBox accNatureWarning;
    public CheckBox accBalancesWarning;
    public CheckBox matWarehouseAuto;
    public CheckBox matWarehouseWarning;
    public CheckBox matMinimumWarning;
    public CheckBox matMaximumWarning;
    public CheckBox matOrderWarning;
    public CheckBox matWorthlessWarning;
    public CheckBox matWarehouseHideAll;
    public CheckBox matWarehouseHideAcc;
    public CheckBox matWarehouseHidePos;
    public CheckBox defReportToday;
    public CheckBox showUnitySearch;
    public CheckBox sortSearchName;
    public ArbDBEditText boxMax;
    public ArbDBEditText barcodeExample;
    public ArbDBEditText barcodeBegin;
    public ArbDBEditText barcodeCode;
    public ArbDBEditText barcodePrice;
    public CheckBox useLatinName;
    public ArbDBEditText barcodePropertySize;
    public CheckBox formatNumSystem;
    public ArbDBEditText barcodePropertyColor;
    public CheckBox thousandsCommas;
    public ArbDBEditText decimalNumberPrice;
    public CheckBox showCodeSearch;
    public ArbDBEditText decimalNumberQty;
    public CheckBox showLatinName;
    public ArbDBEditText showUnityCount;
    public CheckBox showCodeCard;
    public ArbDBEditText showMaxSearch;
    public CheckBox showCodeCust;
    public ArbDBEditText qtyDef;
    public CheckBox showProcesses;
    public ArbDBEditText phoneLengthDef;
    public CheckBox newAfterModified;
    public ArbDBEditText limitAmountAlert;
    public CheckBox usePriceDistribution;
    public ArbDBEditText countCodeAccounts;
    public CheckBox showIcon;
    public ArbDBEditText countCodeMaterials;
    public CheckBox showBalanceMainAccount;
    public ArbDBEditText barcodeQty;
    public CheckBox showTotalNet2;
    public CheckBox bigScreenSearch;
    public CheckBox offersDiscountBill2;
    public CheckBox accountSaveBill2;
    public CheckBox showArrowsMoveRecords;
    public CheckBox iconDelete;
    public CheckBox fileMangerOut;
    public CheckBox autoSizeImage;
    public CheckBox showAdditionalBill2;
    public CheckBox showAdditionalBond2;
    public CheckBox allowNamesRepeat;
    public CheckBox allowPhoneRepeat;
    public CheckBox allowCustNameRepeat2;
    public CheckBox userStatus;
    public CheckBox usePartialTranslations;
    public CheckBox saveLocation2;
    public CheckBox changePriceTotalAcc2;
    public CheckBox changeFactMats;
    public CheckBox newAfterAdd;
    public CheckBox newAfterPrint;
    public CheckBox speedQtyMaterialsSearch;

    /**
     * Copies every widget back into the static setting that loadSettings read it from, so the two
     * methods must be kept in step: a widget added to only one of them either shows a stale value
     * or is never saved. Hidden and disabled widgets are read too, so they write back whatever
     * loadSettings put in them.
     */
    @Override
    public final void onSettingsSaved() {
        try {
            // Several widgets feed settings with different names, such as useLatinName into
            // AppSettings.isAccepting; loadSettings reads back the same pairing, so change it on
            // both sides or not at all.
            AppSettings.isAccepting = useLatinName.isChecked();
            AppSettings.isFormatNumSystem = formatNumSystem.isChecked();
            AppSettings.isThousandsCommas = thousandsCommas.isChecked();
            AppSettings.isShowCode = showCodeSearch.isChecked();
            AppSettings.isShowIcon = showIcon.isChecked();
            AppSettings.isSplitBill = showBalanceMainAccount.isChecked();
            // Names without a class prefix, like showTotalNet and offersDiscountBill, resolve to
            // members inherited from SettingsActivity, not to AppSettings.
            showTotalNet = showTotalNet2.isChecked();
            AppSettings.isBigScreenSearch = bigScreenSearch.isChecked();
            offersDiscountBill = offersDiscountBill2.isChecked();
            accountSaveBill = accountSaveBill2.isChecked();
            AppSettings.isShowArrowsMoveRecords = showArrowsMoveRecords.isChecked();
            AppSettings.isIconDelete = iconDelete.isChecked();

            AppSettings.isFileMangerOut9 = fileMangerOut.isChecked();
            AppSettings.isNewAfterAdd = newAfterAdd.isChecked();
            AppSettings.isNewAfterModified = newAfterModified.isChecked();
            AppSettings.isKitchenPrint = newAfterPrint.isChecked();

            AppSettings.isShowProcesses = showProcesses.isChecked();
            AppSettings.isSecureStore = usePriceDistribution.isChecked();
            AppSettings.isUserStatus = userStatus.isChecked();
            AppSettings.isUsePartialTranslations = usePartialTranslations.isChecked();
            saveLocation = saveLocation2.isChecked();
            // The class prefix is required because this class's CheckBox field
            // changePriceTotalAcc2 hides the SettingsActivity member of the same name; without it
            // the boolean would be assigned to the CheckBox field and the line would not compile.
            // The same holds for barcodeExample below.
            SettingsActivity.changePriceTotalAcc2 = changePriceTotalAcc2.isChecked();
            reservedFlag = changeFactMats.isChecked();
            AppSettings.isLocked = autoSizeImage.isChecked();
            showAdditionalBill = showAdditionalBill2.isChecked();
            showAdditionalBond = showAdditionalBond2.isChecked();
            AppSettings.isAllowNamesRepeat = allowNamesRepeat.isChecked();
            AppSettings.isAllowPhoneRepeat = allowPhoneRepeat.isChecked();
            allowCustNameRepeat = allowCustNameRepeat2.isChecked();

            AppSettings.sqliteWritable = matWarehouseAuto.isChecked();
            AppSettings.isSpeedQtyMaterialsSearch = speedQtyMaterialsSearch.isChecked();
            AppSettings.isAccNatureWarning = accNatureWarning.isChecked();
            AppSettings.isAccBalancesWarning = accBalancesWarning.isChecked();
            AppSettings.isMatWarehouseHide = matWarehouseHideAll.isChecked();
            AppSettings.isMatWarehouseHideAcc = matWarehouseHideAcc.isChecked();
            AppSettings.isMatWarehouseHidePos = matWarehouseHidePos.isChecked();
            AppSettings.isDefReportToday  = defReportToday.isChecked();
            AppSettings.isShowUnitySearch = showUnitySearch.isChecked();
            AppSettings.isSortSearchName = sortSearchName.isChecked();
            AppSettings.isMatWarehouseWarning = matWarehouseWarning.isChecked();
            worthlessWarning = matWorthlessWarning.isChecked();
            AppSettings.isMatMinimumWarning = matMinimumWarning.isChecked();
            AppSettings.isMatMaximumWarning = matMaximumWarning.isChecked();
            AppSettings.isMatOrderWarning = matOrderWarning.isChecked();
            AppSettings.isShowLatinName = showLatinName.isChecked();
            AppSettings.isShowCodeCard = showCodeCard.isChecked();
            AppSettings.isShowCodeCust = showCodeCust.isChecked();

            // getInt reads the field text as a number; an exception it throws for bad text ends up
            // in the catch below.
            AppSettings.numberMaxBox = boxMax.getInt();

            SettingsActivity.barcodeExample = barcodeExample.getStr();
            barcodeBegin2 = barcodeBegin.getStr();
            barcodeCode2 = barcodeCode.getInt();
            barcodeQty2 = barcodeQty.getInt();
            barcodePrice2 = barcodePrice.getInt();
            barcodeProprty = barcodePropertySize.getInt();
            barcodeProprtyColor = barcodePropertyColor.getInt();

            // Decimal places for prices and quantities go to BillingUtils as entered, with no
            // range check here.
            BillingUtils.priceDecimals = decimalNumberPrice.getInt();
            BillingUtils.qtyDecimals = decimalNumberQty.getInt();
            AppSettings.maxColumns = showUnityCount.getInt();
            // Clamps the unit column count to 1..5: an entry of 8 is stored as 5, an entry of 0 or
            // -2 as 1, and 1 to 5 pass unchanged.
            if (AppSettings.maxColumns > 5)
                AppSettings.maxColumns = 5;
            if (AppSettings.maxColumns <= 0)
                AppSettings.maxColumns = 1;

            qtyDefault = qtyDef.getInt();
            phoneLengthDefault = phoneLengthDef.getInt();
            // The alert limit is the only value read as a double; loadSettings shows it again with
            // setPrice rather than setInt.
            limitAmountAlert2 = limitAmountAlert.getDouble();
            AppSettings.codeLengthAccounts = countCodeAccounts.getInt();
            AppSettings.codeLengthOthers = countCodeMaterials.getInt();
            AppSettings.showMaxSearch =  showMaxSearch.getInt();

        } catch (Exception ex) {
            // The assignments are not all-or-nothing: if one read throws, every setting before it
            // is already updated and those after it keep their old values. The error code is the
            // same one onCreate logs.
            ArbGlobal.addError("Acc330", ex);
        }
    }

    // guards against re-entrant preview updates
    public boolean barcodeRefreshing = false;

    /**
     * A single watcher is shared by all seven barcode fields, so a change in any of them reruns
     * the whole preview. This includes the size and color fields, which the preview does not read.
     */
    public final TextWatcher barcodeWatcher = new TextWatcher() {

        // Runs after the edit so the preview reads the fields' new content; exceptions are logged
        // rather than passed back into the text-editing call.
        @Override
        public void afterTextChanged(Editable s) {
            try {
                updateBarcodePreview();
            } catch (Exception ex) {
                ArbGlobal.addError("Acc655", ex);
            }
        }

        // Left empty: the preview depends only on the final text.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Rebuilds the preview labels from the current barcode fields. createPriceSettings receives
     * the sample, the code, weight and price lengths and the start prefix, and returns a
     * PriceSettings whose price1, price2 and price3 are shown as the code, weight and price parts.
     */
    public final void updateBarcodePreview() {
        // A call made while a rebuild is already running returns at once instead of nesting.
        if (barcodeRefreshing) {
            return;
        }

        // Raised before any field is read, so any nested watcher call sees it.
        barcodeRefreshing = true;
        try {
            String example = barcodeExample.getStr();
            String beginWith = barcodeBegin.getStr();
            int codeLen = barcodeCode.getInt();
            int qtyLen = barcodeQty.getInt();
            int priceLen = barcodePrice.getInt();

            // A zero code length leaves the labels as they were; this return still passes through
            // finally, so the flag is cleared.
            if (codeLen == ZERO_VALUE) {
                return;
            }

            // An empty sample also leaves the previous label text in place.
            if (!example.equals("")) {
                // The last two arguments are passed as 0, so the size and color lengths entered on
                // the screen do not change the preview.
                PriceSettings p = AppContext.createPriceSettings(example
                        , codeLen, qtyLen, beginWith, priceLen, 0, 0);
                // The label views are looked up on every call rather than kept in fields.
                TextView textCode = (TextView) findViewById(R.id.textBarcodeCode);
                TextView textQty = (TextView) findViewById(R.id.textBarcodeQty);
                TextView textPrice = (TextView) findViewById(R.id.textBarcodePrice);

                // Each label joins a localized caption from getLang, then ": ", then the matching
                // part of p.
                textCode.setText(getLang(R.string.number_code_numbers) + ": " + p.price1);
                textQty.setText(getLang(R.string.number_weight_numbers) + ": " + p.price2);
                textPrice.setText(getLang(R.string.number_price_numbers) + ": " + p.price3);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc107", ex);
        } finally {
            // Cleared in finally so a failed or aborted rebuild cannot block every later preview.
            barcodeRefreshing = false;
        }
    }

    /**
     * Fills each widget from the static setting that onSettingsSaved writes, using the same
     * pairing. It must run after onCreate binds the widgets. Setting the text of the barcode
     * example and start fields fires barcodeWatcher, which setupViews has already attached, so the
     * preview follows the loaded values.
     */
    public final void loadSettings() {
        useLatinName.setChecked(AppSettings.isAccepting);
        formatNumSystem.setChecked(AppSettings.isFormatNumSystem);
        thousandsCommas.setChecked(AppSettings.isThousandsCommas);
        showCodeSearch.setChecked(AppSettings.isShowCode);
        showIcon.setChecked(AppSettings.isShowIcon);
        showBalanceMainAccount.setChecked(AppSettings.isSplitBill);
        showTotalNet2.setChecked(showTotalNet);
        bigScreenSearch.setChecked(AppSettings.isBigScreenSearch);
        offersDiscountBill2.setChecked(offersDiscountBill);
        accountSaveBill2.setChecked(accountSaveBill);
        showArrowsMoveRecords.setChecked(AppSettings.isShowArrowsMoveRecords);
        iconDelete.setChecked(AppSettings.isIconDelete);

        fileMangerOut.setChecked(AppSettings.isFileMangerOut9);


        newAfterAdd.setChecked(AppSettings.isNewAfterAdd);
        newAfterModified.setChecked(AppSettings.isNewAfterModified);
        newAfterPrint.setChecked(AppSettings.isKitchenPrint);
        showProcesses.setChecked(AppSettings.isShowProcesses);

        usePriceDistribution.setChecked(AppSettings.isSecureStore);
        userStatus.setChecked(AppSettings.isUserStatus);
        usePartialTranslations.setChecked(AppSettings.isUsePartialTranslations);

        saveLocation2.setChecked(saveLocation);

        changePriceTotalAcc2.setChecked(SettingsActivity.changePriceTotalAcc2);

        changeFactMats.setChecked(reservedFlag);
        autoSizeImage.setChecked(AppSettings.isLocked);

        showAdditionalBill2.setChecked(showAdditionalBill);
        showAdditionalBond2.setChecked(showAdditionalBond);
        allowNamesRepeat.setChecked(AppSettings.isAllowNamesRepeat);
        allowPhoneRepeat.setChecked(AppSettings.isAllowPhoneRepeat);
        allowCustNameRepeat2.setChecked(allowCustNameRepeat);

        matWarehouseAuto.setChecked(AppSettings.sqliteWritable);
        speedQtyMaterialsSearch.setChecked(AppSettings.isSpeedQtyMaterialsSearch);
        accNatureWarning.setChecked(AppSettings.isAccNatureWarning);
        accBalancesWarning.setChecked(AppSettings.isAccBalancesWarning);

        matWarehouseHideAll.setChecked(AppSettings.isMatWarehouseHide);
        matWarehouseHideAcc.setChecked(AppSettings.isMatWarehouseHideAcc);
        matWarehouseHidePos.setChecked(AppSettings.isMatWarehouseHidePos);
        defReportToday.setChecked(AppSettings.isDefReportToday);
        showUnitySearch.setChecked(AppSettings.isShowUnitySearch);
        sortSearchName.setChecked(AppSettings.isSortSearchName);
        matMinimumWarning.setChecked(AppSettings.isMatMinimumWarning);
        matMaximumWarning.setChecked(AppSettings.isMatMaximumWarning);
        matOrderWarning.setChecked(AppSettings.isMatOrderWarning);
        matWarehouseWarning.setChecked(AppSettings.isMatWarehouseWarning);
        matWorthlessWarning.setChecked(worthlessWarning);
        showLatinName.setChecked(AppSettings.isShowLatinName);
        showCodeCard.setChecked(AppSettings.isShowCodeCard);
        showCodeCust.setChecked(AppSettings.isShowCodeCust);

        // Numeric settings are shown with setInt; the barcode sample and start prefix are strings
        // and use setText.
        boxMax.setInt(AppSettings.numberMaxBox);

        barcodeExample.setText(SettingsActivity.barcodeExample);
        barcodeBegin.setText(barcodeBegin2);
        barcodeCode.setInt(barcodeCode2);
        barcodeQty.setInt(barcodeQty2);
        barcodePrice.setInt(barcodePrice2);
        barcodePropertySize.setInt(barcodeProprty);
        barcodePropertyColor.setInt(barcodeProprtyColor);

        decimalNumberPrice.setInt(BillingUtils.priceDecimals);
        decimalNumberQty.setInt(BillingUtils.qtyDecimals);
        showUnityCount.setInt(AppSettings.maxColumns);
        showMaxSearch.setInt(AppSettings.showMaxSearch);

        qtyDef.setInt(qtyDefault);
        phoneLengthDef.setInt(phoneLengthDefault);
        limitAmountAlert.setPrice(limitAmountAlert2);
        countCodeAccounts.setInt(AppSettings.codeLengthAccounts);
        countCodeMaterials.setInt(AppSettings.codeLengthOthers);

    }

    /**
     * Attaches the barcode watcher and applies the visibility and enabled rules. It runs before
     * loadSettings, so its own preview call sees the layout's initial field contents, and the
     * loaded values reach the preview later through the watcher. Hiding a control does not stop
     * onSettingsSaved from reading and saving it.
     */
    public final void setupViews() {
        // listeners  
        barcodeExample.addTextChangedListener(barcodeWatcher);
        barcodeBegin.addTextChangedListener(barcodeWatcher);
        barcodeCode.addTextChangedListener(barcodeWatcher);
        barcodeQty.addTextChangedListener(barcodeWatcher);
        barcodePrice.addTextChangedListener(barcodeWatcher);
        barcodePropertySize.addTextChangedListener(barcodeWatcher);
        barcodePropertyColor.addTextChangedListener(barcodeWatcher);
        // Refreshes the preview once, right after the listeners are attached.
        updateBarcodePreview();

        // For non-admins, this block and the admin block at the end disable controls; they stay
        // visible and keep their loaded values.
        if (!BillingUtils.isAdmin) {
            matWarehouseHideAll.setEnabled(false);
            limitAmountAlert.setEnabled(false);
        }

        // Account modes 1, 11, 12, 13 and 14 keep the numeric, barcode and extra check-box
        // sections, and any other mode hides them. For example, mode 2 loses them here and then
        // also loses the group hidden further down for modes 2, 3, 5, 6 and 8.
        if(BillingUtils.accountMode != 1 && BillingUtils.accountMode != 12 && BillingUtils.accountMode != 11
                 && BillingUtils.accountMode != 14 && BillingUtils.accountMode != 13) {
            findViewById(R.id.layoutDecimalNumberPrice).setVisibility(View.GONE);
            findViewById(R.id.layoutDecimalNumberQty).setVisibility(View.GONE);
            findViewById(R.id.layoutShowUnityCount).setVisibility(View.GONE);
            findViewById(R.id.layoutPhoneLengthDef).setVisibility(View.GONE);
            findViewById(R.id.layoutCountCodeAccounts).setVisibility(View.GONE);
            findViewById(R.id.layoutCountCodeMaterials).setVisibility(View.GONE);
            findViewById(R.id.layoutBarcodeAll).setVisibility(View.GONE);
            findViewById(R.id.layoutLimitAmountAlert).setVisibility(View.GONE);

            showCodeCard.setVisibility(View.GONE);
            showCodeCust.setVisibility(View.GONE);
            autoSizeImage.setVisibility(View.GONE);
            allowNamesRepeat.setVisibility(View.GONE);
            allowPhoneRepeat.setVisibility(View.GONE);
            allowCustNameRepeat2.setVisibility(View.GONE);
            showAdditionalBill2.setVisibility(View.GONE);
            showAdditionalBond2.setVisibility(View.GONE);
            userStatus.setVisibility(View.GONE);
        }
        // Mode 11 passes the check above but still hides the additional bill and bond boxes.
        if(BillingUtils.accountMode == 11){
            showAdditionalBill2.setVisibility(View.GONE);
            showAdditionalBond2.setVisibility(View.GONE);
        }


        // Modes 2, 3, 5, 6 and 8 hide another group of check boxes. These mode tests are
        // independent, so one mode can match several blocks and the hidden sets add up.
        if (BillingUtils.accountMode == 2 || BillingUtils.accountMode == 5
                || BillingUtils.accountMode == 3 || BillingUtils.accountMode == 8
                || BillingUtils.accountMode == 6) {
            fileMangerOut.setVisibility(View.GONE);

            saveLocation2.setVisibility(View.GONE);
            usePriceDistribution.setVisibility(View.GONE);

            newAfterAdd.setVisibility(View.GONE);
            newAfterModified.setVisibility(View.GONE);
            showLatinName.setVisibility(View.GONE);

            changeFactMats.setVisibility(View.GONE);
            showBalanceMainAccount.setVisibility(View.GONE);
            usePartialTranslations.setVisibility(View.GONE);
        }
        // Mode 7 also fails the first check, so it has already lost that section; here it
        // additionally hides changeFactMats.
        if (BillingUtils.accountMode == 7) {
            changeFactMats.setVisibility(View.GONE);
        }
        // Mode 10 hides nearly the same group as modes 2, 3, 5, 6 and 8 but keeps changeFactMats,
        // showBalanceMainAccount and usePartialTranslations. It also disables the alert limit for
        // admins.
        if (BillingUtils.accountMode == 10) {
            fileMangerOut.setVisibility(View.GONE);
            saveLocation2.setVisibility(View.GONE);
            usePriceDistribution.setVisibility(View.GONE);
            newAfterAdd.setVisibility(View.GONE);
            newAfterModified.setVisibility(View.GONE);
            showLatinName.setVisibility(View.GONE);
            limitAmountAlert.setEnabled(false);
        }

        // ADMIN-ONLY FIELDS: disable editing for non-admin (kept visible, grayed out)
        if (!BillingUtils.isAdmin) {
            // setEnabled only blocks editing: onSettingsSaved still saves the loaded values of
            // these controls unchanged.
            phoneLengthDef.setEnabled(false);
            limitAmountAlert.setEnabled(false);
            showUnityCount.setEnabled(false);
            decimalNumberPrice.setEnabled(false);
            decimalNumberQty.setEnabled(false);
            showUnityCount.setEnabled(false);
            autoSizeImage.setEnabled(false);
            allowNamesRepeat.setEnabled(false);
            allowPhoneRepeat.setEnabled(false);
            allowCustNameRepeat2.setEnabled(false);
            changeFactMats.setEnabled(false);
        }

    }

    /**
     * Builds the screen in a fixed order: content view, header, colors and language, widget
     * binding, setupViews, loadSettings, and only then the late listener and admin lock.
     * Reordering breaks it, because the later steps dereference the widget fields bound here.
     */
    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The layout must be set before any findViewById, or the lookups return null.
        setContentView(R.layout.setting_default);
        try {
            ImageView imgMenu = (ImageView) findViewById(R.id.imageMenu);
            imgMenu.setOnClickListener(new MenuClickListener());

            TextView mainTitle = (TextView) findViewById(R.id.textTitle);
            mainTitle.setText(R.string.default_setting);
            mainTitle.setOnClickListener(new ArbBaseActivity.ProcessorClickListener());
            mainTitle.setOnLongClickListener(new ArbBaseActivity.ProcessorLongClickListener());

            setLayoutColorAndLang();

            // Every widget field is bound here. A field left out of this list stays null and
            // throws a NullPointerException in setupViews, loadSettings or onSettingsSaved.
            useLatinName = (CheckBox) findViewById(R.id.checkUseLatinName);
            formatNumSystem = (CheckBox) findViewById(R.id.checkFormatNumSystem);
            thousandsCommas = (CheckBox) findViewById(R.id.checkThousandsCommas);
            showCodeSearch = (CheckBox) findViewById(R.id.checkShowCodeSearch);
            showLatinName = (CheckBox) findViewById(R.id.checkShowLatinName);
            showCodeCard = (CheckBox) findViewById(R.id.checkShowCodeCard);
            showCodeCust = (CheckBox) findViewById(R.id.checkShowCodeCust);
            newAfterModified = (CheckBox) findViewById(R.id.checkNewAfterModified);
            showProcesses = (CheckBox) findViewById(R.id.checkShowProcesses);
            usePriceDistribution = (CheckBox) findViewById(R.id.checkUsePriceDistribution);
            showIcon = (CheckBox) findViewById(R.id.checkShowIcon);
            showBalanceMainAccount = (CheckBox) findViewById(R.id.checkShowBalanceMainAccount);

            showTotalNet2 = (CheckBox) findViewById(R.id.checkShowTotalNet);
            bigScreenSearch = (CheckBox) findViewById(R.id.checkBigScreenSearch);
            offersDiscountBill2 = (CheckBox) findViewById(R.id.checkOffersDiscountBill);
            accountSaveBill2 = (CheckBox) findViewById(R.id.checkAccountSaveBill);
            showArrowsMoveRecords = (CheckBox) findViewById(R.id.checkShowArrowsMoveRecords);
            iconDelete = (CheckBox) findViewById(R.id.checkIconDelete);

            fileMangerOut = (CheckBox) findViewById(R.id.checkFileMangerOut);
            autoSizeImage = (CheckBox) findViewById(R.id.checkAutoSizeImage);

            showAdditionalBill2 = (CheckBox) findViewById(R.id.checkShowAdditionalBill);
            showAdditionalBond2 = (CheckBox) findViewById(R.id.checkShowAdditionalBond);
            allowNamesRepeat = (CheckBox) findViewById(R.id.checkAllowNamesRepeat);
            allowPhoneRepeat = (CheckBox) findViewById(R.id.checkAllowPhoneRepeat);
            allowCustNameRepeat2 = (CheckBox) findViewById(R.id.checkAllowCustNameRepeat);
            saveLocation2 = (CheckBox) findViewById(R.id.checkSaveLocation);
            changePriceTotalAcc2 = (CheckBox) findViewById(R.id.checkChangePriceTotalAcc);

            changeFactMats = (CheckBox) findViewById(R.id.checkChangeFactMats);

            userStatus = (CheckBox) findViewById(R.id.checkUserStatus);
            usePartialTranslations = (CheckBox) findViewById(R.id.checkUsePartialTranslations);

            barcodeQty = (ArbDBEditText) findViewById(R.id.editBarcodeQty);
            speedQtyMaterialsSearch = (CheckBox) findViewById(R.id.checkSpeedQtyMaterialsSearch);
            accNatureWarning = (CheckBox) findViewById(R.id.checkAccNatureWarning);
            accBalancesWarning = (CheckBox) findViewById(R.id.checkAccBalancesWarning);
            matWarehouseAuto = (CheckBox) findViewById(R.id.checkMatWarehouseAuto);
            matWarehouseWarning = (CheckBox) findViewById(R.id.checkMatWarehouseWarning);
            matMinimumWarning = (CheckBox) findViewById(R.id.checkMatMinimumWarning);
            matMaximumWarning = (CheckBox) findViewById(R.id.checkMatMaximumWarning);
            matOrderWarning = (CheckBox) findViewById(R.id.checkMatOrderWarning);
            matWorthlessWarning = (CheckBox) findViewById(R.id.checkMatWorthlessWarning);
            matWarehouseHideAll = (CheckBox) findViewById(R.id.checkMatWarehouseHideAll);
            matWarehouseHideAcc = (CheckBox) findViewById(R.id.checkMatWarehouseHideAcc);
            matWarehouseHidePos = (CheckBox) findViewById(R.id.checkMatWarehouseHidePos);
            defReportToday = (CheckBox) findViewById(R.id.checkDefReportToday);
            showUnitySearch = (CheckBox) findViewById(R.id.checkShowUnitySearch);
            sortSearchName = (CheckBox) findViewById(R.id.checkSortSearchName);
            newAfterAdd = (CheckBox) findViewById(R.id.checkNewAfterAdd);
            newAfterPrint = (CheckBox) findViewById(R.id.checkNewAfterPrint);
            boxMax = (ArbDBEditText) findViewById(R.id.editBoxMax);
            barcodeExample = (ArbDBEditText) findViewById(R.id.editBarcodeExample);
            barcodeBegin = (ArbDBEditText) findViewById(R.id.editBarcodeBegin);
            barcodeCode = (ArbDBEditText) findViewById(R.id.editBarcodeCode);
            barcodePrice = (ArbDBEditText) findViewById(R.id.editBarcodePrice);

            barcodePropertySize = (ArbDBEditText) findViewById(R.id.editBarcodeProprtySize);
            barcodePropertyColor = (ArbDBEditText) findViewById(R.id.editBarcodeProprtyColor);
            decimalNumberPrice = (ArbDBEditText) findViewById(R.id.editDecimalNumberPrice);
            decimalNumberQty = (ArbDBEditText) findViewById(R.id.editDecimalNumberQty);
            showUnityCount = (ArbDBEditText) findViewById(R.id.editShowUnityCount);
            showMaxSearch = (ArbDBEditText) findViewById(R.id.editShowMaxSearch);
            qtyDef = (ArbDBEditText) findViewById(R.id.editQtyDef);
            phoneLengthDef = (ArbDBEditText) findViewById(R.id.editPhoneLengthDef);
            limitAmountAlert = (ArbDBEditText) findViewById(R.id.editLimitAmountAlert);
            countCodeAccounts = (ArbDBEditText) findViewById(R.id.editCountCodeAccounts);
            countCodeMaterials = (ArbDBEditText) findViewById(R.id.editCountCodeMaterials);

            // setupViews comes first so the barcode watcher is already attached when loadSettings
            // sets the barcode text.
            setupViews();
            loadSettings();

            // Attached after loadSettings so the setChecked call made there does not fire
            // modificationListener; only the user's changes to this box reach it.
            showIcon.setOnCheckedChangeListener(modificationListener);

            // [ADMIN GATE] force-disable fields LOCKED for non-admin
            if (!BillingUtils.isAdmin) {
                // Applied after loadSettings, so the box still shows and saves the stored value,
                // but a non-admin cannot change it.
                accountSaveBill2.setEnabled(false);
            }

        } catch (Exception ex) {
            // Any failure while building the screen is logged, and errorSettingClose is called
            // instead of leaving a partly bound screen open.
            ArbGlobal.addError("Acc330", ex);
            this.errorSettingClose();
        }
    }
}
