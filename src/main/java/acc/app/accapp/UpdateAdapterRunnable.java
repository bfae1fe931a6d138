/*
 * UI-thread step posted by LoadThread. It attaches the built BoxAdminAdapter to PosAdmin's
 * listAdmin and replaces the textTitle text with the adapter's summed amount, formatted by
 * BillingUtils. Errors are logged under Acc526, the same code LoadThread uses.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.BoxAdminAdapter;

import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class UpdateAdapterRunnable implements Runnable {
    public final LoadThread loadThread;
    public final BoxAdminAdapter adapter;

    @Override
    public final void run() {
        BoxAdminAdapter adapter = this.adapter;
        LoadThread loadThread = this.loadThread;
        try {
            ListView itemsListView = loadThread.admin.findViewById(R.id.listAdmin);
            itemsListView.setAdapter(adapter);

            TextView totalAmount = loadThread.admin.findViewById(R.id.textTitle);
            // Overwrites the balance label that startSetting placed in textTitle.
            totalAmount.setText(BillingUtils.formatAmount(adapter.sumAmounts(), false));
       } catch (Exception ex) {
            ArbGlobal.addError("Acc526", ex);
       }
    }

    public UpdateAdapterRunnable(LoadThread loadThread, BoxAdminAdapter adapter) {
        this.loadThread = loadThread;
        this.adapter = adapter;
    }
}
