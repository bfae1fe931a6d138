/*
 * Orders screen. It lists orders in ordersList and, through the inherited print support, shows the
 * items of a chosen order in the details list. loadOrders can open a wait dialog, then starts
 * LoadOrdersThread, which builds ordersAdapter and hands it to UpdateOrdersRunnable on the UI
 * thread. onCreate schedules OrderTimeoutTask once, one second later, while autoRefresh is set;
 * finish clears autoRefresh, and print state changes reload the list.
 */
package acc.app.accapp;

import app.main.OrderTimeoutTask;
import app.main.PosOrderAdapter;
import app.main.PrintDialogActivity;

import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.AppDatabase;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import java.util.Timer;
import java.util.TimerTask;

import com.taldavik.delivery.R;

public class PosOrder extends PrintDialogActivity {
    public static final int EMPTY_FLAG = 0;
    public PosOrderAdapter ordersAdapter;
    public ListView ordersList;
    /**
     * Checked in onCreate before the timer task is scheduled; finish sets it to false.
     */
    public boolean autoRefresh = true;
    /**
     * Reset to 0 by loadOrders and by onPrintStateChanged.
     */
    public int refreshCount = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        try {
            setContentView(com.taldavik.delivery.R.layout.pos_order);
            setLayoutColorAndLang();

            TextView title = findViewById(com.taldavik.delivery.R.id.textTitle);
            title.setOnClickListener(new ArbBaseActivity.ProcessorClickListener());
            title.setOnLongClickListener(new ArbBaseActivity.ProcessorLongClickListener());

            ImageView closeButton = findViewById(com.taldavik.delivery.R.id.imageMenu);
            closeButton.setOnClickListener(new FinishClickListener());

            ImageView reloadButton = findViewById(com.taldavik.delivery.R.id.imageRefresh);
            reloadButton.setOnClickListener(new ReloadClickListener());

            ordersList = findViewById(com.taldavik.delivery.R.id.listOrders);
            // A failure wiring the details list, the print button or the hidden total is logged as
            // Acc298 and does not stop the order load or the title setup.
            try {
                listView2 = findViewById(com.taldavik.delivery.R.id.listDetails);
                listView2.setAdapter(printAdapter);
                Button butEndOrder = findViewById(com.taldavik.delivery.R.id.butEndOrder);
                butEndOrder.setOnClickListener(new PrintClickListener());

                View layoutTotal = findViewById(com.taldavik.delivery.R.id.layoutTotal);
                layoutTotal.setVisibility(View.GONE);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc298", ex);
            }
            // The first load opens a wait dialog, which LoadOrdersThread closes.
            loadOrders(true);

            if (autoRefresh) {
                // Created in onCreate, on the UI thread, so the Handler is bound to the main
                // looper and OrderTimeoutTask can post UI work through it.
                final Handler handler = new Handler();
                Timer timer = new Timer();
                TimerTask doAsynchronousTask = new OrderTimeoutTask(
                    this, handler);
                // This is a single run after a 1000 ms delay, not a repeating schedule.
                timer.schedule(doAsynchronousTask, 1000L);
            }

            String title2 = getLang(
                com.taldavik.delivery.R.string.orders_screen);
            String defaultPart = SettingsActivity.partDefault;
            // an all-zero GUID means no part is selected
            if (!defaultPart.equals("00000000-0000-0000-0000-000000000000")) {
                // Looks up the selected part's name in Parts, so the title reads as the
                // orders-screen text, then " / ", then the part name.
                String partTitle = AppDatabase.getDatabase().getValueStr("Parts",
                    AppDatabase.getNameField(), "GUID = '" + defaultPart + "'", "");

                title2 += (" / " + partTitle);
            }
            title.setText(title2);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1223", ex);
        }
    }

    public final class FinishClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            PosOrder.this.finish();
        }
    }

    public final class ReloadClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            PosOrder.this.loadOrders(true);
        }
    }

    @Override
    public final void finish() {
        // autoRefresh is cleared before the base finish.
        autoRefresh = false;
        super.finish();
    }

    @Override
    public final void onPrintStateChanged(final boolean canActive) {
        refreshCount = 0;
        // Posting to the UI thread lets loadOrders show the wait dialog and start the load from
        // the main thread, whatever thread reports the change.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    loadOrders(canActive);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc270", ex);
                }
            }
        });
    }
    public final void loadOrders(boolean activeDialog) {
        refreshCount = 0;
        // The dialog is shown before the thread starts; the same flag tells LoadOrdersThread to
        // close it and tells UpdateOrdersRunnable to refresh the list instead of reselecting a
        // row.
        if (activeDialog) showDialogWait(com.taldavik.delivery.R.string.sync_please_wait);
        (new LoadOrdersThread(this, activeDialog)).start();
    }

    /** Shows the items of the order guid in the details list (the all-zero GUID empties it). */
    public final void loadOrder(String guid) {
        loadPrintItems(guid);
    }

    /** A tapped order: its items go to the details list. */
    public final void showDetails(String guid) {
        // Does the same as loadOrder: both fill the details list through loadPrintItems.
        loadPrintItems(guid);
    }
}
