/*
 * Dismiss handler with an empty body; closing the dialog runs nothing extra.
 */
package app.main;

import android.content.DialogInterface;

public final class NoOpDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public final void onDismiss(DialogInterface dialog) {
    }
}
