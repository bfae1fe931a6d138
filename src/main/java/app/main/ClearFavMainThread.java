/*
 * Turns the isFavMain option off on a worker thread, clearing both the in-memory flag and the
 * stored option, and logs any failure as Acc1002.
 */
package app.main;

import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.AppOptions;

import arb.mhm.arbstandard.ArbGlobal;

public final class ClearFavMainThread extends Thread
{
    @Override
    public final void run() {
        try {
            int alertPurchaseId = SettingsActivity.alertPurchaseId;
            AppOptions.isFavMain = false;
            AppOptions.setBoolOption("isFavMain", Boolean.FALSE);
        } catch (Exception error)
        {
            ArbGlobal.addError("Acc1002", error);
        }
    }
}
