package app.main;

import android.content.DialogInterface;
import android.view.View;

import acc.db.arbdatabase.TitledDialog;

/**
 * Cancels the given dialog when the view it is attached to is clicked; as a shared negative-button
 * handler it only cancels the dialog.
 */
public final class CancelDialogListener implements View.OnClickListener, DialogInterface.OnClickListener
{
    public final TitledDialog dialog;

    public CancelDialogListener(TitledDialog dialog)
    {
        this.dialog = dialog;
    }

    public CancelDialogListener()
    {
        this.dialog = null;
    }

    @Override
    public final void onClick(View view) {
        dialog.cancel();
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
