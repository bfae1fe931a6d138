/*
 * Result callback for a PrinterConnection that keeps a reference to its owning GoldenPrinter.
 */
package printer2;

import printer.PrinterConnection;

public final class FastPrinterCallback implements PrinterConnection.ResultCallback2 {

    public final GoldenPrinter printer;

    public FastPrinterCallback(GoldenPrinter printer) {
        this.printer = printer;
    }

}
