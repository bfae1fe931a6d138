package app.main;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * A Runnable that calls notifyDataSetChanged on one VisitedListAdapter and logs any exception.
 */
public final class NotifyDataRunnable implements Runnable {
    public final VisitedListAdapter adapter;

    public NotifyDataRunnable(VisitedListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        try {
            this.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            ArbGlobal.addError("Acc345", e);
        }
    }
}
