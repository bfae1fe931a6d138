package app.main;

import acc.app.accapp.MapDelivery;
import acc.db.arbdatabase.AppDatabase;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Sends the new state of a bill to the web database (MapDelivery.updateBillState) off the UI thread;
 * machineGuid is the state, synthOffset the message told on success.
 */
public final class MapDeliveryThread extends Thread {

    public final MapDelivery task;
    public final String billGuid;
    public final int machineGuid;
    public final int synthOffset;

    public MapDeliveryThread(MapDelivery activity, String billGuidStr,
                             int machineGuid, int synthOffset) {
        task = activity;
        billGuid = billGuidStr;
        this.machineGuid = machineGuid;
        this.synthOffset = synthOffset;
    }

    @Override
    public void run() {

        // Runs off the UI thread. notifyChanged(synthOffset) is called only when
        // updateBillState (the state sent to the web database) returns true, and exceptions are logged as Acc259 rather than
        // rethrown.
        try {
            if (MapDelivery.updateBillState(task, billGuid, machineGuid)) {

                AppDatabase.notifyChanged(synthOffset);
            }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc259", ex);
        }
    }
}
