/*
 * After a 300 ms pause on its own thread, posts a task to the UI thread that moves focus to the
 * screen's barcodeEdit field; the focus call goes through runOnUiThread because Android views may
 * be touched only on that thread.
 */
package app.main;

import arb.mhm.arbstandard.ArbGlobal;

import acc.app.accapp.PosBillScreen;

public final class FocusRequestThread extends Thread{
    public final PosBillScreen activity;

    public FocusRequestThread(PosBillScreen mainActivity){
        activity = mainActivity;
    }

    @Override
    public final void run(){

        ArbGlobal.sleepThread(300L);

        Runnable task = new Runnable(){
            @Override
            public final void run() {
                try{
                    activity.barcodeEdit.requestFocus();
                }
                catch(Exception ex){
                    ArbGlobal.addError("Acc1015", ex);
                }
            }
        };

        activity.runOnUiThread(task);
    }
}
