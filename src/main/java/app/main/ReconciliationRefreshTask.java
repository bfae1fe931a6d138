package app.main;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Redraws the reconciliation list on the UI thread after its selection changed.
 */
public final class ReconciliationRefreshTask implements Runnable {
    public final ReconciliationBalanceAdapter adapter;

    public ReconciliationRefreshTask(ReconciliationBalanceAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1162", e);
        }
    }
}
