/*
 * Opens a map URL on click for a delivery location through ArbInternet, on the stored activity.
 */
package app.main;

import acc.app.accapp.VisitedList;
import acc.db.arbdatabase.ArbBaseActivity;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

public final class MapLinkClickListener implements View.OnClickListener {
    public final String latitude;
    public final String longitude;
    public final String address;
    public final ArbBaseActivity visitedList;

    public MapLinkClickListener(String latVal, String longVal, String orderAddress, VisitedList visitedList) {
        this.latitude = latVal;
        this.longitude = longVal;
        this.address = orderAddress;
        this.visitedList = visitedList;
    }

    @Override
    public final void onClick(View view) {
        String longitude = this.longitude;
        String latitude = this.latitude;
        try {
            // Coordinates are used only when both are non-empty, e.g. "24.7" and "46.6" give
            // q=loc:24.7,46.6. Otherwise the address is appended unchanged.
            String mapURL = !latitude.equals("") && !longitude.equals("") ?
                    "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude :
                    "http://maps.google.com/maps?q=loc:" + address;
            ArbInternet.openURL(this.visitedList, mapURL);
        } catch (Exception e) {
            ArbGlobal.addError("Acc754", e);
        }
    }
}
