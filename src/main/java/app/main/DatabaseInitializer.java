/*
 * Refreshes data according to the backend type. For an MSSQL connection it posts a
 * ProcessStartTask to the main activity's UI thread; otherwise it runs a SyncService on the same
 * connection. Failures are logged as Acc528.
 */
package app.main;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.SyncService;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

final public class DatabaseInitializer
{
    public final void refreshDatabase()
    {
        try {
            if(AppDatabase.getSql().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
                AppDatabase.mainActivity.runOnUiThread(new ProcessStartTask(this));
            else {
                SyncService sync = new SyncService(AppDatabase.getSql());
                sync.execute();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc528", ex);
        }
    }
}
