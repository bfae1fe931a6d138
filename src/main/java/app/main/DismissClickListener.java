/*
 * Click listener that dismisses the dialog it holds, whichever view was clicked; unlike
 * CloseClickListener, any exception from dismiss is caught and logged under its error code.
 */
package app.main;

import acc.db.arbdatabase.TitledDialog;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class DismissClickListener implements View.OnClickListener {
    public final TitledDialog dialog;

    public DismissClickListener(TitledDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            ArbGlobal.addError("Acc754", e);
        }
    }
}
