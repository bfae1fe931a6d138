/*
 * Background thread that imports permanence records from the given text through a TableCsv on the
 * shared connection, then asks the screen to refresh its permanences. Failures are logged under
 * Acc351, and the progress dialog is cancelled in finally, so it closes whether the import
 * succeeds or fails.
 */
package app.main;

import acc.app.accapp.EmployeePermanence;
import acc.db.arbdatabase.AppGlobal;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class PermanenceThread extends Thread {
    public final String text;
    public final EmployeePermanence screen;
    public final ProgressDialog progress;

    public PermanenceThread(EmployeePermanence screen, String text, ProgressDialog progress) {
        this.screen = screen;
        this.text = text;
        this.progress = progress;
    }

    @Override
    public final void run() {
        try {
            new TableCsv(AppGlobal.getConnection(), "").importPermanences(screen, text);
            // run executes off the UI thread, so the refresh is posted to the screen's UI thread;
            // it is reached only if the import did not throw.
            screen.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    screen.refreshPermanences();
                }
            });
        } catch (Exception ex) {
            ArbGlobal.addError("Acc351", ex);
        } finally {
            progress.cancel();
        }
    }
}
