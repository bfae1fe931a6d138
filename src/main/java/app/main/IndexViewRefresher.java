package app.main;

import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.AppOptions;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Saves SettingsActivity.indexViewRest as a per-user option off the UI thread. A failure is only logged.
 */
public final class IndexViewRefresher extends Thread {

    @Override
    public final void run() {
        try {
            AppOptions.setIntOptionForUser("indexViewRest", SettingsActivity.indexViewRest);
        }
        catch (Exception ex) {
            ArbGlobal.addError("Acc934", ex);
        }
    }

}
