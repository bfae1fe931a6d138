/*
 * Timer task that, each time it fires, posts a refresh of the permanence activity with argument 6
 * to the given Handler. The refresh therefore runs on the handler's thread, not the timer thread,
 * and its errors are logged.
 */
package app.main;

import acc.app.accapp.EmployeePermanence;

import android.os.Handler;

import arb.mhm.arbstandard.ArbGlobal;

import acc.db.arbdatabase.AppDatabase;

import java.util.TimerTask;

public final class PermanenceTimerTask extends TimerTask {

	public final Handler handler;
	public final EmployeePermanence permanence;

	public PermanenceTimerTask(EmployeePermanence permanence, Handler handler) {

		this.permanence = permanence;
		this.handler = handler;
	}

	@Override public final void run() {

		Runnable r = new Runnable() {
			public void run()
			{
				try {
					AppDatabase.refreshActivity(permanence, 6);
				} catch (Exception e) {
					ArbGlobal.addError("Acc986", e);
				}
			}
		};

		handler.post(r);
	}

}
