/*
 * Dialog button handler that asks AppDatabase.appRestarter to show the settings folder for the
 * activity given at construction.
 */
package acc.db.arbdatabase;

import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Shows the settings folder.
 */
public final class ShowSettingsFolderListener implements DialogInterface.OnClickListener {
    public final ArbBaseActivity activity;

    public ShowSettingsFolderListener(ArbBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            AppDatabase.appRestarter.showSettingFolder(activity);
        } catch (Exception e) {
            // Errors from showing the folder are logged under DB396 instead of escaping the click
            // handler.
            ArbGlobal.addError("DB396", e);
        }
    }
}
