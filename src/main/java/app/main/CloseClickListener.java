/*
 * Click listener that dismisses the dialog it was built with, whichever view is clicked;
 * exceptions are not caught here.
 */
package app.main;

import acc.db.arbdatabase.TitledDialog;

import android.view.View;

public final class CloseClickListener implements View.OnClickListener {
    public final TitledDialog dialog;

    public CloseClickListener(TitledDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
