/*
 * Runnable that attaches the delivery screen's billsController to its billsList so the step can be
 * posted to another thread; a failure is logged rather than thrown.
 */
package app.main;

import acc.app.accapp.MapDelivery;

import arb.mhm.arbstandard.ArbGlobal;

public final class SetAdapterTask implements Runnable{
    public final MapDelivery delivery;

    public SetAdapterTask(MapDelivery activity){
        delivery = activity;
    }

    @Override
    public final void run() {
        try{
            delivery.billsList.setAdapter(delivery.billsController);
        }
        catch(Exception ex){
            ArbGlobal.addError("Acc464", ex);
        }
    }
}
