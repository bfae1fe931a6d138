/*
 * Saves a TransferOperation off the UI thread inside one database transaction, then prints and
 * reloads on success. run checks canSave, opens the connection, begins a transaction, treats a
 * read-only record or a successful saveIfAllowed as success, and commits. An exception rolls back
 * and reopens the connection. Every path ends with closeDialogWait.
 */
package app.main;

import acc.app.accapp.TransferOperation;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class TransferSaveThread extends Thread {
    public final boolean printAfter;
    public final TransferOperation operation;
    public final View view;
    public final boolean reloadOnSuccess;

    public TransferSaveThread(TransferOperation operation, View view, boolean flag) {
        this.operation = operation;
        this.view = view;
        // reloadOnSuccess is fixed to false here, and that value is what printTicket receives.
        reloadOnSuccess = false;
        printAfter = flag;
    }

    public void run() {
        boolean printAfter = this.printAfter;
        boolean reloadOnSuccess = this.reloadOnSuccess;
        TransferOperation transfer = operation;
        View view = this.view;
        boolean success = false;

        if(!transfer.canSave(view)) {
            transfer.closeDialogWait(view);
            return;
        }

        // The current guid and id are taken before saving and read again after success, so the
        // reload uses the values present after saving.
        String guid = transfer.currentGuid;
        int id = transfer.currentId;

        try {
            if (!AppDatabase.openConnection(transfer)) {
                transfer.closeDialogWait(view);
                transfer.showMes(R.string.meg_error_saving);
                return;
            }

            AppDatabase.getDatabase().transactionBegin();
            if (transfer.isReadOnly() || transfer.saveIfAllowed(false, false)) {
                guid = transfer.currentGuid;
                id = transfer.currentId;
                success = true;
            }
            AppDatabase.getDatabase().transactionSuccess();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc419", ex);
            AppDatabase.getDatabase().transactionRollback();
            AppDatabase.openConnection(transfer);
        } finally {
            if (success) {
                transfer.printTicket(reloadOnSuccess, AppDatabase.branchGuid, printAfter, TransferOperation.buildTitlePreview(transfer));
                // With kitchen printing on, the screen is closed after saving; otherwise the saved
                // record is reloaded by id and guid. reloadData runs in both cases.
                if (AppOptions.isKitchenPrint) {
                    transfer.closeAfterSave();
                } else {
                    transfer.loadRecordFromId(id, guid);
                }
                transfer.reloadData();
            }
            transfer.closeDialogWait(view);
        }
    }
}
