package app.main;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Redraws the permanence list on the UI thread after its rows changed.
 */
public final class RefreshPermanenceListRunnable implements Runnable {
    public final PermanenceListAdapter adapter;

    public RefreshPermanenceListRunnable(PermanenceListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1163", e);
        }
    }
}
