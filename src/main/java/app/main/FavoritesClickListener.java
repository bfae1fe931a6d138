/*
 * On each click it shows an indeterminate wait dialog over the main activity and starts
 * FavMainSaveThread with this listener and that dialog, so the work runs off the UI thread. The
 * dialog is handed to the thread rather than dismissed here.
 */
package app.main;

import android.app.ProgressDialog;
import android.view.View;

import acc.db.arbdatabase.AppDatabase;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Switches the main screen between its parts and the user's favourite buttons; the change is
 * saved off the UI thread by FavMainSaveThread.
 */
public final class FavoritesClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public FavoritesClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            // Shown before the thread starts so it is already on screen while the thread works;
            // nothing in this method closes it.
            ProgressDialog progressDialog = ProgressDialog.show(activity, "", AppDatabase.getString(R.string.meg_open_please_wait), true);
            new FavMainSaveThread(this, progressDialog).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1160", e);
        }
    }
}
