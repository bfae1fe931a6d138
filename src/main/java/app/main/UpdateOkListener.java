/*
 * Handles OK on the update dialog. The path taken depends on whether AppContext has been
 * initialized.
 */
package app.main;

import acc.db.arbdatabase.LaunchMode;

import android.content.DialogInterface;
import android.view.View;

import arb.mhm.arbstandard.ArbInternet;

import com.taldavik.delivery.R;

public final class UpdateOkListener implements DialogInterface.OnClickListener {
    public final ShowUpdateDialogRunnable owner;

    public UpdateOkListener(ShowUpdateDialogRunnable _owner) {
        owner = _owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // When initialized, it shows the splash layout, hides the main layout and starts a manual
        // update check. Otherwise it calls ArbInternet.reatingApp and then closes the activity.
        if (AppContext.initialized) {
            owner.activity.findViewById(R.id.linearLayoutSplash).setVisibility(View.VISIBLE);
            owner.activity.findViewById(R.id.linearLayoutMain).setVisibility(View.GONE);
            owner.activity.checkUpdate(LaunchMode.Manual);
        } else {
            ArbInternet.reatingApp(owner.activity);
            owner.activity.closeAll();
        }
    }
}
