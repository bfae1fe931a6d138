/*
 * Background thread that records a visit's location. When the connection check passes and both
 * coordinates are nonzero, it updates the VisitsList row with the given GUID. It sets the notes,
 * the coordinates as text, IsConform to true and ModifiedDate to now.
 */
package app.main;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbGlobal;

import acc.db.arbdatabase.AppDatabase;

public final class VisitLocationUpdater extends Thread {

	public final ArbClass.ArbTLocation location;
	public final String notes;
	public final String guid;

	public VisitLocationUpdater(ArbClass.ArbTLocation location, String notes, String guid) {

		this.location = location;
		this.notes = notes;
		this.guid = guid;
	}

	public final void run() {
		
		try {
			String sql;

			double Latitude = 0;
			double Longitude = 0;

			if (!AppDatabase.getDb().checkConnect()) return;

			if (location != null) {
				Latitude = location.lat;
				Longitude = location.lon;
			}

			// A null location leaves both values at 0, so nothing is written. A point with either
			// coordinate exactly 0 is also skipped.
			if ((Latitude != 0) && (Longitude != 0)) { 
			
				sql = " update VisitsList set " +
						" Notes = ?, Latitude = ?, Longitude = ?," +
						" IsConform = ?, ModifiedDate = ? " +
						" where GUID = ?";

				ArbDbStatement Realesed = AppDatabase.getDb().compileStatement(sql);

				Realesed.bindStr(1, notes);
				Realesed.bindStr(2, Double.toString(Latitude));
				Realesed.bindStr(3, Double.toString(Longitude));
				Realesed.bindBool(4, true);
				Realesed.bindDateTime(5, AppDatabase.getDateTimeNow());
				Realesed.bindGuid(6, guid);

				Realesed.executeInsert();

			}

		} catch (Exception e) {
			ArbGlobal.addError("Acc753", e);
		}
	}

}
