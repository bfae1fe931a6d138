/*
 * Opens a fixed privacy-policy address through ArbInternet.openURL whenever the attached view is
 * clicked, using the context supplied at construction.
 */
package acc.db.arbdatabase;


import app.main.AppContext;
import android.content.Context;
import android.view.View;

import arb.mhm.arbstandard.ArbInternet;

public final class PrivacyClickListener implements View.OnClickListener {
    public final Context context;

    public PrivacyClickListener(AppContext context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        ArbInternet.openURL(context, "https://vendor.example/privacy/policy.html");
    }
}
