/*
 * Cancels an order on a background thread. The constructor stores the print manager, host
 * activity, order and customer identifiers, and the print and silent flags. run builds a preview
 * label holding the cancelling-order text and passes everything to PrintManager2.printBitmap. Any
 * exception is logged under its error code instead of being thrown, so a failed cancellation ends
 * the thread quietly.
 */
package app.main;

import acc.app.accapp.PrintManager2;
import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.PreviewLabels;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class CancelOrderThread extends Thread {
	public final PrintManager2 print;
    public final ArbBaseActivity host;
	public final String orderGuid;
	public final String customerGuid;
	public final boolean printFlag;
    public final boolean reportServerFlag;

	public final boolean silentFlag;

    public CancelOrderThread(PrintManager2 p, ArbBaseActivity ac, String orderGuid, String customerGuid,
                             boolean print, boolean silent) {
        this.print = p;
        this.host = ac;
		this.orderGuid = orderGuid;
		this.customerGuid = customerGuid;
		this.printFlag = print;
        // Server reporting is fixed off; the constructor has no way to turn it on.
        this.reportServerFlag = false;

		this.silentFlag = silent;
    }

	@Override
	public final void run() {
		try {
			PreviewLabels pre = new PreviewLabels(0);
			pre.label = AppDatabase.getString(R.string.cancelling_order);
			// The label is filled in before this call, so printBitmap receives a ready preview
			// object.
			PrintManager2.printBitmap(print, host, orderGuid, customerGuid,
					7, printFlag, 
					AppDatabase.defaultGuid, SettingsActivity.printRemoteSystem,
					silentFlag, reportServerFlag, pre, 1);
		} catch (Exception e) {
			ArbGlobal.addError("Acc492", e);
		}
	}
}
