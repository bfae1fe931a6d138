/*
 * Runnable that posts a DiscoveryUiUpdate for its EpsonDiscoveryWaiter onto the card activity's UI
 * thread, logging any failure.
 */
package acc.app.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public class DiscoveryUiPoster implements Runnable {
    public final EpsonDiscoveryWaiter w;

    public DiscoveryUiPoster(EpsonDiscoveryWaiter d) {
        this.w = d;
    }

    public void run() {
        try {
            w.printers.runOnUiThread(new DiscoveryUiUpdate(this));
        } catch (Exception e) {
            ArbGlobal.addError("Acc452",e);
        }
    }
}
