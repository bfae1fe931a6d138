package acc.db.arbdatabase;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbLocation;

public final class LocationHelper {
    public void requestLocation(final ArbCompatActivity context) {
        try {
            ArbLocation location = new ArbLocation();
            location.setOnLocation(new LocationCallback(this));
            location.setOnPermission(new LocationPermissionCallback());
            location.execute(context);
        } catch (Exception ex) {
            // Failures are ignored
        }
    }

    public interface OnLocationListener {
        void onLocation(ArbClass.ArbTLocation location);
    }

    public OnLocationListener listener;
}
