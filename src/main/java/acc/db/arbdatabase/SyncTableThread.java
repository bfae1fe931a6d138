/*
 * Runs on its own thread. When an offline database is open and values holds at least one GUID, it
 * pushes those rows of table from the main database through TableSyncer.syncTable in incremental
 * mode, so only missing or changed rows are rewritten. Failures are logged, and the progress
 * dialog is dismissed in every case.
 */
package acc.db.arbdatabase;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * After a card on the server database was closed, copies its saved rows (GUIDs in values, as
 * addQuotedValue collected them) into the offline copy when one is open, then closes the progress.
 */
public final class SyncTableThread extends Thread {
    public final String table;
    public final DbRecordEditor owner;
    public final String values;
    public final ProgressDialog progress;

    public SyncTableThread(String table, DbRecordEditor owner, String values, ProgressDialog progress) {
        this.table = table;
        this.owner = owner;
        this.values = values;
        this.progress = progress;
    }

    @Override
    public void run() {
        try {
            // An empty values string would build "GUID in ()", so the sync is skipped instead.
            if (AppDatabase.syncDb != null && !values.equals("")) {
                TableSyncer syncer = new TableSyncer(AppDatabase.getDatabase(), AppDatabase.syncDb);
                syncer.syncTable(table, "GUID in (" + values + ")", true, false);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB194", e);
        } finally {
            try {
                progress.dismiss();
            } catch (Exception e) {
                ArbGlobal.addError("DB195", e);
            }
        }
    }
}
