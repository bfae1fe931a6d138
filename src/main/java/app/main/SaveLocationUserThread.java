/*
 * Inserts one row into the LocationUser table under a freshly generated GUID. The row holds the
 * coordinates, an integer type, a bill GUID, the current user's GUID and the current time. Call
 * start() to do this on a separate thread; calling run() directly performs the insert on the
 * caller's thread. Failures are logged as Acc753 and not rethrown.
 */
package app.main;

import acc.db.arbdatabase.AppDatabase;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class SaveLocationUserThread extends Thread {
    public final ArbClass.ArbTLocation location;
    public final int type;
    public final String billGuid;

    public SaveLocationUserThread(ArbClass.ArbTLocation _location, int _type, String _billGuid) {
        location = _location;
        type = _type;
        billGuid = _billGuid;
    }

    @Override
    public void run() {
        try {
            double lat = 0.0d;
            double lon = 0.0d;

            if (location != null) {
                lat = location.lat;
                lon = location.lon;
            }

            // A null location leaves both values at 0.0, so nothing is written. A fix with either
            // coordinate exactly 0.0 is also skipped, e.g. lat 0.0 with lon 35.2.
            if (lat != 0.0d && lon != 0.0d) {
                String sql = " insert into LocationUser "
                        + " (GUID, Type, Latitude, Longitude, BillGUID, UserGUID, ModifiedDate) "
                        + " values "
                        + " (?, ?, ?, ?, ?, ?, ?)";

                ArbDbStatement stmt = AppDatabase.getDatabase().compileStatement(sql);
                stmt.bindGuid(1, ArbSQLGlobal.newGuid());
                stmt.bindInt(2, type);
                // Coordinates are stored as text via Double.toString, e.g. 31.5 becomes "31.5".
                stmt.bindStr(3, Double.toString(lat));
                stmt.bindStr(4, Double.toString(lon));
                stmt.bindGuid(5, billGuid);
                stmt.bindGuid(6, AppDatabase.currentUserGuid);
                stmt.bindDateTime(7, AppDatabase.getDateTimeNow());
                stmt.executeInsert();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc753", e);
        }
    }
}
