/*
 * When location access needs permission, asks the app restarter to request coarse location
 * permission; it holds no state.
 */
package acc.db.arbdatabase;

import arb.mhm.arbstandard.ArbLocation;

public final class LocationPermissionCallback implements ArbLocation.OnPermission {
    public LocationPermissionCallback() {
    }

    @Override
    public void onPermission() {
        AppDatabase.restarter.permissionACCESS_COARSE_LOCATION();
    }
}
