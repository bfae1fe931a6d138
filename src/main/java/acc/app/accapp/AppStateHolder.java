/*
 * Reads one printer's stored configuration and copies two of its values into a new LoadParams: the
 * config's size becomes width and its footer becomes height.
 */
package acc.app.accapp;

/**
 * The page settings a report export is rendered with: the paper size index and the footer of the
 * printer printerGuid names (as PrintManager2.loadPrinterConfig reads them).
 */
public final class AppStateHolder {

	public static final class LoadParams {
		public int width;
		public int height;
	}

	public static LoadParams loadParams(String printerGuid) {
		PrintManager2.PrinterConfig config = PrintManager2.loadPrinterConfig(printerGuid);
		LoadParams params = new LoadParams();
		params.width = config.size;
		params.height = config.footer;
		return params;
	}
}
