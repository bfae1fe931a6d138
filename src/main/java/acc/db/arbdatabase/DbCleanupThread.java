/*
 * Runs on a worker thread behind a progress dialog. When the database connection answers and is
 * MSSQL, it has DatabaseRepair load report files for a fixed list of categories. The progress
 * dialog is then dismissed in every case, including a failed connection check and an exception.
 */
package acc.db.arbdatabase;

import android.app.Dialog;
import android.app.ProgressDialog;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class DbCleanupThread extends Thread {
    public final DatabaseRepair owner;
    public final ProgressDialog progress;

    public DbCleanupThread(DatabaseRepair dialog, ProgressDialog progress) {
        this.owner = dialog;
        this.progress = progress;
    }

    @Override
    public final void run() {
        Dialog dialog = this.progress;
        DatabaseRepair owner = this.owner;
        try {
            // A failed connection check returns at once, but the finally block still dismisses the
            // dialog.
            if (!AppDatabase.getDatabase().checkConnect()) {
                return;
            }
            // Other server types skip loading entirely, and the dialog closes straight away.
            if (AppDatabase.connectionInfo.type == ArbSQLClass.TypeSQL.MSSQL) {
                DatabaseRepair.loadReportFiles(owner, "Bill");
                DatabaseRepair.loadReportFiles(owner, "Bond");
                DatabaseRepair.loadReportFiles(owner, "EntryBonds");
                DatabaseRepair.loadReportFiles(owner, "ListMaterials");
                DatabaseRepair.loadReportFiles(owner, "Migrate");
                DatabaseRepair.loadReportFiles(owner, "MovementFund");
                DatabaseRepair.loadReportFiles(owner, "Order");
                DatabaseRepair.loadReportFiles(owner, "Pos");
                DatabaseRepair.loadReportFiles(owner, "RemoteSystem");
                DatabaseRepair.loadReportFiles(owner, "ReportGeneral");
                DatabaseRepair.loadReportFiles(owner, "TransferOperation");
                DatabaseRepair.loadReportFiles(owner, "Barcode");
                // Adds a one-second wait after the last category before the dialog is dismissed.
                Thread.sleep(1000L);
            }
        } catch (Exception e) {
            // One failing category aborts the rest of the list; the error is logged under this
            // code.
            ArbGlobal.addError("DB316", e);
        } finally {
            dialog.dismiss();
        }
    }
}
