package acc.db.arbdatabase;

import android.content.DialogInterface;

/**
 * Click listener that performs no action.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {
    /**
     * Passing this instead of null gives a button that only closes the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Intentionally empty: this listener only dismisses the dialog.
    }
}
