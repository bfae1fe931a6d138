/*
 * Copies an EpsonPrinter2 discovery result into the card form on the UI thread. The device
 * description goes into the server field, and the connection type picks the contact entry at type
 * minus one for types 1 to 3, else the network entry.
 */
package acc.app.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public class DiscoveryUiUpdate implements Runnable {
    public final DiscoveryUiPoster d;

    public DiscoveryUiUpdate(DiscoveryUiPoster discoveryUiPoster) {
        this.d = discoveryUiPoster;
    }

    public void run() {
        EpsonDiscoveryWaiter w = d.w;
        w.printers.serverEdit.setText(w.printer.description);
        if (w.printer.connectionType == 1) { //TYPE_BLUETOOTH
            w.printers.contactSpinner.setSelection(0);
            ArbGlobal.addMes("TypeConnection: Bluetooth");
        } else if (w.printer.connectionType == 2) {
            w.printers.contactSpinner.setSelection(1);
            ArbGlobal.addMes("TypeConnection: Network");
            // For network devices the TCP: prefix is removed, leaving the bare address.
            w.printers.serverEdit.setText(w.printer.description.replace("TCP:", ""));
        } else if (w.printer.connectionType == 3) {
            w.printers.contactSpinner.setSelection(2);
            ArbGlobal.addMes("TypeConnection: USB");
        } else {
            w.printers.contactSpinner.setSelection(1);
            ArbGlobal.addMes("TypeConnection: None");
        }
    }
}
