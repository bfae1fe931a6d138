/*
 * Runnable that calls showLockDialog on the given PosBillScreen and logs any exception instead of
 * letting it propagate.
 */
package app.main;

import arb.mhm.arbstandard.ArbGlobal;

public final class SafeCaller implements Runnable {

	public final acc.app.accapp.PosBillScreen target;
	public SafeCaller(acc.app.accapp.PosBillScreen target) {
		this.target = target;
	}

	@Override
	public void run() {
		try {
			target.showLockDialog();
		}
		catch (Exception c) {
			ArbGlobal.addError("Acc1084", c);
		}
	}
}
