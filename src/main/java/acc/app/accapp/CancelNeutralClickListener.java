/*
 * Dialog button handler whose click does nothing; SettingsActivity uses it for the save prompt's
 * cancel button.
 */
package acc.app.accapp;

import android.content.DialogInterface;

public final class CancelNeutralClickListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) { 
    }
}
