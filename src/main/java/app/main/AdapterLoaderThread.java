/*
 * Builds a ReconciliationBalanceAdapter for the given GUID on this background thread and stores it
 * in the screen's layoutKind field. It then posts a Runnable that attaches that adapter to
 * treeList on the UI thread. The progress dialog is cancelled in finally, whether construction
 * succeeds or throws.
 */
package app.main;

import acc.app.accapp.ReconciliationBalance;

import android.app.Dialog;
import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class AdapterLoaderThread extends Thread {
    public final ReconciliationBalance balance;
    public final String guid;
    public final ProgressDialog dialog;

    public AdapterLoaderThread(ReconciliationBalance balance, String guid,
                               String strFinYearGUID, ProgressDialog dialog) {
        this.balance = balance;
        this.guid = guid;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        Dialog dialog = this.dialog;
        ReconciliationBalance balance = this.balance;
        try {
            balance.layoutKind = new ReconciliationBalanceAdapter(balance,
                    balance.treeList, guid);
            // The list may only be touched on the UI thread, so the Runnable reads layoutKind back
            // from the screen. The dialog is cancelled right after posting, possibly before the
            // adapter is attached.
            balance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReconciliationBalance balance = AdapterLoaderThread.this.balance;
                    try {
                        balance.treeList.setAdapter(balance.layoutKind);
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc805", e);
                    }
                }
            });
        } catch (Exception e) {
            ArbGlobal.addError("Acc1177", e);
        } finally {
            dialog.cancel();
        }
    }
}
