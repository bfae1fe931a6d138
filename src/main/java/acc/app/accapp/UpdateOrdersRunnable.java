/*
 * UI-thread step posted by LoadOrdersThread. It attaches order.ordersAdapter to the orders list,
 * then either refreshes the list or reselects the current row. It plays the sms sound whenever the
 * adapter reports overdue orders.
 */
package acc.app.accapp;

import app.main.ListRefreshRunnable;
import app.main.PosOrderAdapter;
import app.main.SelectCurrentRowTask;

import android.media.MediaPlayer;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class UpdateOrdersRunnable implements Runnable {
    public final LoadOrdersThread loadOrdersThread;

    @Override
    public final void run() {
        LoadOrdersThread loadOrdersThread = this.loadOrdersThread;
        PosOrder order = null;
        try {
            order = loadOrdersThread.order;
            order.ordersList.setAdapter(order.ordersAdapter);
            // showWait is true for loads started with a wait dialog, such as the first load and
            // the reload button; those get a full list refresh.
            if (loadOrdersThread.showWait) {
                PosOrderAdapter adapter = loadOrdersThread.order.ordersAdapter;
                // Posted again rather than run inline, so the refresh runs only after this
                // runnable has returned.
                adapter.activity.runOnUiThread(new ListRefreshRunnable(adapter));
            } else {
                PosOrderAdapter adapter = loadOrdersThread.order.ordersAdapter;
                // For silent loads, row selection is skipped when the adapter holds no orders, for
                // example when the list is empty.
                if (adapter.count != 0) {
                    adapter.activity.runOnUiThread(new SelectCurrentRowTask(adapter));
                }
            }
            PosOrder currentOrder = loadOrdersThread.order;
            // The sound plays on every load where any order is overdue, silent loads included.
            if (currentOrder.ordersAdapter.hasOverdue) {
                MediaPlayer mp = MediaPlayer.create(currentOrder,
                    R.raw.sms);
                // Each load creates a new player, which releases itself once playback completes.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.release();
                    }
                });
                mp.start();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc270", ex);
        }
    }

    public UpdateOrdersRunnable(LoadOrdersThread loadOrdersThread) {
        this.loadOrdersThread = loadOrdersThread;
    }
}
