// Stand-in for the Sunmi printer SDK (com.sunmi.peripheral.printer.InnerPrinterCallback), which no
// registry serves: told when the built-in printer's service is bound and unbound.
package com.sunmi.peripheral.printer;

public abstract class InnerPrinterCallback {
    public abstract void onConnected(SunmiPrinterService service);

    public abstract void onDisconnected();
}
