/*
 * Dialog button handler with an empty body, so pressing the button runs no code.
 */
package acc.db.arbdatabase;

import android.content.DialogInterface;

public final class EmptyDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
