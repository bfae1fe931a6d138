/*
 * Records a refresh of one RoleSystem row on a background thread, then reloads the screen's bills.
 * After connecting the database for the RoleSystem screen, it either runs a stored procedure or,
 * on the other database path, inserts or updates the row itself. The progress dialog is cancelled
 * in the finally block, so it closes on every path, including the early return after a failed
 * connection.
 */
package app.main;

import acc.app.accapp.RoleSystem;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.SqlText;

import android.app.ProgressDialog;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class RoleSystemUpdateThread extends Thread {

    public final ProgressDialog progressDialog;
    public final RoleSystem roleSystem;
    public final String guid;

    public RoleSystemUpdateThread(RoleSystem roleSystem, String guid, ProgressDialog progressDialog) {
        this.roleSystem = roleSystem;
        this.guid = guid;
        this.progressDialog = progressDialog;
    }

    /**
     * Quotes a value as a SQL string literal by doubling single quotes; a null becomes the text
     * null inside quotes.
     */
    private static String sqlLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    @Override
    public void run() {
        try {
            if (!AppDatabase.connect(roleSystem)) {
                AppDatabase.showError(R.string.meg_error_connecting_database);
                return;
            }

            // usesStoredProcs alone picks the path: with stored procedures the procedure does all
            // the work, and otherwise the table is written directly.
            boolean isSqlServer = AppOptions.usesStoredProcs();
            String cmd;
            if (isSqlServer) {
                cmd = " exec proUpdateRoleSystem " + SqlText.quoteGuid(guid);
                AppDatabase.getDatabase().execSQL(cmd);
            } else {
                cmd = "GUID = " + sqlLiteral(guid);
                // The count of rows with this GUID decides between insert and update. An insert
                // sets DateTime to now and State to 0, while an update changes only DateTime, so
                // an existing State is kept.
                int count = AppDatabase.getDatabase().getCount("RoleSystem", cmd);
                if (count == 0) {
                    cmd = "insert into RoleSystem "
                            + " (GUID, DateTime, State) "
                            + " values "
                            + " (?, ?, ?)";
                    ArbDbStatement dbStatement = AppDatabase.getDatabase().compileStatement(cmd);
                    dbStatement.bindGuid(1, guid);
                    dbStatement.bindDateTime(2, AppDatabase.getDateTimeNow());
                    dbStatement.bindInt(3, 0);
                    dbStatement.executeInsert();
                } else {
                    cmd = "update RoleSystem set "
                            + " DateTime = ? "
                            + " where GUID = ?";
                    ArbDbStatement dbStatement = AppDatabase.getDatabase().compileStatement(cmd);
                    dbStatement.bindDateTime(1, AppDatabase.getDateTimeNow());
                    dbStatement.bindGuid(2, guid);
                    dbStatement.executeUpdate();
                }
            }

            // Runs only after the write succeeds, because an exception jumps past it to the catch.
            roleSystem.loadBills(false);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc526", ex);
        } finally {
            progressDialog.cancel();
        }
    }
}
