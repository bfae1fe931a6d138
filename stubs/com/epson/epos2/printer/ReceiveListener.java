// Stand-in for the Epson ePOS2 SDK (com.epson.epos2.printer.ReceiveListener), which no registry
// serves: the callback that reports the result of Printer.sendData.
package com.epson.epos2.printer;

public interface ReceiveListener {
    void onPtrReceive(Printer printer, int code, PrinterStatusInfo status, String printJobId);
}
