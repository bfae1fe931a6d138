/*
 * Drives a Bixolon printer through the JavaPOS controls held by a BxlPrinter connector, filling in
 * the device hooks that PrinterBase.printPage calls. openPort picks the connection kind from
 * connectionType, then polls the connected and driverReady flags, which it does not set itself,
 * until they turn true or it gives up. The print, cut and drawer methods act only when the JavaPOS
 * device is enabled or claimed, and they print a JposException instead of passing it on. closePort
 * and releasePrinter both clear connected and release a claimed printer, so the next openPort
 * opens it again.
 */
package printer2;

import acc.db.arbdatabase.ArbBaseActivity;

import android.content.res.Resources;
import android.graphics.Bitmap;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import jpos.BaseJposControl;
import jpos.CashDrawer;
import jpos.JposException;
import jpos.POSPrinter;

public final class BixolonPrinter extends PrinterBase {
    public BxlPrinter connector = null;
    /**
     * Awaited by openPort after the connection; nothing in this class sets it true, so that wait
     * depends on another party changing it.
     */
    public boolean driverReady = false;
    public String modelName = "";

    /**
     * True once a network open has gone through; while closeAfterPrint is false and connected is
     * still true, it lets openPort return at once. closePort clears it.
     */
    public boolean networkOpen = false;
    /**
     * Counts the openPort calls that find the link already connected; every 50th such call forces
     * a close and a reopen.
     */
    public int idleCounter = 0;

    public BixolonPrinter(ArbBaseActivity activity, String t, int model, int type, int p) {

        log("ArbPrinterBixolon: " + t);
        this.activity = activity;
        this.connectionType = type;
        this.address = t.trim();
        this.modelIndex = model;
        this.port = p;
        // resetState reads connectionType, so it must run after that field is set; it leaves
        // closeAfterPrint true only for connectionType 2.
        resetState();

        connector = null;
        connected = false;

        try {
            connector = new BxlPrinter(this.activity, this);

            Resources resource = activity.getResources();
            List<String> list = Arrays.asList(resource.getStringArray(R.array.printer_list_bixolon));
            // modelIndex picks an entry of the bundled model list; an index outside the list
            // throws, and the catch below logs it, leaving modelName empty while connector is
            // already built.
            modelName=list.get(modelIndex);

            log("modelPrinter: " + modelName);

        } catch (Exception e) {
            log("_" + t);
            ArbGlobal.addError("Printer037", e);
        }
    }


    @Override
    public final boolean openPort() {
        try {
            log("portOpen: 00");
            // A network link that is kept open and still connected needs no reopening.
            if (!closeAfterPrint & networkOpen & connected) return true;
            log("portOpen: 01");
            if (connected) {
                // Example: idleCounter at 49 becomes 50, and 50 % 50 is 0, so the port is closed,
                // the thread sleeps and the code falls through to reopen; calls 51 to 99 return at
                // once.
                idleCounter++;
                if (idleCounter % 50 != 0) return true;
                else {
                    log("portClose: Auto");
                    closePort();
                    ArbGlobal.sleepThread(100);
                }
            }

            log("portOpen: 02");
            // Each connection kind passes its own first argument to openPrinter; a connectionType
            // other than 1, 2 or 3 opens nothing and only waits out the loops below.
            if (connectionType == 1) connector.openPrinter(0, modelName, address);
            else if (connectionType == 2) {
                idleCounter = 0;
                log("OpenNetwork: " + address);
                // Keeping the network port open makes printPage skip closePort, and lets the
                // shortcut at the top apply on the next call.
                closeAfterPrint = false;
                connector.openPrinter(3, modelName, address);
                networkOpen = true;
            } else if (connectionType == 3) {
                log("connectPrinter: USB");
                connector.openPrinter(2, modelName, address);
            }

            // wait for connection
            int counter = 0;
            // counter is raised before the check, so the loop breaks when it reaches 5001, after
            // that many one-step sleeps.
            while (true) {
                if (connected) break;
                counter++;
                ArbGlobal.sleepThread(1);
                if (counter > 5000) {
                    break;
                }
            }

            // wait for driver
            counter = 0;
            while (true) {
                if (driverReady) break;
                counter++;
                ArbGlobal.sleepThread(1);
                if (counter > 5000) {
                    break;
                }
            }

            // Only connected decides the result, so a driver wait that timed out still returns
            // true.
            if (connected) {
                return true;
            } else {
                showMessage(R.string.printer_is_offline);
                return false;
            }

        } catch (Exception e) {
            ArbGlobal.addError("Printer038", e);
        }
        showMessage(R.string.connect_the_printer_error);
        log("namePrinter: " + address);
        return false;
    }

    @Override
    public final void closePort() {
        // Clearing networkOpen and connected first means that openPort's shortcut and idle check
        // no longer apply, and the next call reopens the port.
        networkOpen = false;
        log("Close: " + address);
        try {
            connected = false;
            BxlPrinter connector = this.connector;
            if (connector != null) {
                BaseJposControl printer = connector.posPrinter;
                try {
                    // Only a claimed printer is disabled and closed; an unclaimed one is left as
                    // it is.
                    if (printer.getClaimed()) {
                        printer.setDeviceEnabled(false);
                        printer.close();
                    }
                } catch (JposException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Printer014", e);
        }
    }

    @Override
    public final void releasePrinter() {
        // Unlike closePort, this returns at once when not connected and leaves networkOpen
        // unchanged.
        if (!connected) return;
        connected = false;
        try {
            BxlPrinter connector = this.connector;
            if (connector != null) {
                BaseJposControl printer = connector.posPrinter;
                try {
                    if (printer.getClaimed()) {
                        printer.setDeviceEnabled(false);
                        printer.close();
                    }
                } catch (JposException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Printer014", e);
        }
    }

    @Override
    public final void openDrawer() {
        try {
            log("openCashDrawer Bixolon");
            BaseJposControl drawer = connector.cashDrawer;
            try {
                // The drawer opens only if the connector already holds a claim on it; otherwise
                // nothing happens and no error is raised.
                if (drawer.getClaimed()) {
                    drawer.setDeviceEnabled(true);
                    ((CashDrawer) drawer).openDrawer();
                }
            } catch (JposException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Drawer", e);
        }
    }

    @Override
    public final void printBitmap(Bitmap bmp) {
        log("printBmp");
        POSPrinter printer = connector.posPrinter;
        try {
            // A disabled device prints nothing, and a JposException is printed rather than thrown;
            // either way PrinterBase.printPage sees no exception and counts the page as sent.
            if (printer.getDeviceEnabled()) {
                // the print parameters are packed into a single int
                ByteBuffer buffer = ByteBuffer.allocate(4);
                buffer.put((byte) 2);
                buffer.put((byte) 50);
                buffer.put((byte) 1);
                buffer.put((byte) 0);
                // getInt reads the four bytes in the buffer's default big-endian order, so the
                // first byte put lands in the highest eight bits.
                printer.printBitmap(buffer.getInt(0), bmp, 512, -1);
            }
        } catch (JposException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void cutPaper() {
        try {
            log("cutPaper");
            POSPrinter printer = connector.posPrinter;
            try {
                // Cuts only when the device is enabled; errors are printed, so finishJob carries
                // on.
                if (printer.getDeviceEnabled()) {
                    ArbGlobal.addMes("cutPaper: Bixolon Printer");
                    printer.cutPaper(100);
                }
            } catch (JposException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Printer016", e);
        }
    }

    @Override
    public final void sendBuzzer() {
        try {
            // Only logs, so finishJob's buzzer step sends nothing to this printer.
            log("sendBuzzer");
        } catch (Exception e) {
            ArbGlobal.addError("Printer016", e);
        }
    }

    @Override
    public final void waitForReady() {
        // wait until the ready flag is set, at most about 50 seconds
        int counter = 0;
        try {
            do {
                // printPage sets ready false before printing, so this returns early only after
                // something else sets it true again; on timeout it returns silently and the job
                // goes on.
                if (ready) return;
                ArbGlobal.sleepThread(1);
            } while (++counter <= 50000);
        } catch (Exception e) {
        }
    }

}
