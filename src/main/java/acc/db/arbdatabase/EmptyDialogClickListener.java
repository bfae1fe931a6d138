/*
 * A dialog click listener whose click handler does nothing at all.
 */
package acc.db.arbdatabase;

import android.content.DialogInterface;

public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
