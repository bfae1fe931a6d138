/*
 * Click listener that closes the TitledDialog it was built with; RecoveryDialogs uses it for its
 * OK button.
 */
package acc.db.arbdatabase;

import android.view.View;

public final class DismissDialogListener implements View.OnClickListener
{
    public final TitledDialog dialog;

    public DismissDialogListener(TitledDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
    }
}
