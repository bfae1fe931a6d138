/*
 * A thread that loads the named printer's configuration and hands it, with the activity and
 * printer given at construction, to the manager's printBitmaps. Any exception is logged under a
 * code and never thrown, so a failed print simply ends the thread.
 */
package acc.app.accapp;

import acc.db.arbdatabase.ArbBaseActivity;

import app.main.BillPrinter;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Prints a previewed report on the printer printerGuid names, off the UI thread. isMaster is passed
 * on to printBitmaps (a master job may open the cash drawer).
 */
public final class BillPrintThread extends Thread {
	public final PrintManager2 manager;
	public final BillPrinter printer;
	public final ArbBaseActivity activity;
	public final String printerGuid;
	public final boolean isMaster;

	public BillPrintThread(PrintManager2 manager, BillPrinter printer, ArbBaseActivity activity, String printerGuid,
			boolean isMaster) {
		this.manager = manager;
		this.printer = printer;
		this.activity = activity;
		this.printerGuid = printerGuid;
		this.isMaster = isMaster;
	}

	@Override
	public void run() {
		try {
			// The lookup runs on this thread, so it also stays off the caller's thread.
			PrintManager2.PrinterConfig config = PrintManager2.loadPrinterConfig(printerGuid);
			manager.printBitmaps(activity, printer, config, isMaster, 1, false);
		} catch (Exception e) {
			ArbGlobal.addError("Acc892", e);
		}
	}
}
