/*
 * Binds AdapterRefreshTask to one PosItemsAdapter with its own error code.
 */
package app.main;

/**
 * Redraws the order's item lines on the UI thread after a tap changed a line's added quantity.
 */
public final class BillItemLine extends AdapterRefreshTask {
    public BillItemLine(PosItemsAdapter adapter) {
        super(adapter, "Acc1164");
    }
}
