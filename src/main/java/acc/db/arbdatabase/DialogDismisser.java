/*
 * Runnable that dismisses the owner's loginDialog when one is set, then hides the keyboard through
 * AppDatabase.restarter; a dismiss failure is logged as DB083, and the keyboard is still hidden.
 */
package acc.db.arbdatabase;

import android.app.Dialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class DialogDismisser implements Runnable {

    public final ActivityHost owner;

    public DialogDismisser(ActivityHost dc) {
        owner    = dc;
    }

    @Override
    public void run() {
        try {
            Dialog loginDialog = owner.loginDialog;
            if (loginDialog != null) loginDialog.dismiss();
        } catch (Exception e) {
            ArbGlobal.addError("DB083", e);
        }

        AppDatabase.restarter.hideKeyboard();

    }

}
