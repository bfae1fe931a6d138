/*
 * Runs on the handler's thread each time LocationTimerTask fires. It records a location through
 * the activity's saveLocation, then calls startLocation again, and logs any exception as Acc752.
 */
package app.main;

import arb.mhm.arbstandard.ArbGlobal;

public final class SaveLocationRunnable implements Runnable {
    public final LocationTimerTask owner;

    public SaveLocationRunnable(LocationTimerTask _owner) {
        owner = _owner;
    }

    @Override
    public void run() {
        try {
            owner.activity.saveLocation(1, "00000000-0000-0000-0000-000000000000");
            owner.activity.startLocation();
        } catch (Exception e) {
            ArbGlobal.addError("Acc752", e);
        }
    }
}
