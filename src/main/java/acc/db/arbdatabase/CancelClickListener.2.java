package acc.db.arbdatabase;

import android.content.DialogInterface;

/**
 * Cancels the dialog, which also runs its cancel listener, unlike a plain dismiss.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    public CancelClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
