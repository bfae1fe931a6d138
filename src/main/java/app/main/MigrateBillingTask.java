/*
 * Merges billing data on a background thread. It connects the database through the MigrateBilling
 * screen, then runs runMerge or checkAndMerge depending on AppOptions.usesStoredProcs. A failed
 * connection shows an error instead.
 */
package app.main;

import acc.app.accapp.MigrateBilling;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;

import android.app.ProgressDialog;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class MigrateBillingTask extends Thread {
	public final ProgressDialog    progress;
	public final MigrateBilling    billing;
	public final boolean           flag;
	public final String            path;
	public final View              view;

	public MigrateBillingTask(MigrateBilling billing, boolean flag, String path, View view,
			ProgressDialog progress) {
		this.billing    = billing;
		this.flag       = flag;
		this.path       = path;
		this.view       = view;
		this.progress   = progress;
	}

	@Override
	public final void run() {
		try {
			if (AppDatabase.connectDatabase(billing)) {
				boolean	mode	= AppOptions.usesStoredProcs();
				if (mode)
					MigrateBilling.runMerge(billing, flag, path);
				else
					MigrateBilling.checkAndMerge(billing, flag, path);
			} else {
				AppDatabase.showError(R.string.meg_error_connecting_database);
			}
		}
		catch (Exception ex) {
			ArbGlobal.addError("Acc1165", ex);
		}
		finally {
			MigrateBilling.refreshAfterMerge(billing);
			if (billing.backupCheck.isChecked())
				AppContext.instance.backupAutoTime(AppDatabase.getDatabase());
			billing.runOnUiThread(new Runnable() {
				public void run() {
					try {
						if (view != null)
							view.setEnabled(true);
					}
					catch (Exception ex) {
						ArbGlobal.addError("Acc1188", ex);
					}
				}
			});
			progress.cancel();
		}
	}
}
