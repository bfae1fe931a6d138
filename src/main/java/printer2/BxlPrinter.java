/*
 * Connects a printer and its cash drawer through JavaPOS under one logical name and reports the
 * result on the owner's connected and driverReady flags. openPrinter may be called again, because
 * it first releases a printer claimed earlier. portType and address keep the last values asked
 * for, even when the attempt fails.
 */
package printer2;

import android.content.Context;

import arb.mhm.arbstandard.ArbGlobal;

import jpos.CashDrawer;
import jpos.JposException;
import jpos.POSPrinter;

/**
 * The JavaPOS connection of a Bixolon printer: opens, claims and enables the printer and its cash
 * drawer under the model's logical name, then tells its BixolonPrinter that the port and driver
 * are ready.
 */
public final class BxlPrinter {
    public final BixolonPrinter owner;
    public final POSPrinter posPrinter;
    public final CashDrawer cashDrawer;
    public int portType = -1;
    public String address = "";

    public BxlPrinter(Context context, BixolonPrinter owner) {
        this.owner = owner;
        this.posPrinter = new POSPrinter(context);
        this.cashDrawer = new CashDrawer(context);
    }

    /**
     * portType 0 Bluetooth, 2 USB, 3 network; logicalName is the model, address where it is. On
     * failure the owner stays not connected and the error is logged.
     */
    public void openPrinter(int portType, String logicalName, String address) {
        this.portType = portType;
        this.address = address;
        try {
            // A printer claimed by an earlier call is disabled and closed, so that it can be
            // opened again, possibly under another name.
            if (posPrinter.getClaimed()) {
                posPrinter.setDeviceEnabled(false);
                posPrinter.close();
            }
            posPrinter.open(logicalName);
            try {
                // This waits up to 5000 ms for exclusive access.
                posPrinter.claim(5000);
            } catch (JposException e) {
                try {
                    // If the claim fails, the opened device is closed before rethrowing, so the
                    // next attempt starts from closed. The rethrow reaches the outer catch, which
                    // marks the owner not connected.
                    posPrinter.close();
                } catch (JposException ignored) {
                }
                throw e;
            }
            posPrinter.setDeviceEnabled(true);
            try {
                cashDrawer.open(logicalName);
                cashDrawer.claim(5000);
                cashDrawer.setDeviceEnabled(true);
            } catch (JposException e) {
                // A drawer failure is logged but does not stop the printer from counting as
                // connected.
                ArbGlobal.addError("Printer040", e);
            }
            // Both flags are set only once the printer is open, claimed and enabled.
            owner.connected = true;
            owner.driverReady = true;
        } catch (JposException e) {
            owner.connected = false;
            ArbGlobal.addError("Printer039", e);
        }
    }
}
