/*
 * Handles Cancel on the update dialog by closing the owning activity through closeAll.
 */
package app.main;

import android.content.DialogInterface;

public final class UpdateCancelListener implements DialogInterface.OnClickListener {
    public final ShowUpdateDialogRunnable owner;

    public UpdateCancelListener(ShowUpdateDialogRunnable _owner) {
        owner = _owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.closeAll();
    }
}
