/*
 * Dialog click listener whose onClick ignores both the dialog and the button index.
 */
package acc.app.accapp;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        //Do Nothing
    }
}
