// Stand-in for the Sunmi printer SDK (com.sunmi.peripheral.printer.InnerPrinterManager), which no
// registry serves. Binding hands the callback the one built-in printer service stand-in, a ready
// printer that keeps in its journal what the app sends.
package com.sunmi.peripheral.printer;

import android.content.Context;

public class InnerPrinterManager {
    private static final InnerPrinterManager instance = new InnerPrinterManager();

    public static InnerPrinterManager getInstance() {
        return instance;
    }

    /**
     * Calls onConnected at once, before returning, with the one shared service; the Sunmi SDK
     * binds a service and calls back later.
     */
    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null || callback == null)
            throw new InnerPrinterException("parameter error");
        callback.onConnected(SunmiPrinterService.device);
        return true;
    }

    public void unBindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null || callback == null)
            throw new InnerPrinterException("parameter error");
    }

    /**
     * Always true once a service is given; the Sunmi SDK asks the device whether it has a printer.
     */
    public boolean hasPrinter(SunmiPrinterService service) throws InnerPrinterException {
        if (service == null)
            throw new InnerPrinterException("service not bound");
        return true;
    }
}
