/*
 * Copies each location fix's latitude and longitude into the customer card's latitude and
 * longitude edit fields through setDouble2, overwriting whatever they held.
 */
package app.main;

import acc.app.accapp.CardCustomers;
import acc.db.arbdatabase.LocationHelper;

import arb.mhm.arbstandard.ArbClass;

public final class LocationUpdater implements LocationHelper.OnLocationListener {
    public final CardCustomers customers;

    public LocationUpdater(CardCustomers customers) {
        this.customers = customers;
    }

    @Override
    public final void onLocation(ArbClass.ArbTLocation location) {
        customers.latitudeEdit.setDouble2(location.lat);
        customers.longitudeEdit.setDouble2(location.lon);
    }
}
