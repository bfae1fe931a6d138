/*
 * Wraps a CurrencyListAdapter's notifyDataSetChanged in a Runnable that can be posted to a thread;
 * any exception it throws is logged rather than propagated.
 */
package app.main;

import arb.mhm.arbstandard.ArbGlobal;

public final class AdapterRefreshRunnable implements Runnable {

    public final CurrencyListAdapter adapter;

    public AdapterRefreshRunnable(CurrencyListAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void run(){
        try {
            this.adapter.notifyDataSetChanged();
        } catch (Exception e){
            ArbGlobal.addError("Acc345",e);
        }
    }
}
