/*
 * Adapts the Sunmi built-in printer to PrinterBase, forwarding buzzer, cut, drawer and bitmap
 * commands to the service held by a SunmiConnection. openPort drives the connection: it starts a
 * bind and polls the connected flag, which the connection's callback sets, for up to 5000 short
 * sleeps. When already connected it returns at once, except that with closeAfterPrint set every
 * 50th such call closes and rebinds. printBitmap prints either a single plain bitmap or, when
 * cancelled is set, a run of labels after checking the printer mode.
 */
package printer2;

import acc.db.arbdatabase.ArbBaseActivity;

import android.graphics.Bitmap;
import android.os.RemoteException;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.util.Arrays;
import java.util.List;

public final class SunmiPrinter extends PrinterBase {
    /**
     * Counts openPort calls made while connected with closeAfterPrint set; only its value modulo
     * 50 is used.
     */
    public int retryCount = 0;

    public SunmiPrinter(ArbBaseActivity activity, String printerName, int printerModel,
                        int connectionPrinterType, int port) {
        log("ArbPrinterSunmi: " + printerName);
        this.activity = activity;
        this.connectionType = connectionPrinterType;
        this.address = printerName.trim();
        this.modelIndex = printerModel;
        this.port = port;
        this.resetState();
        this.connection = null;
        connected = false;
        try {
            this.connection = new SunmiConnection(this.activity, this);
            // The array lookup only feeds the log line below; an out-of-range printerModel throws
            // here and is caught, but connection has already been created.
            List<String> list = Arrays.asList(activity.getResources().getStringArray(R.array.printer_list_sunmi));
            log("modelPrinter: " + list.get(printerModel));
        } catch (Exception e) {
            log("_" + printerName);
            ArbGlobal.addError("Printer037", e);
        }
    }

    public SunmiConnection connection = null;

    /**
     * Maps brand values in pairs: 2 and 5 give 8, 1 and 4 give 7, 0 and 3 give 6, and any other
     * value also gives 6; for example, toCodePage(4) returns 7.
     */
    public static int toCodePage(int brand) {
        switch (brand) {
            case 5:
            case 2: {
                return 8;
            }
            case 4:
            case 1: {
                return 7;
            }
            case 0:
            case 3: {
                return 6;
            }
        }
        return 6;
    }

    @Override
    public final void sendBuzzer() {
        try {
            log("sendBuzzer");
            // If connection is null, the resulting NullPointerException is caught and recorded
            // below.
            this.connection.sendBuzzer();
        } catch (Exception e) {
            ArbGlobal.addError("Printer016", e);
        }
    }

    @Override
    public final void cutPaper() {
        try {
            log("cutPaper");
            this.connection.cutPaper();
        } catch (Exception e) {
            ArbGlobal.addError("Printer016", e);
        }
    }

    @Override
    public final void releasePrinter() {
        // Does nothing when not connected, so a bind still waiting for its callback stays in
        // place; closePort, by contrast, always calls close.
        if (!connected) return;
        try {
            if (this.connection != null) this.connection.close();
        } catch (Exception e) {
            ArbGlobal.addError("Printer014", e);
        }
    }


    @Override
    public final void openDrawer() {
        try {
            log("openCashDrawer Sunmi");

            // Read once into a local; with no service, no drawer command is sent and the method
            // returns quietly.
            SunmiPrinterService service = this.connection.service;
            try {
                if (service == null) return;
                service.openDrawer(null);
            } catch (Exception e) {

            }
            return;
        } catch (Exception e) {
            ArbGlobal.addError("Drawer", e);
        }
    }

    @Override
    public final void closePort() {
        log("Close Sunmi: " + this.address);

        try {
            // Cleared before close so it stays false even if the unbind throws.
            this.connected = false;
            if (this.connection != null)
                this.connection.close();
        } catch (Exception e) {
            ArbGlobal.addError("Printer014", e);
        }
    }

    @Override
    public final boolean openPort() {
        try {
            log("portOpen: 00");
            if (this.closeAfterPrint || !connected) {
                log("portOpen: 01");
                if (connected) {
                    // reconnect every 50th call while the service stays bound
                    if ((++this.retryCount) % 50 != 0) return true;
                    log("portClose: Auto");
                    // closePort clears connected, so the wait loop below waits for a fresh
                    // onConnected.
                    closePort();
                    ArbGlobal.sleepThread(100L);
                }
                log("portOpen: 02");
                this.connection.open();
                // wait for the service callback to report the connection
                int i = 0;
                while (!connected) {
                    i++;
                    ArbGlobal.sleepThread(1L);
                    // Stops polling after 5000 sleeps and falls through to the offline check.
                    if (i > 5000) break;
                }
                if (!connected) {
                    this.showMessage(R.string.printer_is_offline);
                    return false;
                }

            } else
                return true;
        } catch (Exception e) {
            ArbGlobal.addError("Printer038", e);
            this.showMessage(R.string.connect_the_printer_error);
            log("namePrinter: " + this.address);
            return false;
        }
        return true;
    }

    @Override
    public final void printBitmap(Bitmap bitmap) {
        log("printBmp Start");
        if (!this.cancelled) {
            // With no service, the bitmap is dropped without any message.
            if (this.connection.service != null) {

                try {
                    ArbGlobal.addMes("Sunmi PrintBitmap");
                    this.connection.service.printBitmap(bitmap, null);
                    try {
                        SunmiPrinterService service = this.connection.service;
                        // Failures of this single line feed alone are ignored.
                        if (service != null) service.lineWrap(1, null);
                    } catch (Exception e) {

                    }

                } catch (RemoteException remoteException) {
                    remoteException.printStackTrace();
                }
            }
        } else {
            log("**************isBarcodeMode");
            SunmiPrinterService sunmiPrinterService = this.connection.service;
            int isLabelPrinter = 0;
            if (sunmiPrinterService == null) {
                ArbGlobal.addMes("sunmiPrinterService:NULL");
            } else {
                try {
                    // A mode of 2 sets isLabelPrinter to 1; any other mode, a RemoteException or a
                    // null service leaves it at 0, and the method stops with a message.
                    if ((isLabelPrinter = sunmiPrinterService.getPrinterMode()) == 2) {
                        isLabelPrinter = 1;
                    } else isLabelPrinter = 0;

                } catch (RemoteException e) {
                    isLabelPrinter = 0;
                }
            }

            if (isLabelPrinter != 1) {
                showMessage(R.string.please_printer_label_mode);
                return;
            }
            // Written back to the field, so copies of 0 becomes 1 and prints one label, and later
            // calls also see 1.
            if (this.copies <= 0) this.copies = 1;
            int counter = this.copies;
            if (this.connection.service != null) {
                try {
                    ArbGlobal.addMes("Sunmi PrintBarcode:" + counter);
                    // Each copy locates the next label, prints the bitmap and feeds one line;
                    // labelOutput runs once after the loop, and a RemoteException mid-loop skips
                    // the remaining copies and labelOutput.
                    for (int i = 0; i < counter; i++) {
                        this.connection.service.labelLocate();
                        this.connection.service.printBitmap(bitmap, null);
                        SunmiPrinterService service = this.connection.service;
                        if (service != null)
                            try {
                                service.lineWrap(1, null);
                            } catch (Exception e) {

                            }
                    }
                    this.connection.service.labelOutput();
                } catch (RemoteException remoteException) {
                    remoteException.printStackTrace();
                }
            }
            // The label path returns here, so "printBmp End" is logged only on the plain path.
            return;
        }
        log("printBmp End");
    }
}
