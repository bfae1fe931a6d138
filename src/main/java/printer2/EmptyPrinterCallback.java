/*
 * Log callback that adds no members; GoldenPrinter installs it as the connection's logCallback.
 */
package printer2;

import printer.PrinterConnection;

public final class EmptyPrinterCallback implements PrinterConnection.LogCallback {
}
