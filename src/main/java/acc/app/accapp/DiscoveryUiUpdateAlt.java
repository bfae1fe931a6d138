/*
 * Copies an EpsonPrinter discovery result into the card form on the UI thread. The description
 * fills the server field, the discovered model index selects the model spinner entry, and the
 * connection type picks the contact entry at type minus one for 1 to 3, else the network entry.
 */
package acc.app.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public class DiscoveryUiUpdateAlt implements Runnable {
    public final DiscoveryUiPosterAlt d;

    public DiscoveryUiUpdateAlt(DiscoveryUiPosterAlt discoveryUiPoster) {
        this.d = discoveryUiPoster;
    }

    public void run() {
        EpsonDiscoveryWaiterAlt w = d.w;
        w.printers.serverEdit.setText(w.printer.description);
        ArbGlobal.addMes("modelPrinter: "+w.printer.modelIndex);
        // Used as a position, so it has to match the Epson list order built by updateModelSpinner.
        w.printers.modelSpinner.setSelection(w.printer.modelIndex);//printer model index
        if (w.printer.connectionType == 1) { //TYPE_BLUETOOTH
            w.printers.contactSpinner.setSelection(0);
            ArbGlobal.addMes("TypeConnection: Bluetooth");
        } else if (w.printer.connectionType == 2) {
            w.printers.contactSpinner.setSelection(1);
            ArbGlobal.addMes("TypeConnection: Network");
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
