/*
 * Binds to the Sunmi inner printer service through InnerPrinterManager and holds the delivered
 * SunmiPrinterService for its owning SunmiPrinter. open starts a bind, and the callback stores the
 * service and then sets owner.connected once the service arrives. close and onDisconnected clear
 * both of them. The bound flag gates the callback, so a service delivered after close is ignored.
 */
package printer2;

import android.content.Context;
import android.os.RemoteException;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbGlobal;

import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

public final class SunmiConnection {

    public final SunmiPrinter owner;

    public SunmiConnection(ArbCompatActivity activity, SunmiPrinter printer) {
        this.context = activity;
        this.owner = printer;
    }

    public Context context = null;

    public SunmiPrinterService service;

    /**
     * True from the start of open until close or a failed bind; onConnected only accepts a service
     * while it is true.
     */
    private boolean bound;

    public void open() {
        ArbGlobal.addMes("printerOpen");

        try {
            // Set before binding: the service may report its connection during the call.
            this.bound = true;
            InnerPrinterManager.getInstance().bindService(this.context, this.callback);
        } catch (InnerPrinterException e) {
            // Reset so that a later close does not try to unbind a bind that never happened.
            this.bound = false;
            e.printStackTrace();
        }
    }

    public void close() {
        ArbGlobal.addMes("printerClose");

        try {
            // Unbinds whenever a bind was made, whether or not a service was delivered.
            if (this.bound) {
                this.bound = false;
                InnerPrinterManager.getInstance().unBindService(this.context, this.callback);
                // Clearing the service makes cutPaper and the owner's print and drawer paths skip
                // sending until a new service is delivered.
                this.service = null;
                this.owner.connected = false;
                ArbGlobal.addMes("printerClose01");
            }
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }



    public final InnerPrinterCallback callback = new InnerPrinterCallback() {
        @Override
        public final void onConnected(SunmiPrinterService sunmiPrinterService) {
            ArbGlobal.addMes("onConnected");
            // Drops a callback that arrives after close has already cleared bound.
            if (!bound) return;
            service = sunmiPrinterService;
            checkSunmiResponse();
            // connected is set only after the service field has been stored.
            owner.connected = true;
        }

        @Override
        public final void onDisconnected() {
            owner.connected = false;
            ArbGlobal.addMes("onDisconnected");
            service = null;
        }
    };

    private void checkSunmiResponse() {
        try {
            com.sunmi.peripheral.printer.InnerPrinterManager.getInstance().hasPrinter(service);
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }

    }

    void sendBuzzer() {

    }

    void cutPaper() {
        // Copied to a local so that an onDisconnected clearing the field between the null check
        // and the call cannot cause a NullPointerException.
        SunmiPrinterService service = SunmiConnection.this.service;
        try {
            if (service == null) return;
            service.cutPaper(null);
        } catch (RemoteException e) {
        }
    }

}
