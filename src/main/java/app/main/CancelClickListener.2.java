package app.main;

import android.content.DialogInterface;

/**
 * Cancels the dialog whichever button was pressed, which also fires the dialog's cancel listener
 * if one is set.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which){
        dialog.cancel();
    }
}
