/*
 * Loads the balance data for PosAdmin on a background thread. It builds a sales summary through
 * BillingUtils, wraps its lines in a BoxAdminAdapter and posts UpdateAdapterRunnable to the UI
 * thread to display it. The ProgressDialog opened by PosAdmin.loadData is cancelled in finally,
 * even when building the summary throws.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.BoxAdminAdapter;

import acc.db.arbdatabase.ItemAmount;

import android.app.Dialog;
import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class LoadThread extends Thread {
    public final PosAdmin admin;
    public final ProgressDialog dialog;

    public LoadThread(PosAdmin admin, ProgressDialog dialog) {
        this.admin = admin;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        PosAdmin admin = this.admin;
        Dialog dialog = this.dialog;

        try {
            ItemAmount summary = BillingUtils.buildSalesSummary();

            BoxAdminAdapter adapter = new BoxAdminAdapter(admin, summary.lines);
            admin.runOnUiThread(new UpdateAdapterRunnable(this, adapter));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc526", ex);
        } finally {
            dialog.cancel();
        }
    }
}
