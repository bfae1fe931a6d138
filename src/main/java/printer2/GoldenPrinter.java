/*
 * Sends raw byte commands and bitmaps to a receipt printer through one PrinterConnection, which
 * the constructor creates and wires to a FastPrinterCallback and an EmptyPrinterCallback. openPort
 * connects and waits for the connection's connected flag, while closePort and releasePrinter
 * disconnect it. Inherited fields such as connected, modelIndex and closeAfterPrint carry state
 * between calls. Per-model pauses in cutPaper and finishJob, and strip-wise sending of tall
 * bitmaps, adapt the output to the selected model.
 */
package printer2;

import android.graphics.Bitmap;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import printer.PrinterConnection;

public final class GoldenPrinter extends PrinterBase {
    /**
     * Stays null if the PrinterConnection constructor throws; the methods below that use it then
     * fail.
     */
    public PrinterConnection device = null;

    @Override
    public void cutPaper() {
        if (modelIndex == 6 || modelIndex == 7) return;

        if (modelIndex == 10) {
            ArbGlobal.sleepThread(1000);
            ArbGlobal.addMes("cut:TA Pos-80xID");
        }

        if (modelIndex == 11) {
            ArbGlobal.sleepThread(100);
            ArbGlobal.addMes("cut:Thermal Cut");
        }

        device.sendData(device.cutCommand);
    }


    @Override
    public void releasePrinter() {
        // Does nothing unless connected. connected itself is cleared here, as in
        // closePort.
        if (!connected)
            return;
        connected = false;
        try {
            if (device != null)
                device.disconnect();
        } catch (Exception e) {
            ArbGlobal.addError("Printer014", e);
        }
    }

    @Override
    public void openDrawer() {
        try {
            log("openCashDrawer");
            device.sendWakeup();
            // ESC p 0 25 250: the drawer kick, as the Epson drivers send it by default
            device.sendData(new byte[]{0x1b, 0x70, 0x00, 0x19, (byte) 0xfa});
        } catch (final Exception e) {
            ArbGlobal.addError("Drawer", e);
        }
    }

    /**
     * connectionType 2 and 3 are passed through to PrinterConnection, and any other value is sent
     * as 1, Bluetooth. For network printers closeAfterPrint becomes true except for model 5; for
     * other types it keeps the value it has after resetState. If the PrinterConnection constructor
     * throws, the error is logged and device stays null.
     */
    public GoldenPrinter(ArbCompatActivity activity1, final String address1, int modelIndex1, int connectionType1, final int port1) {
        log("ArbPrinterGolden: " + address1 + "____" + Integer.toString(modelIndex1));
        activity = activity1;
        connectionType = connectionType1;
        address = address1.trim();
        modelIndex = modelIndex1;
        port = port1;

        resetState();
        device = null;
        connected = false;

        int conntype;

        if (connectionType == 2) {
            conntype = 2;   // network
        } else if (connectionType == 3) {
            conntype = 3;   // USB
        } else {
            conntype = 1;   // Bluetooth
        }

        try {
            device = new PrinterConnection(activity, conntype, address1, modelIndex1);

            if (connectionType == 2)
                closeAfterPrint = modelIndex1 != 5;

            if (!closeAfterPrint)
                ArbGlobal.addMes("Printer Fast:" + address1);

            device.resultCallback = new FastPrinterCallback(this);

            device.logCallback = new EmptyPrinterCallback();

        } catch (Exception e) {
            log("_" + address1);
            ArbGlobal.addError("Printer032", e);
        }
    }

    @Override
    public void closePort() {
        try {
            connected = false;

            if (device != null)
                device.disconnect();
            log("PortClose: " + address);
        } catch (Exception e) {
            ArbGlobal.addError("Printer014", e);
        }
    }

    @Override
    public boolean openPort() {
        PrinterConnection nc = device;
        try {
            if (connected) {
                return true;
            }

            nc.connect2();


            int cc = 0;
            while (!nc.connected) {
                cc++;
                ArbGlobal.sleepThread(1);
                if (cc > 50000) {
                    setOption(R.string.printer_is_offline, address, false);
                    return false;
                }
            }

            log("portOpen OK: " + address);
            setOption(R.string.successfully_connect_printer, address, true);
            connected = true;
            return true;
        } catch (Exception e) {
            ArbGlobal.addError("Printer040", e);
            showMessage(R.string.connect_the_printer_error);
            log("namePrinter: " + address);
            setOption(R.string.printer_is_offline, address, false);
            return false;
        }
    }

    @Override
    public void printBitmap(final Bitmap image) {
        PrinterConnection c = device;
        // tall images are sent in strips of 500 rows, except on these models
        if (image.getHeight() >= 500) {
            // The exclusion tests the connection's kuncePrinter value, not modelIndex.
            int model = c.kuncePrinter;
            if (model != 7 && model != 8 && model != 11 && model != 9) {
                boolean more = true;
                int top = 0;
                while (true) {
                    // Example: a 1200-row image goes out as rows 0 to 499, 500 to 999 and a last
                    // strip of 200 rows starting at 1000; each strip is recycled after sending,
                    // with a pause between strips.
                    int next = top + 500;
                    int height;
                    if (next >= image.getHeight()) {
                        height = image.getHeight() - top;
                        more = false;
                    } else {
                        height = 500;
                    }
                    Bitmap strip = Bitmap.createBitmap(image, 0, top, image.getWidth(), height);
                    c.sendData(c.bitmapToBytes(strip));
                    ArbGlobal.sleepThread(200);
                    try {
                        strip.recycle();
                    } catch (Exception e) {
                        ArbGlobal.addError("Error:Printer", e);
                    }
                    if (!more) {
                        return;
                    }
                    top = next;
                }
            }
        }
        // Images under 500 rows, and any image on the excluded models, are sent in one piece.
        c.sendData(c.bitmapToBytes(image));
    }

    @Override
    public void sendBuzzer() {
        try {
            PrinterConnection c = device;
            if (c.isBixolonModel()) {
                byte[] arrayOfByte = new byte[1];
                arrayOfByte[0] = 7;
                c.sendData(arrayOfByte);
            } else if (c.kuncePrinter == 4 || c.kuncePrinter >= 86) {
                byte[] arrayOfByte = new byte[1];
                arrayOfByte[0] = 7;
                c.sendData(arrayOfByte);
            } else {
                byte[] arrayOfByte = new byte[4];
                arrayOfByte[0] = 27;
                arrayOfByte[1] = 66;
                arrayOfByte[2] = 1;
                arrayOfByte[3] = 3;
                c.sendData(arrayOfByte);
            }


        } catch (Exception e) {
            ArbGlobal.addError("Printer016", e);
        }

    }

    @Override
    public void finishJob() {
        int t = 10;

        switch (modelIndex) {
            case 2:
                t = 400;
                break;
            case 11:
                t = 400;
                break;
            case 8:
                t = 400;
                break;
            case 9:
                t = 400;
                break;
            case 6:
                t = 400;
                break;
            case 7:
                t = 400;
                break;
        }

        ArbGlobal.sleepThread(t);

        super.finishJob();
    }
}
