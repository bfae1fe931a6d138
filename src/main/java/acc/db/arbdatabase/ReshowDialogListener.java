package acc.db.arbdatabase;

import android.content.DialogInterface;

/**
 * Shows the dialog again when it is dismissed while still pending.
 */
public final class ReshowDialogListener implements DialogInterface.OnDismissListener {
    /**
     * Owner's loginPending flag and loginDialog decide whether the dialog comes back.
     */
    public final ActivityHost owner;

    public ReshowDialogListener(ActivityHost owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // While the login is pending, closing the dialog shows it again. Clear the flag first to
        // let it close.
        if (owner.loginPending) {
            owner.loginDialog.show();
        }
    }
}
