/*
 * Wraps a notifyDataSetChanged call on a ReconciliationBalanceAdapter as a Runnable so it can be
 * posted to another thread, logging any failure instead of throwing it.
 */
package app.main;

import arb.mhm.arbstandard.ArbGlobal;

public final class NotifyDataChangedTask implements Runnable{
    public final ReconciliationBalanceAdapter adapter;

    public NotifyDataChangedTask(ReconciliationBalanceAdapter instance){
        adapter = instance;
    }

    @Override
    public final void run(){
        try{
            adapter.notifyDataSetChanged();
        }
        catch(Exception ex){
            ArbGlobal.addError("Acc345", ex);
        }
    }
}
