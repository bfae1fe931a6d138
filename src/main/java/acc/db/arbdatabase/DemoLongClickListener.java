/*
 * On a long press, opens a fixed web address through ArbInternet using the stored context, and
 * returns true so the press counts as handled.
 */
package acc.db.arbdatabase;


import app.main.AppContext;
import android.content.Context;
import android.view.View;

import arb.mhm.arbstandard.ArbInternet;

public final class DemoLongClickListener implements View.OnLongClickListener {
    public DemoLongClickListener(AppContext context) {
        this.context = context;
    }

    public final Context context;

    @Override
    public boolean onLongClick(View v) {
        ArbInternet.openURL(this.context, "https://app-vendor.example/demo/");
        return true;
    }
}
