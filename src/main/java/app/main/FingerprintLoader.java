/*
 * Background thread that waits one second, reads the current user's Mac value from the Users table
 * and, when it is non-empty, stores it on the fingerprint screen and refreshes that screen.
 */
package app.main;

import acc.app.accapp.ChangeFingerprint;
import acc.db.arbdatabase.AppDatabase;

import arb.mhm.arbstandard.ArbGlobal;

public final class FingerprintLoader extends Thread {
    public final ChangeFingerprint fingerprint;

    public FingerprintLoader(ChangeFingerprint fingerprint) {
        this.fingerprint = fingerprint;
    }

    @Override
    public void run() {
        try {
            ArbGlobal.sleepThread(1000L);
            String mac = AppDatabase.getDB().getValueStr("Users", "Mac",
                    "GUID = '" + AppDatabase.userGuid + "'",
                    "");
            if (mac.equals("")) {
                return;
            }
            fingerprint.fingerprintMac = mac;
            // refreshState works on the screen, so it is posted to the UI thread instead of being
            // called from this worker thread.
            fingerprint.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fingerprint.refreshState();
                }
            });
        } catch (Exception e) {
            ArbGlobal.addError("Acc1183", e);
        }
    }
}
