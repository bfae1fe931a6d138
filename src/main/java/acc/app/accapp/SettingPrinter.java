/*
 * Runs the printing settings screen. onCreate binds every widget from the setting_printer layout,
 * fills the spinners and printer pickers, assigns the preview typefaces, and then calls
 * applyVisibilityRules and loadSettings in that order. loadSettings copies the current values from
 * AppOptions, and from option fields named without a prefix, into the widgets. onSettingsSaved
 * reads the widgets back into the same places and clamps a few numeric entries on the way. The
 * widget fields are the state these methods share, so both methods work only after onCreate has
 * assigned them; clickRedesignDefaultState separately asks for confirmation and then deletes the
 * stored report designs folder.
 */
package acc.app.accapp;

import app.main.OptionLabels;

import acc.app.acclib.LanguageSpinner;
import acc.app.acclib.PrintersEdit;
import acc.app.acclib.QrPrintSpinner;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.DbPaths;
import acc.db.arbdatabase.LicenseManager;
import acc.db.arbdatabase.ReportStorage;
import acc.db.arbdatabase.AppOptions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.main.BillingUtils;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class SettingPrinter extends SettingsActivity {
    /**
     * Font choice group: on save the checked radio becomes AppOptions.printFont 1 to 4, and
     * otherwise 0.
     */
    public RadioButton defaultFontRadio, font1Radio, font2Radio, font3Radio, font4Radio;
    public ArbDBEditText printResolutionA4Edit, printMaximumPagesEdit, countPrintEdit, countPrintOrderEdit,
            roundPrintEdit, resolutionFontEdit;
    public CheckBox reportCenterCheck, printPreviewCheck, taxQrCheck, printImageA4Check, thermalLineDrawCheck,
            useMarginsCheck, boldFontCheck, savePrintCheck, testPrintersStartupCheck,
            printBalanceCustCheck, printBalanceAccCheck, printBalanceOfflineCheck, useBranchNumberCheck, giftTaxPrintCheck,
            useBranchNamePrintCheck, useWhatsappBusinessCheck, autoTextSizePrintCheck, printCustBranchCheck,
            usePrinterEpsonOldCheck, usePrinterSunmiOldCheck, showNameReportSendCheck, useLatinPrintAllCheck;
    /**
     * The main spinner is filled with fillItems(this, true) and the Latin one with false; both
     * save and load through getNumber and setNumber rather than a list position.
     */
    public LanguageSpinner printLanguageSpinner, printLanguageLatinSpinner;
    public QrPrintSpinner qrPrintSpinner;
    /**
     * Each picker loads the printer list in onCreate and hands its choice back as a GUID.
     */
    public PrintersEdit billsPrinterEdit, latinBillsPrinterEdit, reportsPrinterEdit, ordersPrinterEdit;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_printer);

        // Any exception while binding or loading is logged as Acc330 and the screen closes through
        // errorSettingClose, so a missing view id ends the screen instead of leaving widgets half
        // bound.
        try {
            ((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new MenuClickListener());

            TextView textScreenName = findViewById(R.id.textTitle);
            textScreenName.setText(R.string.print_setting);
            textScreenName.setOnClickListener(new ProcessorClickListener());
            textScreenName.setOnLongClickListener(new ProcessorLongClickListener());

            setLayoutColorAndLang();

            printLanguageSpinner = findViewById(R.id.spinnerLanguagePrint);
            printLanguageSpinner.fillItems(this, true);

            printLanguageLatinSpinner = findViewById(R.id.spinnerLanguagePrintLatin);
            printLanguageLatinSpinner.fillItems(this, false);

            qrPrintSpinner = findViewById(R.id.spinnerQrPrint);
            // A failure filling the QR spinner is logged on its own and does not stop the rest of
            // the setup.
            try {
                qrPrintSpinner.setItemsWithNumbers(this, null, OptionLabels.billInfoTypes);
            } catch (Exception e) {
                ArbGlobal.addError("Acc229", e);
            }

            boldFontCheck = findViewById(R.id.checkPrintBoldFont);
            defaultFontRadio = findViewById(R.id.radioPrintFont00);
            font1Radio = findViewById(R.id.radioPrintFont01);
            font2Radio = findViewById(R.id.radioPrintFont02);
            font3Radio = findViewById(R.id.radioPrintFont03);
            font4Radio = findViewById(R.id.radioPrintFont04);
            reportCenterCheck = findViewById(R.id.checkReportCenter);
            printPreviewCheck = findViewById(R.id.checkPrintPreview);
            savePrintCheck = findViewById(R.id.checkSavePrint);
            testPrintersStartupCheck = findViewById(R.id.checkTestPrintersStartup);
            printBalanceCustCheck = findViewById(R.id.checkPrintBalanceCust);
            printBalanceOfflineCheck = findViewById(R.id.checkPrintBalanceOffline);
            printBalanceAccCheck = findViewById(R.id.checkPrintBalanceAcc);
            useBranchNumberCheck = findViewById(R.id.checkUseBranchNumber);
            giftTaxPrintCheck = findViewById(R.id.checkGiftTaxtPrint);
            useBranchNamePrintCheck = findViewById(R.id.checkUseBranchNamePrint);
            useWhatsappBusinessCheck = findViewById(R.id.checkUseWhatsappBusiness);
            taxQrCheck = findViewById(R.id.checkTaxPrintQr);
            printImageA4Check = findViewById(R.id.checkPrintImageA4);
            thermalLineDrawCheck = findViewById(R.id.checkThermalLineDraw);
            useMarginsCheck = findViewById(R.id.checkUseMarginsPrint);
            autoTextSizePrintCheck = findViewById(R.id.checkAutoTextSizePrint);
            printCustBranchCheck = findViewById(R.id.checkPrintCustBranch);
            usePrinterEpsonOldCheck = findViewById(R.id.checkUsePrinterEpsonOld);
            usePrinterSunmiOldCheck = findViewById(R.id.checkUsePrinterSunmiOld);
            showNameReportSendCheck = findViewById(R.id.checkShowNameReportSend);
            useLatinPrintAllCheck = findViewById(R.id.checkUseLatinPrintAll);
            printResolutionA4Edit = findViewById(R.id.editPrintResolutionA4);
            printMaximumPagesEdit = findViewById(R.id.editPrintMaximumPages);
            countPrintEdit = findViewById(R.id.editCountPrint);
            countPrintOrderEdit = findViewById(R.id.editCountPrintOrder);
            roundPrintEdit = findViewById(R.id.editRoundPrint);
            resolutionFontEdit = findViewById(R.id.editResolutionFontPrint);
            billsPrinterEdit = findViewById(R.id.editPrinterBillsDef);
            // Only the bills picker is given an info label view.
            billsPrinterEdit.infoLabel = findViewById(R.id.textPrinterBillsDef);
            billsPrinterEdit.loadPrinters(this);
            latinBillsPrinterEdit = findViewById(R.id.editPrinterLatinBillsDef);
            latinBillsPrinterEdit.loadPrinters(this);
            reportsPrinterEdit = findViewById(R.id.editPrinterReportsDef);
            reportsPrinterEdit.loadPrinters(this);
            ordersPrinterEdit = findViewById(R.id.editPrinterOrdersDef);
            ordersPrinterEdit.loadPrinters(this);

            // Each of the four numbered radios previews its font in the typeface set that
            // AppDatabase.isArabic() selects; the default radio keeps the system typeface in both
            // branches.
            if (AppDatabase.isArabic()) {
                defaultFontRadio.setTypeface(Typeface.DEFAULT);

                font1Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_ar1));
                font2Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_ar2));
                font3Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_ar3));
                font4Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_ar4));
            } else {
                defaultFontRadio.setTypeface(Typeface.DEFAULT);
                font1Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_en1));
                font2Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_en2));
                font3Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_en3));
                font4Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_en4));
            }

            // Loading comes after every findViewById above because loadSettings dereferences each
            // widget field and has no try of its own; a null here is caught by the outer handler.
            applyVisibilityRules();
            loadSettings();

        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
            errorSettingClose();
        }
    }

    public static final int DEFAULT_CODE = 0;

    /**
     * Deletion happens only after OK is pressed, and the dialog is not cancelable, so it can only
     * be left through one of its two buttons.
     */
    public void clickRedesignDefaultState(View v) {
        try {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setMessage(getLang(R.string.redesign_default_state));

            dlgAlert.setCancelable(false);
            dlgAlert.setPositiveButton(getLang(R.string.acc_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // removing the saved report designs brings back the default ones
                                try {
                                    // The target is the data path with reports appended; a failure
                                    // here is logged as DB339 and the success message is still
                                    // shown.
                                    ReportStorage.deleteFolder(DbPaths.getDataPath() + "reports");
                                } catch (Exception e) {
                                    ArbGlobal.addError("DB339", e);
                                }
                                SettingPrinter.this.showMes(R.string.mes_successfully_restored_default);
                            } catch (Exception e) {
                                ArbGlobal.addError("Acc403", e);
                            }
                        }
                    });
            dlgAlert.setNegativeButton(getLang(R.string.cancel), new NoOpClickListener());
            dlgAlert.create().show();
        } catch (Exception e) {
            ArbGlobal.addError("Acc403", e);
        }
    }

    @Override
    public final void onSettingsSaved() {
        try {
            AppOptions.reportCenter = reportCenterCheck.isChecked();
            printPreview = printPreviewCheck.isChecked();
            savePrint = savePrintCheck.isChecked();
            testPrintersStartup = testPrintersStartupCheck.isChecked();
            printBalanceCust = printBalanceCustCheck.isChecked();
            printBalanceOffline = printBalanceOfflineCheck.isChecked();
            printBalanceAcc = printBalanceAccCheck.isChecked();
            useBranchNumber = useBranchNumberCheck.isChecked();
            giftTaxPrint = giftTaxPrintCheck.isChecked();
            AppOptions.useBranchNamePrint = useBranchNamePrintCheck.isChecked();
            AppOptions.useWhatsappBusiness = useWhatsappBusinessCheck.isChecked();
            usePrinterEpsonOld = usePrinterEpsonOldCheck.isChecked();
            usePrinterSunmiOld = usePrinterSunmiOldCheck.isChecked();
            showNameReportSend = showNameReportSendCheck.isChecked();
            AppOptions.useLatinPrintAll = useLatinPrintAllCheck.isChecked();

            AppOptions.printCustBranch = printCustBranchCheck.isChecked();
            AppOptions.printBoldFont = boldFontCheck.isChecked();
            AppOptions.printMaximumPages = printMaximumPagesEdit.getInt();

            // Values above 5 are capped, so 7.5 is stored as 5; zero and negative values pass
            // through unchanged.
            AppOptions.printResolutionA4 = printResolutionA4Edit.getDouble();
            if (AppOptions.printResolutionA4 > 5)
                AppOptions.printResolutionA4 = 5;


            // a count of zero or less falls back to one
            countPrint = countPrintEdit.getInt();
            if (countPrint <= 0)
                countPrint = 1;

            // Same rule as countPrint: entering 0 or -2 stores 1, while 3 stays 3.
            countPrintOrder = countPrintOrderEdit.getInt();
            if (countPrintOrder <= 0)
                countPrintOrder = 1;

            AppOptions.roundPrint = roundPrintEdit.getDouble();
            AppOptions.resolutionFontPrint = resolutionFontEdit.getDouble();

            taxPrintQr = taxQrCheck.isChecked();
            AppOptions.printImageA4 = printImageA4Check.isChecked();
            AppOptions.useMarginsPrint = useMarginsCheck.isChecked();
            AppOptions.thermalLineDraw = thermalLineDrawCheck.isChecked();
            AppOptions.autoTextSizePrint = autoTextSizePrintCheck.isChecked();
            // Printer choices are stored as the GUIDs the pickers return, not as names.
            AppOptions.printersDef = billsPrinterEdit.getGUID();
            AppOptions.printerLatinBillsDef = latinBillsPrinterEdit.getGUID();

            AppOptions.printerReportsDef = reportsPrinterEdit.getGUID();
            printerOrdersGuid = ordersPrinterEdit.getGUID();

            AppOptions.languagePrint = printLanguageSpinner.getNumber();
            AppOptions.languagePrintLatin = printLanguageLatinSpinner.getNumber();

            // Stores the spinner position directly. loadSettings shows a stored 4 at position 3,
            // so after a save with no change to the spinner a stored 4 comes back as 3.
            AppOptions.qrPrint = qrPrintSpinner.getIndex();
            // The first checked radio wins, in order 1 to 4; when none of them is checked,
            // including when the default radio is, printFont becomes 0.
            if (font1Radio.isChecked())
                AppOptions.printFont = 1;
            else if (font2Radio.isChecked())
                AppOptions.printFont = 2;
            else if (font3Radio.isChecked())
                AppOptions.printFont = 3;
            else if (font4Radio.isChecked())
                AppOptions.printFont = 4;
            else
                AppOptions.printFont = 0;
        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
        }
    }

    /**
     * Mirror of onSettingsSaved: pushes the stored options into the widgets without any clamping.
     * It needs every widget field assigned by onCreate.
     */
    public final void loadSettings() {
        printLanguageSpinner.setNumber(AppOptions.languagePrint);
        printLanguageLatinSpinner.setNumber(AppOptions.languagePrintLatin);
        int qrIndex = AppOptions.qrPrint;
        // A stored 4 is shown at spinner position 3; every other value is used as the position
        // unchanged.
        if (qrIndex == 4)
            qrIndex = 3;
        qrPrintSpinner.setSelection(qrIndex);
        // For printFont 0 to 4 exactly one radio ends up checked, e.g. 2 checks only font2Radio.
        // Any other value leaves all five unchecked, and saving then stores 0.
        defaultFontRadio.setChecked(AppOptions.printFont == 0);
        font1Radio.setChecked(AppOptions.printFont == 1);
        font2Radio.setChecked(AppOptions.printFont == 2);
        font3Radio.setChecked(AppOptions.printFont == 3);
        font4Radio.setChecked(AppOptions.printFont == 4);
        reportCenterCheck.setChecked(AppOptions.reportCenter);
        printPreviewCheck.setChecked(printPreview);
        savePrintCheck.setChecked(savePrint);
        testPrintersStartupCheck.setChecked(testPrintersStartup);
        printBalanceCustCheck.setChecked(printBalanceCust);
        printBalanceOfflineCheck.setChecked(printBalanceOffline);
        boldFontCheck.setChecked(AppOptions.printBoldFont);
        printBalanceAccCheck.setChecked(printBalanceAcc);
        useBranchNumberCheck.setChecked(useBranchNumber);
        giftTaxPrintCheck.setChecked(giftTaxPrint);
        useBranchNamePrintCheck.setChecked(AppOptions.useBranchNamePrint);
        useWhatsappBusinessCheck.setChecked(AppOptions.useWhatsappBusiness);
        printCustBranchCheck.setChecked(AppOptions.printCustBranch);
        usePrinterEpsonOldCheck.setChecked(usePrinterEpsonOld);
        usePrinterSunmiOldCheck.setChecked(usePrinterSunmiOld);
        showNameReportSendCheck.setChecked(showNameReportSend);
        useLatinPrintAllCheck.setChecked(AppOptions.useLatinPrintAll);
        printResolutionA4Edit.setDouble2(AppOptions.printResolutionA4);
        printMaximumPagesEdit.setInt(AppOptions.printMaximumPages);
        countPrintEdit.setInt(countPrint);
        countPrintOrderEdit.setInt(countPrintOrder);
        roundPrintEdit.setQty(AppOptions.roundPrint);
        resolutionFontEdit.setQty(AppOptions.resolutionFontPrint);
        taxQrCheck.setChecked(taxPrintQr);
        printImageA4Check.setChecked(AppOptions.printImageA4);
        thermalLineDrawCheck.setChecked(AppOptions.thermalLineDraw);
        useMarginsCheck.setChecked(AppOptions.useMarginsPrint);
        autoTextSizePrintCheck.setChecked(AppOptions.autoTextSizePrint);
        billsPrinterEdit.setGUID(AppOptions.printersDef);
        latinBillsPrinterEdit.setGUID(AppOptions.printerLatinBillsDef);
        reportsPrinterEdit.setGUID(AppOptions.printerReportsDef);
        ordersPrinterEdit.setGUID(printerOrdersGuid);
    }

    /**
     * Hides or disables controls according to BillingUtils.accountMode, admin status and licence
     * state. The checks are separate ifs, so several can apply at once, and nothing here re-shows
     * a hidden view.
     */
    public final void applyVisibilityRules() {
        // Account modes 2, 3 and 5 hide the QR row and the report printer row, plus the account
        // balance and report centre checkboxes.
        if (BillingUtils.accountMode == 2
                || BillingUtils.accountMode == 5
                || BillingUtils.accountMode == 3) {
            findViewById(R.id.layoutQrPrint).setVisibility(View.GONE);
            findViewById(R.id.layoutPrinterReportsDef).setVisibility(View.GONE);
            printBalanceAccCheck.setVisibility(View.GONE);
            reportCenterCheck.setVisibility(View.GONE);
        }
        // Mode 12 hides both order rows, while mode 7 below hides only the order printer row.
        if (BillingUtils.accountMode == 12) {
            findViewById(R.id.layoutPrinterOrdersDef).setVisibility(View.GONE);
            findViewById(R.id.layoutPrintOrder).setVisibility(View.GONE);
        }
        if (BillingUtils.accountMode == 7) {
            findViewById(R.id.layoutPrinterOrdersDef).setVisibility(View.GONE);
        }
        // Non-admin users still see these controls but cannot change them, so the values loaded
        // into them are the ones saved back.
        if (!BillingUtils.isAdmin) {
            qrPrintSpinner.setEnabled(false);
            savePrintCheck.setEnabled(false);
            printLanguageSpinner.setEnabled(false);
            printLanguageLatinSpinner.setEnabled(false);
            qrPrintSpinner.setEnabled(false);
        }
        // Preview is locked only when both conditions hold together.
        if (LicenseManager.isUnlicensed() && BillingUtils.accountMode == 12) {
            printPreviewCheck.setEnabled(false);
        }
    }

}
