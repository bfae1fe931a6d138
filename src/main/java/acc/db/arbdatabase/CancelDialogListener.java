/*
 * Dialog button handler that cancels its dialog, whichever button was pressed.
 */
package acc.db.arbdatabase;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
