package acc.app.accapp;

import android.content.DialogInterface;

/**
 * OnClickListener that does nothing.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {
    /**
     * Shared empty handler; the dialog dismisses itself after the button press.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel button - do nothing
    }
}
