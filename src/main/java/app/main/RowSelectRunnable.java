/*
 * Runs on the bill screen to reload its rows, select the row at a given position by guid,
 * optionally recalculate totals, and refresh the view.
 */
package app.main;

import acc.app.accapp.PosBillScreen;

import arb.mhm.arbstandard.ArbGlobal;

public final class RowSelectRunnable implements Runnable{
	public final PosBillScreen owner;
	public final int position;
	public final boolean refresh;
	
	public RowSelectRunnable(PosBillScreen posBillScreen, int index,
			boolean bRefresh) {
		owner = posBillScreen;
		position = index;
		refresh = bRefresh;
	}

	@Override
	public final void run() {
		PosBillScreen bill = owner;
		try{
			bill.loadBillRows(false);
			// position indexes items3 after the reload; an index past its end throws, and the
			// error is logged before refreshView runs.
			bill.itemAdapter.setSelectedGuid(bill.items3[position].guid);
			if (refresh)
				bill.recalcTotals();
			bill.refreshView();
		} catch (Exception e) {
			ArbGlobal.addError("Acc1013", e);
		}
	}
}
