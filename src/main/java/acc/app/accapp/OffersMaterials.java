/*
 * Holds the offer parent GUIDs tied to one pattern. refresh replaces the list from
 * OffersFormSource. refreshOffers runs DbUpdater.removeUnusedOffers first, so the list is read
 * only after that update.
 */
package acc.app.accapp;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.DbUpdater;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * The offers on materials that the POS applies: the GUIDs of the offer forms linked to the current
 * POS pattern. refresh reads them again; refreshOffers first links offers that have no pattern yet
 * to every visible pattern (DbUpdater.removeUnusedOffers) and then reads them.
 */
public class OffersMaterials {

	public String patternGuid = "00000000-0000-0000-0000-000000000000";
	public final ArrayList<String> offerGuids = new ArrayList<String>();

	public OffersMaterials(String patternGuid) {
		// The constructor argument replaces the field's initial value.
		this.patternGuid = patternGuid;
	}

	public void refresh() {
		ArbDbCursor cursor = null;
		try {
			// The list is cleared before the query, so a failed read leaves it empty or holding
			// only the rows read before the error.
			offerGuids.clear();
			cursor = AppDatabase.getDatabase().rawQuery(" select ParentGUID from OffersFormSource where PatternGUID = ? ",
					patternGuid);
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
				offerGuids.add(cursor.getGuid("ParentGUID"));
		} catch (Exception e) {
			ArbGlobal.addError("Acc1701", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public void refreshOffers() {
		DbUpdater.removeUnusedOffers();
		refresh();
	}
}
