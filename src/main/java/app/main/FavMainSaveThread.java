/*
 * Toggles the isFavMain option on a worker thread while a progress dialog is shown: when it is
 * currently off the thread tries to turn it on, and when it is on the thread turns it off. The
 * result is stored and then shown through ShowPartsViewRunnable. Failures log Acc997.
 */
package app.main;

import android.app.Dialog;
import android.app.ProgressDialog;

import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;

import arb.mhm.arbstandard.ArbGlobal;

public final class FavMainSaveThread extends Thread
{
    public final FavoritesClickListener listener;
    public final ProgressDialog progressDialog;

    public FavMainSaveThread(FavoritesClickListener listener, ProgressDialog progressDialog)
    {
        this.listener = listener;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run()
    {
        final Dialog dialog = progressDialog;
        try {
            // Switching on needs a live connection; without one the thread returns early with the
            // option unchanged, and finally still closes the dialog.
            boolean isTableServiceOn = !AppOptions.isFavMain;
            if (isTableServiceOn) {
                if (!AppDatabase.getConnection().checkConnect()) {
                    return;
                }
            }
            FavoritesClickListener listener = this.listener;
            if (isTableServiceOn)
            {
                // If the activity cannot enable it, the option is saved as off instead.
                if (!listener.activity.setFavMain(true))
                {
                    isTableServiceOn = false;
                }
            }
            int alertPurchaseId = SettingsActivity.alertPurchaseId;
            AppOptions.isFavMain = isTableServiceOn;
            AppOptions.setBoolOption("isFavMain", isTableServiceOn);
            // Posted after the option is stored, so the runnable reads the new value.
            listener.activity.runOnUiThread(new ShowPartsViewRunnable(this));
        } catch (Exception error)
        {
            ArbGlobal.addError("Acc997", error);
        } finally
        {
            dialog.cancel();
        }
    }
}
