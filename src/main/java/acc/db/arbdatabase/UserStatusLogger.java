/*
 * Records a UserStatus row for a card or document. A note is built from the total and the record
 * count, then inserted with a new GUID, the editor's tableName, the current user and the current
 * time. afterSave and FeedbackDelivery both pass straight through to insertUserStatus.
 */
package acc.db.arbdatabase;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import app.main.BillingUtils;
import app.main.QueryHelper;

import com.taldavik.delivery.R;

/** Логгер состояний пользователя */
public class UserStatusLogger extends DbRecordEditor {

    public final void insertUserStatus(int cardNo, String cardGUID, int state, double total, int records) {
        // Without SQLite nothing is written and no error is raised.
        if (!AppSettings.isSqliteAvailable()) return;

        if (AppSettings.isSqliteAvailable()) {

            String notes = "";
            // With total 150.5 and 3 records, the note is the total label, ':', the formatted
            // amount, ' - ', the records label, ':' and 3. With total 0 only the records part
            // remains, and with both at 0 the note stays ''.
            if (total != 0) {
                notes = AppDatabase.getString(R.string.total) + ":" + BillingUtils.formatAmount(total, false);
            }

            if (!notes.equals("")) {
                if (records != 0) notes += " - ";
            }

            if (records != 0) {
                notes =
                        QueryHelper.newBuilder(notes)
                                .append(AppDatabase.getString(R.string.records))
                                .append(":")
                                .append(Integer.toString(records)).toString();
            }

            if (AppSettings.isSqliteAvailable()) {
                try {
                    ArbDbStatement stmt = AppDatabase.getDatabase().compileStatement(
                            " insert into UserStatus " +
                            " (Number, GUID, State, TableID, Notes, CardGUID, UserGUID, ModifiedDate) " +
                            " values "  +
                            " ( ?, ?, ?, ?, ?, ?, ?, ?)");
                    stmt.bindInt(1, cardNo);
                    stmt.bindGuid(2, ArbSQLGlobal.newGuid());
                    stmt.bindInt(3, state);
                    // tableName is inherited from DbRecordEditor and fills the TableID column.
                    stmt.bindStr(4, tableName);
                    stmt.bindStr(5, notes);
                    stmt.bindGuid(6, cardGUID);
                    stmt.bindGuid(7, AppDatabase.currentUserGuid);
                    stmt.bindDateTime(8, AppDatabase.getDateTimeNow());
                    stmt.executeInsert();
                } catch (Exception e) {
                    // Insert failures are logged as DB162 and not rethrown.
                    ArbGlobal.addError("DB162", e);
                }

            }
        }
    }

    /** After a document was saved: its UserStatus row (number, GUID, state, total, line count). */
    public final void afterSave(int number, String guid, int state, double total, int records) {
        insertUserStatus(number, guid, state, total, records);
    }

    /**
     * The int total widens to double, so a total of 0 still leaves the total part out of the note.
     */
    public final void FeedbackDelivery(int number, String guid, int state, int total, int records) {
        insertUserStatus(number, guid, state, total, records);
    }
}
