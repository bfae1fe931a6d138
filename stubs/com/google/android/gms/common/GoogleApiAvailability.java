// Stand-in for Google Play services (com.google.android.gms.common.GoogleApiAvailability), which
// no registry serves: gives the dialog that tells the user why Google services cannot be used.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /**
     * Builds a dialog for every code, SUCCESS included, whereas Play services gives null when the
     * code has no error dialog.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        String message = errorCode == ConnectionResult.SIGN_IN_REQUIRED
                ? "Not signed in to a Google account."
                : "Google Play services error " + errorCode + ".";
        return new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).create();
    }
}
