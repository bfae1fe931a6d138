package app.main;

import android.content.DialogInterface;

/**
 * Shared negative-button handler that only cancels the dialog.
 */
public final class CancelDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }

}
