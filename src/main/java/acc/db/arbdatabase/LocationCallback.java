/*
 * Receives a location result for a LocationHelper. A found location is forwarded to the helper's
 * listener when one is set, and a null result shows a not-found message instead.
 */
package acc.db.arbdatabase;

import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbLocation;

import com.taldavik.delivery.R;

public final class LocationCallback implements ArbLocation.OnLocation {
	public final LocationHelper owner;

	public LocationCallback(LocationHelper owner) {
		this.owner = owner;
	}

	@Override
	public void onLocation(ArbClass.ArbTLocation loc) {
		if (loc != null) {
			if (owner.getListener() != null) owner.getListener().onLocation(loc);
		} else {
			AppDatabase.showMessage(R.string.not_found);
		}
	}
}
