package acc.db.arbdatabase;

import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbDeveloper;

/**
 * Closes everything unless running in SQL developer mode.
 */
public final class CloseAllListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // In SQL developer mode the button does nothing, so the app stays open.
        if (!ArbDeveloper.isSql) {
            AppDatabase.appRestarter.closeAll();
        }
    }
}
