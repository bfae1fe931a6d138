/*
 * Thread that sleeps one millisecond and then cancels the given progress dialog, logging any
 * failure, including an interrupted sleep.
 */
package app.main;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class DialogDismisser extends Thread {

	public final ProgressDialog dialog;

	public DialogDismisser(ProgressDialog dialog) {

		this.dialog = dialog;
	}

	public final void run() {
		
		try 
        { 
			sleep(1); 
			dialog.cancel();
			
        } catch (Exception e) {
        	ArbGlobal.addError("Acc479", e);
        }
	}
	
}
