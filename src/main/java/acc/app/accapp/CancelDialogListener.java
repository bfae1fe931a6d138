/*
 * Empty dialog button handler, so pressing the button only closes the dialog.
 */
package acc.app.accapp;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int id) {
    }
}
