/*
 * Only gives AdapterRefreshTask this adapter and its error code; the base does the work.
 */
package app.main;

/**
 * Redraws the permanence list on the UI thread after its rows changed.
 */
public final class RefreshPermanenceListRunnable extends AdapterRefreshTask {
    public RefreshPermanenceListRunnable(PermanenceListAdapter adapter) {
        super(adapter, "Acc1163");
    }
}
