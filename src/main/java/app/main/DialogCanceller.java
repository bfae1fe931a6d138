/*
 * Thread that cancels the given progress dialog when run, logging any exception instead of letting
 * it end the thread.
 */
package app.main;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class DialogCanceller extends Thread {

	public final ProgressDialog dialog;

	public DialogCanceller(ProgressDialog dialog) {

		this.dialog = dialog;
	}

	public final void run() {

		try
		{ 
			dialog.cancel();

		} catch (Exception e) {
			ArbGlobal.addError("Acc479", e);
		}
	}
}
