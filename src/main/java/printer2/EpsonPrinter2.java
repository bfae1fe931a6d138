/*
 * Drives an Epson printer through the ePOS2 SDK, where commands are first queued in the Printer
 * object's buffer and then sent in one batch. A job runs in order: createPrinter builds the
 * Printer and registers this object as its receive listener; printPage, openDrawer, sendBuzzer and
 * cutPaper queue commands; openConnection connects, starts a transaction, checks status and calls
 * sendData. The SDK reports completion through onPtrReceive, which ends the transaction,
 * disconnects and calls release, and release clears printing2. Callers poll printing2 to wait for
 * that moment. The discovery handler and modelFromName fill the connection fields from a
 * discovered device.
 */
package printer2;

import acc.db.arbdatabase.ArbBaseActivity;

import android.graphics.Bitmap;

import arb.mhm.arbstandard.ArbGlobal;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.DiscoveryListener;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.taldavik.delivery.R;

public final class EpsonPrinter2 extends PrinterBase implements ReceiveListener {
    /**
     * Cleared by stopDiscovery once Discovery.stop has been attempted.
     */
    public boolean discovering = false;
    /**
     * SDK printer for the current job; set by createPrinter and dropped to null by release, so it
     * is null between jobs.
     */
    public Printer printer = null;
    /**
     * True while a job is in flight; release clears it, and that ends the polling loops in
     * printSelectedPages and PrintBitmapThread.
     */
    public boolean printing2 = false;

    /**
     * Listener for Discovery results; each result it handles overwrites the connection fields and
     * then stops discovery.
     */
    public final DiscoveryListener discoveryListener = new DiscoveryHandler();

    /**
     * lastMessage holds the target passed to Printer.connect; for network connections (type 2) it
     * gets a "TCP:" prefix unless it already contains one in any case, so "abc" becomes "TCP:abc"
     * while "tcp:abc" is left as it is. An empty address gets no prefix.
     */
    public EpsonPrinter2(final ArbBaseActivity activity1, final String address, int modelIndex, int connectionType, final int port) {
        ArbGlobal.addMes("ArbPrinterEpson OLD: " + address);
        activity = activity1;
        this.connectionType = connectionType;
        this.address = address.trim();
        lastMessage = address.trim();
        this.modelIndex = modelIndex;
        this.port = port;
        if (this.connectionType == 2 && !lastMessage.equals("")) {
            if (lastMessage.toUpperCase().indexOf("TCP:") < 0)
                lastMessage = "TCP:" + lastMessage;
        }
        resetState();
        printing2 = false;
    }

    /**
     * Collects the near-end paper and low-battery warnings into one string and only logs it; a
     * null status does nothing.
     */
    public void showWarnings(final PrinterStatusInfo status) {
        if (status == null) {
            return;
        }
        String disp = "";
        if (status.getPaper() == Printer.PAPER_NEAR_END) {
            disp += activity.getString(R.string.handlingmsg_warn_receipt_near_end);
        }

        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_1) {
            disp += activity.getString(R.string.handlingmsg_warn_battery_near_end);
        }

        if (!disp.equals("")) {
            log("------dispPrinterWarnings: " + disp);
        }
    }

    /**
     * Connects to lastMessage, opens a transaction, and sends the queued buffer only when the
     * reported status shows the printer both connected and online. Returns false if there is no
     * Printer, if connect throws, if the status is not printable, or if sendData throws; the last
     * two cases also disconnect. On true, the outcome of the job arrives later through
     * onPtrReceive.
     */
    public boolean openConnection() {
        if (printer == null)
            return false;

        boolean isBeginTransaction = false;
        {
            boolean success = true;

            try {

                // Repeats the constructor's TCP prefix rule, because the discovery handler can
                // replace lastMessage with a bare device name while setting connectionType to 2.
                if (connectionType == 2) {
                    if (lastMessage.toUpperCase().indexOf("TCP:") < 0)
                        lastMessage = "TCP:" + lastMessage;
                }
                setOption(R.string.successfully_connect_printer, address, true);
                printer.connect(lastMessage, Printer.PARAM_DEFAULT);

            } catch (final Exception e) {
                success = false;
                ArbGlobal.addError("Printer031", e);
                showMessage(R.string.connect_the_printer_error);
                log("Connect printer error: " + lastMessage);
            }
            if (!success) {
                return false;
            }

            // If beginTransaction throws, releasePrinter disconnects, and the status check below
            // runs next.
            try {
                printer.beginTransaction();
                isBeginTransaction = true;
            } catch (final Exception e) {
                ArbGlobal.addError("Printer005", e);
            }

            if (!isBeginTransaction) {
                releasePrinter();
            }
        }

        final PrinterStatusInfo status = printer.getStatus();

        showWarnings(status);

        // A missing status, or Printer.FALSE for either connection or online, stops the job before
        // anything is sent.
        final boolean isPrintable = status != null && status.getConnection() != Printer.FALSE && status.getOnline() != Printer.FALSE;
        if (!isPrintable) {
            releasePrinter();
            return false;
        }

        try {
            // Sends everything queued since createPrinter; the SDK returns before printing
            // finishes and reports the result to onPtrReceive.
            printer.sendData(Printer.PARAM_DEFAULT);
            return true;

        } catch (final Exception e) {
            ArbGlobal.addError("Printer003", e);
            releasePrinter();
            return false;
        }
    }

    @Override
    public void openDrawer() {
        try {
            log("openCashDrawer");
            // Picks the five-byte drawer command by modelIndex: models 6, 8 and 18 use one
            // sequence, and every other value, including unlisted ones such as 7, uses the other.
            byte[] command = new byte[5];
            if (modelIndex == 0)//    M10  0
            {
                command[0] = 0x1b;	/* ESC */
                command[1] = 0x70;	/* p */
                command[2] = 0x00;
                command[3] = 0x19;
                command[4] = (byte) 0xfa;
            } else if (modelIndex == 1)// M30        =1;        0x1b 0x70 0x00  0x19 0xFA
            {
                command[0] = 0x1b;	/* ESC */
                command[1] = 0x70;	/* p */
                command[2] = 0x00;
                command[3] = 0x19;
                command[4] = (byte) 0xfa;
            } else if (modelIndex == 2)// P20     =2;    0x1b 0x70 0x00  0x19 0xFA
            {
                command[0] = 0x1b;	/* ESC */
                command[1] = 0x70;	/* p */
                command[2] = 0x00;
                command[3] = 0x19;
                command[4] = (byte) 0xfa;
            } else if (modelIndex == 3)// P60=3;        0x1b 0x70 0x00  0x19 0xFA
            {
                command[0] = 0x1b;	/* ESC */
                command[1] = 0x70;	/* p */
                command[2] = 0x00;
                command[3] = 0x19;
                command[4] = (byte) 0xfa;
            } else if (modelIndex == 4)// P60II       =4; 0x1b 0x70 0x00  0x19 0xFA
            {
                command[0] = 0x1b;	/* ESC */
                command[1] = 0x70;	/* p */
                command[2] = 0x00;
                command[3] = 0x19;
                command[4] = (byte) 0xfa;
            } else if (modelIndex == 5)// P80        =5; 0x1b 0x70 0x00  0x19 0xFA
            {
                command[0] = 0x1b;	/* ESC */
                command[1] = 0x70;	/* p */
                command[2] = 0x00;
                command[3] = 0x19;
                command[4] = (byte) 0xfa;
            } else if (modelIndex == 6)// T20         =6; 0x1b 0x70 0x30  0x37 0x79
            {
                command[0] = 0x1b;	/* ESC */
                command[1] = 0x70;	/* p */
                command[2] = 0x30;
                command[3] = 0x37;
                command[4] = (byte) 0x79;
            } else if (modelIndex == 8)// T70        =8; 0x1b 0x70 0x30  0x37 0x79
            {
                command[0] = 0x1b;	/* ESC */
                command[1] = 0x70;	/* p */
                command[2] = 0x30;
                command[3] = 0x37;
                command[4] = (byte) 0x79;
            } else if (modelIndex == 9)// T81            =9;0x1b 0x70 0x00  0x19 0xFA
            {
                command[0] = 0x1b;	/* ESC */
                command[1] = 0x70;	/* p */
                command[2] = 0x00;
                command[3] = 0x19;
                command[4] = (byte) 0xfa;
            } else if (modelIndex == 10)// T82       =10;       0x1b 0x70 0x00  0x19 0xFA
            {
                command[0] = 0x1b;	/* ESC */
                command[1] = 0x70;	/* p */
                command[2] = 0x00;
                command[3] = 0x19;
                command[4] = (byte) 0xfa;
            } else if (modelIndex == 11 || modelIndex == 19)// T83
            //:TM-T83         =11;   0x1b 0x70 0x00  0x19 0xFA
            {
                command[0] = 0x1b;	/* ESC */
                command[1] = 0x70;	/* p */
                command[2] = 0x00;
                command[3] = 0x19;
                command[4] = (byte) 0xfa;
            } else if (modelIndex == 12)// T88:TM-T88
            //        =12; 0x1b 0x70 0x00  0x19 0xFA
            {
                command[0] = 0x1b;	/* ESC */
                command[1] = 0x70;	/* p */
                command[2] = 0x00;
                command[3] = 0x19;
                command[4] = (byte) 0xfa;
            } else if (modelIndex == 13)// T90
            //        =13; 0x1b 0x70 0x00  0x19 0xFA
            {
                command[0] = 0x1b;	/* ESC */
                command[1] = 0x70;	/* p */
                command[2] = 0x00;
                command[3] = 0x19;
                command[4] = (byte) 0xfa;
            } else if (modelIndex == 14)// T90KP:TM-T90KP        =14;    0x1b 0x70 0x00  0x19 0xFA
            {
                command[0] = 0x1b;	/* ESC */
                command[1] = 0x70;	/* p */
                command[2] = 0x00;
                command[3] = 0x19;
                command[4] = (byte) 0xfa;
            } else if (modelIndex == 15)// U220:TM-U220        =15; 0x1b 0x70 0x00  0x19 0xFA
            {
                command[0] = 0x1b;	/* ESC */
                command[1] = 0x70;	/* p */
                command[2] = 0x00;
                command[3] = 0x19;
                command[4] = (byte) 0xfa;
            } else if (modelIndex == 16)// U330:TM-U330        =16; 0x1b 0x70 0x00  0x19 0xFA
            {
                command[0] = 0x1b;	/* ESC */
                command[1] = 0x70;	/* p */
                command[2] = 0x00;
                command[3] = 0x19;
                command[4] = (byte) 0xfa;
            } else if (modelIndex == 17)// L90:TM-L90        =17;    0x1b 0x70 0x00  0x19 0xFA
            {
                command[0] = 0x1b;	/* ESC */
                command[1] = 0x70;	/* p */
                command[2] = 0x00;
                command[3] = 0x19;
                command[4] = (byte) 0xfa;
            } else if (modelIndex == 18)// H6000:TM-H6000        =18;    0x1b 0x70 0x30  0x37 0x79
            {
                command[0] = 0x1b;	/* ESC */
                command[1] = 0x70;	/* p */
                command[2] = 0x30;
                command[3] = 0x37;
                command[4] = (byte) 0x79;
            } else// Unselected
            {
                command[0] = 0x1b;	/* ESC */
                command[1] = 0x70;	/* p */
                command[2] = 0x00;
                command[3] = 0x19;
                command[4] = (byte) 0xfa;
            }
            // Only queues the command; it goes out with the next sendData in openConnection, so
            // openDrawer has to run after createPrinter and before openConnection. A null printer
            // throws here and is logged.
            printer.addCommand(command);
        } catch (Exception e) {
            ArbGlobal.addError("Printer019", e);
        }
        return;
    }

    @Override
    public boolean printSelectedPages() {
        super.printSelectedPages();

        try {

            printing2 = true;

            if (!createPrinter()) {
                return false;
            }


            boolean fullsuccess = true;

            // ac records, in order, the indexes of pages whose images were queued, and caCount is
            // the position of the last entry, so -1 means none. Example: with pages 1 and 3
            // selected and both queued, ac starts [1, 3] and caCount is 1. There is room for 1000
            // entries.
            final int maxPages = 1000;
            final int[] ac = new int[maxPages];

            int caCount = -1;
            for (int i = 0, c = lastPage; i <= c; i++) {
                final PrintPage page = pages[i];
                if (!page.selected)
                    continue;

                // page.fullWidth is passed as printPage's useBuzzer flag, so it decides whether a
                // drawer or buzzer command is queued ahead of that page.
                if (!printPage(page.bitmap, page.fullWidth)) {
                    fullsuccess = false;
                    pages[i].selected = true;
                    release();
                } else {
                    caCount++;
                    ac[caCount] = i;
                }
            }

            // One connection sends every queued page; on failure the queued pages are selected
            // again so a later call can retry them.
            if (!openConnection()) {
                log("---------------Error: printData---------------");


                for (int i = 0; i <= caCount; i++) {
                    int j = ac[i];
                    pages[j].selected = true;
                }
                release();
                return false;
            }

            try {
                int cc = 0;
                // Polls until onPtrReceive reaches release and clears printing2, giving up after
                // 100000 sleeps so a missing callback cannot block the thread forever.
                while (printing2) {
                    ArbGlobal.sleepThread(1);
                    cc++;
                    if (cc > 100000)
                        break;
                }
            } catch (final Exception ex) {
                ArbGlobal.addError("Printer024", ex);
            }

            // If onPtrReceive already released, printer is null and this returns at once; after a
            // timed-out wait it discards whatever is still buffered.
            release();


            // Only pages recorded in ac are released; pages that failed to queue keep their
            // selection.
            for (int i = 0; i <= caCount; i++) {
                int j = ac[i];
                releasePage(j);
            }

            return fullsuccess;
        } catch (Exception e) {
            ArbGlobal.addError("Printer015", e);
            return false;
        }
    }


    @Override
    public boolean printPage(Bitmap bitmap, final boolean useBuzzer) {
        if (printer == null)
            return false;
        if (bitmap == null)
            return true;
        if (bitmap.isRecycled())
            return true;


        try {
            if (useBuzzer) {
                if (waitBeforePrint)
                    openDrawer();
                else if (hasBuzzer)
                    sendBuzzer();
            }
            // The whole bitmap is queued as one-bit monochrome with dithering and automatic
            // compression.
            printer.addImage(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), Printer.COLOR_1, Printer.MODE_MONO, Printer.HALFTONE_DITHER, Printer.PARAM_DEFAULT, Printer.COMPRESS_AUTO);

            // false stops cutPaper from queuing a second drawer or buzzer command after the one
            // queued above.
            cutPaper(false);

        } catch (Exception e) {
            ArbGlobal.addError("Printer011", e);
            return false;
        }
        return true;
    }

    @Override
    public void sendBuzzer() {

        try {
            log("sendBuzzer");

            byte[] command = new byte[1];
            command[0] = 0x07;
            printer.addCommand(command);


        } catch (Exception e) {
            ArbGlobal.addError("Printer016", e);
        }

    }

    /**
     * Ends the job on the SDK side: discards queued commands, detaches the listener so no further
     * onPtrReceive arrives, drops the Printer and clears printing2. With printer already null it
     * returns from inside the try, so printing2 keeps its value.
     */
    public void release() {

        try {


            if (printer == null) {
                return;
            }
            printer.clearCommandBuffer();

            printer.setReceiveEventListener(null);
        } catch (Exception e) {
            ArbGlobal.addError("Printer007", e);
        }
        // Reached even when clearing the buffer throws, so the Printer is dropped in that case
        // too.
        printer = null;

        printing2 = false;

    }


    /**
     * Builds a fresh Printer for modelIndex and registers this object as its receive listener,
     * which is what routes completion to onPtrReceive. It must run before any method that queues
     * commands; if construction throws, the printer field keeps its previous value.
     */
    public boolean createPrinter() {

        try {
            printer = new Printer(modelIndex, 0, activity);
        } catch (Exception e) {
            ArbGlobal.addError("Printer001", e);
            return false;
        }
        printer.setReceiveEventListener(this);

        return true;
    }


    /**
     * Queues a feed cut; with usePrinter set it then queues the drawer command when
     * waitBeforePrint is set, or otherwise the buzzer when hasBuzzer is set.
     */
    public void cutPaper(boolean usePrinter) {

        try {
            log("cutPaper");
            printer.addCut(Printer.CUT_FEED);
            if (usePrinter) {
                if (waitBeforePrint)
                    openDrawer();
                else if (hasBuzzer)
                    sendBuzzer();
            }

        } catch (Exception e) {
            ArbGlobal.addError("Printer016", e);
        }
    }

    private final class DiscoveryHandler implements DiscoveryListener {

        @Override
        public void onDiscovery(final DeviceInfo deviceInfo) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {

                    address = deviceInfo.getDeviceName();
                    lastMessage = address;
                    modelIndex = modelFromName(deviceInfo.getDeviceName());
                    description = deviceInfo.getTarget();
                    deviceName = deviceInfo.getDeviceName();
                    deviceAddress = deviceInfo.getTarget();
                    // The type comes from the target text, tested for USB first, so a target
                    // containing both "USB" and "TCP:" is treated as USB; anything else falls back
                    // to Bluetooth.
                    if (description.toUpperCase().indexOf("USB") >= 0) {
                        connectionType = 3;     // USBconnection
                    } else if (description.toUpperCase().indexOf("TCP:") >= 0) {
                        connectionType = 2;    // netconnection
                    } else {
                        connectionType = 1;   // BTconnection
                    }
                    stopDiscovery();
                }
            });
        }


    }

    /**
     * Calls Discovery.stop until it succeeds or fails with a status other than 6, then clears
     * discovering either way.
     */
    private void stopDiscovery() {
        while (true) {
            try {
                Discovery.stop();
            } catch (Epos2Exception e) {
                ArbGlobal.addError("Printer012", e);
                // retry while the stop request is still being processed
                if (e.getErrorStatus() == 6) {
                    continue;
                }
            }
            break;
        }
        discovering = false;
    }


    /**
     * Maps a device name to an SDK model constant by substring match, after removing every "TM-"
     * and upper-casing. Longer names are tested before their prefixes, P60II before P60, T83III
     * before T83 and T90KP before T90, since the shorter test would match them too. Example:
     * "TM-T88V" becomes "T88V" and returns TM_T88; a name that matches nothing returns TM_T70.
     */
    public int modelFromName(String model) {


        model = model.replace("TM-", "");
        model = model.toUpperCase();

        if (model.indexOf("M10") >= 0) {
            return Printer.TM_M10;
        }
        if (model.indexOf("M30") >= 0) {
            return Printer.TM_M30;
        }
        if (model.indexOf("P20") >= 0) {
            return Printer.TM_P20;
        }
        if (model.indexOf("P60II") >= 0) {
            return Printer.TM_P60II;
        }
        if (model.indexOf("P60") >= 0) {
            return Printer.TM_P60;
        }
        if (model.indexOf("P80") >= 0) {
            return Printer.TM_P80;
        }
        if (model.indexOf("T20") >= 0) {
            return Printer.TM_T20;
        }
        if (model.indexOf("T60") >= 0) {
            return Printer.TM_T60;
        }
        if (model.indexOf("T70") >= 0) {
            return Printer.TM_T70;
        }

        if (model.indexOf("T81") >= 0) {
            return Printer.TM_T81;
        }

        if (model.indexOf("T82") >= 0) {
            return Printer.TM_T82;
        }
        if (model.indexOf("T83III") >= 0) {
            return Printer.TM_T83III;
        }
        if (model.indexOf("T83") >= 0) {
            return Printer.TM_T83;
        }

        if (model.indexOf("T88") >= 0) {
            return Printer.TM_T88;
        }
        if (model.indexOf("T90KP") >= 0) {
            return Printer.TM_T90KP;
        }
        if (model.indexOf("T90") >= 0) {
            return Printer.TM_T90;
        }
        if (model.indexOf("U220") >= 0) {
            return Printer.TM_U220;
        }
        if (model.indexOf("U330") >= 0) {
            return Printer.TM_U330;
        }
        if (model.indexOf("L90") >= 0) {
            return Printer.TM_L90;
        }
        if (model.indexOf("H6000") >= 0) {
            return Printer.TM_H6000;
        }
        if (model.indexOf("T100") >= 0) {
            return Printer.TM_T100;
        }

        return Printer.TM_T70;
    }

    @Override
    public void cutPaper() {
        cutPaper(true);
    }


    @Override
    public void releasePrinter() {

        try {
            printer.disconnect();
            connected = false;
        } catch (Exception ignored) {

        }

    }

    @Override
    public void openDrawerAsync() {
        new Thread() {
            @Override
            public void run() {
                try {
                    printing2 = true;

                    if (!createPrinter()) {
                        return;
                    }


                    openDrawer();

                    if (!openConnection()) {
                        release();
                        return;
                    }


                } catch (Exception e) {
                    ArbGlobal.addError("Printer007", e);
                }

            }
        }.start();


    }


    @Override
    public void onPtrReceive(final Printer printerObj, int code, final PrinterStatusInfo status, String printJobId) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                showWarnings(status);

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        if (printer != null) {

                            try {
                                printer.endTransaction();
                            } catch (Exception e) {
                                ArbGlobal.addError("Printer006", e);
                            }

                            releasePrinter();

                            release();
                            printing2 = false;

                        }
                    }
                }).start();
            }
        });


    }

}
