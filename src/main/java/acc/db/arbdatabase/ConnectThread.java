package acc.db.arbdatabase;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Connects to the database off the UI thread and then opens targetClass with the given menu items
 * on the UI thread.
 */
public final class ConnectThread extends Thread {
	public final AppContext appContext;
	public final Class targetClass;
	public final AppContext.MenuItem[] items;
	public final ProgressDialog progressDialog;

	public ConnectThread(AppContext activity, Class targetClass, AppContext.MenuItem[] menuItems, ProgressDialog progressDialog) {
		appContext = activity; this.targetClass = targetClass; items = menuItems;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
		final AppContext activity = appContext;
		final ProgressDialog progressDialog = this.progressDialog;
		try {
			// Only showActivity is posted to the UI thread. The failure message is shown from this
			// thread.
			if(AppDatabase.tryConnect(activity)){
				activity.runOnUiThread(new ShowActivityRunnable(this));
			} else {
				activity.showMes(R.string.meg_error_connecting_database);
			}
		}catch (Exception e) {
			ArbGlobal.addError("DB352", e);
		}finally {
	        progressDialog.cancel();
	    }
	}
}
