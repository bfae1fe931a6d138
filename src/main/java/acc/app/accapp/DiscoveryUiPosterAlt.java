/*
 * Runnable that posts a DiscoveryUiUpdateAlt for its EpsonDiscoveryWaiterAlt onto the card
 * activity's UI thread; failures are logged, not thrown.
 */
package acc.app.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public class DiscoveryUiPosterAlt implements Runnable {
    public final EpsonDiscoveryWaiterAlt w;

    public DiscoveryUiPosterAlt(EpsonDiscoveryWaiterAlt d) {
        this.w = d;
    }

    public void run() {
        try {
            w.printers.runOnUiThread(new DiscoveryUiUpdateAlt(this));
        } catch (Exception e) {
            ArbGlobal.addError("Acc452",e);
        }
    }
}
