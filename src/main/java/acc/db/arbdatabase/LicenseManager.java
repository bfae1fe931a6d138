/*
 * Static entry points for the licence checks, each passing straight to ProcessorState or combining
 * its result with the account mode.
 */
package acc.db.arbdatabase;

import android.content.Context;

import app.main.AppContext;
import app.main.BillingUtils;

/**
 * The licence check under the name the screens use; the check itself is ProcessorState's. No key is
 * made here and nothing passes without a key that validateLicenseKey accepts, so an install without
 * one runs unlicensed.
 */
public final class LicenseManager extends ProcessorState {

	/** The state of the entered key (the same object as licenseState unless a failed reload replaced it). */
	public static final LicenseState current = licenseState, instance = licenseState;

	/**
	 * The class is only static members, so no instance is ever made.
	 */
	private LicenseManager() {
	}

	public static String getDeviceId(Context c) {
		// The id the screens show and send with a key is the encrypted device id, not the raw one.
		return getEncryptedDeviceId(c);
	}

	/** Checks an entered key against this device; true only for a key the check accepts. */
	public static boolean isLicensedKey(String key, String deviceId) {
		return validateLicenseKey(key, deviceId);
	}

	/** Server features stay off without a licence. */
	public static boolean isRestricted() {
		return isUnlicensed();
	}

	/** The activation register (activation edition) needs a valid licence. */
	public static boolean canUseRegister() {
		// Both checks must hold: the account mode must match, and the install must be licensed.
		// Being licensed in any other mode still returns false.
		return BillingUtils.accountMode == 15 && !isUnlicensed();
	}
}
