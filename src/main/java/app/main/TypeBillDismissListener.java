/*
 * Dismiss listener whose onDismiss body is empty, so dismissal does nothing.
 */
package app.main;

import android.content.DialogInterface;

public final class TypeBillDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialog) {
    }
}
