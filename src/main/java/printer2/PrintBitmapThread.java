/*
 * Prints one bitmap on an EpsonPrinter2 from a background thread and then dismisses a progress
 * dialog. It follows the printer's required order (createPrinter, printPage, openConnection), with
 * short pauses between steps, then polls printing2 until onPtrReceive clears it or 100000 sleeps
 * pass. The dialog is cancelled in finally, so it closes on every path, including the early
 * returns.
 */
package printer2;

import android.app.ProgressDialog;
import android.graphics.Bitmap;

import arb.mhm.arbstandard.ArbGlobal;

public final class PrintBitmapThread extends Thread {
    public final Bitmap bitmap;
    public final EpsonPrinter2 printer;
    public final ProgressDialog progressDialog;

    @Override
    public void run() {
        final ProgressDialog locProgressDialog = this.progressDialog;
        EpsonPrinter2 locPrinter = this.printer;
        try {

            locPrinter.printing2 = true;

            ArbGlobal.sleepThread(50);


            if (!locPrinter.createPrinter()) {
                return;
            }

            ArbGlobal.sleepThread(500);

            // A null bitmap queues nothing, yet the connection is still opened.
            if (bitmap != null)
                locPrinter.printPage(bitmap, true);

            ArbGlobal.sleepThread(500);


            if (!locPrinter.openConnection()) {
                locPrinter.release();
                return;
            }

            try {
                int cc = 0;
                while (locPrinter.printing2) {
                    ArbGlobal.sleepThread(1);
                    cc++;
                    if (cc > 100000)
                        break;
                }
            } catch (final Exception ex) {
                ArbGlobal.addError("Printer024", ex);
            }


        } catch (Exception e) {
            ArbGlobal.addError("Printer007", e);

        } finally {
            locProgressDialog.cancel();

        }
    }

    public PrintBitmapThread(EpsonPrinter2 printer, Bitmap bitmap, ProgressDialog progressDialog) {
        this.printer = printer;
        this.bitmap = bitmap;
        this.progressDialog = progressDialog;

    }
}
