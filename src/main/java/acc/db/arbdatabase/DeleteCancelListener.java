/*
 * Dialog button handler that cancels its dialog; the delete confirmation uses it as its cancel
 * button.
 */
package acc.db.arbdatabase;

import android.content.DialogInterface;

public final class DeleteCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
