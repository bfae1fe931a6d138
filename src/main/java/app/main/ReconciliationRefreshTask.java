/*
 * Only gives AdapterRefreshTask this adapter and its error code; the base class does the refresh.
 */
package app.main;

/**
 * Redraws the reconciliation list on the UI thread after its selection changed.
 */
public final class ReconciliationRefreshTask extends AdapterRefreshTask {
    public ReconciliationRefreshTask(ReconciliationBalanceAdapter adapter) {
        super(adapter, "Acc1162");
    }
}
