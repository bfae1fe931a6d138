/*
 * Searches for a printer address in the background. An IpScanner is built, exposed through
 * printers.activeTask, and given a callback that shows each tested address in serverEdit. When
 * findFreeIp returns, serverEdit gets the found address or an empty text, is re-enabled, and the
 * progress bar is hidden.
 */
package app.main;

import acc.app.accapp.CardPrinters;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.IpScanner;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class IpLookupThread extends Thread {
    public final CardPrinters printers;
    public IpLookupThread(CardPrinters printers) {
        this.printers = printers;
    }

    @Override
    public final void run() {
        try {
            IpScanner scanner = new IpScanner(9100);
            printers.activeTask = scanner;
            scanner.listener = new IpScanner.IpCallback() {
                @Override
                public final void onAddressTested(final String s) {
                    // Each text change is posted through AppDatabase.currentActivity's UI thread,
                    // so serverEdit is only touched there; s is final so the posted task can read
                    // it.
                    AppDatabase.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            printers.serverEdit.setText(s);
                        }
                    });
                }
            };
            final String ip = scanner.findFreeIp();
            if (ip.equals(""))
            {
                AppDatabase.showMessage(R.string.meg_not_found_server);
                AppDatabase.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        printers.serverEdit.setText("");
                        printers.serverEdit.setEnabled(true);
                        printers.progressBar.setVisibility(View.GONE);
                    }
                });
            }
            else {
                ArbGlobal.addMes("ip: " + ip);
                AppDatabase.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        printers.serverEdit.setText(ip);
                        printers.serverEdit.setEnabled(true);
                        printers.progressBar.setVisibility(View.GONE);
                    }
                });
            }
        } catch (Exception ex) {
            // On an exception the error is only logged as Acc315, and none of the UI updates above
            // are posted.
            ArbGlobal.addError("Acc315", ex);
        }
    }
}
