/*
 * Records a phone call in the background: run inserts one CallLog row with a new GUID, the given
 * phone, the current branch GUID and the current date-time. It skips the insert when the database
 * check fails and logs any error under Acc1141.
 */
package app.main;

import acc.db.arbdatabase.AppDatabase;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public final class CallLogThread extends Thread {
    public final String phone;

    public CallLogThread(String str) {
        phone = str;
    }

    public void run() {
        try {
            if (!AppDatabase.getDatabase().checkConnect()) {
                return;
            }

            ArbDbStatement statement = AppDatabase.getDatabase().compileStatement(" insert into CallLog  (GUID, Phone, BranchGUID, DateTime) values (?, ?, ?, ?) ");
            statement.bindGuid(1, ArbSQLGlobal.newGuid());
            statement.bindStr(2, phone);
            statement.bindGuid(3, AppDatabase.branch.guid);
            statement.bindDateTime(4, AppDatabase.getDateTimeNow());
            statement.executeInsert();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc1141", ex);
        }
    }
}
