/*
 * Marks the callback's printer as disconnected. Only when offline is true does it also store the
 * printer_is_offline option as false for the printer's address, log the error message if there is
 * one, and show the no-connectable-printer message.
 */
package printer;

import com.taldavik.delivery.R;

import printer2.FastPrinterCallback;
import printer2.PrinterBase;

/**
 * Reports a lost printer connection on the UI thread.
 *
 * @see OutputReaderThread#run()
 */
public final class PrinterOfflineTask implements Runnable {
    public final PrinterConnection owner;
    public final Exception error;
    public final boolean offline;

    @Override
    public final void run() {

        // resultCallback must be a FastPrinterCallback, or this cast throws ClassCastException.
        FastPrinterCallback printerCallback = (FastPrinterCallback)this.owner.resultCallback;
        PrinterBase fastPrinter = printerCallback.printer;


        fastPrinter.connected = false;
        if (this.offline) {
            PrinterBase.setOption(R.string.printer_is_offline, fastPrinter.address, false);
            if (this.error != null) {
                PrinterBase.log(this.error.getMessage());
            }

            PrinterBase.log("No connectable device");
            fastPrinter.showMessage(R.string.no_connectable_printer);

        }
    }

    public PrinterOfflineTask(PrinterConnection owner, Exception error, boolean offline) {
        this.owner = owner;
        this.error = error;
        this.offline = offline;
    }
}
