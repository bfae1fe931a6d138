/*
 * Background thread that saves a DbRecordEditor's record inside a database transaction, after
 * checkBeforeSave allows it. insert2 runs between transactionBegin and transactionSuccess. On an
 * exception it rolls back, logs DB205, calls handleSaveError and resets the editor's ids. Either
 * way it reports the outcome and closes the wait dialog, and only on success does it call
 * closeIfFinishing.
 */
package acc.db.arbdatabase;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class SaveThread2 extends Thread {
    public final DbRecordEditor dialog;
    public final View view;
    public final boolean showResult;
    public final boolean refresh;

    /**
     * The only constructor fixes view to null and both showResult and refresh to true.
     */
    public SaveThread2(DbRecordEditor dialog) {
        super();
        this.dialog = dialog;
        this.view = null;
        this.showResult = true;
        this.refresh = true;
    }

    @Override
    public final void run() {

        boolean refresh = this.refresh;
        boolean showResult = this.showResult;
        DbRecordEditor dialog = this.dialog;
        View view = this.view;
        // A failed pre-check closes the wait dialog and shows no save message.
        if (!dialog.checkBeforeSave(view)) {
            dialog.closeDialogWait(view);
            return;
        }
        boolean success = false;
        String errorText = "";
        try {
            AppDatabase.getDb().transactionBegin();
            success = dialog.insert2(showResult, refresh);
            // A false result from insert2 still reaches transactionSuccess but leads to the error
            // message below with empty text.
            AppDatabase.getDb().transactionSuccess();
        } catch (Exception e) {
            success = false;
            AppDatabase.getDb().transactionRollback();
            ArbGlobal.addError("DB205", e);
            errorText = e.getMessage();
            AppDatabase.handleSaveError(dialog);
            dialog.resetIds();
        } finally {
            if (success) {
                dialog.onSubmitAccepted(showResult, refresh);
            } else {
                dialog.showMesDialog(R.string.meg_error_saving, errorText);
            }
            dialog.closeDialogWait(view);
            if (success) {
                DbRecordEditor.closeIfFinishing(dialog);
            }
        }
    }
}
