/*
 * Requests the device location through ArbLocation with a location callback and a permission
 * callback, and holds the listener meant to receive the result.
 */
package acc.db.arbdatabase;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbLocation;

public class LocationHelper {
    public void requestLocation(final ArbCompatActivity context) {
        // Any exception during setup or execute is dropped, so the caller gets neither a location
        // nor an error.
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
    /** The same listener under the name the branch card uses; used when listener is not set. */
    public OnLocationListener onLocationListener;

    /** The listener that gets the location. */
    public final OnLocationListener getListener() {
        // When both fields are set, listener wins.
        return listener != null ? listener : onLocationListener;
    }

    public void start(ArbCompatActivity context) {
        requestLocation(context);
    }
}
