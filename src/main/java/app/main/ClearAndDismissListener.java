/*
 * On click, calls closeAllPrinters on AppContext.printerManager when it is set, constructs a
 * ResetAction, and then dismisses the given dialog.
 */
package app.main;

import acc.db.arbdatabase.TitledDialog;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class ClearAndDismissListener implements View.OnClickListener {

    public final TitledDialog dialog;

    public ClearAndDismissListener(TitledDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            if (AppContext.printerManager != null){
                AppContext.printerManager.closeAllPrinters();
            }
            new ResetAction();
        } catch (Exception e) {
            ArbGlobal.addError("Acc750", e);
        }
        // This sits outside the try, so the dialog still closes when closing printers or the reset
        // throws.
        this.dialog.dismiss();
    }
}
