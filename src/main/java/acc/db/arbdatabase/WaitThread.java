/*
 * Background thread started by startRefreshThread; it waits 500 ms, then clears the owner's
 * changed flag through setChanged.
 */
package acc.db.arbdatabase;

import arb.mhm.arbstandard.ArbGlobal;

public final class WaitThread extends Thread {
	public final DbBaseDialog owner;

	public WaitThread(DbBaseDialog owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		ArbGlobal.sleepThread(500);
		this.owner.setChanged(false);
	}
}
