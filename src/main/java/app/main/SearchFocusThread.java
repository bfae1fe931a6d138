/*
 * Waits 300 ms off the UI thread, then posts a task to the PosSearch activity's UI thread that
 * moves focus to its barcode field. Focus changes must run on that thread, and a failure is logged
 * as Acc1015.
 */
package app.main;

import acc.app.accapp.PosSearch;

import arb.mhm.arbstandard.ArbGlobal;

public final class SearchFocusThread extends Thread
{
    public final PosSearch search;
    public SearchFocusThread(PosSearch search)
    {
        this.search = search;
    }
    @Override
    public final void run()
    {
        ArbGlobal.sleepThread(300);
        final PosSearch activity = search;
        Runnable run = new Runnable()
        {
            @Override
            public void run() {
                try {
                    search.barcodeEdit.requestFocus();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1015", ex);
                }
            }
        };
        activity.runOnUiThread(run);
    }
}
