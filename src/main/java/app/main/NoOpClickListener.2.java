package app.main;

import android.content.DialogInterface;

/**
 * Does nothing on click, for dialog buttons that need no action of their own.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // intentionally empty
    }
}
