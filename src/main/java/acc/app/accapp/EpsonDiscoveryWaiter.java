/*
 * Background thread that waits for an EpsonPrinter2 discovery to end, then posts the form update
 * and closes the progress dialog. It polls the printer's discovering flag, cleared by the
 * discovery side or by its own timeout.
 */
package acc.app.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.Discovery;

import printer2.EpsonPrinter2;

public class EpsonDiscoveryWaiter extends Thread{
    public final CardPrinters printers;
    public final EpsonPrinter2 printer;
    public final ProgressDialog dialog;

    public EpsonDiscoveryWaiter(CardPrinters printers, EpsonPrinter2 p, ProgressDialog d) {
        this.printers = printers;
        printer=p;
        dialog = d;
    }

    public void run() {
        try {
            int count = 0;//don't wait more than 50 secounds
            // Each pass sleeps at least 1 ms, so 50000 passes mean at least 50 seconds.
            while (printer.discovering) {
                count++;
                Thread.sleep(1);
                if (count > 50000) {
                    while (true) {
                        // Stop is retried while it fails with error status 6; success or any other
                        // error ends the retries.
                        try {
                            Discovery.stop();
                        } catch (Epos2Exception e) {
                            ArbGlobal.addError("Printer012",e);
                            if (e.getErrorStatus() == 6) {
                                continue;
                            }
                        }
                        break;
                    }
                    printer.discovering = false;
                }
            }
            printers.runOnUiThread(new DiscoveryUiPoster(this));
        } catch (Exception e) {
            ArbGlobal.addError("Acc451",e);
        }
        finally {
            // Runs on every exit, including an interrupt.
            dialog.cancel();
        }

    }
}
