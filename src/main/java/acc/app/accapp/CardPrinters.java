/*
 * Edits one row of the Printers table, whose extra columns hold company, model, server, footer,
 * connection, paper size and the print-image, buzzer and cash-drawer flags. prepareCard declares
 * those columns, loadExtraValues copies a row into the widgets, and bindOrderParam writes the
 * widgets back in the same order. The company spinner drives updateModelSpinner, which rebuilds
 * the model list whose positions are saved as the model value. The test button renders a stored
 * bill into a bitmap and sends it to the printer class the company selects. The discovery button
 * fills the server field from a Bluetooth chooser, a fixed USB path, a network lookup or the Epson
 * discovery threads.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.AppContext;
import app.main.BillPrintTask;
import app.main.BillPrinter;
import app.main.BillReportPrinter;
import app.main.IpLookupThread;
import app.main.OptionLabels;
import app.main.QueryHelper;

import acc.app.acclib.CompanyPrinterSpinner;
import acc.app.acclib.ContactPrinterSpinner;
import acc.app.acclib.SizePaperSpinner;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.GeneralCardActivity;
import acc.db.arbdatabase.IpScanner;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.FilterOption;
import com.taldavik.delivery.R;

import printer2.BixolonPrinter;
import printer2.DeviceChooserDialog;
import printer2.EpsonPrinter;
import printer2.EpsonPrinter2;
import printer2.GoldenPrinter;
import printer2.PrintBitmapThread;
import printer2.PrintHelper;
import printer2.PrinterBase;
import printer2.SunmiPrinter;

import java.sql.SQLException;

public class CardPrinters extends GeneralCardActivity {

    public CompanyPrinterSpinner companySpinner;

    public ContactPrinterSpinner contactSpinner;

    /**
     * Company position restored by clearFields.
     */
    public static final int defaultIndex = 0;

    public ArbDBEditText footerEdit;

    public ArbDBEditText serverEdit;

    public ProgressBar progressBar;
    public CheckBox  openDrawerCheck;

    public CheckBox printImageCheck;

    public CheckBox buzzerCheck;

    public Spinner modelSpinner;

    public SizePaperSpinner sizePaperSpinner;

    /**
     * Company whose model list is currently loaded; -1 means no list yet, so the first
     * updateModelSpinner call always builds one.
     */
    public int lastCompanyIndex = -1;

    public IpScanner activeTask;

    /**
     * Raises the cancel flag on any active scan before closing, so the scan can notice it; a
     * failure there is logged and does not stop the close.
     */
    @Override
    public void finish() {
        try{
            if (activeTask!=null) {
                activeTask.cancelled = true;
            }
            } catch (Exception e) {
            ArbGlobal.addError("Acc315",e);
        }

        super.finish();
    }

    @Override
    public void setupLayout() {
        setContentView(R.layout.card_printers);
        startSetting();
    }

    /**
     * Binds the extra columns in the order prepareCard declares them, starting after position
     * index, and returns the last position used. The model is saved as the plain position in the
     * model spinner and the connection as the contact spinner position, not the derived connection
     * type.
     */
    @Override
    public int bindOrderParam(ArbDbStatement stmt, int index) throws SQLException {
        int r=index;
        stmt.bindInt(++r,companySpinner.getIndex());
        stmt.bindInt(++r,getModelIndex());
        stmt.bindStr(++r,serverEdit.getStr().trim());
        stmt.bindInt(++r,footerEdit.getInt());
        stmt.bindInt(++r,contactSpinner.getIndex());
        r = QueryHelper.bindCheck(printImageCheck, stmt, ++r, r, 1);
        // Buzzer and cash drawer exclude each other: with the drawer checked, IsBuzzer is saved as
        // false whatever the buzzer box shows, the same rule the test button applies.
        boolean isBuzzer = buzzerCheck.isChecked();
        if (openDrawerCheck.isChecked()){
            isBuzzer =false;
        }
        stmt.bindBool(r,isBuzzer);
        stmt.bindInt(++r,sizePaperSpinner.getIndex());
        stmt.bindBool(++r,openDrawerCheck.isChecked());
        return r;
    }

    /**
     * Resets a new card to defaults: first company entry, empty server, footer 3, second
     * connection entry (getConnectionType maps it to 2), image printing on, buzzer and drawer off,
     * paper size entry 2. Errors are logged, leaving a partly reset form on screen.
     */
    @Override
    public void clearFields(boolean fromUI) {
        super.clearFields(true);
        try {
            companySpinner.setSelection(defaultIndex);
            serverEdit.setText("");
            footerEdit.setText("3");
            contactSpinner.setSelection(1);
            printImageCheck.setChecked(true);
            buzzerCheck.setChecked(false);
            openDrawerCheck.setChecked(false);
            sizePaperSpinner.setIndex(2);
        } catch (Exception e) {
            ArbGlobal.addError("Acc172",e);
        }
    }

    /**
     * A position, not an id: the printer classes receive it as their model index, so its meaning
     * depends on the order of the list built by updateModelSpinner.
     */
    public int getModelIndex(){
        return modelSpinner.getSelectedItemPosition();
    }

    /**
     * Declares the Printers columns read by loadExtraValues and written by bindOrderParam;
     * bindOrderParam binds in this same order, so a new column needs a change in both.
     */
    @Override
    public void prepareCard() {
        addExtraField("Company");
        addExtraField("Model");
        addExtraField("Server");
        addExtraField("Footer");
        addExtraField("Contact");
        addExtraField("IsPrintImage");
        addExtraField("IsBuzzer");
        addExtraField("Size");
        addExtraField("IsOpenDrawer");
    }
    
    @Override
    public void loadExtraValues(ArbDbCursor csr) throws Exception {
        // updateModelSpinner runs directly after the company is set, so the model list for that
        // company exists before the saved model index is applied at the end.
        companySpinner.setSelection(csr.getInt("Company"));
        updateModelSpinner();
        serverEdit.setText(csr.getStr("Server"));
        footerEdit.setInt(csr.getInt("Footer"));
        contactSpinner.setSelection(csr.getInt("Contact"));
        printImageCheck.setChecked(csr.getBool("IsPrintImage"));
        buzzerCheck.setChecked(csr.getBool("IsBuzzer"));
        sizePaperSpinner.setIndex(csr.getInt("Size"));
        openDrawerCheck.setChecked(csr.getBool("IsOpenDrawer"));
        int modelIndex = csr.getInt("Model");
        // A stored model index beyond the current list falls back to the first entry; for example
        // a saved 20 against a five-entry list selects 0.
        if (modelSpinner.getCount()>modelIndex){
            modelSpinner.setSelection(modelIndex);
        } else{
            modelSpinner.setSelection(0);
        }
    }

    /**
     * Prints a sample bill on the printer the form describes, without saving the card. Company 1
     * goes through runTestPrint, 2 through one of the two Epson classes, 3 through BixolonPrinter,
     * 4 through SunmiPrinter or runTestPrint, and any other value through PrintHelper.
     */
    public class TestButtonListener implements View.OnClickListener {

        public void onClick(View v) {
            // Applies the drawer-over-buzzer rule of bindOrderParam and also unticks the box the
            // user sees.
            if (openDrawerCheck.isChecked() && buzzerCheck.isChecked()) {
                buzzerCheck.setChecked(false);
            }
            int companyIndex = companySpinner.getIndex();
            if (companyIndex==1) {
                runTestPrint(getModelIndex());
            } else if (companyIndex==2) {
                String server = serverEdit.getStr().trim();
                int conType = getConnectionType();
                // With the old Epson flag, EpsonPrinter2 prints on a PrintBitmapThread while a
                // progress dialog is shown; otherwise EpsonPrinter.printTestPage is called on this
                // thread.
                if (SettingsActivity.usePrinterEpsonOld) {
                    EpsonPrinter2 printer = new EpsonPrinter2(CardPrinters.this, server, getModelIndex(), conType, 3);
                    // waitBeforePrint follows the drawer box and hasBuzzer the buzzer box, here
                    // and in each later branch that builds a printer object.
                    printer.waitBeforePrint = openDrawerCheck.isChecked();
                    printer.hasBuzzer = buzzerCheck.isChecked();
                    checkSizePaper();
                    Bitmap bitmap = renderPrintBitmap();
                    try {
                        ProgressDialog progrDlg = ProgressDialog.show(printer.activity, "", printer.activity.getString(R.string.tested_please_wait), true);
                        PrintBitmapThread thread = new PrintBitmapThread(printer, bitmap, progrDlg);
                        thread.start();
                    } catch (Exception e) {
                        ArbGlobal.addError("Printer008",e);
                    }
                } else{
                    EpsonPrinter printer = new EpsonPrinter(CardPrinters.this, server, getModelIndex(), conType, 3);
                    printer.waitBeforePrint = openDrawerCheck.isChecked();
                    printer.hasBuzzer = buzzerCheck.isChecked();
                    checkSizePaper();
                    printer.printTestPage(renderPrintBitmap());
                }
            }
            else if (companyIndex==3) {
                String server = serverEdit.getStr().trim();
                int conType = getConnectionType();
                BixolonPrinter bixolonPrinter = new BixolonPrinter(CardPrinters.this, server, getModelIndex(), conType, 4);
                bixolonPrinter.waitBeforePrint=openDrawerCheck.isChecked();
                bixolonPrinter.hasBuzzer = buzzerCheck.isChecked();
                checkSizePaper();
                bixolonPrinter.printTestPage(renderPrintBitmap());
            }
            else if (companyIndex==4) {
                try {
                    int modelIndex = getModelIndex();
                    if (SettingsActivity.usePrinterSunmiOld) {
                        // With the old Sunmi flag the model position is converted by
                        // SunmiPrinter.toCodePage and printed through GoldenPrinter in
                        // runTestPrint instead of SunmiPrinter.
                        runTestPrint(SunmiPrinter.toCodePage(modelIndex));
                    } else{
                        String server = serverEdit.getStr().trim();
                        int conType = getConnectionType();
                        PrinterBase sunmiPrinter = new SunmiPrinter(CardPrinters.this, server, modelIndex, conType, 1);
                        sunmiPrinter.waitBeforePrint=openDrawerCheck.isChecked();
                        sunmiPrinter.hasBuzzer = buzzerCheck.isChecked();
                        checkSizePaper();
                        sunmiPrinter.printTestPage(renderPrintBitmap());
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc315",e);
                }
            }
            else  {
                // Any other company hands the bitmap to PrintHelper under the name Bill; server
                // and connection type are not used on this path.
                PrintHelper helper =new PrintHelper(CardPrinters.this);
                helper.printBitmap("Bill",renderPrintBitmap());
            }
        }
    }

    public class DiscoveryButtonListener implements View.OnClickListener {

        public void onClick(View v) {
            try {
                int companyIndex = companySpinner.getIndex();
                int conType = getConnectionType(); //1=blue 2=wifi 3=usb

                ArbGlobal.addMes("discovery_click: index");
                // Every company except Epson goes by connection type alone: Bluetooth opens a
                // device chooser after the permission check, USB writes a fixed device path, and
                // network shows the progress bar and starts IpLookupThread.
                if (companyIndex != 2) {
                    if (conType == 1) {
                        // Without the Bluetooth connect permission the click stops here; the check
                        // is left to the main activity.
                        if (!AppContext.mainActivity.permissionREAD_BLUETOOTH_CONNECT()) {
                            return;
                        }
                        // The chosen device's address becomes the printer's server.
                        new DeviceChooserDialog(CardPrinters.this).listener = new DeviceChooserDialog.DialogCallback() {
                            @Override
                            public void onDeviceSelected(String address) {
                                serverEdit.setText(address);
                            }
                        };
                    } else if (conType == 3) {
                        serverEdit.setText("/dev/bus/usb/001/002");
                    } else if (conType == 2) {
                        progressBar.setVisibility(View.VISIBLE);
                        new IpLookupThread(CardPrinters.this).start();
                    }
                } else{
                    // The names cross: the old Epson flag leads to startEpsonDiscoveryAlt with
                    // EpsonPrinter2 and EpsonDiscoveryWaiter, the other path to
                    // startEpsonDiscovery with EpsonPrinter and EpsonDiscoveryWaiterAlt, matching
                    // the classes the test button uses.
                    if (SettingsActivity.usePrinterEpsonOld){
                        startEpsonDiscoveryAlt();
                    } else{
                        startEpsonDiscovery();
                    }
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc174",e);
            }
        }
    }

    /**
     * Maps the contact spinner position to the connection type passed to printer classes: 0 gives
     * 1, 1 gives 2, 2 gives 3, and any other position also gives 1.
     */
    public int getConnectionType() {
        int conType = 1;
        int conIndex = contactSpinner.getIndex();
        if (conIndex == 1) {
            conType = 2; //wifi
        } else if (conIndex == 2) {
            conType = 3;
        }
        return conType;
    }

    /**
     * Runs Epson discovery with EpsonPrinter: the printer's discoveryListener receives devices,
     * and the waiter thread waits for the discovering flag to drop before updating the form.
     */
    public void startEpsonDiscovery() {
        ArbGlobal.addMes("printDiscoveryEpson");
        int conType = getConnectionType(); //1=blue 2=wifi 3=usb
        EpsonPrinter printer = new EpsonPrinter(this, "", getModelIndex(), conType, 3);
        // The flag is raised before Discovery.start so the waiter cannot see it false and post
        // early, and the device fields are cleared so a result left from an earlier run is not
        // shown.
        printer.discovering = true;
        printer.deviceName = "";
        printer.deviceAddress = "";
        printer.description = "";
        FilterOption option = new FilterOption();
        option.setDeviceType(1);
        option.setEpsonFilter(0);
        // If Discovery.start throws, the error is logged and the dialog and waiter still start;
        // the waiter then runs until its time limit unless the flag is cleared.
        try {
            Discovery.start(printer.activity, option, printer.discoveryListener);
        } catch (Exception e) {
            ArbGlobal.addError("Printer010",e);
        }
        try {
            ProgressDialog progrDlg = ProgressDialog.show(this, "", "Discovery. Please wait...", true);
            EpsonDiscoveryWaiterAlt thread = new EpsonDiscoveryWaiterAlt(this, printer, progrDlg);
            thread.start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc450",e);
        }
    }

    /**
     * Same steps as startEpsonDiscovery with EpsonPrinter2 and EpsonDiscoveryWaiter, whose form
     * update does not touch the model spinner.
     */
    public void startEpsonDiscoveryAlt() {
        ArbGlobal.addMes("printDiscoveryEpson");
        int conType = getConnectionType(); //1=blue 2=wifi 3=usb
        EpsonPrinter2 printer = new EpsonPrinter2(this, "", getModelIndex(), conType, 3);
        printer.discovering = true;
        printer.deviceName = "";
        printer.deviceAddress = "";
        printer.description = "";
        FilterOption option = new FilterOption();
        option.setDeviceType(1);
        option.setEpsonFilter(0);
        try {
            Discovery.start(printer.activity, option, printer.discoveryListener);
        } catch (Exception e) {
            ArbGlobal.addError("Printer010",e);
        }
        try {
            ProgressDialog progrDlg = ProgressDialog.show(this, "", "Discovery. Please wait...", true);
            EpsonDiscoveryWaiter thread = new EpsonDiscoveryWaiter(this, printer, progrDlg);
            thread.start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc450",e);
        }
    }

    /**
     * Renders a stored document as the sample page and returns its first bitmap, or null. It looks
     * up a Pos GUID with Number below 10 and renders it with BillPrintTask using the chosen paper
     * size and footer; when that gives the all-zero GUID it tries Bills with BillReportPrinter;
     * when that also does, or anything throws, it asks the user to save an invoice.
     */
    public Bitmap renderPrintBitmap() {
        Bitmap[] arr = null;
        try {
            String pos = AppDatabase.getInstance().getValueGuid("Pos", "GUID", "Number < 10");
            if (!pos.equals("00000000-0000-0000-0000-000000000000")) {
                BillPrinter helper = null;
                // In account mode 5 no Pos renderer is built, so the result is null and no message
                // is shown.
                if (BillingUtils.accountMode != 5) {
                    helper = new BillPrintTask(sizePaperSpinner.getIndex(), false, false, footerEdit.getInt(), pos);
                }
                if (helper != null) {
                    arr = helper.renderNone();
                }
            } else {
                pos = AppDatabase.getInstance().getValueGuid("Bills", "GUID", "Number < 10");
                if (!pos.equals("00000000-0000-0000-0000-000000000000")) {
                    BillPrinter helper = new BillReportPrinter(pos, false, sizePaperSpinner.getIndex(), footerEdit.getInt(), false, false, false);
                    arr = helper.renderNone();
                }
                else{
                    showMesDialog(getLang(R.string.mes_please_sure_save_invoice_least));
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc249",e);
            showMesDialog(getLang(R.string.mes_please_sure_save_invoice_least));
        }
        // Only the first rendered page is used; a null or empty array both give null.
        if (arr == null) {
            return null;
        }
        if (arr.length == 0) {
            return null;
        }
        return arr[0];
    }

    /**
     * Binds the views, fills the company, connection and paper-size spinners from OptionLabels,
     * wires both buttons and the company listener, then runs the base card setup.
     */
    @Override
    public void startSetting() {
        ((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.card_printers));
        // The card reads and writes Printers, ordered, under the Parts parent table.
        tableName = "Printers";
        initCard("card_printers", false, false);
        hasOrder = true;
        setParentTable("Parts");

        modelSpinner = (Spinner) findViewById(R.id.spinnerModel);

        serverEdit = (ArbDBEditText) findViewById(R.id.editServer);

        footerEdit = (ArbDBEditText) findViewById(R.id.editFooter);

        companySpinner = (CompanyPrinterSpinner) findViewById(R.id.spinnerCompany);
        try {
            companySpinner.setItemsWithNumbers(this, null, OptionLabels.printerTypes);
        } catch (Exception e) {
            ArbGlobal.addError("Acc229",e);
        }

        contactSpinner = (ContactPrinterSpinner) findViewById(R.id.spinnerContact);
        try {
            contactSpinner.setItemsWithNumbers(this, null, OptionLabels.connectionTypes);
        } catch (Exception e) {
            ArbGlobal.addError("Acc229",e);
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        openDrawerCheck = (CheckBox) findViewById(R.id.checkOpenDrawer);
        printImageCheck = (CheckBox) findViewById(R.id.checkPrintImage);
        buzzerCheck = (CheckBox) findViewById(R.id.checkBuzzer);

        sizePaperSpinner = (SizePaperSpinner) findViewById(R.id.spinnerSizePaper);
        try {
            sizePaperSpinner.setItemsWithNumbers(this, null, OptionLabels.paperSizes);
        } catch (Exception e) {
            ArbGlobal.addError("Acc229",e);
        }

        Button buttonTest = (Button) findViewById(R.id.buttonTest);
        buttonTest.setOnClickListener(new TestButtonListener());

        Button buttonDiscovery = (Button) findViewById(R.id.buttonDiscovery);
        buttonDiscovery.setOnClickListener(new DiscoveryButtonListener());

        // Each company change calls updateModelSpinner; its guard makes a repeat selection of the
        // same company a no-op, so a model set by loadExtraValues is not reset.
        companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateModelSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        AppContext.printManager.closeAll();
        editOnChange = true;
        // Every field above is set before the base setup, so any call it makes into clearFields or
        // loadExtraValues finds the widgets ready.
        super.startSetting();
        if (BillingUtils.accountMode==14) {
            setCompactMode(true);
        }
    }

    /**
     * Fills the model spinner for the chosen company and selects a default: the first entry for
     * companies 1 and 4 and the PC list, entry 6 for Epson and entry 13 for Bixolon. Saved cards
     * store positions in these lists, so reordering or inserting entries changes what they mean.
     */
    public void updateModelSpinner() {
        int companyIndex = companySpinner.getIndex();
        // Repeat calls for the same company return early and keep the current model selection.
        if (lastCompanyIndex == companyIndex) {
            return;
        }
        lastCompanyIndex = companyIndex;
        if (companyIndex==1) {
            //mhm
            ArrayAdapter<PrinterBase.Label2> adapter;
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.clear();
            String[] stringArray = getResources().getStringArray(R.array.printer_list_mhm);
            for (int i = 0; i < stringArray.length; i++) {
                adapter.add(new PrinterBase.Label2(stringArray[i]));
            }
            modelSpinner.setAdapter(adapter);
            modelSpinner.setSelection(0);
        } else if (companyIndex==2) {
            //epson
            PrinterBase printer = new EpsonPrinter(this);
            ArrayAdapter<PrinterBase.Label2> adapter;
            adapter = new ArrayAdapter<>(printer.activity, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.clear();
            adapter.add(new PrinterBase.Label2(printer.activity.getString(R.string.printerseries_m10)));
            adapter.add(new PrinterBase.Label2(printer.activity.getString(R.string.printerseries_m30)));
            adapter.add(new PrinterBase.Label2(printer.activity.getString(R.string.printerseries_p20)));
            adapter.add(new PrinterBase.Label2(printer.activity.getString(R.string.printerseries_p60)));
            adapter.add(new PrinterBase.Label2(printer.activity.getString(R.string.printerseries_p60ii)));
            adapter.add(new PrinterBase.Label2(printer.activity.getString(R.string.printerseries_p80)));
            adapter.add(new PrinterBase.Label2(printer.activity.getString(R.string.printerseries_t20)));
            adapter.add(new PrinterBase.Label2(printer.activity.getString(R.string.printerseries_t60)));
            adapter.add(new PrinterBase.Label2(printer.activity.getString(R.string.printerseries_t70)));
            adapter.add(new PrinterBase.Label2(printer.activity.getString(R.string.printerseries_t81)));
            adapter.add(new PrinterBase.Label2(printer.activity.getString(R.string.printerseries_t82)));
            adapter.add(new PrinterBase.Label2(printer.activity.getString(R.string.printerseries_t83)));
            adapter.add(new PrinterBase.Label2(printer.activity.getString(R.string.printerseries_t83iii)));
            adapter.add(new PrinterBase.Label2(printer.activity.getString(R.string.printerseries_t88)));
            adapter.add(new PrinterBase.Label2(printer.activity.getString(R.string.printerseries_t90)));
            adapter.add(new PrinterBase.Label2(printer.activity.getString(R.string.printerseries_t90kp)));
            adapter.add(new PrinterBase.Label2(printer.activity.getString(R.string.printerseries_t100)));
            adapter.add(new PrinterBase.Label2(printer.activity.getString(R.string.printerseries_u220)));
            adapter.add(new PrinterBase.Label2(printer.activity.getString(R.string.printerseries_u330)));
            adapter.add(new PrinterBase.Label2(printer.activity.getString(R.string.printerseries_l90)));
            adapter.add(new PrinterBase.Label2(printer.activity.getString(R.string.printerseries_h6000)));
            adapter.add(new PrinterBase.Label2(printer.activity.getString(R.string.printerseries_m30ii)));
            adapter.add(new PrinterBase.Label2(printer.activity.getString(R.string.printerseries_ts100)));
            adapter.add(new PrinterBase.Label2(printer.activity.getString(R.string.printerseries_m50)));
            modelSpinner.setAdapter(adapter);
            // Position 6 is the t20 entry in the order added above; position 0 is m10.
            modelSpinner.setSelection(6);
        } else if (companyIndex==3) {
            //bixolon
            ArrayAdapter<PrinterBase.Label2> adapter;
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.clear();
            String[] stringArray = getResources().getStringArray(R.array.printer_list_bixolon);
            for (int i = 0; i < stringArray.length; i++) {
                adapter.add(new PrinterBase.Label2(stringArray[i]));
            }
            modelSpinner.setAdapter(adapter);
            modelSpinner.setSelection(13);
        } else if (companyIndex==4) {
            //sunmi
            ArrayAdapter<PrinterBase.Label2> adapter;
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.clear();
            String[] stringArray = getResources().getStringArray(R.array.printer_list_sunmi);
            for (int i = 0; i < stringArray.length; i++) {
                adapter.add(new PrinterBase.Label2(stringArray[i]));
            }
            modelSpinner.setAdapter(adapter);
            modelSpinner.setSelection(0);
        } else{
            //pc
            ArrayAdapter<PrinterBase.Label2> adapter;
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.clear();
            String[] stringArray = getResources().getStringArray(R.array.printer_list_pc);
            for (int i = 0; i < stringArray.length; i++) {
                adapter.add(new PrinterBase.Label2(stringArray[i]));
            }
            modelSpinner.setAdapter(adapter);
            modelSpinner.setSelection(0);
        }
    }

    public void checkSizePaper() {
        try {
                int sizePaperIndex = sizePaperSpinner.getIndex();
        } catch (Exception e) {
            ArbGlobal.addError("Acc315",e);
        }
    }

    /**
     * Prints the sample bill through GoldenPrinter with the form's server, connection type and
     * drawer and buzzer flags; the model value comes in as a parameter so the old Sunmi path can
     * pass a converted one. Failures are logged.
     */
    public void runTestPrint(int modelIndex) {
        try {
            String server = serverEdit.getStr().trim();
            GoldenPrinter golden = null;
            int conType = getConnectionType(); //1=blue 2=wifi 3=usb
            golden = new GoldenPrinter(this, server, modelIndex, conType, 1);
            golden.waitBeforePrint=openDrawerCheck.isChecked();
            golden.hasBuzzer = buzzerCheck.isChecked();
            checkSizePaper();
            golden.printTestPage(renderPrintBitmap());
        } catch (Exception e) {
            ArbGlobal.addError("Acc315",e);
        }
    }
}
