/*
 * Background thread that saves a DbRecordEditor's record inside a database transaction. It runs
 * the editor's pre-save check, commits or rolls back the update, and reports the outcome through
 * the editor. The only constructor fixes silent, check-only mode with no view.
 */
package acc.db.arbdatabase;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class SaveTask extends Thread
{
    public final boolean silent;
    public final boolean checkOnly;
    public final DbRecordEditor owner;
    public final View view;

    public SaveTask(DbRecordEditor host)
    {
        super();
        this.checkOnly = true;
        this.silent = true;
        this.owner = host;
        this.view = null;
    }

    @Override
    public void run()
    {
        boolean saveOK = false;
        String txt = "";
        boolean silent = this.silent;
        boolean checkOnly = this.checkOnly;
        DbRecordEditor owner = this.owner;
        View view = this.view;
        // A failed pre-save check stops before any transaction starts, so only the wait dialog is
        // closed.
        if (!owner.checkBeforeSave(view))
        {
            owner.closeDialogWait(view);
            return;
        }
        try
        {
            AppDatabase.getDatabase().transactionBegin();
            // New-record checking needs both check-only mode and the editor's allowNew; with the
            // constructor's fixed values this equals allowNew.
            boolean checkNo = checkOnly && owner.allowNew;
            saveOK = owner.update(checkNo, silent);
            AppDatabase.getDatabase().transactionSuccess();
        }
        catch (Exception ex)
        {
            saveOK = false;
            AppDatabase.getDatabase().transactionRollback();
            ArbGlobal.addError("DB206", ex);
            txt = ex.getMessage();
            AppDatabase.handleSaveError(owner);
        }
        finally
        {
            // Runs after commit or rollback. txt holds the exception message, or stays empty when
            // update returned false without throwing.
            if (saveOK) owner.onDeleteResult(checkOnly && owner.allowNew, silent);
            else
            {
                owner.showMesDialog(R.string.meg_error_saving, txt);
            }
            owner.closeDialogWait(view);
            // The editor is closed only after a successful save and after its wait dialog is gone.
            if (saveOK) DbRecordEditor.closeIfFinishing(owner);
        }
    }
}
