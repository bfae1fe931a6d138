/*
 * Reloads a fund's movement items for two identifiers on a background thread, then closes the
 * fund's wait dialog.
 */
package app.main;

import acc.app.accapp.MovementFund;

import arb.mhm.arbstandard.ArbGlobal;

public final class FundMovementThread extends Thread {
	public final MovementFund fund;
    public final String guid;

    public final String otherGuid;

    public FundMovementThread(MovementFund m, String id, String otherId) {
		fund = m;
        guid = id;
        otherGuid = otherId;
    }

	@Override
	public final void run() {
		try {
            // lastIndex is reset before loading so the reload starts from a cleared position.
            fund.lastIndex = -1;
            fund.loadItems(guid, otherGuid, true);
		} catch (Exception e) {
			ArbGlobal.addError("Acc894", e);
		} finally {
			// The wait dialog is closed in finally, so it is dismissed even when loading fails.
			fund.closeDialogWait(null);
		}
	}
}
