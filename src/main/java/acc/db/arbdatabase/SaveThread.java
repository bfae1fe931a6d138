/*
 * Runs a record save off the UI thread for a DbRecordEditor. Validation comes first, then the save
 * inside a database transaction, then either closing the editor or starting a ConnectThread
 * follow-up. The constructor flags decide reload, master-save and quit behaviour. The wait dialog
 * is closed whether validation fails, the save succeeds or the save throws.
 */
package acc.db.arbdatabase;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class SaveThread extends Thread {
    public final DbRecordEditor host;
    public final View view;
    public final boolean reloadData;
    public final boolean saveMaster;
    public final boolean quitAfter;

    @Override
    public void run() {
        DbRecordEditor dv = host;
        View vLoad = view;
        boolean isClose = quitAfter;
        boolean isMaster = saveMaster;
        boolean isReload = reloadData;

        // If validation fails the run ends before any transaction is opened, so the wait dialog
        // must be closed here.
        if (!dv.checkBeforeSave(vLoad)) {
            dv.closeDialogWait(vLoad);
            return;
        }

        // Captured before the save so that the rollback branch and ConnectThread both see the
        // pre-save state.
        boolean isNew = dv.currentGuid.equals("00000000-0000-0000-0000-000000000000");
        boolean isSavedOK = false;
        String err = "";
        try {
            AppDatabase.getDatabase().transactionBegin();
            // The transaction is committed whether saveIfAllowed returns true or false; only an
            // exception rolls it back.
            isSavedOK = dv.saveIfAllowed(isReload, isMaster);
            AppDatabase.getDatabase().transactionSuccess();
        } catch (Exception e) {
            isSavedOK = false;
            AppDatabase.getDatabase().transactionRollback();
            err = e.getMessage();
            ArbGlobal.addError("DB317", e, dv.tableName);
            if (isNew) {
                dv.resetIds();
            }
        } finally {
            dv.closeDialogWait(vLoad);
            // Only a successful save closes the editor or starts ConnectThread. Otherwise the
            // caught message is shown, which is empty when saveIfAllowed simply returned false.
            if (isSavedOK) {
                if (isClose) {
                    dv.quit();
                } else {
                    ConnectThread th = new ConnectThread(dv, isNew, isReload, isMaster);
                    th.start();
                }
            } else {
                dv.showMesDialog(R.string.meg_error_saving, err);
            }
        }
    }

    public SaveThread(DbRecordEditor host, View view, boolean reloadData, boolean saveMaster, boolean quitAfter) {
        this.host = host;
        this.view = view;
        this.reloadData = reloadData;
        this.saveMaster = saveMaster;
        this.quitAfter = quitAfter;
    }
}
