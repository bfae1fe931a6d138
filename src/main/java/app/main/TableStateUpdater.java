/*
 * Applies the loaded rows and a total worked out elsewhere to MapTable's views. Because it touches
 * widgets, it must run on the UI thread.
 */
package app.main;

import acc.app.accapp.MapTable;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * After the tables were loaded: shows them in the list and the open bills' total in the title.
 */
public final class TableStateUpdater implements Runnable {
    public final MapTable activity;
    public final double total;

    public TableStateUpdater(MapTable activity, double total) {
        this.activity = activity;
        this.total = total;
    }

    @Override
    public void run() {
        try {
            activity.tableList.setAdapter(activity.loader);
            activity.loader.notifyDataSetChanged();
            // The title view may be absent; then only the list is refreshed.
            if (activity.titleView != null) {
                String title = activity.getLang(R.string.state_tables);
                // A zero total leaves the plain label. Any other total, negative included, adds a
                // colon and the formatted amount.
                if (total != 0) title += ": " + BillingUtils.formatAmount(total, false);
                activity.titleView.setText(title);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1183", e);
        }
    }
}
