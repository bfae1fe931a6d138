/*
 * Scans for a free address on a worker thread, starting at startHost, and reports progress to
 * DatabaseDialog. The scanner is stored in owner.ipScanner so the dialog can reach the running
 * scan. Every view change goes through runOnUiThread, because this code runs off the UI thread.
 * Each tested address is shown in serverEdit. When the scan ends, serverEdit receives either the
 * found address or AppOptions.serverDB; it is then re-enabled and the progress bar is hidden.
 */
package acc.db.arbdatabase;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class IpSearchThread extends Thread {
    public final DatabaseDialog owner;
    public final int startHost;

    public IpSearchThread(DatabaseDialog databaseDialog, int value) {
        this.owner = databaseDialog;
        this.startHost = value;
    }

    @Override
    public final void run() {
        int startHost = this.startHost;
        DatabaseDialog owner = this.owner;
        try {
            ArbGlobal.addMes("searchIP: " + Integer.toString(startHost));
            IpScanner scanner = new IpScanner(startHost);
            // Stored before the scan starts, so the dialog holds the scanner for its whole run.
            owner.ipScanner = scanner;
            scanner.listener = new IpScanner.IpCallback() {
                @Override
                public final void onAddressTested(final String ip) {
                    // Each tested address briefly replaces the server field's text.
                    AppDatabase.activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            owner.serverEdit.setText(ip);
                        }
                    });
                }
            };
            final String address = scanner.findFreeIp();
            // An empty result means nothing was found; the field then returns to the configured
            // server instead of the last tested address.
            if (address.equals("")) {
                AppDatabase.showMessage(R.string.meg_not_found_server);
                AppDatabase.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        owner.serverEdit.setText(AppOptions.serverDB);
                        owner.serverEdit.setEnabled(true);
                        owner.progressBar.setVisibility(View.INVISIBLE);
                    }
                });
                return;
            }
            ArbGlobal.addMes("ip: " + address);
            AppDatabase.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    owner.serverEdit.setText(address);
                    owner.serverEdit.setEnabled(true);
                    owner.progressBar.setVisibility(View.INVISIBLE);
                }
            });
        } catch (Exception e) {
            ArbGlobal.addError("DB172", e);
        }
    }
}
