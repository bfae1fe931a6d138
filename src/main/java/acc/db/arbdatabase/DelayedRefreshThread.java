/*
 * Waits one second on a background thread, then posts a RefreshRunnable to the UI thread, which
 * reopens database management with the stored selection string.
 */
package acc.db.arbdatabase;


import app.main.AppContext;
import arb.mhm.arbstandard.ArbGlobal;

public final class DelayedRefreshThread extends Thread {
    public final AppContext appContext;
    public final String selection;

    public DelayedRefreshThread(AppContext activity, String selection) {
        appContext = activity;
        this.selection = selection;
    }

	@Override
	public final void run() {
		try {
			ArbGlobal.sleepThread(1000L);
			appContext.runOnUiThread(new RefreshRunnable(this));
		} catch(Exception e) {
			ArbGlobal.addError("DB204",e);
		}
	}
}
