/*
 * Worker thread that runs RecyclingDatabase.exportDatabase away from the UI thread. Only when that
 * returns true does it hand the finish step to RebuildFinishRunnable on the UI thread.
 */
package acc.app.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbConst;
import arb.mhm.arbstandard.ArbGlobal;

public final class RebuildThread extends Thread {
    public final RecyclingDatabase owner;
    public final ProgressDialog progressDialog;

    public RebuildThread(RecyclingDatabase recyclingDatabase, ProgressDialog dialog) {
        this.owner = recyclingDatabase;
        this.progressDialog = dialog;
    }

    @Override
    public final void run() {
        RecyclingDatabase owner = this.owner;
        Dialog progressDialog = this.progressDialog;
        try {
            ArbConst.maxMessage = 500000;
            if (RecyclingDatabase.exportDatabase(owner)) {
                owner.runOnUiThread(new RebuildFinishRunnable(this));
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc351", e);
        } finally {
            // Cancelled in every case, including a false result or an exception, so the wait
            // dialog always closes.
            progressDialog.cancel();
        }
    }
}
