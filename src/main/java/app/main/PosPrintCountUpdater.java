/*
 * Raises the Printer count of POS items on a background thread and refreshes the print dialog.
 * Without a database connection it shows an error instead; the finally block closes the wait
 * dialog in every case.
 */
package app.main;

import acc.db.arbdatabase.AppDatabase;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class PosPrintCountUpdater extends Thread {
    public final PrintDialogActivity dialog;
    public PosPrintCountUpdater(PrintDialogActivity dialog){
        this.dialog = dialog;
    }
    @Override
    public final void run() {
        try {
             
            if (AppDatabase.isConnected(dialog)) {
                String guid = dialog.printAdapter.getSelectedGuid();
                // The fixed guid constant selects the bulk branch: every guid from
                // getUnprintedGuids is counted and onPrintStateChanged(true) is called. Any other
                // guid counts only that item and reloads the list for the adapter's parentGuid.
                if (guid.equals("00000000-0000-0000-0000-000000000000")) {
                    String sql = " update PosItems set "
                            + " Printer = Printer + 1 "
                            + " where GUID in (" + dialog.printAdapter.getUnprintedGuids() + ")";
                    AppDatabase.getDatabase().execSQL(sql);
                    dialog.onPrintStateChanged(true);
                } else {
                    String sql = " update PosItems set "
                            + " Printer = Printer + 1 "
                            + " where GUID = '" + guid.replace("'", "''") + "'";
                    AppDatabase.getDatabase().execSQL(sql);
                    dialog.loadPrintItems(dialog.printAdapter.parentGuid);
                }
            } else {
                dialog.showMes(R.string.meg_error_connecting_database);
                dialog.closeDialogWait(null);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1222", ex);
        } finally {
            dialog.closeDialogWait(null);
        }
    }
}
