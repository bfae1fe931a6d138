package acc.db.arbdatabase;

import android.content.DialogInterface;

/**
 * Click listener that does nothing.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {
    /**
     * Used for Cancel, so the dialog simply closes.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // intentionally blank
    }
}
