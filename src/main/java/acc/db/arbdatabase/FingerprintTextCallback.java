/*
 * Error callback for FingerprintAuth. It writes the error text into the given TextView and logs
 * it, and any exception from the view is caught and logged instead of propagating.
 */
package acc.db.arbdatabase;

import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public final class FingerprintTextCallback implements FingerprintAuth.ErrorListener2 {

    public final TextView textView;

    public FingerprintTextCallback(TextView tv) {
        textView = tv;
    }

    @Override
    public void onError(final String state) {
        try {
            textView.setText(state);
            ArbGlobal.addMes(state);
        } catch (Exception ex) {
            ArbGlobal.addError("DB332", ex);
        }
    }
}
