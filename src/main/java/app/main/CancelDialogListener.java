package app.main;

import android.view.View;

import acc.db.arbdatabase.TitledDialog;

/**
 * Cancels the given dialog when the view it is attached to is clicked.
 */
public final class CancelDialogListener implements View.OnClickListener
{
    public final TitledDialog dialog;

    public CancelDialogListener(TitledDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.cancel();
    }
}
