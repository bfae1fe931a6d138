/*
 * Keeps the context given at construction and, on each click, passes it to ArbInternet.reatingApp.
 * The clicked view is not used.
 */
package acc.db.arbdatabase;


import app.main.AppContext;
import android.content.Context;
import android.view.View;

import arb.mhm.arbstandard.ArbInternet;

/** Click listener that opens the rating screen. */
public final class RateClickListener implements View.OnClickListener {
	public final Context context;

	public RateClickListener(AppContext context) {
		this.context = context;
	}

	@Override
	public void onClick(View view) {
		ArbInternet.reatingApp(context);
	}
}
