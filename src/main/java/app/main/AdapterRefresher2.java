/*
 * Runnable that tells the given list adapter its data changed, logging any exception under a fixed
 * code rather than letting it escape run.
 */
package app.main;

import arb.mhm.arbstandard.ArbGlobal;

public final class AdapterRefresher2 implements Runnable {

	public final PermanenceListAdapter adapter;
	
	public AdapterRefresher2(PermanenceListAdapter adapter) {
		
		this.adapter = adapter;
	}

	@Override public final void run() {
		
		try {
			adapter.notifyDataSetChanged();
		} catch (Exception e1) {
			ArbGlobal.addError("Acc345", e1);
		}
	}
}
