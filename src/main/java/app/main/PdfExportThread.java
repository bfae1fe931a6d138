package app.main;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

import report.ExportMode;

public final class PdfExportThread extends Thread {
	public final PreviewWindow exporter;
	public final boolean useDefaults;
	public final ProgressDialog progressDialog;

	@Override
	public final void run() {
		try {
			PreviewWindow window = exporter;
			BillPrinter printer = window.printer;
			String title = PreviewWindow.getTitle(window);
			// These printer fields are set before renderPages so the PDF uses this window's
			// context and title. The dismiss below runs whether or not rendering throws.
			printer.context = window.activity;
			printer.jobName = title;
			printer.pdfOverwrite = useDefaults;
			printer.renderPages(ExportMode.PDF);
		} catch (Exception ex) {
			ArbGlobal.addError("Acc359", ex);
		} finally {
			progressDialog.dismiss();
		}
	}

	public PdfExportThread(PreviewWindow window, boolean b, ProgressDialog progress) {
		super();
		this.exporter = window;
		// The flag is stored as useDefaults and becomes the printer's pdfOverwrite.
		this.useDefaults = b;
		this.progressDialog = progress;
	}
}
