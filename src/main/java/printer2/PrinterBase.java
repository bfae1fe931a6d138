/*
 * Shared printing logic that device subclasses extend by overriding openPort, printBitmap,
 * cutPaper, openDrawer and the other hooks. Pages sit in the pages array up to lastPage;
 * printPendingPages sends the ones still selected, one after another, through printPage, which
 * opens the port, sends the bitmap, cuts and then frees the page. The printing, ready and
 * connected flags are shared between the print, retry and drawer threads started here. A retry
 * thread from scheduleStatusCheck re-runs pending pages a limited number of times, and printCopies
 * hands each copy to its own PrintThread.
 */
package printer2;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class PrinterBase {

    public ArbCompatActivity activity;
    public boolean cancelled = false;
    public int copies = 1;
    /**
     * When set, the port is closed after each page; resetState derives it from connectionType, and
     * a subclass may clear it to keep a link open.
     */
    public boolean closeAfterPrint = true;
    public int modelIndex = 0;
    /**
     * When set, printPage clears ready before sending and, for a full-width page, opens the cash
     * drawer first.
     */
    public boolean waitBeforePrint = false;
    public int connectionType = 2;
    public String address = "";
    public int port = 1;
    public String lastMessage = "";
    public String description = "";
    /** The device a discovery found last: its name and its address (target). */
    public String deviceName = "";
    public String deviceAddress = "";

    /**
     * Guards against two callers printing pages at once: printPendingPages sets it for the run,
     * and the thread in scheduleStatusCheck waits while it is set.
     */
    public boolean printing = false;
    /**
     * Cleared by printPage before sending; a subclass's waitForReady waits for it to turn true
     * again.
     */
    public boolean ready = true;
    public boolean connected = false;

    public boolean hasBuzzer = false;
    /**
     * Stops scheduleStatusCheck from starting a second retry thread; clearing it elsewhere cancels
     * a retry that is waiting.
     */
    public boolean checkScheduled = false;

    /** A product label job (isLogo) prints its copies through copyCount. */
    public boolean isLogo = false;
    public int copyCount = 1;

    /**
     * Index of the page that printPage is sending; releasePage frees this entry after a successful
     * send.
     */
    public int currentPage = -1;
    public int lastPage = -1;
    /**
     * Raised by every scheduleStatusCheck call and never reset here; retries stop once it reaches
     * 10.
     */
    public int checkCount = 0;

    public PrintPage pages[];
    public static int printCount;
    public static int recycledCount;
    public static boolean logEnabled = true;
    /**
     * Shared by all printer instances: up to 25 entries keyed by name, filled by setOption.
     */
    public static Option[] options;

    public static final class Option {
        public String name = "";
        public boolean enabled = true;
        public int mode = 0;
    }

    /**
     * Updates the entry whose name matches, or else fills the first empty slot; once all 25 slots
     * hold other names, a new name is dropped without notice. printPage uses the printer address
     * as the name to mark a network printer that could not be opened.
     */
    public static void setOption(int mode, String name, boolean enabled) {
        try {
            if (options == null) options = new Option[25];
            for (int i = 0; i < options.length; i++) {
                if (options[i] != null && options[i].name.equals(name)) {
                    options[i].enabled = enabled;
                    options[i].mode = mode;
                    return;
                }
            }

            for (int i = 0; i < options.length; i++) {
                if (options[i] == null) {
                    options[i] = new Option();
                    options[i].name = name;
                    options[i].enabled = enabled;
                    options[i].mode = mode;

                    break;
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Printer018", e);
        }
    }

    public static void log(String text) {
        if (logEnabled) ArbGlobal.addMes(text);
    }

    public final void resetState() {
        // The page list becomes 250 empty slots and both indexes go back to -1, so
        // printPendingPages finds nothing until pages are added.
        closeAfterPrint = connectionType == 2;
        currentPage = -1;
        lastPage = -1;
        pages = new PrintPage[250];
    }

    public PrinterBase(ArbCompatActivity activity) {
        this.activity = activity;
    }

    public PrinterBase() {
    }


    public void prepare() {
        // override in sub classes
    }

    public static final class Label2 {
        public String text = "";

        public Label2(String text) {
            this.text = text;
        }

        @Override
        public final String toString() {
            return text;
        }
    }

    public final void printCopies(
            final Bitmap bitmap,
            int copies,
            final boolean cutAfter) {
        // Zero or negative counts print once.
        if (copies < 1) copies = 1;
        try {
            if (copies == 1) {
                log("printBill:00");
                // A single copy sends the caller's bitmap itself to the thread, and this method
                // does not recycle it.
                new PrintThread(this, bitmap, cutAfter).start();
            } else {
                for (int i = 0; i < copies; i++) {
                    // Example: copies 3 draws three same-size ARGB_8888 copies and starts a
                    // PrintThread for each, then recycles the original; every copy is drawn before
                    // the recycle, so no thread reads the recycled source.
                    Bitmap dest = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Rect sourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    Canvas canvas = new Canvas(dest);
                    canvas.drawBitmap(bitmap, sourceRect, sourceRect, null);
                    log("printBill:00");
                    new PrintThread(this, dest, cutAfter).start();
                }

                bitmap.recycle();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Printer028", e);
        }
    }

    /////////////////////////// print pages and helper methods ////////////////////////////

    public void waitForReady() {
        try {
            // The default wait is a fixed short sleep; a subclass that tracks readiness overrides
            // it.
            ArbGlobal.sleepThread(10);
        } catch (Exception e) {
            ArbGlobal.addError("Printer029", e);
        }
    }

    public void finishJob() {
        // Runs after a page was sent: the cut comes first, then the buzzer, but only for printers
        // with hasBuzzer set.
        cutPaper();
        if (hasBuzzer) sendBuzzer();
    }

    /** After a page went out; a driver that buffers commands clears them here. */
    public void prepareAfterSend() {
    }

    public void cutPaper() {
        // override in sub classes
        throw null;
    }

    public final void scheduleStatusCheck() {
        // A pending retry absorbs this call, so repeated calls don't start more retry threads
        // while one is waiting.
        if (checkScheduled) return;
        log("---------------checkAbiderBills: " + Integer.toString(checkCount));
        checkCount++;
        checkScheduled = true;

        new Thread() {
            @Override
            public void run() {
                try {
                    // wait for printing to be finished.
                    while (printing) ArbGlobal.sleepThread(1);

                    // Waits 1000 more sleeps, and returns early if checkScheduled was cleared,
                    // which cancels this retry.
                    for (int i = 0; i < 1000; i++) {
                        ArbGlobal.sleepThread(1);
                        if (!checkScheduled) return;
                    }

                    log("---------------printAbiderBills: " + Integer.toString(checkCount));
                    // restart printing after a second
                    if (printPendingPages())
                        ; else {
                        // printPendingPages gives false both when nothing is selected and when a
                        // page fails; either way the flag is freed and a new check is scheduled
                        // while checkCount is below 10. Example: starting from 0, the tenth call
                        // raises it to 10, and a failure after that ends the retries.
                        checkScheduled = false;
                        if (checkCount < 10) scheduleStatusCheck();
                        return;
                    }

                    // A true result ends the retries, including one that only means another print
                    // was already running.
                    checkScheduled = false;
                } catch (Exception e) {
                    ArbGlobal.addError("Printer015", e);
                }
            }
        }.start();
    }

    public final void releasePage(int page) {
        Bitmap bmp = null;
        try {
            // Any index that is -1, past the array or on an empty slot is ignored silently.
            if (page == -1) return;
            if (pages == null) return;
            if (page >= pages.length) return;
            if (pages[page] == null) return;
            // The page is deselected first, so it is not printed again even when its bitmap was
            // already recycled and the method returns early.
            pages[page].selected = false;

            bmp = pages[page].bitmap;
            if (bmp != null) {
                if (bmp.isRecycled()) return;

                // Recycled bitmaps are counted in the shared static counter.
                recycledCount++;
                pages[page].bitmap.recycle();
                pages[page].bitmap = null;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Printer018", e);
        }
    }

    public final boolean printPendingPages() {
        // check if a page is selected
        boolean anyPageSelected = false;
        // Every entry from 0 to lastPage must be non-null; with lastPage at -1 the loop is skipped
        // and the method returns false.
        for (int i = 0; i <= lastPage; i++) {
            if (pages[i].selected) {
                anyPageSelected = true;
                break;
            }
        }

        // exit when there is no printjob.
        if (!anyPageSelected) return false;
        // Another caller is already printing; this counts as handled and returns true without
        // waiting.
        if (printing) return true;

        printing = true;
        try {
            return printSelectedPages();
        } catch (Exception e) {
            return false;
        } finally {
            // Reset in finally, so a failing run never leaves the guard set.
            printing = false;
        }
    }

    public boolean printSelectedPages() {
        try {
            for (int i = 0; i <= lastPage; i++) {
                // Stops at the first page that fails, leaving it and the pages after it selected
                // for the next retry; currentPage tells printPage which entry to free.
                if (pages[i].selected) {
                    currentPage = i;
                    if (!printPage(pages[i].bitmap, pages[i].fullWidth))
                        return false;
                }
            }

            return true;
        } catch (Exception e) {
            ArbGlobal.addError("Printer025", e);
            return false;
        }
    }

    public void printBitmap(Bitmap bmp) throws Exception {
        // override in sub classes
    }

    public boolean openPort() {
        return false;
    }

    public void closePort() {
        // override in sub class
    }

    public void endPrintJob() throws Exception {

    }

    public boolean printPage(final Bitmap bmp, final boolean fullWidth) {
        boolean ok = false;
        // A missing or recycled bitmap counts as done, so printSelectedPages goes on to the next
        // page.
        if (bmp == null) return true;

        try {
            if (bmp.isRecycled()) return true;

            try {
                if (openPort()) {
                    prepare();
                    try {
                        if (waitBeforePrint) {
                            ready = false;
                            if (fullWidth) {
                                openDrawer();
                                ArbGlobal.sleepThread(10);
                            }
                        }

                        ready = false;
                        boolean ok2 = true;
                        try {
                            printBitmap(bmp);
                        } catch (Exception e) {
                            ArbGlobal.addError("Printer020", e);
                            ok2 = false;
                            // A failed send on connectionType 1 marks the link as lost, so the
                            // next openPort connects anew.
                            if (connectionType == 1) {
                                log("isConnected Bluetooth: False");
                                connected = false;
                            }
                        }

                        if (ok2) {
                            ok = true;
                            // Waiting, cutting and the buzzer happen only after a send that threw
                            // nothing.
                            waitForReady();
                            finishJob();
                        }
                        ArbGlobal.sleepThread(10);
                    } finally {
                        // endPrintJob runs whenever the port opened; clearing the buffer and
                        // releasing the page follow only on success.
                        endPrintJob();
                        // Clearing the buffer after a send: only once endPrintJob has sent it.
                        if (ok) prepareAfterSend();

                        if (ok) releasePage(currentPage);
                    }
                    return ok;

                } else {
                    // A network printer that cannot be opened is recorded in options under its
                    // address with enabled false, and the method then returns false.
                    if (connectionType == 2 & closeAfterPrint)
                        setOption(R.string.printer_is_offline, address, false);
                }
            } finally {
                // Runs on every path after the port attempt, failures included, whenever
                // closeAfterPrint is set.
                if (closeAfterPrint) closePort();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Printer030", e);
            // Any exception that escapes, such as one from endPrintJob or closePort, is logged and
            // reported as true, so the page loop moves on.
            return true;
        }
        return false;
    }

    public void openDrawer() {
        // override in sub classes
        throw null;
    }

    public void sendBuzzer() {
        // override in sub classes
        throw null;
    }

    public void releasePrinter() {
        // override in sub classes
        throw null;
    }

    public void openDrawerAsync() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Only the network type opens and closes the port around the drawer; the other
                    // types call openDrawer on whatever link is already open.
                    if (connectionType == 2) {
                        if (openPort()) {
                            prepare();
                            try {
                                openDrawer();
                            } finally {
                                endPrintJob();
                            }

                            if (closeAfterPrint) closePort();
                        }
                    } else {
                        openDrawer();
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Printer034", e);
                }
            }
        }.start();
    }

    public final void printTestPage(final Bitmap bmp) {
        try {
            // ProgressDialog.show must run on the UI thread; the dialog is indeterminate, and the
            // printing work moves to a background thread.
            final ProgressDialog progress = ProgressDialog.show(
                    activity,
                    "",
                    activity.getString(R.string.tested_please_wait), true);

            new Thread() {
                @Override
                public void run() {
                    try {
                        ArbGlobal.sleepThread(100);
                        log("Base: open");
                        // Prints full width, waits, then releases the printer; the finally block
                        // dismisses the dialog even when printing throws.
                        printPage(bmp, true);
                        ArbGlobal.sleepThread(2500);
                        releasePrinter();
                    } catch (Exception e) {
                        ArbGlobal.addError("Printer022", e);
                    } finally {
                        progress.dismiss();
                    }
                }
            }.start();
        } catch (Exception e) {
            ArbGlobal.addError("Printer023", e);
        }
    }

    public final void showMessage(int message) {
        // message is a string resource id; it is shown to the user and logged as its text.
        ArbGlobal.showMes(activity, message);
        log("mes: " + activity.getString(message));
    }

}
