package acc.db.arbdatabase;


import app.main.AppContext;
import android.content.Context;
import android.view.View;

import arb.mhm.arbstandard.ArbInternet;

/** Click listener that opens a share sheet for the application. */
public final class ShareClickListener implements View.OnClickListener {
	public final Context context;

	/**
	 * Takes an AppContext but keeps it as a plain Context, which is all shareApp receives.
	 */
	public ShareClickListener(AppContext context) {
		this.context = context;
	}

	@Override
	public void onClick(View view) {
		ArbInternet.shareApp(context);
	}
}
