package acc.db.arbdatabase;

import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbGlobal;

/** OK of the failed-sync prompt: the app starts again, as the message asks. */
public final class SyncErrorOkListener implements DialogInterface.OnClickListener {
    /**
     * Click handler of the failed-sync prompt. It restarts the app and, when the restart throws,
     * only logs the error.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // A restart failure is logged, not thrown, so the click handler never crashes.
            AppDatabase.appRestarter.restartApp();
        } catch (Exception e) {
            ArbGlobal.addError("DB401", e);
        }
    }
}
