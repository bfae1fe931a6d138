package acc.app.accapp;

import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.PreviewLabels;

import app.main.BillPrinter;
import app.main.PreviewWindow;
import app.main.ReceiptBitmapLoader;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Shows a print job in a preview window on the UI thread instead of printing it; the window's print
 * button then prints it on printerGuid's printer as the master copy. A POS job with remote printing
 * also previews its remote copy, which prints as a non-master job, as printBitmap prints it without
 * preview.
 */
public final class PreviewWindowRunnable implements Runnable {
	public final PrintManager2 manager;
	public final ArbBaseActivity context;
	public final String printerGuid;
	public final BillPrinter printer;
	public final PreviewLabels labels;
	public final boolean isOnline;
	public final int reportType;
	public final boolean withRemote;
	public final String refGuid;
	public final PrintManager2.PrinterConfig config;

	public PreviewWindowRunnable(PrintManager2 manager, ArbBaseActivity context, String printerGuid, BillPrinter printer,
			PreviewLabels labels, boolean isOnline, int reportType, boolean withRemote, String refGuid,
			PrintManager2.PrinterConfig config) {
		this.manager = manager;
		this.context = context;
		this.printerGuid = printerGuid;
		this.printer = printer;
		this.labels = labels;
		this.isOnline = isOnline;
		this.reportType = reportType;
		this.withRemote = withRemote;
		this.refGuid = refGuid;
		this.config = config;
	}

	@Override
	public void run() {
		try {
			new PreviewWindow(context, printerGuid, printer, labels, true);
			if (reportType == 1 && withRemote)
				new PreviewWindow(context, printerGuid, new ReceiptBitmapLoader(refGuid, config.size, config.footer, isOnline), labels, false);
		} catch (Exception e) {
			ArbGlobal.addError("Acc875", e);
		}
	}
}
