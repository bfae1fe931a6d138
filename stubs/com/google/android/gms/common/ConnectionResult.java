// Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult), which no
// registry serves: why a GoogleApiClient did not connect. Here the answer is always "not signed
// in", and there is no sign-in app on the device to resolve it with.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    /**
     * Always false here, so this method always throws; in Play services it is true when the result
     * carries a resolution the user can act on.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!hasResolution())
            throw new IntentSender.SendIntentException("no resolution");
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + (errorCode == SIGN_IN_REQUIRED ? "SIGN_IN_REQUIRED" : Integer.toString(errorCode)) + "}";
    }
}
