/*
 * Worker thread for the new-fiscal-year path. After a one-second pause it stops when any store
 * holds a negative material balance. Otherwise it runs rebuildDatabase, and on success it marks
 * exportOk and posts RecyclingFinishRunnable to the UI thread.
 */
package acc.app.accapp;

import acc.db.arbdatabase.AppDatabase;

import android.app.Dialog;
import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class RecyclingThread extends Thread {
    public final RecyclingDatabase owner;
    public final ProgressDialog progressDialog;

    public RecyclingThread(RecyclingDatabase recyclingDatabase, ProgressDialog dialog) {
        this.owner = recyclingDatabase;
        this.progressDialog = dialog;
    }

    @Override
    public final void run() {
        RecyclingDatabase owner = this.owner;
        Dialog progressDialog = this.progressDialog;
        try {
            Thread.sleep(1000);
			if (!RecyclingDatabase.checkMaterialBalances(owner)) {
				AppDatabase.showToast(R.string.mes_balances_materials_negative);
				return;
			}
			if (RecyclingDatabase.rebuildDatabase(owner)) {
				owner.exportOk = true;
				owner.runOnUiThread(
						new RecyclingFinishRunnable(this));
			}
        } catch (Exception e) {
            ArbGlobal.addError("Acc351", e);
        } finally {
            // Runs after the early return too, so the wait dialog closes in every outcome.
            progressDialog.cancel();
        }
    }
}
