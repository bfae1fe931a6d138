/*
 * Loads the order list for PosOrder on a background thread. When the database is reachable, it
 * builds a PosOrderAdapter into order.ordersAdapter and posts UpdateOrdersRunnable to the UI
 * thread to attach it; otherwise it shows a connection error. The showWait flag records whether
 * PosOrder.loadOrders opened a wait dialog that must be closed here.
 */
package acc.app.accapp;

import app.main.PosOrderAdapter;

import acc.db.arbdatabase.AppDatabase;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class LoadOrdersThread extends Thread {
    public final PosOrder order;
    public final boolean showWait;

    @Override
    public final void run() {
        boolean activeDialog = this.showWait;
        PosOrder order = this.order;
        try {
            if (AppDatabase.isConnected(order)) {
                order.ordersAdapter =
                    new PosOrderAdapter(order);
                order.runOnUiThread(
                    new UpdateOrdersRunnable(this));
                if (!activeDialog) return;
            } else {
                order.showMes(R.string.meg_error_connecting_database);
                if (activeDialog) order.closeDialogWait(null);
                if (!activeDialog) return;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1224", ex);
        } finally {
            // This runs on success, failure or exception, so an open wait dialog is always closed.
            // It closes right after the UI runnable is posted, which can be before that runnable
            // has run.
            if (activeDialog) order.closeDialogWait(null);
        }
    }

    public LoadOrdersThread(PosOrder order,
        boolean showWait) {
        this.order = order;
        this.showWait = showWait;
    }
}
