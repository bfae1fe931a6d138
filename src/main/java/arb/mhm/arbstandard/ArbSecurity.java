/*
 * Reads device identity texts: the ANDROID_ID settings value, optionally shown as a toast, and a
 * one-line description of maker, model and release.
 */
package arb.mhm.arbstandard;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Identity of the device. Android no longer hands apps the IMEI or serial number, so the id is
 * the device's ANDROID_ID; when even that cannot be read the text holds "NotAll", which callers
 * test for.
 */
public class ArbSecurity {

	public static String getIMEI(Context pContext) {
		try {
			String id = Settings.Secure.getString(pContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			// A null or blank id falls through to the fallback, and an id that was read is
			// returned trimmed.
			if (id != null && !id.trim().equals("")) {
				return id.trim();
			}
		} catch (Exception e) {
			ArbGlobal.addError("ArbSecurity001", e);
		}
		return "NotAll";
	}

	/**
	 * The device id; with pIsShow the id is also shown to the user.
	 */
	public static String getDiviceSerial(Context pContext, boolean pIsShow) {
		String serial = getIMEI(pContext);
		if (pIsShow) {
			ArbGlobal.showMes(pContext, serial);
		}
		return serial;
	}

	public static String getDiviceInfo() {
		// The format is MANUFACTURER MODEL (Android RELEASE), built from the Build constants.
		return Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")";
	}
}
