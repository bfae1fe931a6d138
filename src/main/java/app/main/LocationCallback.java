/*
 * On each location fix, creates a VisitLocationUpdater from the location, label and name and
 * starts it; any exception while creating or starting it is logged under Acc753 and not rethrown
 * to the location source.
 */
package app.main;

import acc.app.accapp.VisitedList;
import acc.db.arbdatabase.LocationHelper;

import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class LocationCallback implements LocationHelper.OnLocationListener {
    public final VisitedList list;
    public final String name;
    public final String label;

    public LocationCallback(VisitedList list, String name, String label) {
        this.list = list;
        this.name = name;
        this.label = label;
    }

    @Override
    public final void onLocation(ArbClass.ArbTLocation location) {
        try {
            new VisitLocationUpdater(location, label, name).start();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc753", ex);
        }
    }
}
