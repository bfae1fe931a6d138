/*
 * Gets one position per execute call. It checks permission, prefers a cached last position, and
 * otherwise asks the chosen provider for a single update delivered on the main looper. Every path
 * except the missing-permission one ends in answer, which turns the platform Location into
 * ArbClass.ArbTLocation or passes null. Set the listeners before execute, since answer returns
 * silently when no OnLocation is set.
 */
package arb.mhm.arbstandard;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Finds the device's position once. Without the location permission it asks through
 * OnPermission; the position (or null when none is to be had) goes to OnLocation.
 */
public class ArbLocation {

	private OnLocation mOnLocation;
	private OnPermission mOnPermission;

	public interface OnLocation {
		void onLocation(ArbClass.ArbTLocation location);
	}

	public interface OnPermission {
		void onPermission();
	}

	public void setOnLocation(OnLocation pOnLocation) {
		mOnLocation = pOnLocation;
	}

	public void setOnPermission(OnPermission pOnPermission) {
		mOnPermission = pOnPermission;
	}

	private void answer(Location pLocation) {
		if (mOnLocation == null) {
			return;
		}
		if (pLocation == null) {
			mOnLocation.onLocation(null);
			return;
		}
		ArbClass.ArbTLocation loc = new ArbClass.ArbTLocation();
		loc.lat = pLocation.getLatitude();
		loc.lon = pLocation.getLongitude();
		loc.accuracy = pLocation.getAccuracy();
		mOnLocation.onLocation(loc);
	}

	public void execute(Activity pActivity) {
		try {
			// Either permission is enough. Only when both are missing does OnPermission run, and
			// then no position is reported at all.
			if (pActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& pActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				if (mOnPermission != null) {
					mOnPermission.onPermission();
				}
				return;
			}
			final LocationManager manager = (LocationManager) pActivity.getSystemService(Context.LOCATION_SERVICE);
			// GPS is used only with the fine permission and an enabled GPS provider; otherwise the
			// network provider is used, so coarse-only apps always use network.
			String provider = pActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
					: LocationManager.NETWORK_PROVIDER;
			// A cached position is answered at once, however old, and no fresh fix is requested.
			Location last = manager.getLastKnownLocation(provider);
			if (last != null) {
				answer(last);
				return;
			}
			// A disabled provider would never call back, so null is answered now.
			if (!manager.isProviderEnabled(provider)) {
				answer(null);
				return;
			}
			manager.requestSingleUpdate(provider, new LocationListener() {
				public void onLocationChanged(Location location) {
					answer(location);
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onProviderDisabled(String provider) {
					// Turning the provider off while waiting ends the wait with null.
					answer(null);
				}
			}, Looper.getMainLooper());
		} catch (Exception e) {
			ArbGlobal.addError("ArbLocation001", e);
			// Any failure, such as a SecurityException from the manager, still ends with an
			// answer, so the caller is not left waiting.
			answer(null);
		}
	}
}
