// Stand-in for the Sunmi printer SDK (com.sunmi.peripheral.printer.InnerPrinterException), which
// no registry serves: the error a call to InnerPrinterManager throws.
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {
    public InnerPrinterException(String message) {
        super(message);
    }
}
